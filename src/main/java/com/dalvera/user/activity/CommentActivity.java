/*
 * Shows a bottom-anchored rating panel for one order and submits the user's rating. onCreate pins
 * the window to the bottom, binds views, asks the server for per-star titles and tags, and
 * installs listeners. Picking a star relabels the six tag checkboxes and slides the panel fully
 * up; checked tags collect their ids in selectedTagIds, which submitComment posts with the star id
 * and free text. A global layout listener runs the slide animations and detects the soft keyboard
 * by comparing root heights between passes. Closing finishes the payment screen, may start
 * jumpActivity with the order id, and slides the panel away.
 */
package com.dalvera.user.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.dalvera.user.R;
import com.dalvera.user.application.App;
import com.dalvera.user.bean.CommentBean;
import com.dalvera.user.bean.EvaluateStar;
import com.dalvera.user.bean.EvaluateTag;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.bean.ShareBean;
import com.dalvera.user.customizedialog.SelectShareDialog;
import com.dalvera.user.customizeview.RatingBar;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.DensityUtils;
import com.dalvera.user.utils.ShareContent;
import com.dalvera.user.utils.StringUtils2;
import com.dalvera.user.utils.ToastUtils;

import app.config.ApiConfig;
import app.http.ApiRequest;
import app.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论页
 */
public class CommentActivity extends Activity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, RatingBar.OnRatingChangeListener, TextWatcher {
    /**
     * Root height seen on the previous layout pass, used to tell keyboard open from close. Being
     * static, it keeps its value across instances. When it is still 0 on the first pass, the
     * "grew" branch runs and the comment field is set to its collapsed 50dp size.
     */
    private static int lastRootHeight;
    private View rootView; //整个布局
    private EditText commentEdit; //我要说点什么
    private TextView commentLengthText;// 评论长度
    private ScrollView scrollView;
    private RatingBar ratingBar; //评价的星数
    private ImageView closeImage;// 关闭图片
    private TextView commitText; //确认提交
    private TextView commentTitle; //评论标题 非常满意 满意...
    private LinearLayout shareLayout; //分享布局
    private LinearLayout commentLayout; //评论布局
    private LinearLayout commentSuccessLayout; //评论成功布局
    private LinearLayout closeLayout; //关闭布局
    private LinearLayout rootLayout; // 根布局
    private FrameLayout shareFrame; //分享模块
    private SelectShareDialog shareDialog; //自定义的分享对话框
    private ShareContent shareContent; //分享内容
    /**
     * 0 means no star chosen yet; the commit button refuses to submit at 0.
     */
    private int starLevel = 0; //星级
    private String orderId; //订单Id
    /**
     * Read from the "jumpactivity" extra; on close it is started with orderId and set to null, and
     * if still set in onDestroy that class is finished.
     */
    private Class jumpActivity; //跳转的activity
    private RelativeLayout headLayout; //头布局
    private View spacingView; // 间隔
    private List<CheckBox> checkBoxes = new ArrayList<>(); // 复选框集合
    private boolean keyboardShown = false; //软键盘是否显示
    /**
     * Holds tag ids as strings; submitComment joins them with commas, so order follows the order
     * the boxes were checked.
     */
    private List selectedTagIds = new ArrayList(); // 选择的评论标签
    private int commentHeight = 0; // 评论布局高度
    private int rootHeight = 0; // 根布局高度
    /**
     * Target of the most recent animateTranslation call, recorded when the animation starts;
     * onRatingChange compares it with commentHeight to know the panel is only partly shown.
     */
    private float translationY = 0; //根布局显示时的位置
    /**
     * starTitles, evaluateStars and starTags are all keyed by star_num from the server and filled
     * together in requestCommentInfo.
     */
    private Map<Integer, String> starTitles = new HashMap<>();  //星级对应的标题
    private Map<Integer, EvaluateStar> evaluateStars = new HashMap<>(); //星级对应的评价数据
    private Map<Integer, List<String>> starTags = new HashMap<>(); //星级对应的标签名
    /**
     * Stays false until the comment-info response parses; rating changes and commit are blocked
     * while false.
     */
    private boolean dataLoaded = false; // 界面数据是否加载成功
    /**
     * Once true, later layout passes stop replaying the entry slide.
     */
    private boolean otherCommentClicked = false; // 点击了评论框
    /**
     * Switches the layout listener from the entry slide to sliding the whole panel into view.
     */
    private boolean submitted = false; //评论已提交(以此将分享模块显示出来)


    /**
     * 自动向下滚动的handler
     */
    Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1000) {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        }
    };


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }


    /**
     * 显示剩余可输入字数
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Counts down from 60, e.g. 12 typed characters show "48".
        commentLengthText.setText((60 - s.length()) + "");
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling finishes this screen, the payment screen is finished
        // too, as on close.
        App.helper.finishActivity(UserOrderPay.class);
    }

    /**
     * 多选按钮监听
     */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // When a box is unchecked and none remain checked, the whole list is emptied; this catches
        // the batch uncheck in onRatingChange even if an id lookup below differs.
        if (!isChecked && !anyBoxChecked()) {
            selectedTagIds.clear();
        }

        int checkBoxId = button.getId();
        String tagId = null;

        if (evaluateStars != null) {
            // Before a star is chosen (starLevel 0) there is no entry, so checkbox changes are
            // ignored.
            if (evaluateStars.get(starLevel) == null) return;
            List<EvaluateTag> evaluate_tags = evaluateStars.get(starLevel).getEvaluate_tag();
            // Box position maps to tag index in the current star's list, e.g. cb_comment3 uses
            // index 2; the list must have an entry at that index.
            switch (checkBoxId) {
                case R.id.cb_comment1:
                    tagId = String.valueOf(evaluate_tags.get(0).getTag_id());
                    break;
                case R.id.cb_comment2:
                    tagId = String.valueOf(evaluate_tags.get(1).getTag_id());
                    break;
                case R.id.cb_comment3:
                    tagId = String.valueOf(evaluate_tags.get(2).getTag_id());
                    break;
                case R.id.cb_comment4:
                    tagId = String.valueOf(evaluate_tags.get(3).getTag_id());
                    break;
                case R.id.cb_comment5:
                    tagId = String.valueOf(evaluate_tags.get(4).getTag_id());
                    break;
                case R.id.cb_comment6:
                    tagId = String.valueOf(evaluate_tags.get(5).getTag_id());
                    break;
            }
            if (isChecked) {
                selectedTagIds.add(tagId);
                button.setTextColor(getResources().getColor(R.color.orange));
            } else {
                // List.remove(Object) drops the first equal string, so an id added twice needs two
                // unchecks.
                selectedTagIds.remove(tagId);
                button.setTextColor(getResources().getColor(R.color.gray20));
            }
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_close:
                // Close finishes the payment screen first, then either jumps onward or just
                // closes.
                App.helper.finishActivity(UserOrderPay.class);
                if (jumpActivity != null) {
                    // Nulling the field keeps onDestroy from finishing the screen just started;
                    // finish comes from the slide's end callback.
                    App.helper.startActivity(jumpActivity, orderId);
                    jumpActivity = null;
                    animateTranslation(translationY, rootHeight, rootLayout, 500, true);
                } else {
                    // Slides from the last target down to rootHeight, i.e. fully below; finish()
                    // is also called right away here, and again when the slide ends.
                    animateTranslation(translationY, rootHeight, rootLayout, 500, true);
                    finish();
                }
                break;
            case R.id.et_other_comment:
                // Stops the layout listener from re-running the entry slide while the user types.
                otherCommentClicked = true;
                break;
            case R.id.tv_commit:
                // Submission needs loaded data and a chosen star; submitComment additionally needs
                // at least one tag.
                if (!dataLoaded) {
                    ToastUtils.showShortToast(getApplicationContext(), "请检查网络");
                } else {
                    if (starLevel != 0) {
                        submitComment();
                    } else {
                        ToastUtils.showShortToast(getApplicationContext(), "请对本次服务作出评价");
                    }

                }
                break;
            case R.id.ll_share:
                showShareDialog();
                break;
            // The share dialog's buttons route here; each maps to a platform name passed to
            // ShareContent.share.
            case R.id.tv_sin:
                shareTo("SinaWeibo");
                break;
            case R.id.tv_qqkj:
                shareTo("QZone");
                break;
            case R.id.tv_qq:
                shareTo("QQ");
                break;
            case R.id.tv_pyq:
                shareTo("WechatMoments");
                break;
            case R.id.tv_weixin:
                shareTo("Wechat");
                break;
            case R.id.tv_shouchang:
                shareTo("WechatFavorite");
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_comment);
        Window window = getWindow();
        // Full width, content height and bottom gravity with zero decor padding make the window
        // sit as a sheet along the bottom edge.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        // Registers with App.helper, which finishActivity calls rely on to find running screens.
        App.helper.addActivity(this);
        // Views must be bound before setListeners attaches listeners to them.
        findViews();
        initData();
        setListeners();
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.helper.removeActivity(this);
        // The jump target is cleared only when one was passed in and not started on close.
        if (jumpActivity != null) App.helper.finishActivity(jumpActivity);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("CommentActivity", "onStop");
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Created once here and reused by each showShareDialog call.
        shareDialog = new SelectShareDialog(this);
        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderid");
        // Absent extra yields null, which makes close simply finish.
        jumpActivity = (Class) intent.getSerializableExtra("jumpactivity");
        // The request is asynchronous; until it succeeds, dataLoaded stays false and rating and
        // commit only show toasts.
        requestCommentInfo();
        //防止弹窗外面点击dismiss
        setFinishOnTouchOutside(false);
    }

    /**
     * 设置监听器
     */
    private void setListeners() {
        //动态监听对话框的显示和隐藏时,整个布局的高度的变化
        //(包括动画)
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Runs on every layout pass, including those caused by the animations and by the
            // keyboard resizing the window.
            @Override
            public void onGlobalLayout() {
                //第一次加载的时候,隐藏评论模块
                if (!submitted) {
                    // Heights are re-measured on each pass before submission so the slide targets
                    // follow the current layout.
                    commentHeight = commentLayout.getHeight(); //评论模块高度
                    rootHeight = rootLayout.getHeight(); //根布局高度
                    // This runs on every layout pass until the comment box is clicked or a star
                    // is chosen. It moves from rootHeight (fully below) to commentHeight. For
                    // example, with root at 900px and comment at 600px, the panel ends at 600 and
                    // 300px stay visible.
                    if (!otherCommentClicked && starLevel == 0)
                        animateTranslation(rootHeight, commentHeight, rootView, 500, false);
                } else {
                    //评论后隐藏整个布局
                    animateTranslation(rootHeight, 0, rootView, 500, false);
                }

                //弹出输入法
                //原根布局高度大于当前布局高度时视为输入法弹出,为了防止多次触发,设置了keyboardShown
                if (lastRootHeight > rootView.getHeight() && !keyboardShown) {
                    // Root shrank since the previous pass with the flag clear: taken as keyboard
                    // opening, e.g. 1200px last pass and 700px now.
                    Log.e("CommentActivity", "open");
                    //设置宽高和居中,收缩时已经居左
                    ViewGroup.LayoutParams params = commentEdit.getLayoutParams();
                    // Enlarges the input to 80dp with even 5dp padding and shows the
                    // remaining-count text.
                    params.height = DensityUtils.dp2px(CommentActivity.this, 80);
                    commentEdit.setLayoutParams(params);
                    commentEdit.setPadding(DensityUtils.dp2px(CommentActivity.this, 5), DensityUtils.dp2px(CommentActivity.this, 5), DensityUtils.dp2px(CommentActivity.this, 5),
                            DensityUtils.dp2px(CommentActivity.this, 5));
                    keyboardShown = true;
                    commentLengthText.setVisibility(View.VISIBLE);
                    scrollHandler.sendEmptyMessageDelayed(1000, 500);
                } else if (lastRootHeight < rootView.getHeight() && commentEdit.getText().length() == 0 && !keyboardShown) {
                    //收起输入法
                    Log.e("CommentActivity", "close");
                    //设置宽高和居左
                    ViewGroup.LayoutParams params = commentEdit.getLayoutParams(); //依然是之前的布局参数
                    // Taken only while the field is empty, so text the user typed keeps the
                    // enlarged field; final height is 50dp with left-side padding.
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    params.height = DensityUtils.dp2px(CommentActivity.this, 50);
                    commentEdit.setLayoutParams(params);
                    commentEdit.setPadding(DensityUtils.dp2px(CommentActivity.this, 12), DensityUtils.dp2px(CommentActivity.this, 16), 0, DensityUtils.dp2px(CommentActivity.this, 16));
                    // Both branches set the flag and the final else clears it on any pass with no
                    // matching change, so it only suppresses the pass right after a change: shrink
                    // sets true, next equal-height pass sets false.
                    keyboardShown = true;
                } else keyboardShown = false;
                //每次更新height
                lastRootHeight = rootView.getHeight();

            }
        });

        //多选框监听
        for (CheckBox checkBox : checkBoxes) {
            // All six boxes share this activity as listener, handled in onCheckedChanged.
            checkBox.setOnCheckedChangeListener(this);
        }

        //评分条件监听
        ratingBar.setOnRatingChangeListener(this);
        //键盘变动监听
        commentEdit.addTextChangedListener(this);
        //点击事件
        commentEdit.setOnClickListener(this);
        commitText.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        closeLayout.setOnClickListener(this);

    }

    /**
     * 绑定views
     */
    private void findViews() {
        commentEdit = (EditText) findViewById(R.id.et_other_comment);
        commentLengthText = (TextView) findViewById(R.id.tv_comment_length);
        // rootView and rootLayout bind the same view, so the entry slides and the close slide move
        // one panel.
        rootView = findViewById(R.id.ll_activity_root);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        //星级
        ratingBar = (RatingBar) findViewById(R.id.rb);
        //评价标签
        checkBoxes.add((CheckBox) findViewById(R.id.cb_comment1));
        checkBoxes.add((CheckBox) findViewById(R.id.cb_comment2));
        checkBoxes.add((CheckBox) findViewById(R.id.cb_comment3));
        checkBoxes.add((CheckBox) findViewById(R.id.cb_comment4));
        checkBoxes.add((CheckBox) findViewById(R.id.cb_comment5));
        checkBoxes.add((CheckBox) findViewById(R.id.cb_comment6));
        closeImage = (ImageView) findViewById(R.id.iv_close);
        commitText = (TextView) findViewById(R.id.tv_commit);
        commentLayout = (LinearLayout) findViewById(R.id.ll_comment);
        shareLayout = (LinearLayout) findViewById(R.id.ll_share);
        commentTitle = (TextView) findViewById(R.id.tv_comment_title);
        commentSuccessLayout = (LinearLayout) findViewById(R.id.ll_comment_success);
        closeLayout = (LinearLayout) findViewById(R.id.ll_close);
        shareFrame = (FrameLayout) findViewById(R.id.fl_share);
        headLayout = (RelativeLayout) findViewById(R.id.rl_head);
        spacingView = findViewById(R.id.v_spacing);
        rootLayout = (LinearLayout) findViewById(R.id.ll_activity_root);
    }

    /**
     * 显示分享对话框
     */
    private void showShareDialog() {
        // Each tap on a dialog button goes to onClick, which maps its id to a platform and
        // dismisses the dialog.
        shareDialog.show();
        shareDialog.sinaView.setOnClickListener(this);
        shareDialog.qqZoneView.setOnClickListener(this);
        shareDialog.qqView.setOnClickListener(this);
        shareDialog.weChatView.setOnClickListener(this);
        shareDialog.momentsView.setOnClickListener(this);
        shareDialog.favoritesView.setOnClickListener(this);
    }

    /**
     * 服务评论信息
     */
    private void requestCommentInfo() {
        // Key from preferences, empty string when none is stored, sent with the order id.
        String key = AppUtils.PrefsHelper.getString("key", "");
        HashMap<String, String> map = new HashMap<>();
        map.put("key", key);
        map.put("order_id", orderId);
        ApiRequest.postWithToken(ApiConfig.userApiInverse + "MotoOrder/getCommentInfo", map, new StringCallback() {
            @Override
            public void onSuccess(String data) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(data);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    // Any code other than "0", including a missing code (optString gives ""),
                    // counts as failure and shows the server message.
                    if (!code.equals("0")) {
                        dataLoaded = false;
                        ToastUtils.showShortToast(CommentActivity.this, message);
                        return;
                    }
                    // optJSONObject gives null when "data" is missing; the toString call below
                    // then throws and the inner catch marks data as not loaded.
                    JSONObject jsonObject1 = jsonObject.optJSONObject("data");

                    try {
                        CommentBean commentBean = JSON.parseObject(jsonObject1.toString(), CommentBean.class);
                        List<EvaluateStar> evaluateStarList = commentBean.getEvaluate_star();
                        List<EvaluateTag> evaluateTags;
                        // Each star fills all three maps under its star_num; a repeated star_num
                        // overwrites the earlier entry.
                        for (EvaluateStar evaluateStar : evaluateStarList) {
                            //标题
                            starTitles.put(evaluateStar.getStar_num(), evaluateStar.getStar_title());
                            //标签名
                            evaluateTags = evaluateStar.getEvaluate_tag();
                            List<String> tags = new ArrayList<>();
                            for (EvaluateTag evaluateTag : evaluateTags) {
                                tags.add(evaluateTag.getTag_name());
                            }
                            starTags.put(evaluateStar.getStar_num(), tags);

                            //其他数据
                            evaluateStars.put(evaluateStar.getStar_num(), evaluateStar);
                        }
                        dataLoaded = true;
                    } catch (Exception e) {
                        dataLoaded = false;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    dataLoaded = false;
                    return;
                }
            }

            @Override
            public void onError(String error) {
                dataLoaded = false;
                ToastUtils.showShortToast(CommentActivity.this, error);
            }
        });
    }

    /**
     * 提交评论
     */
    private void submitComment() {
        // Looked up before the tag check; starLevel is non-zero here because onClick checked it.
        EvaluateStar evaluateStar = evaluateStars.get(starLevel);
        String key = AppUtils.PrefsHelper.getString("key", "");
        // At least one tag is required; without one the request is never sent.
        if (selectedTagIds == null || selectedTagIds.size() <= 0) {
            ToastUtils.showShortToast(CommentActivity.this, "请选择评语标签!");
            return;
        }
        // Joins ids with commas, e.g. ["3", "7"] becomes "3,7".
        String tagIds = StringUtils2.join(selectedTagIds, ",");
        String evaluateContent = commentEdit.getText().toString();
        HashMap map = new HashMap<>();
        map.put("key", key);
        map.put("star_id", evaluateStar.star_id);
        map.put("tag_ids", tagIds);
        map.put("order_id", orderId);
        map.put("eva_content", evaluateContent);
        ApiRequest.postWithToken(ApiConfig.userApiInverse + "MotoOrder/ci_comment_info", map, new StringCallback() {
            @Override
            public void onSuccess(String data) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(data);
                    String code = jsonObject.optString("code");
                    jsonObject.optString("message");
                    if (code.equals("0")) {
                        //显示分享信息
                        String dataStr = jsonObject.optString("data");
                        // Makes the layout listener slide the panel into full view on the next
                        // pass.
                        submitted = true;
                        ShareBean shareBean = JSON.parseObject(dataStr, ShareBean.class);
                        // Only is_share == 1 builds shareContent; otherwise it stays null and
                        // shareTo just dismisses the dialog.
                        if (shareBean.getIs_share() == 1) {
                            //显示分享的布局
                            shareFrame.setVisibility(View.VISIBLE);
                            shareContent = new ShareContent(shareBean.getShare_title(), shareBean.getShare_url(), shareBean.getShare_content(), "", shareBean.getShare_pic());
                        }
                        // Hides the form and button and shows the success view in their place.
                        commitText.setVisibility(View.GONE);
                        scrollView.setVisibility(View.GONE);
                        commentSuccessLayout.setVisibility(View.VISIBLE);
                        // Event code 2008 goes to the default EventBus for other screens to react
                        // to the new rating.
                        EventBus.getDefault().post(new MessageEvent(2008));
                    } else {
                        ToastUtils.showShortToast(getApplicationContext(), "评价失败,请稍后再试！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showShortToast(getApplicationContext(), "评价失败,请稍后再试！");
                }

            }

            @Override
            public void onError(String error) {
                ToastUtils.showShortToast(getApplicationContext(), error);
            }
        });

    }

    /**
     * 进入和退出的动画,在Y方向上平移view
     *
     * @param totalDistance 起始位置
     * @param dx            结束位置
     * @param view          执行动画的view
     * @param duration      动画时间
     * @param needFinish    动画结束后是否关闭页面
     */
    private void animateTranslation(float totalDistance, float dx, View view, int duration, boolean needFinish) {
        // Animates translationY from the first value to the second; e.g. (900, 600) moves the
        // panel from 900px down to 600px down.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", totalDistance, dx);
        animator.setDuration(duration);
        animator.start();
        // Stored as soon as the slide starts, so later checks see the target, not the current
        // position.
        translationY = dx;
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the close path passes true, so only it finishes the screen when the slide
                // ends.
                if (needFinish)
                    finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Used by onCheckedChanged to spot when the last checked box has been cleared.
     */
    private boolean anyBoxChecked() {
        for (CheckBox checkBox : checkBoxes) {
            if (checkBox.isChecked()) return true;
        }
        return false;
    }

    private void shareTo(String platformName) {
        // Does nothing without share content; the dialog is dismissed either way.
        if (shareContent != null) shareContent.share(platformName, true);
        shareDialog.dismiss();
    }

    @Override
    public void onRatingChange(float ratingCount) {
        // Ratings made before comment info loads are rejected, leaving starLevel unchanged.
        if (!dataLoaded) {
            ToastUtils.showShortToast(getApplicationContext(), "网络异常,请检查网络");
            return;
        }
        //解决因点击了上一轮符合条件的checkBox而选中下一轮的checkBox
        for (CheckBox checkBox : checkBoxes) {
            // Unchecking fires onCheckedChanged only for boxes that were checked; each removes its
            // tag, and the last one clears selectedTagIds. starLevel is still the previous level
            // here, so those callbacks read the tags the boxes were checked against.
            checkBox.setChecked(false);
        }
        // The float rating is truncated, e.g. 3.5 becomes 3.
        starLevel = (int) ratingCount;
        if (starLevel > 0) {
            // Slides fully up only from the partly shown position set by the entry slide; a later
            // change of star leaves the panel where it is.
            if (translationY == commentHeight) {
                animateTranslation(commentHeight, 0, rootView, 500, false);
            }
        }
        // Sets the title for the chosen level; a level missing from the server data gives null.
        commentTitle.setText(starTitles.get(starLevel));
        commentTitle.setTextColor(ContextCompat.getColor(this, R.color.red));
        // Relabels boxes 0 to n-1 with the level's n tags; boxes past n keep their old text, and n
        // must not exceed the six boxes.
        for (int i = 0; starTags.get(starLevel) != null && i < starTags.get(starLevel).size(); i++) {
            checkBoxes.get(i).setText(starTags.get(starLevel).get(i));
        }

    }
}
