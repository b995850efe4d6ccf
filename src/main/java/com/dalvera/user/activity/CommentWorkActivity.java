/*
 * Shows a bottom-anchored rating panel for one order: the user picks a star rating, ticks up to
 * six tags and writes an optional comment, then submits it and sees a success panel with optional
 * sharing. start() puts the order number into the intent, and onCreate sizes the window, binds
 * views, calls loadEvaluate and attaches listeners in that order. loadEvaluate fills three maps
 * keyed by star number and sets dataLoaded. Rating, checkbox and click callbacks then read those
 * maps through selectedStar and selectedTags, and submitComment sends them. A global layout
 * listener shares selectedStar, editFocused, submitted and currentTranslationY with these
 * callbacks to slide the panel and resize the edit box.
 */
package com.dalvera.user.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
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

import com.alibaba.fastjson.JSON;
import com.dalvera.user.R;
import com.dalvera.user.application.App;
import com.dalvera.user.bean.CommentBean;
import com.dalvera.user.bean.EvaluateStar;
import com.dalvera.user.bean.EvaluateTag;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.bean.ShareBean;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.ExitAppDialog;
import com.dalvera.user.customizedialog.SelectShareDialog;
import com.dalvera.user.customizeview.RatingBar;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.DensityUtils;
import com.dalvera.user.utils.DeviceUtils;
import com.dalvera.user.utils.ShareContent;
import com.dalvera.user.utils.StringUtils2;
import com.dalvera.user.utils.ToastUtils;

import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 干活评论弹出框
 */
public class CommentWorkActivity extends Activity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, RatingBar.OnRatingChangeListener, TextWatcher {

    private LinearLayout commentLayout;
    private EditText commentEdit;
    private ScrollView scrollView;
    private TextView lengthText;
    private RatingBar ratingBar;
    /**
     * Filled by bindViews in layout order, so list index i is the box that shows tag i of the
     * current star; onCheckedChanged and onRatingChange both depend on that order.
     */
    private List<CheckBox> checkBoxes = new ArrayList<>();
    private ImageView closeImage;
    private TextView commitText;
    private LinearLayout shareLayout;
    private TextView titleText;
    private LinearLayout successLayout;
    private LinearLayout closeLayout;
    private View rootView;
    private LinearLayout rootLayout;
    private FrameLayout shareFrame;
    private RelativeLayout headLayout;
    private View spacingView;
    private LinearLayout shareHongbaoLayout;
    private SelectShareDialog shareDialog;
    private String orderNo;
    /**
     * Set to true right after the layout listener resizes the edit box. The next pass then skips
     * both resize branches and resets it to false.
     */
    private boolean isAdjusting = false;
    /**
     * Static, so it holds the root height from the previous layout pass even across instances; a
     * new instance starts from the height the previous one last saw.
     */
    private static int lastRootHeight;
    /**
     * Tag ids as strings in the order they were ticked; submitComment joins them with commas.
     */
    private List selectedTags = new ArrayList();
    /**
     * Zero means no star chosen; onClick refuses to submit while it is zero.
     */
    private int selectedStar = 0;
    private int commentLayoutHeight = 0;
    private int rootLayoutHeight = 0;
    /**
     * Target of the most recent slide, set when the animation starts rather than when it ends.
     */
    private float currentTranslationY = 0;
    /**
     * These three maps are keyed by star_num and filled together by loadEvaluate; a number the
     * server did not send has no entry in any of them.
     */
    private Map<Integer, String> starTitles = new HashMap<>();
    private Map<Integer, EvaluateStar> stars = new HashMap<>();
    private Map<Integer, List<String>> starTagNames = new HashMap<>();
    /**
     * True only after evaluate/get returned status 200, code 0 and data that parsed;
     * onRatingChange and the commit button both check it.
     */
    private boolean dataLoaded = false;
    /**
     * Set when the edit box is clicked and never reset, so from then on the layout listener stops
     * pushing the panel down.
     */
    private boolean editFocused = false;
    /**
     * Set once the save request succeeds; from then on the layout listener slides the root back to
     * 0 instead of hiding the comment part.
     */
    private boolean submitted = false;
    /**
     * Stays null unless the save response has is_share equal to 1; shareTo skips sharing while it
     * is null.
     */
    private ShareContent shareData;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String key = (String) buttonView.getText();
        String tagId = null;
        int viewId = buttonView.getId();
        // Box n maps to index n-1 of the current star's tag list; boxes beyond that list's size
        // are ignored. Nothing is recorded while no star is selected or its data is missing.
        if (stars != null && stars.get(selectedStar) != null) {
            List<EvaluateTag> tag = stars.get(selectedStar).getEvaluate_tag();
            if (checkBoxes.indexOf(buttonView) >= tag.size()) {
                return;
            }
            switch (viewId) {
                case R.id.cb_comment1:
                    tagId = String.valueOf(tag.get(0).getTag_id());
                    break;
                case R.id.cb_comment2:
                    tagId = String.valueOf(tag.get(1).getTag_id());
                    break;
                case R.id.cb_comment3:
                    tagId = String.valueOf(tag.get(2).getTag_id());
                    break;
                case R.id.cb_comment4:
                    tagId = String.valueOf(tag.get(3).getTag_id());
                    break;
                case R.id.cb_comment5:
                    tagId = String.valueOf(tag.get(4).getTag_id());
                    break;
                case R.id.cb_comment6:
                    tagId = String.valueOf(tag.get(5).getTag_id());
                    break;
            }
            // tagId is a String, so remove takes the Object overload and drops the first equal
            // string rather than an index.
            if (isChecked) {
                selectedTags.add(tagId);
                // Orange marks a ticked tag and gray20 an unticked one.
                buttonView.setTextColor(getResources().getColor(R.color.orange));
            } else {
                selectedTags.remove(tagId);
                buttonView.setTextColor(getResources().getColor(R.color.gray20));
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Shows how many of 60 characters are left; for example 12 typed characters display "48".
        lengthText.setText(String.valueOf(60 - s.length()));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onClick(View view) {
        // One handler serves the activity's own views and the six targets of the share dialog;
        // each share target passes its platform name to shareTo.
        switch (view.getId()) {
            case R.id.ll_share:
                showShareDialog();
                break;
            case R.id.tv_weixin:
                shareTo("Wechat");
                break;
            case R.id.tv_pyq:
                shareTo("WechatMoments");
                break;
            case R.id.tv_sin:
                shareTo("SinaWeibo");
                break;
            case R.id.tv_qq:
                shareTo("QQ");
                break;
            case R.id.tv_qqkj:
                shareTo("QZone");
                break;
            case R.id.tv_shouchang:
                shareTo("WechatFavorite");
                break;
            case R.id.ll_close:
                finish();
                break;
            case R.id.et_other_comment:
                editFocused = true;
                break;
            case R.id.tv_commit:
                // selectedStar can only become non-zero after the data has loaded, because
                // onRatingChange returns early until then. This check therefore gives the network
                // message first.
                if (!dataLoaded) {
                    ToastUtils.showShortToast(getApplicationContext(), "请检查网络");
                    break;
                }
                if (selectedStar != 0) {
                    submitComment();
                } else {
                    ToastUtils.showShortToast(getApplicationContext(), "请对本次服务作出评价");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_comment);
        // Full width, content height and bottom gravity make the activity sit at the bottom of the
        // screen like a sheet.
        Window window = this.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.BOTTOM;
        window.setAttributes(wl);
        // Registered with App.helper here and removed again in onDestroy.
        App.helper.addActivity(this);
        // bindViews must run first because initData and initListeners use the view fields it
        // fills.
        bindViews();
        initData();
        initListeners();
        // Makes the area around the panel transparent.
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.helper.removeActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("CommentWorkActivity", "onStop");
    }

    private void initData() {
        // Created once here; showShareDialog only shows it and wires its targets.
        shareDialog = new SelectShareDialog(this);
        Intent intent = getIntent();
        // The "orderid" extra set by start; both requests send it as order_no.
        orderNo = intent.getStringExtra("orderid");
        Class jumpActivity = (Class) intent.getSerializableExtra("jumpactivity");
        // Starts the asynchronous load, so dataLoaded stays false until its callback has parsed
        // the response.
        loadEvaluate();
        // Touches outside the window do not finish the activity; the close layout's click calls
        // finish.
        setFinishOnTouchOutside(false);
    }

    private void initListeners() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every layout pass. Before submitting, it keeps the root pushed down by
                // the comment layout's height, hiding that part until a star is picked, but stops
                // once the edit box has been clicked or a star picked, and does not restart while
                // already there. After submitting, it slides back to 0.
                if (!submitted) {
                    // rootLayout and rootView are the same view (ll_activity_root), so the slide
                    // starts at that view's own height. For example, with a comment layout of
                    // 400px and a root of 900px, the root moves from 900 to 400, and 500px of it
                    // stays visible.
                    commentLayoutHeight = commentLayout.getHeight();
                    rootLayoutHeight = rootLayout.getHeight();
                    if (!editFocused && selectedStar == 0 && currentTranslationY != commentLayoutHeight) {
                        animateTranslation(rootLayoutHeight, commentLayoutHeight, rootView, 500, false);
                    }
                } else {
                    // rootLayoutHeight keeps the last value measured before submitting, since it
                    // is no longer re-measured in this branch.
                    animateTranslation(rootLayoutHeight, 0, rootView, 500, false);
                }
                // A root shorter than on the previous pass is taken as the keyboard opening. The
                // edit box grows to 80dp, the counter appears, and message 1000 scrolls to the
                // bottom 500ms later.
                if (lastRootHeight > rootView.getHeight() && !isAdjusting) {
                    Log.e("CommentWorkActivity", "open");
                    ViewGroup.LayoutParams layoutParams = commentEdit.getLayoutParams();
                    layoutParams.height = DensityUtils.dp2px(CommentWorkActivity.this, 80.0F);
                    commentEdit.setLayoutParams(layoutParams);
                    commentEdit.setPadding(DensityUtils.dp2px(CommentWorkActivity.this, 5.0F), DensityUtils.dp2px(CommentWorkActivity.this, 5.0F),
                            DensityUtils.dp2px(CommentWorkActivity.this, 5.0F), DensityUtils.dp2px(CommentWorkActivity.this, 5.0F));
                    isAdjusting = true;
                    lengthText.setVisibility(View.VISIBLE);
                    scrollHandler.sendEmptyMessageDelayed(1000, 500);
                } else if (lastRootHeight < rootView.getHeight() && commentEdit.getText().length() == 0 && !isAdjusting) {
                    Log.e("CommentWorkActivity", "close");
                    ViewGroup.LayoutParams layoutParams = commentEdit.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.height = DensityUtils.dp2px(CommentWorkActivity.this, 50.0F);
                    commentEdit.setLayoutParams(layoutParams);
                    commentEdit.setPadding(DensityUtils.dp2px(CommentWorkActivity.this, 12.0F), DensityUtils.dp2px(CommentWorkActivity.this, 16.0F),
                            0, DensityUtils.dp2px(CommentWorkActivity.this, 16.0F));
                    isAdjusting = true;
                } else {
                    isAdjusting = false;
                }
                // Saved so the next pass can compare heights and tell whether the keyboard opened
                // or closed.
                lastRootHeight = rootView.getHeight();
            }
        });
        // Every one of the six boxes reports to onCheckedChanged, which maps the box to a tag of
        // the current star.
        for (CheckBox cb : checkBoxes) {
            cb.setOnCheckedChangeListener(this);
        }
        ratingBar.setOnRatingChangeListener(this);
        commentEdit.addTextChangedListener(this);
        commentEdit.setOnClickListener(this);
        commitText.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
    }

    private void bindViews() {
        commentEdit = (EditText) findViewById(R.id.et_other_comment);
        lengthText = (TextView) findViewById(R.id.tv_comment_length);
        // Same id as rootLayout below; the field names are two references to one view.
        rootView = findViewById(R.id.ll_activity_root);
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        ratingBar = (RatingBar) findViewById(R.id.rb);
        // The add order here fixes the box indices used by indexOf in onCheckedChanged and by the
        // relabel loop in onRatingChange.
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
        titleText = (TextView) findViewById(R.id.tv_comment_title);
        successLayout = (LinearLayout) findViewById(R.id.ll_comment_success);
        closeLayout = (LinearLayout) findViewById(R.id.ll_close);
        shareFrame = (FrameLayout) findViewById(R.id.fl_share);
        headLayout = (RelativeLayout) findViewById(R.id.rl_head);
        spacingView = findViewById(R.id.v_spacing);
        rootLayout = (LinearLayout) findViewById(R.id.ll_activity_root);
        shareHongbaoLayout = (LinearLayout) findViewById(R.id.ll_share_hongbao);
        // Hidden from the start; nothing shown makes it visible again.
        shareHongbaoLayout.setVisibility(View.GONE);
    }

    private void showShareDialog() {

        // After showing, each of the six share targets is routed to onClick, which calls shareTo
        // with its platform name.
        shareDialog.show();
        shareDialog.sinaView.setOnClickListener(this);
        shareDialog.qqZoneView.setOnClickListener(this);
        shareDialog.qqView.setOnClickListener(this);
        shareDialog.weChatView.setOnClickListener(this);
        shareDialog.momentsView.setOnClickListener(this);
        shareDialog.favoritesView.setOnClickListener(this);
    }

    /***
     * 加载评价
     */
    private void loadEvaluate() {
        HashMap map = new HashMap<>();
        // The token is read from preferences under "key", with "0" sent when it is absent.
        map.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        map.put("order_no", orderNo);
        String url = ApiConfig.apiV1 + "evaluate/get";
        ApiRequest.postWithRetry(url, map, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    String status = jsonObject.optString("status");
                    // optString turns a numeric JSON value into text, so status 200 and "200" both
                    // pass this comparison.
                    if (status.equals("200")) {
                        String code = jsonObject.optString("code");
                        // With status 200 and a non-zero code, dataLoaded stays false and the
                        // message is shown.
                        if (code.equals("0")) {
                            try {
                                // fastjson maps the data object to CommentBean. A missing or
                                // malformed star list throws inside this try, and the catch shows
                                // the server message.
                                Object object = JSON.parseObject(jsonObject.optString("data").toString(), CommentBean.class);
                                CommentBean data = (CommentBean) object;
                                List<EvaluateStar> starList = data.getEvaluate_star();
                                // A star_num that appears twice overwrites the earlier entry in
                                // all three maps.
                                for (EvaluateStar star : starList) {
                                    starTitles.put(star.getStar_num(), star.getStar_title());
                                    List<EvaluateTag> evaluateTagList = star
                                            .getEvaluate_tag();
                                    List<String> tagNames = new ArrayList<>();
                                    for (EvaluateTag tag : evaluateTagList) {
                                        tagNames.add(tag.getTag_name());
                                    }
                                    starTagNames.put(star.getStar_num(), tagNames);
                                    stars.put(star.getStar_num(), star);
                                }
                                // Event 2009 is posted before dataLoaded is set to true.
                                EventBus.getDefault().post(new MessageEvent(2009));
                                dataLoaded = true;
                            } catch (Exception e) {
                                dataLoaded = false;
                                handleError(jsonObject.optString("message"));
                            }
                        } else {
                            dataLoaded = false;
                            handleError(jsonObject.optString("message"));
                        }
                    } else {
                        dataLoaded = false;
                        handleError(jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    dataLoaded = false;
                    e.printStackTrace();
                    ToastUtils.showShortToast(getApplicationContext(), "网络异常,请检查网络");
                }
            }


            @Override
            public void onError(String ex) {
                dataLoaded = false;
                handleError(ex);
            }
        });
    }

    /**
     * Closes the progress dialog, then chooses what to show. An empty message shows the
     * account_errer text, the exact string "20000" opens the login dialog, and any other text is
     * shown as a toast.
     */
    public void handleError(String ex) {
        //取消加载对话框
        Buffer_CircleDialog.dismissProgress();
        if (TextUtils.isEmpty(ex)) {
            showToast(getString(R.string.account_errer));
        } else if ("20000".equals(ex)) {
            showLoginDialog(this, getString(R.string.account_errer));
        } else {
            showToast(ex);
        }
    }

    /**
     * 分享到
     */
    private void shareTo(String type) {
        // The dialog is dismissed even when there is no share content to send.
        if (this.shareData != null) {
            this.shareData.share(type, true);
        }
        shareDialog.dismiss();
    }

    /**
     * 进入评价页面
     *
     * @param context  上下文对象
     * @param orderNo  订单id
     * @param jumpActiviy 跳转类
     */
    public static void start(Context context, String orderNo, Class jumpActiviy) {
        DeviceUtils.getTopActivityClassName(context);
        // An explicit intent carries the order number under "orderid" and the class under
        // "jumpactivity"; initData reads both keys back.
        Intent intent = new Intent();
        intent.putExtra("orderid", orderNo);
        Bundle bundle = new Bundle();
        bundle.putSerializable("jumpactivity", jumpActiviy);
        intent.putExtras(bundle);
        intent.setClass(context, CommentWorkActivity.class);
        context.startActivity(intent);
    }

    /***
     * 提交评价
     */
    private void submitComment() {
        EvaluateStar starBean = stars.get(selectedStar);
        AppUtils.PrefsHelper.getString("key", "");
        // Ticked ids "3" and "7" become "3,7".
        String tagIds = StringUtils2.join(selectedTags, ",");
        String eva_content = commentEdit.getText().toString();

        HashMap map = new HashMap<>();
        map.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        // The map is keyed by star_num, but the request sends that star's star_id.
        map.put("star_id", String.valueOf(starBean.star_id));
        map.put("tag_ids", tagIds);
        map.put("order_no", orderNo);
        map.put("eva_content", eva_content);
        String url = ApiConfig.apiV1 + "evaluate/save-evaluate";

        ApiRequest.postWithRetry(url, map, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    String status = jsonObject.optString("status");
                    if (status.equals("200")) {
                        String code = jsonObject.optString("code");
                        if (code.equals("0")) {
                            try {
                                // Set before the share data is parsed, so it stays true even if
                                // that parsing throws and the error path runs.
                                submitted = true;
                                ShareBean shareBean = JSON.parseObject(jsonObject.optString("data"), ShareBean.class);
                                // A share flag of 1 shows the share frame and builds shareData,
                                // which the share buttons use later.
                                if (shareBean.getIs_share() == 1) {
                                    shareFrame.setVisibility(View.VISIBLE);
                                    shareData = new ShareContent(shareBean.getShare_title(),
                                            shareBean.getShare_url(), shareBean.getShare_content(),
                                            "", shareBean.getShare_pic());
                                }
                                // Hides the commit button and form and shows the success panel;
                                // event 2008 then reports the saved rating.
                                commitText.setVisibility(View.GONE);
                                scrollView.setVisibility(View.GONE);
                                successLayout.setVisibility(View.VISIBLE);
                                EventBus.getDefault().post(new MessageEvent(2008));
                            } catch (Exception e) {
                                handleError(jsonObject.optString("message"));
                            }
                        } else {
                            // A non-zero code only shows the message as a toast here, so "20000"
                            // does not open the login dialog on this path.
                            ToastUtils.showShortToast(getApplicationContext(), jsonObject.optString("message"));
                        }

                    } else {
                        handleError(jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showShortToast(getApplicationContext(), "评价失败,请稍后再试！");
                }
            }


            @Override
            public void onError(String ex) {
                handleError(ex);
            }
        });
    }

    /**
     * 显示Toast
     */
    protected void showToast(final String msg) {
        ToastUtils.showShortToast(this, msg);
    }

    /**
     * 登录对话框
     */
    protected void showLoginDialog(final Activity activity, String msg) {
        // The dialog comes from getInstance with this activity, while the confirm action uses the
        // activity argument; both are the same object in handleError's call.
        final ExitAppDialog dialog = ExitAppDialog.getInstance(this);
        dialog.setupAndShow(msg, true, null);
        dialog.exit_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming clears the stored password and token, opens UserLoginActivity and
                // finishes the given activity; cancelling only closes the dialog.
                dialog.dismissDialog();
                //清除个人数据
                AppUtils.PrefsHelper.putString("password", "");
                AppUtils.PrefsHelper.putString("key", "");
                Intent intent = new Intent();
                intent.setClass(activity, UserLoginActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }
        });
        dialog.exit_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissDialog();
            }
        });
    }

    private void animateTranslation(float start, float end, View view, int length, final boolean shouldFinish) {
        // Animates translationY from start to end over length milliseconds, without waiting for
        // any running animation.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", start, end);
        animator.setDuration(length);
        animator.start();
        // Recorded as soon as the animation starts, so the layout listener's comparison sees the
        // new target at once and does not start the same slide on every pass while it runs.
        currentTranslationY = end;
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Finishes the activity once the slide ends, but only when the caller asked for
                // that.
                if (shouldFinish) {
                    finish();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    public void onRatingChange(float rating) {
        if (!dataLoaded) {
            ToastUtils.showShortToast(getApplicationContext(), "网络异常,请检查网络");
            return;
        }
        // The cast truncates, so a rating of 3.5 is stored as 3. For a star_num that loadEvaluate
        // did not store, the map lookups below return null and no label changes.
        selectedStar = (int) rating;
        // The slide up only happens while the panel is still at its hidden offset, so choosing a
        // second star does not animate again.
        if (selectedStar > 0 && currentTranslationY == commentLayoutHeight) {
            animateTranslation(commentLayoutHeight, 0, rootView, 500, false);
        }
        titleText.setText(starTitles.get(selectedStar));
        titleText.setTextColor(getResources().getColor(R.color.orange));
        // Only as many boxes are relabelled as the new star has tags. For example, after a star
        // with 6 tags and then one with 4, boxes 5 and 6 keep the older labels, but
        // onCheckedChanged ignores them.
        for (int i = 0; starTagNames.get(selectedStar) != null && i < starTagNames.get(selectedStar).size(); i++) {
            checkBoxes.get(i).setText(starTagNames.get(selectedStar).get(i));
        }
        // All boxes are unchecked and selectedTags is cleared, so no tag of an earlier star
        // remains selected.
        for (CheckBox cb : checkBoxes) {
            // Unticking a ticked box fires onCheckedChanged with the new selectedStar, which turns
            // its text gray again.
            cb.setChecked(false);
        }
        selectedTags.clear();
    }

    /**
     * The handler uses the looper of the thread that creates the activity. Message 1000 from the
     * layout listener scrolls the form to its bottom after the edit box has grown.
     */
    Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1000) {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }
    };
}
