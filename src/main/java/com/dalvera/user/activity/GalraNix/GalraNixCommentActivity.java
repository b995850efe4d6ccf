/*
 * Runs an order-rating panel pinned to the bottom of a transparent window. It fetches star levels
 * and tags for the order, lets the user pick a level, tags and free text, submits them, then swaps
 * to a success view with optional sharing. loadEvaluateData fills three maps keyed by star number
 * and sets networkOk, which gates rating and submitting. onRatingChange relabels the six
 * checkboxes from those maps, onCheckedChanged turns checked boxes into tag ids, and submitComment
 * joins the ids and posts them. A global layout listener slides the panel and resizes the comment
 * box as the root view's height changes.
 */
package com.dalvera.user.activity.GalraNix;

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
import com.dalvera.user.activity.UserLoginActivity;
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
import com.dalvera.user.utils.DeviceUtils;
import com.dalvera.user.utils.ToastUtils;
import com.dalvera.user.utils.StringUtils2;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.DensityUtils;
import com.dalvera.user.utils.ShareContent;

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
 * One instance serves as the listener for clicks, checkbox changes, rating changes and text edits,
 * so each callback below tells sources apart by view id or by which interface method is called.
 */
public class GalraNixCommentActivity extends Activity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, RatingBar.OnRatingChangeListener, TextWatcher {
    /**
     * Root view height seen on the previous layout pass. The listener compares it with the current
     * height to tell a shrink from a growth. Being static, it keeps its value across instances of
     * this activity.
     */
    private static int lastDecorHeight;
    private RelativeLayout headLayout;
    private EditText commentEdit;
    private ScrollView scrollView;
    private View rootView;
    private View spacingView;
    private TextView commentLengthText;
    private RatingBar ratingBar;
    private TextView commitText;
    private TextView commentTitleText;
    private boolean keyboardOpen = false;
    private FrameLayout shareFrame;
    /**
     * activityRootLayout and rootView both come from ll_activity_root, so their measured heights
     * are the same view's height.
     */
    private LinearLayout activityRootLayout, commentLayout, successLayout, closeLayout, shareLayout, shareHongbaoLayout;
    private String orderId;
    private SelectShareDialog shareDialog;//分享弹窗
    private ShareContent shareContent;
    /**
     * Filled in findViews in the order cb_comment1 to cb_comment6, so index i here lines up with
     * tag index i of a star level.
     */
    private List<CheckBox> checkBoxes = new ArrayList<>();
    /**
     * Tag ids, as strings, for the boxes checked at the current star level. submitComment joins
     * them with commas.
     */
    private List selectedTagIds = new ArrayList<String>();

    /**
     * Zero means no rating yet. The commit click refuses to submit while it is zero.
     */
    private int starLevel = 0;
    /**
     * Measured on every layout pass before submission and used as the resting offset of the
     * sliding panel.
     */
    private int commentLayoutHeight = 0;
    private int rootLayoutHeight = 0;
    private float translationY = 0;//最近一次位移动画的目标值
    private ImageView closeImage;
    /**
     * These three maps are keyed by the server's star number and are filled only by a successful
     * evaluate/get response.
     */
    private Map<Integer, String> starTitles = new HashMap<>();
    private Map<Integer, EvaluateStar> evaluateStars = new HashMap<>();
    private Map<Integer, List<String>> tagNames = new HashMap<>();
    /**
     * Becomes true only after evaluate/get returns status "200", code "0" and data that parses.
     * Until then rating changes and commit clicks only show a toast.
     */
    private boolean networkOk = false;
    private boolean otherCommentFocused = false;//是否点击过commentEdit
    private boolean commentSubmitted = false;//是否已成功提交评价

    /**
     * Message 1000 scrolls the form to its bottom. The layout listener sends it with a 500 ms
     * delay so the scroll happens after the resized layout settles.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1000) {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_comment);
        // The window is made full width, content height and bottom aligned with no decor padding,
        // so the activity sits at the bottom of the screen like a sheet.
        Window window = getWindow();
        window.getDecorView().setPadding(0,0,0,0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;//设置dialog宽度
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;//设置Dialog摆放位置
        window.setAttributes(layoutParams);
        // Registers with the app-wide helper. onDestroy removes it again, so the two calls must
        // stay paired.
        App.helper.addActivity(this);
        // findViews must come first: initIntent starts a request whose callbacks touch views, and
        // setListeners iterates checkBoxes, which findViews fills.
        findViews();
        initIntent();
        setListeners();
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);//设置dialog背景色为透明
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.helper.removeActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any progress dialog left open when the activity leaves the foreground.
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        Log.e("GalraNixCommentActivity", "onStop");
    }
    private void initIntent() {
        shareDialog = new SelectShareDialog(this);
        Intent intent = getIntent();
        // Order number sent with both evaluate/get and evaluate/save. launch stores it under the
        // same key "orderid".
        orderId = intent.getStringExtra("orderid");
        Class<?> jumpActivity = (Class<?>) intent.getSerializableExtra("jumpactivity");
        // Starts the rating-data request as soon as the intent is read. Until it succeeds,
        // networkOk stays false.
        loadEvaluateData();
        setFinishOnTouchOutside(false);//这一句是设置除了dialog或activity之外的地方是否可以点击，设置false为不可点击
    }

    private void setListeners() {
        // Runs after every layout pass of the root view. Besides sliding the panel, it treats a
        // drop in the root height as the keyboard opening and a rise as it closing.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Before submission the panel slides up from below and stops offset by the comment
                // layout's height. This repeats on every pass until the comment box has been
                // tapped or a star chosen.
                if (!commentSubmitted) {
                    // Heights are read on every pass, so later size changes still reach the slide
                    // offset and the check in onRatingChange.
                    commentLayoutHeight = commentLayout.getHeight();//获取该布局全部高度，根据布局中子视图的高度
                    rootLayoutHeight = activityRootLayout.getHeight();
                    if (!otherCommentFocused && starLevel == 0) {
                        animateTranslation(rootLayoutHeight, commentLayoutHeight, rootView, 500, false);
                    }
                } else {
                    // After a successful submit, each pass animates from the full root height back
                    // to zero offset, so the success view slides in from below.
                    animateTranslation(rootLayoutHeight, 0, rootView, 500, false);
                }
                // Example: if the root was 1200 px on the last pass and is 800 px now, this branch
                // grows the box to 80 dp with 5 dp padding, shows the counter and schedules the
                // scroll.
                if (lastDecorHeight > rootView.getHeight() && !keyboardOpen) {
                    Log.e("GalraNixCommentActivity", "open");
                    ViewGroup.LayoutParams layoutParams = commentEdit.getLayoutParams();
                    layoutParams.height = DensityUtils.dp2px(GalraNixCommentActivity.this, 80F);
                    commentEdit.setLayoutParams(layoutParams);
                    commentEdit.setPadding(DensityUtils.dp2px(GalraNixCommentActivity.this,5F),
                            DensityUtils.dp2px(GalraNixCommentActivity.this,5F),
                            DensityUtils.dp2px(GalraNixCommentActivity.this,5F),
                            DensityUtils.dp2px(GalraNixCommentActivity.this,5F));
                    keyboardOpen = true;
                    commentLengthText.setVisibility(View.VISIBLE);
                    //软键盘弹出时，延迟滚动到下方
                    handler.sendEmptyMessageDelayed(1000, 500);
                } else if (lastDecorHeight < rootView.getHeight() && commentEdit.getText().length() == 0 && !keyboardOpen) {
                    Log.e("GalraNixCommentActivity", "close");
                    ViewGroup.LayoutParams layoutParams = commentEdit.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.height = DensityUtils.dp2px(GalraNixCommentActivity.this, 50F);
                    commentEdit.setLayoutParams(layoutParams);
                    commentEdit.setPadding(DensityUtils.dp2px(GalraNixCommentActivity.this,12F),
                            DensityUtils.dp2px(GalraNixCommentActivity.this,16F),
                            0,
                            DensityUtils.dp2px(GalraNixCommentActivity.this,16F));
                    keyboardOpen = true;
                } else {
                    keyboardOpen = false;
                }
                // Saved last so the next pass compares against this pass's height.
                lastDecorHeight = rootView.getHeight();
            }
        });
        // Each of the six boxes reports to onCheckedChanged, which looks up tag ids by box id.
        for (CheckBox chk_part : checkBoxes) {
            chk_part.setOnCheckedChangeListener(this);
        }
        ratingBar.setOnRatingChangeListener(this);
        commentEdit.addTextChangedListener(this);
        // Tapping the box sets otherCommentFocused, which stops the layout listener from
        // re-sliding the panel to its offset.
        commentEdit.setOnClickListener(this);
        commitText.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
    }

    private void findViews()
    {
        commentEdit = (EditText) findViewById(R.id.et_other_comment);
        commentLengthText = (TextView) findViewById(R.id.tv_comment_length);
        rootView = findViewById(R.id.ll_activity_root);
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        ratingBar = (RatingBar) findViewById(R.id.rb);
        checkBoxes.add((CheckBox)findViewById(R.id.cb_comment1));
        checkBoxes.add((CheckBox)findViewById(R.id.cb_comment2));
        checkBoxes.add((CheckBox)findViewById(R.id.cb_comment3));
        checkBoxes.add((CheckBox)findViewById(R.id.cb_comment4));
        checkBoxes.add((CheckBox)findViewById(R.id.cb_comment5));
        checkBoxes.add((CheckBox)findViewById(R.id.cb_comment6));
        closeImage = (ImageView) findViewById(R.id.iv_close);//关闭
        commitText = (TextView) findViewById(R.id.tv_commit);//提交
        commentLayout = (LinearLayout) findViewById(R.id.ll_comment);//底部评论布局
        shareLayout = (LinearLayout) findViewById(R.id.ll_share);
        commentTitleText = (TextView) findViewById(R.id.tv_comment_title);
        successLayout = (LinearLayout) findViewById(R.id.ll_comment_success);
        closeLayout = (LinearLayout) findViewById(R.id.ll_close);
        shareFrame = (FrameLayout) findViewById(R.id.fl_share);
        headLayout = (RelativeLayout) findViewById(R.id.rl_head);
        spacingView = findViewById(R.id.v_spacing);
        activityRootLayout = (LinearLayout) findViewById(R.id.ll_activity_root);
        shareHongbaoLayout = (LinearLayout) findViewById(R.id.ll_share_hongbao);
        shareHongbaoLayout.setVisibility(View.GONE);//隐藏红包分享入口
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Shows how many of 60 characters remain. For example, 12 typed characters show 48.
        commentLengthText.setText(String.valueOf(60 - s.length()));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String str = (String) buttonView.getText();
        String tagId = null;
        // The id, not the box's text, picks the tag, so ids must match the order set in findViews.
        int rid = buttonView.getId();
        // Boxes map by position to the current level's tag list, cb_comment1 to index 0 through
        // cb_comment6 to index 5. Boxes beyond the list's size yield no tag id.
        if (evaluateStars != null && evaluateStars.get(starLevel) != null) {//保证数据不为空再做下面的操作
            List<EvaluateTag> list = evaluateStars.get(starLevel).getEvaluate_tag();
            switch (rid) {
                case R.id.cb_comment1:
                    tagId = tagIdAt(list, 0);
                    break;
                case R.id.cb_comment2:
                    tagId = tagIdAt(list, 1);
                    break;
                case R.id.cb_comment3:
                    tagId = tagIdAt(list, 2);
                    break;
                case R.id.cb_comment4:
                    tagId = tagIdAt(list, 3);
                    break;
                case R.id.cb_comment5:
                    tagId = tagIdAt(list, 4);
                    break;
                case R.id.cb_comment6:
                    tagId = tagIdAt(list, 5);
                    break;
                default:
                    break;
            }
            // A checked box whose index has no tag still turns orange but adds nothing, so
            // submitComment may see fewer ids than checked boxes.
            if (isChecked) {
                if (tagId != null) {
                    selectedTagIds.add(tagId);
                }
                buttonView.setTextColor(getResources().getColor(R.color.orange));
            } else {
                // Removes the id found for the current level. During a rating change, starLevel is
                // already the new level when boxes are unchecked, so the clear() in onRatingChange
                // is what empties the list.
                selectedTagIds.remove(tagId);
                buttonView.setTextColor(getResources().getColor(R.color.gray20));
            }
        }

    }

    /**
     * Returns the tag id as a string, or null when the list is null or i is past its end. For
     * example, with four tags, index 4 (cb_comment5) gives null.
     */
    private String tagIdAt(List<EvaluateTag> list, int i) {
        return list != null && i < list.size() ? String.valueOf(list.get(i).getTag_id()) : null;
    }

    @Override
    public void onClick(View v) {
        // The share-target ids belong to views in shareDialog. showShareDialog registers this
        // listener on them.
        switch (v.getId()) {
            case R.id.et_other_comment:
                otherCommentFocused = true;
                break;
            case R.id.ll_close:
                this.finish();
                break;
            case R.id.tv_commit:
                // Checks run in order: data loaded, then a star chosen. submitComment then
                // requires at least one tag.
                if (!networkOk) {
                    ToastUtils.showShortToast(getApplicationContext(), "请检查网络");
                    break;
                }
                if (starLevel != 0) {
                    submitComment();
                } else {
                    ToastUtils.showShortToast(getApplicationContext(), "请对本次服务作出评价");
                }
                break;
            case R.id.ll_share:
                showShareDialog();
                break;
            case R.id.tv_sin:
                shareTo("SinaWeibo");
                break;
            case R.id.tv_qqkj:
                shareTo("QZone");
                break;
            case R.id.tv_shouchang:
                shareTo("WechatFavorite");
                break;
            case R.id.tv_pyq:
                shareTo("WechatMoments");
                break;
            case R.id.tv_weixin:
                shareTo("Wechat");
                break;
            case R.id.tv_qq:
                shareTo("QQ");
                break;
            default:
                break;
        }
    }

    @Override
    public void onRatingChange(float ratingCount) {
        if (!networkOk) {
            ToastUtils.showShortToast(getApplicationContext(), "网络异常,请检查网络");
            return;
        }
        // The fractional part is dropped, so a rating of 3.5 becomes level 3.
        starLevel = (int) ratingCount;
        // translationY equal to commentLayoutHeight means the panel's last slide ended at its
        // offset. Only then does the first chosen star slide it fully up.
        if (starLevel > 0 && translationY == commentLayoutHeight) {
            //只有当点击星星改变视图大小和位置时，才会移动commentLayout
            animateTranslation(commentLayoutHeight, 0, rootView, 500, false);
        }
        // A level missing from starTitles sets a null title.
        commentTitleText.setText(starTitles.get(starLevel));
        commentTitleText.setTextColor(getResources().getColor(R.color.orange));
        // A level without an entry in tagNames changes no text. Boxes beyond that level's tag
        // count keep their previous text.
        for (int i=0; tagNames.get(starLevel) != null && i<tagNames.get(starLevel).size(); i++) {
            checkBoxes.get(i).setText(tagNames.get(starLevel).get(i));
        }
        // All boxes are unchecked and selectedTagIds is cleared. Tags
        // picked at the old level are therefore not carried over.
        for (CheckBox checkBox: checkBoxes) {
            checkBox.setChecked(false);//每次更改星级时，所有checkbox取消已选
        }
        selectedTagIds.clear();
    }

    /**
     * shareContent exists only when the save response had is_share 1. The dialog closes whether or
     * not anything was shared.
     */
    private void shareTo(String s) {
        if (shareContent != null) {
            shareContent.share(s, true);
        }
        shareDialog.dismiss();
    }

    /**
     * Listeners are set again on each show. They all route to onClick, which maps each view id to
     * a share target name.
     */
    private void showShareDialog() {
        shareDialog.show();
        shareDialog.sinaView.setOnClickListener(this);
        shareDialog.qqZoneView.setOnClickListener(this);
        shareDialog.qqView.setOnClickListener(this);
        shareDialog.weChatView.setOnClickListener(this);
        shareDialog.momentsView.setOnClickListener(this);
        shareDialog.favoritesView.setOnClickListener(this);
    }
    /**
     * Builds the intent with the order id under "orderid" and a class under "jumpactivity", then
     * starts this activity from the given context.
     */
    public static void launch(Context context, String orderId, Class<?> jumpActivity) {
        DeviceUtils.getTopActivityClassName(context);
        Intent intent = new Intent();
        intent.putExtra("orderid", orderId);
        Bundle b = new Bundle();
        b.putSerializable("jumpactivity", jumpActivity);
        intent.putExtras(b);
        intent.setClass(context, GalraNixCommentActivity.class);
        context.startActivity(intent);
    }
    /**
     * Sends the stored access token (prefs key "key", default "0") and the order number. On
     * success it rebuilds the three lookup maps from each returned star.
     */
    private void loadEvaluateData() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("order_no", orderId);
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "evaluate/get", params, new StringCallback() {

            @Override
            public void onSuccess(String json) {
                try {
                    final JSONObject obj = new JSONObject(json);
                    // A status other than "200" marks the data unavailable and reports the server
                    // message through showError.
                    if (!obj.optString("status").equals("200")) {
                        networkOk = false;
                        showError(obj.optString("message"));
                        return;
                    }
                    // A code other than "0" returns without a message, leaving networkOk false, so
                    // later ratings and commits show the network toast.
                    if (!obj.optString("code").equals("0")) {
                        return;
                    }
                    try {
                        CommentBean commentBean =JSON.parseObject(obj.optString("data").toString(), CommentBean.class);
                        for (EvaluateStar star: commentBean.getEvaluate_star()) {
                            starTitles.put(star.getStar_num(), star.getStar_title());
                            List<String> tagsList = new ArrayList<>();
                            for (EvaluateTag tag: star.getEvaluate_tag()) {
                                tagsList.add(tag.getTag_name());
                            }
                            tagNames.put(star.getStar_num(), tagsList);
                            evaluateStars.put(star.getStar_num(), star);
                        }
                        // Posts event 2009 and only then marks the data ready.
                        EventBus.getDefault().post(new MessageEvent(2009));
                        networkOk = true;
                    } catch (Exception ex) {
                        networkOk = false;
                        showError(obj.optString("message"));
                    }
                } catch (JSONException e) {
                    networkOk = false;
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                networkOk = false;
                showError(error);
            }

        });
    }
    /**
     * Closes the progress dialog and picks one of three outcomes: an empty error shows the generic
     * account message, the exact text "20000" opens the login-expired dialog, and any other text
     * is toasted as is.
     */
    public void showError(String error) {
        Buffer_CircleDialog.dismissProgress();
        if (TextUtils.isEmpty(error)) {
            showToast(getString(R.string.account_errer));
        }
        else if ("20000".equals(error)) {
            showLoginExpiredDialog(this, getString(R.string.account_errer));
        }
        else {
            showToast(error);
        }
    }

    /**
     * Callers must ensure starLevel is non-zero and networkOk is true, as onClick does, because
     * the star for the level is looked up directly.
     */
    private void submitComment() {
        EvaluateStar currentStar = evaluateStars.get(starLevel);
        AppUtils.PrefsHelper.getString("key", "");
        String tagIds;
        String evaContent;
        // At least one tag id is required. For example, ids ["3", "7"] are joined into "3,7".
        if(selectedTagIds == null||selectedTagIds.size()<1){
            ToastUtils.showShortToast(this,"请选择评语标签");
            return;
        }else {
            tagIds = StringUtils2.join(selectedTagIds, ",");
        }
        // Free text is optional and sent as typed, possibly empty.
        evaContent = commentEdit.getText().toString();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("star_id", String.valueOf(currentStar.star_id));
        params.put("tag_ids", tagIds);
        params.put("order_no", orderId);
        params.put("eva_content", evaContent);

        ApiRequest.postWithRetry(ApiConfig.apiV1 + "evaluate/save", params, new StringCallback() {

            @Override
            public void onSuccess(String json) {
                try {
                    final JSONObject obj = new JSONObject(json);
                    if (!obj.optString("status").equals("200")) {
                        showError(obj.optString("message"));
                        return;
                    }
                    if (!obj.optString("code").equals("0")) {
                        ToastUtils.showShortToast(getApplicationContext(), obj.optString("message"));
                        return;
                    }
                    try {
                        // Set before parsing, so the layout listener's next pass slides the panel
                        // to zero offset even if the parsing below fails.
                        commentSubmitted = true;
                        ShareBean shareBean = JSON.parseObject(obj.optString("data"), ShareBean.class);
                        // Only when is_share is 1 does the share frame appear and shareContent get
                        // built. Otherwise shareTo shares nothing.
                        if (shareBean.getIs_share() == 1) {
                            shareFrame.setVisibility(View.VISIBLE);
                            shareContent = new ShareContent(shareBean.getShare_title(), shareBean.getShare_url(), shareBean.getShare_content(), "", shareBean.getShare_pic());
                        }
                        // Hides the commit button and form and shows the success layout, so a
                        // second submit cannot be clicked.
                        commitText.setVisibility(View.GONE);
                        scrollView.setVisibility(View.GONE);
                        successLayout.setVisibility(View.VISIBLE);
                        // Posts event 2008 after the views switch.
                        EventBus.getDefault().post(new MessageEvent(2008));
                    }catch (Exception ex) {
                        showError(obj.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showShortToast(getApplicationContext(), "评价失败,请稍后再试！");
                }
            }

            @Override
            public void onError(String error) {
                showError(error);
            }

        });
    }

    protected void showToast(String msg) {
        ToastUtils.showShortToast(this, msg);
    }

    /**
     * Confirming clears the stored password and access key, opens the login screen and finishes
     * the given activity. Cancelling only closes the dialog.
     */
    protected void showLoginExpiredDialog(final Activity activity, String msg){
        final ExitAppDialog errorDialog = ExitAppDialog.getInstance(this);
        errorDialog.setupAndShow(msg, true, null);
        errorDialog.exit_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog.dismissDialog();
                AppUtils.PrefsHelper.putString("password", "");
                AppUtils.PrefsHelper.putString("key","");
                Intent intent = new Intent();
                intent.setClass(activity, UserLoginActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }
        });
        errorDialog.exit_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog.dismissDialog();
            }
        });
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
    /**
     * Animates the view's translationY from y1 to y2 over duration milliseconds. When finish is
     * true, the activity finishes once the animation ends.
     */
    private void animateTranslation(float y1, float y2, View view, int duration, final boolean finish) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", y1, y2);
        animator.setDuration(duration);
        animator.start();
        // Records the target when the animation starts, not when it ends, so onRatingChange's
        // comparison sees the target even mid-animation.
        translationY = y2;
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (finish) {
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
}
