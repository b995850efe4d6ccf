/*
 * Shows the detail of one order and lets the user delete it, go to its evaluation, play its voice
 * note or phone the shop or customer service. initView must run before initData, because it
 * creates the presenter that initData asks for the detail. The presenter answers through
 * showOrderDetail, showDeleteSuccess, showDeleteError or showLoadError. showOrderDetail keeps the
 * JSON and values derived from it in fields that onClick and playVoice read later, and picks one
 * of three layouts from order_style. An EventBus event with state code 2008 reloads the detail,
 * and a successful delete posts an event with the list position.
 */
package com.dalvera.user.activity.dispatchOrder;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.dalvera.user.R;
import com.dalvera.user.activity.CommentActivity;
import com.dalvera.user.application.App;
import com.dalvera.user.base.BaseActivity;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.OrderDialog;
import com.dalvera.user.customizeview.CircleImageView;
import com.dalvera.user.customizeview.RatingBar;
import com.dalvera.user.customizeview.TagLayout;
import com.dalvera.user.mvp.view.OrderView;
import com.dalvera.user.utils.AudioPlayer;
import com.dalvera.user.utils.DensityUtils;
import com.dalvera.user.utils.ImageLoaderUtils;
import com.dalvera.user.utils.AppUtils.LogUtils;
import com.dalvera.user.utils.PermissionDialog;
import com.dalvera.user.utils.ToastUtils;

import app.presenter.MotoOrderPresenter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Comment;

/**
 * Acts both as the presenter's view callback and as the single click handler for its own views and
 * for the delete dialog's buttons.
 */
public class UserOrderDetails extends BaseActivity implements OrderView, View.OnClickListener {

    private RelativeLayout backButton;
    private TextView titleText;
    private TextView orderTimeText;
    private TextView orderIdText;
    private TextView shopNameText, callShopText, customServiceText, deleteOrderText, gotoEvaluateText;
    private MotoOrderPresenter orderPresenter;
    /**
     * Order id taken from the launching intent and used for loading, deleting and opening the
     * evaluation screen.
     */
    private String orderId;
    /**
     * List position of this order in the launching screen, -1 when the intent carried none; the
     * delete event is posted only when it is set.
     */
    private int position;
    /**
     * Status passed in by the launching screen under orderStatus, -1 when absent; it is sent back
     * unchanged in the delete event.
     */
    private int orderStatusCode;
    private RatingBar allRatingBar, shopRatingBar;
    //普通订单
    private LinearLayout commonOrderLayout, voiceLayout, evaluatePhotoLayout;
    private TextView shopTypeText, orderStatusText, commentContentText;
    private ImageView shopImage, voiceImage, userPhotoFirstImage, userPhotoTwoImage, userPhotoThirdImage, userPhotoFourthImage;
    private LinearLayout userPhotoFirstLayout, userPhotoTwoLayout, userPhotoThirdLayout, userPhotoFourthLayout, unevaluatedLayout;
    /**
     * Four photo slots kept in parallel with photoImages: entry i of one list belongs with entry i
     * of the other, filled first to fourth in initView.
     */
    private List<LinearLayout> photoLayouts = new ArrayList<>();
    private List<ImageView> photoImages = new ArrayList<>();

    //约摩的
    private LinearLayout modiLayout, dispatchingLayout, dispatchUncancelLayout, shopDataLayout, modiShopLayout;
    private TextView modiNameText, modiStatusText, modiStarText, modiEndText, modiOrderTimeText, modiOrderPriceText;
    private TextView dispatchTypeText, dispatchStatusText, dispatchCommentText, dispatchStarText, dispatchEndText,
            dispatchTimeText, dispatchPriceText, modiEvaluateText;
    /**
     * Created anew on each delete tap; both of its buttons send their clicks to this activity's
     * onClick.
     */
    private OrderDialog deleteDialog;

    //评价
    private LinearLayout hasEvaluatedLayout, orderEvaluateLayout, modiEvaluateLayout;

    /**
     * 已评价的显示
     */
    private TextView evaluateStatusText, evaluateCommentText, otherOrderEvaluateText;
    private TagLayout tagLayout;
    /**
     * Last loaded detail, null until showOrderDetail runs; playVoice reads its content field.
     */
    private JSONObject orderData = null;
    /**
     * order_style of the loaded order, which picks the layout: "0" shows commonOrderLayout, "1"
     * modiLayout and "3" dispatchingLayout. It stays null until the detail loads.
     */
    private String orderStyle;
    /**
     * Starts as an empty string and is then set from catename with optString, which never yields
     * null, so the extra passed to the evaluation screen is never null.
     */
    private String shopsName = "";
    /**
     * Set only when robbed is "1"; until then the customer-service text has no click listener
     * either.
     */
    private String customerServicePhone;
    private String customerServiceTime;
    /**
     * Raw status code of the loaded order; showOrderDetail checks "2", "4" and "5", and
     * showDeleteSuccess treats null as meaning no detail was loaded.
     */
    private String statusCode;
    private String shopsMobile = "";
    /**
     * Number held while the CALL_PHONE permission request is pending, dialed in
     * onRequestPermissionsResult once the permission is granted.
     */
    private String callNumber;
    /**
     * The eval_tag array: text tags for style "1" orders, and image URLs for the photo slots of
     * other styles.
     */
    private JSONArray evalTags = null;
    //播放音频
    private AudioPlayer voicePlayer;
    private AnimationDrawable voiceAnimation;
    private CircleImageView shopHeadImage;
    private TextView customTimeText;

    /**
     * Plays the order's content field as audio and swaps the voice icon for an animation until
     * playback completes. A new player is built on every call, so orderData must already be
     * loaded.
     */
    private void playVoice() {
        voicePlayer = new AudioPlayer(null);
        new Thread(new Runnable() {
            //开线程联网，避免阻塞界面
            @Override
            public void run() {
                if (voicePlayer != null) {
                    voicePlayer.prepareSource(orderData.optString("content").toString());

                }

            }
        }).start();
        // The animation starts at once on the UI thread, while the source may still be preparing
        // on the worker thread.
        voiceImage.setImageResource(R.drawable.voice_animotion);
        voiceAnimation = (AnimationDrawable) voiceImage.getDrawable();
        voiceAnimation.start();
        /**
         * 语音播放完毕后需要更换图片
         */
        voicePlayer.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                voiceImage.setImageResource(R.drawable.more_menu_signal_three);
                voiceAnimation.stop();
                // Dropping the finished player lets the next tap build a fresh one.
                voicePlayer = null;
            }
        });
    }

    /**
     * Dials phoneNum with ACTION_CALL when CALL_PHONE is granted. Otherwise it saves the number
     * and asks for the permission, and the call continues in onRequestPermissionsResult.
     */
    private void callPhone(String phoneNum) {
        Intent intent = new Intent();
        //检查是否获得了权限（Android6.0运行时权限）
        if (PermissionDialog.hasPermission(this, Manifest.permission.CALL_PHONE)) {
            //有权限，调用系统接口
            intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("" + phoneNum));
            startActivity(intent);
        } else {
            //没有权限，申请权限
            callNumber = phoneNum;
            // Request code 0 is the case matched in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},
                    0);
        }
    }

    /**
     * Called by the presenter after a delete succeeds. It closes the progress dialog and shows the
     * message. The event is posted only if a detail was loaded (statusCode set) and the launching
     * screen gave both a position and a status. For example, position 3 and status 2 post
     * MessageEvent(2, 3, 1001), so a subscriber can act on that entry.
     */
    @Override
    public void showDeleteSuccess(String success) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();

        }
        ToastUtils.showShortToast(this, success);
        if (statusCode != null){
            if (position != -1 && orderStatusCode != -1){
                MessageEvent event = new MessageEvent(orderStatusCode,position,1001);
                EventBus.getDefault().post(event);
            }

        }
        // The screen closes whether or not the event was posted.
        finish();
    }




    /**
     * Closes the progress dialog left by initData or a delete, and shows the message unless it is
     * empty.
     */
    @Override
    public void showLoadError(String msg) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();

        }
        if (!msg.equals("")) {
            ToastUtils.showShortToast(this, msg);
        }
    }

    /**
     * Closes the progress dialog and reports the failure; unlike a successful delete, the screen
     * stays open.
     */
    @Override
    public void showDeleteError(String errorinfo) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();

        }
        ToastUtils.showShortToast(getApplicationContext(), errorinfo);

    }

    /**
     * Reads the order id, position and status from the intent, with the two ints defaulting to -1.
     * It then shows a progress dialog that one of the presenter callbacks dismisses. It uses
     * orderPresenter, so initView must have run first.
     */
    @Override
    protected void initData() {
        orderId = getIntent().getStringExtra("orderid");
        position = getIntent().getIntExtra("position",-1);
        orderStatusCode = getIntent().getIntExtra("orderStatus",-1);
        Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
        //加载订单详情数据
        orderPresenter.loadOrderDetail(orderId);
        // The guard avoids a second registration, which EventBus rejects with an exception; the
        // matching unregister is in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Adds the activity to App.helper, which onDestroy undoes, and creates the presenter. It binds
     * every view and fills the two photo lists in the same first-to-fourth order, so
     * showOrderDetail can use one index for both.
     */
    @Override
    protected void initView() {
        App.helper.addActivity(this);
        orderPresenter = new MotoOrderPresenter(this);
        //评价的星星
        allRatingBar = (RatingBar) findViewById(R.id.ratingbar_all);
        shopRatingBar = (RatingBar) findViewById(R.id.ratingbar_shop);

        //图片
        shopHeadImage = (CircleImageView) findViewById(R.id.img_head_show);
        shopImage = (ImageView) findViewById(R.id.img_shopimg);
        voiceImage = (ImageView) findViewById(R.id.img_voices);
        userPhotoFirstImage = (ImageView) findViewById(R.id.img_userphoto_first);
        userPhotoTwoImage = (ImageView) findViewById(R.id.img_userphoto_two);
        userPhotoThirdImage = (ImageView) findViewById(R.id.img_userphoto_third);
        userPhotoFourthImage = (ImageView) findViewById(R.id.img_userphoto_fourth);

        //普通订单的布局

        commonOrderLayout = (LinearLayout) findViewById(R.id.ll_common_order);
        voiceLayout = (LinearLayout) findViewById(R.id.ll_voice);
        dispatchingLayout = (LinearLayout) findViewById(R.id.ll_dispatching);
        evaluatePhotoLayout = (LinearLayout) findViewById(R.id.ll_evaluate_photo);
        hasEvaluatedLayout = (LinearLayout) findViewById(R.id.ll_hasevaluated);
        userPhotoFirstLayout = (LinearLayout) findViewById(R.id.ll_userphoto_first);
        userPhotoTwoLayout = (LinearLayout) findViewById(R.id.ll_userphoto_two);
        userPhotoThirdLayout = (LinearLayout) findViewById(R.id.ll_userphoto_third);
        userPhotoFourthLayout = (LinearLayout) findViewById(R.id.ll_userphoto_fourth);
        unevaluatedLayout = (LinearLayout) findViewById(R.id.ll_unevaluated);
        backButton = (RelativeLayout) findViewById(R.id.btn_back);
        titleText = (TextView) findViewById(R.id.top_title);
        shopTypeText = (TextView) findViewById(R.id.tv_shoptype);
        orderStatusText = (TextView) findViewById(R.id.tv_orderstatus);
        commentContentText = (TextView) findViewById(R.id.tv_comment_content);

        //约摩布局
        modiNameText = (TextView) findViewById(R.id.tv_modi_name);
        modiStatusText = (TextView) findViewById(R.id.tv_modi_status);
        modiStarText = (TextView) findViewById(R.id.tv_modi_star);
        modiEndText = (TextView) findViewById(R.id.tv_modi_end);
        modiOrderTimeText = (TextView) findViewById(R.id.tv_modi_ordertime);
        modiOrderPriceText = (TextView) findViewById(R.id.tv_modi_orderprice);
        //同城速递的布局

        dispatchTypeText = (TextView) findViewById(R.id.tv_dispatch_type);
        dispatchStatusText = (TextView) findViewById(R.id.tv_dispatch_status);
        dispatchCommentText = (TextView) findViewById(R.id.tv_dispatch_comment);
        dispatchStarText = (TextView) findViewById(R.id.tv_dispatch_star);
        dispatchEndText = (TextView) findViewById(R.id.tv_dispatch_end);
        dispatchTimeText = (TextView) findViewById(R.id.tv_dispatch_time);
        dispatchPriceText = (TextView) findViewById(R.id.tv_dispatch_price);

        //已评价布局
        evaluateStatusText = (TextView) findViewById(R.id.tv_evaluate_status);
        evaluateCommentText = (TextView) findViewById(R.id.tv_evaluate_comment);
        gotoEvaluateText = (TextView) findViewById(R.id.tv_goto_evaluate);

        //商家信息
        shopNameText = (TextView) findViewById(R.id.tv_showname);
        callShopText = (TextView) findViewById(R.id.tv_call_shop);
        customServiceText = (TextView) findViewById(R.id.tv_custom_service);
        //订单ID
        orderTimeText = (TextView) findViewById(R.id.tv_ordertime);
        orderIdText = (TextView) findViewById(R.id.tv_orderid);
        dispatchUncancelLayout = (LinearLayout) findViewById(R.id.ll_dispatch_uncancel);
        shopDataLayout = (LinearLayout) findViewById(R.id.ll_shop_data);
        modiShopLayout = (LinearLayout) findViewById(R.id.ll_modi_shop);
        //约摩
        modiLayout = (LinearLayout) findViewById(R.id.ll_modi);
        deleteOrderText = (TextView) findViewById(R.id.tv_delete_order);
        customTimeText = (TextView) findViewById(R.id.tv_custom_time);
        modiEvaluateText = (TextView) findViewById(R.id.tv_modi_evaluate);

        orderEvaluateLayout = (LinearLayout) findViewById(R.id.ll_order_evaluate);
        otherOrderEvaluateText = (TextView) findViewById(R.id.tv_orther_order_evalute);
        modiEvaluateLayout = (LinearLayout) findViewById(R.id.ll_modi_evaluate);
        tagLayout = (TagLayout) findViewById(R.id.tag_layout);

        //添加
        photoLayouts.add(userPhotoFirstLayout);
        photoLayouts.add(userPhotoTwoLayout);
        photoLayouts.add(userPhotoThirdLayout);
        photoLayouts.add(userPhotoFourthLayout);

        photoImages.add(userPhotoFirstImage);
        photoImages.add(userPhotoTwoImage);
        photoImages.add(userPhotoThirdImage);
        photoImages.add(userPhotoFourthImage);
    }


    /**
     * Only fixed controls are wired here; the shop and customer-service call texts get their
     * listeners in showOrderDetail, and only for robbed orders.
     */
    @Override
    protected void listener() {
        backButton.setOnClickListener(this);
        deleteOrderText.setOnClickListener(this);
        gotoEvaluateText.setOnClickListener(this);

        voiceLayout.setOnClickListener(this);
    }

    /**
     * Handles this screen's views and the delete dialog's buttons by view id; the intent is filled
     * in only in the evaluation case.
     */
    @Override
    public void onClick(View v) {
        Intent intent =new Intent();
        switch (v.getId()) {
            case R.id.btn_back:
                this.finish();
                break;
            //播放音频
            case R.id.ll_voice:
                playVoice();
                break;
            case R.id.tv_delete_order:
                //删除订单
                deleteDialog = new OrderDialog(this, true, "您确定要删除吗?", "", "");
                deleteDialog.cancelText.setOnClickListener(this);
                deleteDialog.confirmText.setOnClickListener(this);
                deleteDialog.show();
                break;
            case R.id.tv_cancel:
                //点击删除的取消
                Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
                deleteDialog.dismiss();
                orderPresenter.deleteOrder(orderId);
                break;
            case R.id.tv_confirm:
                //点击删除的确定
                deleteDialog.dismiss();
                break;
            // orderStyle is null-checked first because it stays null until the detail loads. Style
            // "1" orders pass this class as the jumpactivity extra, while other styles pass the
            // shop name instead.
            case R.id.tv_goto_evaluate:
                //去评价
                if (orderStyle != null && orderStyle.equals("1")) {
                    intent.setClass(this, CommentActivity.class);
                    intent.putExtra("orderid", orderId);
                    Bundle bundle = new Bundle();
                    // Class implements Serializable, so the activity class itself can travel in
                    // the bundle.
                    bundle.putSerializable("jumpactivity", UserOrderDetails.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else{
                    intent.setClass(this, CommentActivity.class);
                    intent.putExtra("orderid", orderId);
                    intent.putExtra("shops_name", shopsName);
                    startActivity(intent);
                }
                break;
            case R.id.tv_call_shop:
                //呼叫商家
                callPhone(shopsMobile);
                break;
            case R.id.tv_custom_service:
                callPhone(customerServicePhone);
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.userorder_detail;
    }

    /**
     * Unregisters from EventBus, which initData registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.helper.removeActivity(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread. Only state code 2008 reloads the detail, and it shows no progress
     * dialog; other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent event) {
        if (2008 == event.getStateCode()) {
            orderPresenter.loadOrderDetail(orderId);
        }
    }


    /**
     * Finishes a call that callPhone deferred. An empty grantResults, as when the request is
     * interrupted, counts as denied and shows the settings hint.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("" + callNumber));
                    startActivity(intent);
                } else {
                    ToastUtils.showShortToast(this, "请在设置中,开启通话权限!");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Fills the screen from the loaded JSON in three passes: the order_style layout, then the
     * evaluation layouts picked by status, then the shop block picked by robbed. The last pass
     * runs after the others so it can hide what they showed. Missing keys give empty strings from
     * optString and NaN from optDouble, so absent fields show as blank text.
     */
    @Override
    public void showOrderDetail(JSONObject data) {
        LogUtils.log("" + data.toString());
        titleText.setText("");
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();

        }
        orderData = data;
        //订单类型
        orderStyle = data.optString("order_style");
        shopsName = orderData.optString("catename");

        // This local shadows the field. It holds the order_status text shown in the status views,
        // while this.statusCode gets the status code that picks layouts.
        String statusCode = orderData.optString("order_status");
        //起点、终点
        String startPoint = orderData.optString("n_address");
        String endPoint = orderData.optString("n_end_address");
        //时间、价格
        String startTime = orderData.optString("trip_time");
        String price = orderData.optString("money");
        String robbed = orderData.optString("robbed");
        this.statusCode = orderData.optString("status");

        //商户评价星级、该订单评价星级
        float shopsStar = (float) orderData.optDouble("shops_star");
        float evalStar = (float) orderData.optDouble("eval_star");

        orderTimeText.setText(orderData.optString("create_time"));
        orderIdText.setText(orderData.optString("orderid"));
        shopsMobile = orderData.optString("shops_mobile");
        evalTags = orderData.optJSONArray("eval_tag");

        /**
         * 普通订单布局
         */

        if (orderStyle.equals("0")) {
            commonOrderLayout.setVisibility(View.VISIBLE);
            modiLayout.setVisibility(View.GONE);
            dispatchingLayout.setVisibility(View.GONE);

            shopTypeText.setText(shopsName);
            orderStatusText.setText(statusCode);
            // way "2" shows content as text. Any other way shows the voice row, whose tap plays
            // content as audio, and loads user_photo into shopImage.
            if(orderData.optString("way").equals("2")){
                voiceLayout.setVisibility(View.GONE);
                commentContentText.setVisibility(View.VISIBLE);
                commentContentText.setText(orderData.optString("content"));
            }else {
                voiceLayout.setVisibility(View.VISIBLE);
                commentContentText.setVisibility(View.GONE);
                ImageLoaderUtils.displayImageWithPlaceholder(orderData.optString("user_photo"), shopImage, this, R.drawable.bg_head_user);
            }
            /**
             * 约摩布局
             */
        } else if (orderStyle.equals("1")) {
            commonOrderLayout.setVisibility(View.GONE);
            modiLayout.setVisibility(View.VISIBLE);
            dispatchingLayout.setVisibility(View.GONE);

            modiNameText.setText(shopsName);
            modiStatusText.setText(statusCode);
            modiStarText.setText(startPoint);
            modiEndText.setText(endPoint);

            // Status "4" or "5" shows the shop row with time and price, "2" hides it, and other
            // statuses leave it unchanged.
            if (this.statusCode.equals("4") || this.statusCode.equals("5")) {
                modiShopLayout.setVisibility(View.VISIBLE);
                modiOrderTimeText.setText(startTime);
                modiOrderPriceText.setText("" + price);
            } else if (this.statusCode.equals("2")) {
                modiShopLayout.setVisibility(View.GONE);
            }
            /**
             * 同城速递布局
             */
        } else if (orderStyle.equals("3")) {
            commonOrderLayout.setVisibility(View.GONE);
            modiLayout.setVisibility(View.GONE);
            dispatchingLayout.setVisibility(View.VISIBLE);
            dispatchTypeText.setText(shopsName);
            dispatchStatusText.setText(statusCode);
            dispatchCommentText.setText(orderData.optString("content"));
            dispatchStarText.setText(startPoint);
            dispatchEndText.setText(endPoint);
            // Here, unlike the style "1" branch, any status other than "4" or "5" hides the row.
            if (this.statusCode.equals("4") || this.statusCode.equals("5")) {
                dispatchUncancelLayout.setVisibility(View.VISIBLE);
                dispatchTimeText.setText(startTime);
                dispatchPriceText.setText("" + price);
            } else {
                dispatchUncancelLayout.setVisibility(View.GONE);
            }
        }
        /**
         * 已评价布局
         */
        if (this.statusCode.equals("5")) {
            hasEvaluatedLayout.setVisibility(View.VISIBLE);
            unevaluatedLayout.setVisibility(View.GONE);
            allRatingBar.setClickable(false);
            allRatingBar.setStar(evalStar);

            String evaluateComment = orderData.optString("eval_content");
            String evaluateCommentContent = orderData.optString("eval_star_content");
            if (orderStyle.equals("1")) {
                modiEvaluateLayout.setVisibility(View.VISIBLE);
                orderEvaluateLayout.setVisibility(View.GONE);
                evaluateCommentText.setText(evaluateCommentContent);
                // The literal text "null" counts as empty too; the text is still set below even
                // when the view is hidden.
                if (TextUtils.isEmpty(evaluateComment) || evaluateComment.equals("null")) {
                    modiEvaluateText.setVisibility(View.GONE);
                }
                modiEvaluateText.setText(evaluateComment);

                // Each tag becomes a centered text chip of 80 by 24 dp added to tagLayout, whose
                // item width is set to the chip width; with no tags the layout is hidden.
                if (evalTags != null && evalTags.length() > 0) {
                    for (int i = 0; i < evalTags.length(); i++) {
                        TextView textView = new TextView(this);
                        int width = DensityUtils.dp2px(this, 80.0F);
                        textView.setWidth(width);
                        int height = DensityUtils.dp2px(this, 24.0F);
                        textView.setHeight(height);
                        textView.setBackgroundResource(R.drawable.shape_main_tab_bg);
                        textView.setText(evalTags.optString(i));
                        textView.setTextColor(getResources().getColor(R.color.gray20));
                        textView.setGravity(Gravity.CENTER);
                        textView.setTextSize(10);
                        tagLayout.setItemWidth(width);
                        tagLayout.addView(textView);
                    }
                } else {
                    tagLayout.setVisibility(View.GONE);
                }

            } else {
                modiEvaluateLayout.setVisibility(View.GONE);
                orderEvaluateLayout.setVisibility(View.VISIBLE);
                // For styles other than "1", eval_content is checked only against the empty
                // string.
                if (evaluateComment.equals("")) {
                    otherOrderEvaluateText.setVisibility(View.GONE);
                } else {
                    otherOrderEvaluateText.setVisibility(View.VISIBLE);
                    otherOrderEvaluateText.setText(evaluateComment);
                }
                // For these styles eval_tag holds image URLs: photo i is loaded into image i of
                // photoImages, and slot i of photoLayouts is made visible.
                if (evalTags != null && evalTags.length() != 0) {
                    LogUtils.log("-----photo" + evalTags.toString());
                    evaluatePhotoLayout.setVisibility(View.VISIBLE);
                    if (evalTags.length() > 0) {
                        for (int i = 0; i < evalTags.length(); i++) {
                            photoLayouts.get(i).setVisibility(View.VISIBLE);
                            ImageLoaderUtils.displayImageWithPlaceholder(evalTags.optString(i), photoImages.get(i), this, R.drawable.bg_head_user);
                        }
                    }
                } else {
                    evaluatePhotoLayout.setVisibility(View.GONE);
                }

            }
        } else if (this.statusCode.equals("4")) {
            hasEvaluatedLayout.setVisibility(View.GONE);
            unevaluatedLayout.setVisibility(View.VISIBLE);
        } else {
            hasEvaluatedLayout.setVisibility(View.GONE);
            unevaluatedLayout.setVisibility(View.GONE);
        }

        //抢单成功后显示该部分布局
        if (robbed.equals("0")) {
            shopDataLayout.setVisibility(View.GONE);
            dispatchUncancelLayout.setVisibility(View.GONE);
            modiShopLayout.setVisibility(View.GONE);
            hasEvaluatedLayout.setVisibility(View.GONE);
            unevaluatedLayout.setVisibility(View.GONE);
        } else if (robbed.equals("1")) {
            shopDataLayout.setVisibility(View.VISIBLE);
            shopRatingBar.setClickable(false);
            shopRatingBar.setStar(shopsStar);

            customerServicePhone = orderData.optString("customer_service_telephone_numbers");
            customerServiceTime = orderData.optString("customer_service_time");
            String headImageUrl = orderData.optString("shops_photo");

            customTimeText.setText("" + customerServiceTime);
            shopNameText.setText(orderData.optString("shops_name"));
            ImageLoaderUtils.displayImageWithPlaceholder(headImageUrl, shopHeadImage, this, R.drawable.business_head);
            callShopText.setOnClickListener(this);
            customServiceText.setOnClickListener(this);
        }

    }

}
