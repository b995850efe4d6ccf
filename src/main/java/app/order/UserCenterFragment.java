/*
 * Shows the signed-in user's profile, balance and shortcuts, and sends taps on them to other
 * screens. onCreateView runs initViews, which binds the views and registers this fragment as their
 * click listener, then loadUserData, which fills the name and avatar from the "user"
 * SharedPreferences and requests the apply status. onResume calls loadSideBar each time the screen
 * returns, so balance, merchant state and link URLs come from the server. Fields written by the
 * network callbacks (cityPartnerUrl, downloadCode) and the cached "is_biz" preference are read
 * later by onClick, so a tap acts on the last successful response.
 */
package app.order;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalvera.user.R;
import com.dalvera.user.activity.AllMaretingActivity;
import com.dalvera.user.activity.GalraNix.ApplyBizActivity;
import com.dalvera.user.activity.GalraNix.BizLekActivity;
import com.dalvera.user.activity.GalraNix.GalraNixRechargeActivity;
import com.dalvera.user.activity.CommonProblemActivity;
import com.dalvera.user.activity.CouponHistoryActivity;
import com.dalvera.user.activity.InstallActivity;
import com.dalvera.user.activity.OrderIndexActivity;
import com.dalvera.user.activity.UserInfoActivity;
import com.dalvera.user.activity.UserLeftWebActivity;
import com.dalvera.user.activity.WalletActivity;
import com.dalvera.user.application.App;
import com.dalvera.user.bean.LinkBean;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.InvitationDialog;
import com.dalvera.user.customizedialog.SelectShareDialog;
import com.dalvera.user.customizeview.CircleImageView;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.BitmapSaver;
import com.dalvera.user.utils.ImageLoaderUtils;
import com.dalvera.user.utils.ToastUtils;

import app.callback.Refreshable;
import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick handles every clickable view in the layout and in the invitation dialog,
 * switching on the view id.
 */
public class UserCenterFragment extends Fragment implements View.OnClickListener {
    private CircleImageView headIcon;
    private RelativeLayout orderLayout, customServiceLayout, couponLayout, affiliateLayout;
    /**
     * The hosting activity cast to Refreshable in initViews; most launch branches in onClick call
     * refresh() on it right after starting a screen, so the activity must implement that interface
     * or the cast throws ClassCastException.
     */
    private Refreshable host;
    String mobile;
    TextView unameText;
    private TextView applyFailText;
    private String nickname, downloadCode;
    String photoUrl;
    private View rootView;
    private SharedPreferences preferences;
    private String cityPartnerUrl, affiliateUrl;   //城市合伙人的url,分销商的的url
    private LinearLayout becomeShopLayout, cityPartnerLayout, shareLayout;
    private SelectShareDialog shareDialog;
    TextView rechargeText;
    TextView galranixText, balanceText;
    private TextView applyShopText;
    private InvitationDialog qrDialog;
    /**
     * Replaced wholesale by each successful side-bar response; only its first two entries are
     * copied into the URL fields.
     */
    private List<LinkBean> links = new ArrayList<>();
    private RelativeLayout galranixLayout;   //闪送
    private RelativeLayout invitationLayout;   //邀约
    /**
     * Posts the session token to the apply-check endpoint and toggles the apply-failure label;
     * unlike the other requests it sends "0" when no "key" preference exists, and it runs even
     * when logged out.
     */
    private void checkApplyStatus(){
        Map<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "biz-send/apply-check", params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    JSONObject data = jsonObject.optJSONObject("data");

                    if (code.equals("0")) {
                        // Only status "2" shows the failure label; any other value, e.g. "1",
                        // hides it, and a non-"0" code leaves the label unchanged.
                        if (data.optString("status").equals("2")){
                            applyFailText.setVisibility(View.VISIBLE);
                        } else {
                            applyFailText.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network failures are ignored, so the label keeps whatever visibility it last had.
            @Override
            public void onError(String error) {

            }
        });
    }
    /**
     * 获取我的模块的数据
     */
    private void loadSideBar() {
        // No stored session key means logged out; the request is skipped, so balance, merchant
        // label and link URLs keep their previous values.
        if (TextUtils.isEmpty(AppUtils.PrefsHelper.getString("key", ""))) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        params.put("api_version", "1.0");
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "user/side-bar", params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");

                    if (code.equals("0")) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        String is_biz = data.optString("is_biz");
                        // Cached in preferences because the become-shop branch of onClick reads
                        // "is_biz" from there rather than from a field, so that branch follows the
                        // last successful side-bar load.
                        AppUtils.PrefsHelper.putString("is_biz", is_biz);
                        balanceText.setText(data.optString("user_balance"));
                        if (is_biz.equals("1")) {    //已经是闪送商家
                            galranixText.setText("商家版");
                        } else {
                            galranixText.setText("成为商家用户");
                        }

                        // The "link" field is read back as a string and parsed by fastjson into
                        // LinkBean objects.
                        links = JSON.parseArray(data.optString("link"), LinkBean.class);
                        // Exactly two entries are required: index 0 goes to affiliateUrl and index
                        // 1 to cityPartnerUrl; with one or three entries, or a null parse, both
                        // URLs keep their old values.
                        if (links != null && links.size() == 2) {
                            affiliateUrl = links.get(0).link_url;
                            cityPartnerUrl = links.get(1).link_url;
                        }
                    } else {
                        // A non-zero code shows the server's message as a toast instead of
                        // updating any view.
                        ToastUtils.showShortToast(getActivity(), message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showShortToast(getActivity(), error);
            }
        });


    }

    /**
     * Must run after rootView is inflated, because every lookup goes through it. The dialog's save
     * view and invitation text are wired to this fragment as well, which is why their ids appear
     * in onClick's switch.
     */
    private void initViews() {
        headIcon = (CircleImageView) rootView.findViewById(R.id.icon_head);
        headIcon.setOnClickListener(this);
        orderLayout = (RelativeLayout) rootView
                .findViewById(R.id.layout_order);
        orderLayout.setOnClickListener(this);
        couponLayout = (RelativeLayout) rootView.findViewById(R.id.layout_coupon);
        couponLayout.setOnClickListener(this);
        affiliateLayout = (RelativeLayout) rootView.findViewById(R.id.layout_affiliate);
        affiliateLayout.setOnClickListener(this);
        rechargeText = (TextView) rootView.findViewById(R.id.tv_recharge);
        unameText = (TextView) rootView.findViewById(R.id.tv_uname);
        applyFailText = (TextView) rootView.findViewById(R.id.tv_apply_fail);
        applyShopText = (TextView) rootView.findViewById(R.id.tv_applyshop);
        rechargeText.setOnClickListener(this);

        shareDialog = new SelectShareDialog(getActivity());

        customServiceLayout = (RelativeLayout) rootView.findViewById(R.id.layout_custom_service);
        customServiceLayout.setOnClickListener(this);
        host = (Refreshable) getActivity();
        // Alpha 255 makes the root background fully opaque.
        rootView.getBackground().setAlpha(255);

        balanceText = (TextView) rootView.findViewById(R.id.tv_balance);
        balanceText.setOnClickListener(this);

        shareLayout = (LinearLayout) rootView.findViewById(R.id.ll_share);
        shareLayout.setOnClickListener(this);
        galranixLayout = (RelativeLayout) rootView.findViewById(R.id.layout_galranix);
        galranixLayout.setOnClickListener(this);
        becomeShopLayout = (LinearLayout) rootView.findViewById(R.id.ll_become_shop);
        becomeShopLayout.setOnClickListener(this);
        cityPartnerLayout = (LinearLayout) rootView.findViewById(R.id.ll_city_parner);
        cityPartnerLayout.setOnClickListener(this);
        galranixText = (TextView) rootView.findViewById(R.id.tv_galranix);

        invitationLayout = (RelativeLayout) rootView.findViewById(R.id.layout_invitaion);
        invitationLayout.setOnClickListener(this);
        // One dialog instance is built here and reused by every showInvitationDialog call.
        qrDialog = new InvitationDialog(getActivity(), true);
        qrDialog.saveView.setOnClickListener(this);
        qrDialog.invitationText.setOnClickListener(this);
    }

    /**
     * Reads profile values written elsewhere into the "user" preferences; only mobile, nickname
     * and userphoto affect the views here.
     */
    private void loadUserData() {
        Time t = new Time();
        t.setToNow(); // 取得系统时间。
        preferences = getActivity().getSharedPreferences("user", 0);
        SharedPreferences shopPreferences = getActivity().getSharedPreferences(
                "shops", 0);
        preferences.getString("integral", "0");
        String shops_status = preferences.getString("shops_status", "0");
        mobile = preferences.getString("mobile", "");// 获取用户名
        nickname = preferences.getString("nickname", "");// 获取用户昵称
        photoUrl = preferences.getString("userphoto", "");// 获取用户头像的URL
        int today = preferences.getInt("currentDay", 0);


        // The same "key" preference decides logged-in state across this fragment; an empty value
        // shows the logged-out state.
        String sessionKey = AppUtils.PrefsHelper.getString("key", "");
        if (sessionKey.equals("")) {
            showLoggedOut();
        } else {
            // Both branches load into headIcon with the same placeholder drawable; only the URL
            // passed differs.
            if (!photoUrl.equals("")) {
                ImageLoaderUtils.displayImageWithPlaceholder(photoUrl, headIcon, getActivity(),
                        R.drawable.personal_center_gr);
            } else {
                ImageLoaderUtils.displayImageWithPlaceholder("", headIcon, getActivity(),
                        R.drawable.personal_center_gr);
            }

            // The nickname is preferred. For example, nickname "" and mobile "13800000000" shows
            // the mobile number, and if both are empty the name text is set to "".
            if (!TextUtils.isEmpty(nickname)) {
                unameText.setText(nickname);
            } else {
                unameText.setText(mobile);
            }
        }
        // Called on both paths, so the apply-failure label is refreshed even for a logged-out
        // user.
        checkApplyStatus();
    }

    /**
     * Resets the name to the not-logged-in text and loads the avatar with an empty URL and the
     * default placeholder.
     */
    private void showLoggedOut() {
        unameText.setText("未登陆");
        ImageLoaderUtils.displayImageWithPlaceholder("", headIcon, getActivity(),
                R.drawable.personal_center_gr);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the result code is checked; the 5050 request code used for the avatar click is not
        // compared, so any child screen returning 5051 reloads the profile.
        if (resultCode == 5051) {
            loadUserData();
        }
    }

    @Override
    public void onClick(View v) {
        // One Intent is shared by all cases; each case sets its own target class before starting
        // it.
        Intent intent = new Intent();

        switch (v.getId()) {
            case R.id.layout_order:
                // Order, coupon, install and profile screens open only when checkLogin returns
                // true; otherwise nothing is launched and host.refresh is not called.
                if (App.helper.checkLogin(getActivity())) {

                    intent.setClass(getActivity(), OrderIndexActivity.class);
                    startActivity(intent);
                    host.refresh();
                }
                break;
            case R.id.layout_coupon:
                if (App.helper.checkLogin(getActivity())) {
                    intent.setClass(getActivity(), CouponHistoryActivity.class);
                    startActivity(intent);
                    host.refresh();
                }
                break;
            case R.id.layout_affiliate:
                if (App.helper.checkLogin(getActivity())) {
                    intent.setClass(getActivity(), InstallActivity.class);
                    startActivity(intent);
                    host.refresh();
                }
                break;
            case R.id.icon_head:
                if (App.helper.checkLogin(getActivity())) {
                    intent.setClass(getActivity(), UserInfoActivity.class);
                    startActivityForResult(intent, 5050);
                    host.refresh();
                }
                break;
            // Customer service, recharge and balance open without a login check.
            case R.id.layout_custom_service:
                startActivity(new Intent(getActivity(), CommonProblemActivity.class));
                break;
            case R.id.tv_recharge:
                intent.setClass(getActivity(), GalraNixRechargeActivity.class);
                getActivity().startActivity(intent);
                host.refresh();
                break;
            case R.id.tv_weixin:
                // The share dialog is dismissed before the share action and the host refresh.
                shareDialog.dismiss();
                shareTo("Wechat");
                host.refresh();
                break;
            case R.id.tv_pyq:
                shareDialog.dismiss();
                host.refresh();
                break;
            case R.id.tv_invitation:   //邀请有礼
                // Built from the "web_view_domain" preference plus the market path with the
                // session key as a query parameter; if the domain preference is empty, the URL
                // starts with the path.
                String invitation_url = AppUtils.PrefsHelper.getString("web_view_domain", "") + "/market/user-index?session_key=" +
                        AppUtils.PrefsHelper.getString("key", "");
                intent.setClass(getActivity(), AllMaretingActivity.class);
                intent.putExtra("url", invitation_url);
                startActivity(intent);
                host.refresh();
                break;
            case R.id.tv_balance:
                intent.setClass(getActivity(), WalletActivity.class);
                startActivity(intent);
                host.refresh();
                break;
            case R.id.ll_become_shop:
                // Uses the cached "is_biz" value. Merchants get the switch label, the merchant
                // screen with a slide animation, the global debug flag set, and a host refresh;
                // others get the apply label and the apply screen without a refresh.
                if (AppUtils.PrefsHelper.getString("is_biz", "").equals("1")) {  //是商家
                    applyShopText.setText("切换商家送");
                    intent.setClass(getActivity(), BizLekActivity.class);
                    startActivity(intent);
                    // overridePendingTransition must follow startActivity to apply the slide
                    // animation to that transition.
                    getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                    ApiConfig.debugFlag = true;
                    host.refresh();
                } else {   //没有成为
                    applyShopText.setText("申请商家版");
                    intent.setClass(getActivity(), ApplyBizActivity.class);
                    startActivity(intent);
                    break;
                }
                break;
            case R.id.ll_city_parner:
                // The URL is empty until a side-bar response with two links succeeds, so until
                // then this tap does nothing.
                if (TextUtils.isEmpty(cityPartnerUrl)) {
                    return;
                }
                intent.setClass(getActivity(), UserLeftWebActivity.class);
                intent.putExtra("url", cityPartnerUrl);
                startActivity(intent);
                break;
            case R.id.layout_invitaion:
                showInvitationDialog();
                break;
            // Loads the image at downloadCode as a Bitmap through Glide and saves it to the
            // gallery, toasting success or failure; downloadCode is set only after a successful
            // get-code response.
            case R.id.ll_save_view:
                try {
                    Glide.with(getActivity())
                            .asBitmap()
                            .load(downloadCode)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    //可以将拿到的Bitmap保存到本地
                                    if (BitmapSaver.saveToGallery(getActivity(), resource)) {
                                        ToastUtils.showShortToast(getActivity(), "图片保存成功");
                                    } else {
                                        ToastUtils.showShortToast(getActivity(), "图片保存失败");
                                    }
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    private void shareTo(String qq) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_navi, container, false);
        // initViews must precede loadUserData, which writes into headIcon and unameText.
        initViews();
        loadUserData();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on each resume updates balance and merchant state after returning from
        // screens such as recharge, wallet or merchant apply.
        loadSideBar();
    }

    public void showInvitationDialog() {   //显示邀请的弹窗
        // The progress dialog is shown before the request and dismissed in both callbacks, so it
        // never stays up after a response or error.
        Buffer_CircleDialog.showProgressWithTouch(getActivity(), "", true, false, null);
        Map<String, String> params = new HashMap<>();
        params.put("api_version", "1.0");
        params.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "user/get-code", params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");

                    if (code.equals("0")) {   //成功
                        JSONObject data = jsonObject.optJSONObject("data");
                        // The dialog is shown before its QR image loads, and the show_code image
                        // goes into the dialog's image view with a white placeholder.
                        qrDialog.showDialog();
                        ImageLoaderUtils.displayImageWithPlaceholder(data.optString("show_code"),
                                qrDialog.qrCodeImage, getActivity(), R.color.white);

                        // Stored for the dialog's save view, which downloads this second image
                        // rather than the one on screen.
                        downloadCode = data.optString("download_code");
                    } else {
                        // A non-zero code shows the server message and leaves the dialog hidden.
                        ToastUtils.showShortToast(getContext(), message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // Errors only dismiss the progress dialog; unlike loadSideBar, no toast is shown.
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
            }
        });
    }
}
