/*
 * Shows the order screen: a header with five tabs whose bodies are child fragments, plus a bar
 * under tab 2 that pays all waiting orders at once. selectTab adds each tab fragment on its first
 * visit and afterwards only hides and shows them, while restoreTabFragments reattaches any
 * fragments already held by the child manager, found by tag. Paying runs loadPayInfo to fill and
 * open PayMethodDialog, lets the user pick a method or a card, then requestPayment posts the
 * chosen payment_id. Depending on that id it settles at once, starts the PayUtils flow or sends a
 * WeChat SDK PayReq. Each successful path ends in onPaySuccess, which the registered broadcast
 * receiver can also trigger.
 */
package app.galranix.status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalvera.user.R;
import com.dalvera.user.activity.GalraNix.GalraNixAllCardActivity;
import com.dalvera.user.activity.BizUserLeftActivity;
import com.dalvera.user.application.App;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.customizedialog.ActDialog;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.PayMethodDialog;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.PayUtils;
import com.dalvera.user.utils.ToastUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import app.callback.ResultCallback;
import app.callback.StringCallback;
import app.config.ApiUrls;
import app.http.ApiRequest;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that owns the tab bar, the payment dialog and the payment state. It is its own click
 * listener for the tabs, the pay bar and every control of the dialog, so onClick tells them apart
 * by view id.
 */
@Deprecated
public class MyOrderFragment extends Fragment implements View.OnClickListener {

    private View rootView;

    /**
     * Set by selectTab for tabs 1 to 4 and read together with lastTab to decide whether the
     * delivery bar may be shown.
     */
    private int currentTab;
    /**
     * Index of the tab shown last; hideTabFragment hides its fragment before the new one appears.
     * It starts at 0, so the first selectTab hides tab 0 only if restoreTabFragments found it.
     */
    private int lastTab = 0;
    /**
     * Tab to open first, taken from the "target" argument in onCreateView; it stays 0 when no
     * arguments were set.
     */
    private int initialTab = 0;
    public FragmentManager fragmentManager;
    public FragmentTransaction transaction;
    /**
     * Chosen method sent as payment_id: "1" for the balance row, "3" for the alipay row, "4" for
     * the wx row. loadPayInfo and the dialog rows overwrite it, and requestPayment forces "1" when
     * the amount is zero.
     */
    private String paymentId = "1";
    /**
     * Amount to pay, as sent by the server in loadPayInfo or by the card screen in
     * onActivityResult; handleWxPay rounds it and converts it to cents.
     */
    private double amountPayable = 0;
    private TextView titleText;
    private TextView issueText;
    private TextView inHandText;
    private TextView waitPayText;
    private TextView finishText;
    private TextView cancelText;
    private ImageView underline0;
    private ImageView underline1;
    private ImageView underline2;
    private ImageView underline3;
    private ImageView underline4;
    private RelativeLayout backLayout;
    private LinearLayout payOrderLayout;
    private RelativeLayout returnUserLayout;
    private TextView arriveCountText;
    private TextView arriveMoneyText;
    private TextView toPayText;
    private PayMethodDialog payDialog;
    private ActDialog actDialog;
    private IWXAPI wxApi;
    /**
     * Number of waiting orders from order_num. It stays 0 until loadPayInfo succeeds, so
     * confirming before then shows a toast instead of paying.
     */
    private int orderCount;
    /**
     * Discount from loadPayInfo, passed to the card screen as the "discount" extra and shown in
     * the dialog when positive.
     */
    private double discount;
    /**
     * balance_pay string from loadPayInfo; "0" hides the balance row and preselects payment id 4.
     */
    private String balancePay;

    /**
     * Tab fragments stay null until selectTab adds them or restoreTabFragments finds them under
     * the tags tab0 to tab4.
     */
    public GalraNixOrderFragment allOrderFragment;
    public GalraNixStatusFragment inHandFragment;
    public GalraNixStatusFragment waitPayFragment;
    public GalraNixStatusFragment finishFragment;
    public GalraNixStatusFragment cancelFragment;
    /**
     * Listens for ApiUrls.PAY_SUCCESS_ACTION so that a payment finished outside this fragment
     * still runs onPaySuccess. It is registered in initViews and unregistered in onDestroyView.
     */
    private BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ApiUrls.PAY_SUCCESS_ACTION)) {
                onPaySuccess();
            }
        }
    };
    /**
     * Last request handed to the WeChat SDK; handleWxPay builds a new one for each payment.
     */
    private PayReq payReq;

    public MyOrderFragment() {
        ArrayList<String> tabs = new ArrayList<String>();
    }

    /**
     * Wires the views of rootView, so it must run after inflation and after initialTab is read.
     * Order matters inside as well: fragmentManager is set before restoreTabFragments and
     * selectTab use it, and every view is found before selectTab colours them.
     */
    private void initViews() {
        // The same app id is used to create the API and to register it; sendReq in handleWxPay
        // goes through this instance.
        wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        fragmentManager = getChildFragmentManager();
        // Each onCreateView registers the receiver here and each onDestroyView unregisters it,
        // which keeps the two calls paired for every view.
        registerPayReceiver();

        //头
        issueText = (TextView) rootView.findViewById(R.id.txt_issue);
        inHandText = (TextView) rootView.findViewById(R.id.txt_haveinhand);
        waitPayText = (TextView) rootView.findViewById(R.id.tv_wait_pay);
        finishText = (TextView) rootView.findViewById(R.id.txt_finish);
        cancelText = (TextView) rootView.findViewById(R.id.txt_cancel);
        backLayout = (RelativeLayout) rootView.findViewById(R.id.btn_back);
        underline0 = (ImageView) rootView.findViewById(R.id.iv_uline0);
        underline1 = (ImageView) rootView.findViewById(R.id.iv_uline1);
        underline2 = (ImageView) rootView.findViewById(R.id.iv_uline2);
        underline3 = (ImageView) rootView.findViewById(R.id.iv_uline3);
        underline4 = (ImageView) rootView.findViewById(R.id.iv_uline4);
        payOrderLayout = (LinearLayout) rootView.findViewById(R.id.ll_payorder);
        titleText = (TextView) rootView.findViewById(R.id.top_title);

        //支付订单的部分
        arriveCountText = (TextView) rootView.findViewById(R.id.tv_arrive_count);
        arriveMoneyText = (TextView) rootView.findViewById(R.id.tv_arrive_money);
        toPayText = (TextView) rootView.findViewById(R.id.tv_topay);

        returnUserLayout = (RelativeLayout) rootView.findViewById(R.id.return_user);


        titleText.setText("我的订单");

        // Reattaches and hides any existing tab fragments first, so selectTab shows the restored
        // fragment instead of adding a second copy under the same tag.
        restoreTabFragments();
        selectTab(initialTab);


        // The dialog is built once per fragment instance, and its close, method, card, confirm and
        // detail controls all report to onClick.
        if(payDialog==null) {
            payDialog = new PayMethodDialog(getActivity(), true);
            payDialog.closeLayout.setOnClickListener(this);
            payDialog.selectBalanceLayout.setOnClickListener(this);
            payDialog.selectWxLayout.setOnClickListener(this);
            payDialog.selectAlipayLayout.setOnClickListener(this);
            payDialog.confirmPayText.setOnClickListener(this);
            payDialog.selectCardLayout.setOnClickListener(this);
            payDialog.moneyDetailText.setOnClickListener(this);
        }
        String haveShowEvaluate = AppUtils.PrefsHelper.getString("check_evaluate_share", "");

    }


    /**
     * The chosen tab travels in the arguments and is read back in onCreateView. For example,
     * newInstance(2) opens tab 2, the only tab that shows the pay bar.
     */
    public static MyOrderFragment newInstance(int target) {
        MyOrderFragment f = new MyOrderFragment();
        Bundle args = new Bundle();
        args.putInt("target", target);
        f.setArguments(args);
        return f;
    }


    /**
     * Switches to a tab from 0 to 4. It stores the index under current_tab, highlights that tab's
     * label and underline, and in one transaction hides the previous fragment and shows or adds
     * the new one. Any other index only saves the value, hides the previous fragment and becomes
     * lastTab.
     */
    public void selectTab(int index) {
        //记录当前
        AppUtils.PrefsHelper.putInt("current_tab", index);
        //标签文字变色
        if (index == 0) {
            issueText.setTextColor(getResources().getColor(R.color.top_color));
            inHandText.setTextColor(getResources().getColor(R.color.gray60));
            waitPayText.setTextColor(getResources().getColor(R.color.gray60));
            finishText.setTextColor(getResources().getColor(R.color.gray60));
            cancelText.setTextColor(getResources().getColor(R.color.gray60));
        } else if (index == 1) {
            issueText.setTextColor(getResources().getColor(R.color.gray60));
            inHandText.setTextColor(getResources().getColor(R.color.top_color));
            waitPayText.setTextColor(getResources().getColor(R.color.gray60));
            finishText.setTextColor(getResources().getColor(R.color.gray60));
            cancelText.setTextColor(getResources().getColor(R.color.gray60));
        } else if (index == 2) {
            issueText.setTextColor(getResources().getColor(R.color.gray60));
            inHandText.setTextColor(getResources().getColor(R.color.gray60));
            waitPayText.setTextColor(getResources().getColor(R.color.top_color));
            finishText.setTextColor(getResources().getColor(R.color.gray60));
            cancelText.setTextColor(getResources().getColor(R.color.gray60));
        }  else if (index == 3) {
            issueText.setTextColor(getResources().getColor(R.color.gray60));
            inHandText.setTextColor(getResources().getColor(R.color.gray60));
            waitPayText.setTextColor(getResources().getColor(R.color.gray60));
            finishText.setTextColor(getResources().getColor(R.color.top_color));
            cancelText.setTextColor(getResources().getColor(R.color.gray60));
        }else if (index == 4) {
            issueText.setTextColor(getResources().getColor(R.color.gray60));
            inHandText.setTextColor(getResources().getColor(R.color.gray60));
            waitPayText.setTextColor(getResources().getColor(R.color.gray60));
            finishText.setTextColor(getResources().getColor(R.color.gray60));
            cancelText.setTextColor(getResources().getColor(R.color.top_color));
        }


        //下划线和内容切换
        transaction = fragmentManager.beginTransaction();
        // Uses the old lastTab, so this call must come before lastTab is overwritten on the next
        // line.
        hideTabFragment(transaction, lastTab, index);
        lastTab = index;
        switch (index) {
            case 0:
                underline0.setVisibility(View.VISIBLE);
                underline1.setVisibility(View.INVISIBLE);
                underline2.setVisibility(View.INVISIBLE);
                underline3.setVisibility(View.INVISIBLE);
                underline4.setVisibility(View.INVISIBLE);
                payOrderLayout.setVisibility(View.GONE);
                // The first visit adds the fragment under its tag so that restoreTabFragments can
                // find it later; later visits only show it, which keeps its state.
                if (allOrderFragment == null) {
                    allOrderFragment = GalraNixOrderFragment.newInstance(0);
                    transaction.add(R.id.fl_content, allOrderFragment, "tab0");
                } else {
                    transaction.show(allOrderFragment);

                }

                break;
            case 1:
                currentTab = 1;
                underline0.setVisibility(View.INVISIBLE);
                underline1.setVisibility(View.VISIBLE);
                underline2.setVisibility(View.INVISIBLE);
                underline3.setVisibility(View.INVISIBLE);
                underline4.setVisibility(View.INVISIBLE);
                payOrderLayout.setVisibility(View.GONE);
                if (inHandFragment == null) {
                    inHandFragment = GalraNixStatusFragment.newInstance(1);
                    transaction.add(R.id.fl_content, inHandFragment, "tab1");

                } else {

                    transaction.show(inHandFragment);
                }
                break;
            case 2:
                currentTab = 2;
                underline0.setVisibility(View.INVISIBLE);
                underline1.setVisibility(View.INVISIBLE);
                underline2.setVisibility(View.VISIBLE);
                underline3.setVisibility(View.INVISIBLE);
                underline4.setVisibility(View.INVISIBLE);
                // Tab 2 is the only case that shows the pay bar; every other case hides it.
                payOrderLayout.setVisibility(View.VISIBLE);
                if (waitPayFragment == null) {
                    waitPayFragment = GalraNixStatusFragment.newInstance(2);
                    transaction.add(R.id.fl_content, waitPayFragment, "tab2");
                } else {
                    transaction.show(waitPayFragment);
                }
                break;
            case 3:
                currentTab = 3;
                underline0.setVisibility(View.INVISIBLE);
                underline1.setVisibility(View.INVISIBLE);
                underline2.setVisibility(View.INVISIBLE);
                underline3.setVisibility(View.VISIBLE);
                underline4.setVisibility(View.INVISIBLE);
                payOrderLayout.setVisibility(View.GONE);
                if (finishFragment == null) {
                    finishFragment =GalraNixStatusFragment.newInstance(3);
                    transaction.add(R.id.fl_content, finishFragment, "tab3");
                }else {
                    transaction.show(finishFragment);
                }
                break;
            case 4:
                currentTab = 4;
                underline0.setVisibility(View.INVISIBLE);
                underline1.setVisibility(View.INVISIBLE);
                underline2.setVisibility(View.INVISIBLE);
                underline3.setVisibility(View.INVISIBLE);
                underline4.setVisibility(View.VISIBLE);
                payOrderLayout.setVisibility(View.GONE);
                if (cancelFragment == null) {
                    cancelFragment = GalraNixStatusFragment.newInstance(4);
                    transaction.add(R.id.fl_content, cancelFragment, "tab4");
                }else {
                    transaction.show(cancelFragment);
                }
                break;

            default:
                break;
        }
        // All the hide, show and add calls above take effect together when this commit runs.
        transaction.commit();
    }


    /**
     * Handles the card screen's result (request code 1991) or any result with code 1001. The
     * returned amount replaces amountPayable, and the dialog text changes only when a non-empty
     * discount comes back.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1001 || requestCode == 1991) {
            if(data==null) return;
            String discount = data.getStringExtra("discount");
            // parseDouble needs amount_payable to be present and numeric. It runs before the
            // discount check, so amountPayable changes even when the method then returns early.
            amountPayable = Double.parseDouble(data.getStringExtra("amount_payable"));
            if (TextUtils.isEmpty(discount))
                return;
            // Reached only with a non-empty discount, so the new amount and the applied discount
            // are shown together.
            payDialog.moneyText.setText(amountPayable + "");
            payDialog.discountText.setText("已抵扣" + discount + "元");
            return;
        }
    }

    /**
     * Dispatches by id for the five tab labels, the back button, the pay bar, the return row and
     * the dialog's rows and buttons.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.txt_issue:
                selectTab(0);
                break;
            case R.id.txt_haveinhand:
                selectTab(1);
                break;
            case R.id.tv_wait_pay:
                selectTab(2);
                break;
            case R.id.txt_finish:
                selectTab(3);
                break;
            case R.id.txt_cancel:
                selectTab(4);
                break;
            case R.id.btn_back:
                // Posts event code 2026 to its subscribers; the fragment does no navigation of its
                // own here.
                EventBus.getDefault().post(new MessageEvent(2026));
                break;
            case R.id.tv_topay:
                // Shows the progress before the request, so loadPayInfo finds it already showing
                // and does not open a second one.
                Buffer_CircleDialog.showProgressWithTouch(getActivity(), "", true, false, null);
                loadPayInfo();  //加载要支付的订单信息
                break;
            case R.id.return_user:
                Intent backUserIntent = new Intent(getContext(), BizUserLeftActivity.class);
                startActivity(backUserIntent);
                break;


                /**
                 * **********************  支付选择  **********************************
                 */
            case R.id.ll_select_balance:
                // Each method row sets paymentId and marks only its own image as selected, so
                // exactly one of the three images appears chosen.
                paymentId = "1";
                payDialog.balanceImage.setSelected(true);
                payDialog.wxImage.setSelected(false);
                payDialog.alipayImage.setSelected(false);
                break;
            case R.id.ll_select_wx:
                paymentId = "4";
                payDialog.balanceImage.setSelected(false);
                payDialog.wxImage.setSelected(true);
                payDialog.alipayImage.setSelected(false);
                break;
            case R.id.ll_select_card:
                // Opens the card picker with the current order count and discount; its result
                // comes back to onActivityResult with request code 1991.
                intent.setClass(getActivity(), GalraNixAllCardActivity.class);
                intent.putExtra("order_count", orderCount);
                intent.putExtra("discount", discount);
                startActivityForResult(intent, 1991);
                break;
            case R.id.ll_select_alipy:
                paymentId = "3";
                payDialog.balanceImage.setSelected(false);
                payDialog.wxImage.setSelected(false);
                payDialog.alipayImage.setSelected(true);
                break;
            case R.id.ll_close:
                payDialog.dismiss();
                break;
            case R.id.tv_comfirm_pay:
                // orderCount stays 0 until loadPayInfo has succeeded, so confirming without loaded
                // data only shows a toast.
                if (orderCount < 1) {
                    ToastUtils.showShortToast(getActivity(), "暂无订单");
                    return;
                }
                //立即支付订单
                payDialog.dismiss();
                // The dialog is dismissed first; requestPayment opens its own progress if none is
                // showing.
                requestPayment();
                break;
            case R.id.tv_btn_evaluate:
                MyOrderFragment.this.selectTab(3);
                actDialog.dismiss();
                break;
        }
    }


    /**
     * Inflates the layout and reads the starting tab before initViews, which depends on both;
     * click listeners are bound last, once every view has been found.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.galranix_fragment, container, false);
        Bundle args = getArguments();
        if (args != null) {
            initialTab = args.getInt("target", 0);
        }
        initViews();
        bindClickListeners();
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registerPayReceiver in initViews, so a recreated view does not add a second
        // registration.
        getActivity().unregisterReceiver(payReceiver);
    }

    /**
     * After recreation the child fragment manager may already hold the tab fragments. This finds
     * them by tag, keeps any field that is already set, and hides all of them in one transaction,
     * so that selectTab then shows only the chosen tab.
     */
    private void restoreTabFragments() {
        if (allOrderFragment == null) allOrderFragment = (GalraNixOrderFragment) fragmentManager.findFragmentByTag("tab0");
        if (inHandFragment == null) inHandFragment = (GalraNixStatusFragment) fragmentManager.findFragmentByTag("tab1");
        if (waitPayFragment == null) waitPayFragment = (GalraNixStatusFragment) fragmentManager.findFragmentByTag("tab2");
        if (finishFragment == null) finishFragment = (GalraNixStatusFragment) fragmentManager.findFragmentByTag("tab3");
        if (cancelFragment == null) cancelFragment = (GalraNixStatusFragment) fragmentManager.findFragmentByTag("tab4");
        FragmentTransaction hideTransaction = fragmentManager.beginTransaction();
        if (allOrderFragment != null) hideTransaction.hide(allOrderFragment);
        if (inHandFragment != null) hideTransaction.hide(inHandFragment);
        if (waitPayFragment != null) hideTransaction.hide(waitPayFragment);
        if (finishFragment != null) hideTransaction.hide(finishFragment);
        if (cancelFragment != null) hideTransaction.hide(cancelFragment);
        hideTransaction.commit();
    }

    @Override
    public void onPause() {
        super.onPause();
        //关闭progress
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
    }

    /**
     * 请求支付
     */
    private void requestPayment() {
        // Posts the chosen method and, when code "0" comes back, branches on paymentId. Any other
        // code shows the server message, a network error shows its text, and a JSON parsing
        // failure is only printed.
        if (!Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.showProgressWithTouch(getActivity(), "请稍后...", true, false, null);
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        params.put("api_version", "1.0");
        // A zero amount is always sent as payment id 1, which completes on the direct path. For
        // example, amountPayable 0 with paymentId "4" posts "1", and onPaySuccess runs when code
        // "0" returns.
        if (amountPayable == 0) paymentId = "1";
        params.put("payment_id", paymentId);

        ApiRequest.postWithRetry(ApiUrls.ORDER_PAY_URL, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    //关闭progress
                    if (Buffer_CircleDialog.isProgressShowing()) {
                        Buffer_CircleDialog.dismissProgress();
                    }
                    JSONObject jsonObject = new JSONObject(result);
                    String message = jsonObject.optString("message");
                    String code = jsonObject.optString("code");
                    if (code.equals("0")) {
                        // The branch reads the paymentId field at the time the response arrives.
                        if (paymentId.equals("1")) {
                            //余额支付成功
                            onPaySuccess();
                        } else if (paymentId.equals("3")) {
                            //支付宝支付
                            startAlipayPay(jsonObject.optString("data"));
                        } else if (paymentId.equals("4")) {
                            //微信支付
                            handleWxPay(jsonObject.optString("data"));
                        }

                    } else {
                        ToastUtils.showShortToast(getActivity(), message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                //关闭progress
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                ToastUtils.showShortToast(getActivity(), error);
            }
        });

    }

    /**
     * 初始化监听事件
     */
    private void bindClickListeners() {


        // Only the tab labels, the back button, the pay bar and the return row are hooked here;
        // the dialog's controls are hooked when initViews builds it.
        issueText.setOnClickListener(this);
        inHandText.setOnClickListener(this);
        waitPayText.setOnClickListener(this);
        finishText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        backLayout.setOnClickListener(this);

        toPayText.setOnClickListener(this);
        returnUserLayout.setOnClickListener(this);
    }


    /**
     * 加载订单支付数据
     */
    private void loadPayInfo() {
        // Fetches what is owed and opens the pay dialog. Code "0" fills the dialog and preselects
        // a method, 90001 and other codes close the progress and show a toast, and network errors
        // show the error text.
        if (!Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.showProgressWithTouch(getActivity(), "请稍后...", true, false, null);
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        params.put("api_version", "1.0");
        ApiRequest.postWithRetry(ApiUrls.ORDER_PAY_INFO_URL, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    //关闭progress
                    if (Buffer_CircleDialog.isProgressShowing()) {
                        Buffer_CircleDialog.dismissProgress();
                    }
                    JSONObject jsonObject = new JSONObject(result);
                    String message = jsonObject.optString("message");
                    String code = jsonObject.optString("code");
                    if (code.equals("0")) {
                        JSONObject jsonData = jsonObject.optJSONObject("data");
                        balancePay = jsonData.optString("balance_pay");
                        payDialog.show();
                        payDialog.moneyDetailText.setVisibility(View.GONE);
                        payDialog.moneyDetailText.setText("计价规则");
                        // balance_pay "0" hides the balance row and preselects payment id 4. Any
                        // other value, including the empty string optString returns for a missing
                        // key, keeps the balance row and preselects id 1.
                        if (balancePay.equals("0")) { //余额不足时的选择
                            payDialog.noBalanceText.setVisibility(View.VISIBLE);
                            payDialog.balanceLayout.setVisibility(View.GONE);
                            paymentId = "4";
                            payDialog.balanceImage.setSelected(false);
                            payDialog.wxImage.setSelected(true);
                            payDialog.alipayImage.setSelected(false);
                        } else {
                            payDialog.noBalanceText.setVisibility(View.GONE);
                            payDialog.balanceLayout.setVisibility(View.VISIBLE);
                            paymentId = "1";
                            payDialog.balanceImage.setSelected(true);
                            payDialog.wxImage.setSelected(false);
                            payDialog.alipayImage.setSelected(false);
                        }
                        // optDouble yields NaN when amount_payable is missing or not numeric.
                        amountPayable = jsonData.optDouble("amount_payable");
                        payDialog.moneyText.setText(amountPayable + "");
                        orderCount = jsonData.optInt("order_num");  //订单数量
                        // The dialog shows the raw order_num string, while orderCount holds its
                        // int value, which is 0 when the key is missing.
                        payDialog.orderCountText.setText(jsonData.optString("order_num") + "单");
                        discount = jsonData.optDouble("discount"); //抵扣 有没有抵扣额
                        // Shows the applied discount when it is positive, otherwise the number of
                        // available cards, otherwise a none text. For example, discount 0 with
                        // card_available 3 shows "3张可用".
                        if (discount > 0) {
                            payDialog.discountText.setText("已抵扣" + discount + "元");
                        } else if (jsonData.optInt("card_available", 0) > 0) {
                            payDialog.discountText.setText(jsonData.optInt("card_available", 0) + "张可用");
                        } else {
                            payDialog.discountText.setText("暂无可用");
                        }

                    } else if (code.equals("90001")) {
                        if (Buffer_CircleDialog.isProgressShowing()) {
                            Buffer_CircleDialog.dismissProgress();
                        }
                        //无待付款订单
                        ToastUtils.showShortToast(getActivity(), "已经没有待支付订单了");
                    } else {
                        //关闭progress
                        if (Buffer_CircleDialog.isProgressShowing()) {
                            Buffer_CircleDialog.dismissProgress();
                        }
                        ToastUtils.showShortToast(getActivity(), message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                //关闭progress
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                ToastUtils.showShortToast(getActivity(), error);
            }
        });
    }


    /**
     * 刷新配送提示
     */
    public void refreshDeliveryStatus() {
        // Resets the delivery bar to zero orders and zero money, but only while currentTab is 2
        // and lastTab is not 0.
        if (currentTab == 2 && lastTab != 0) {
            payOrderLayout.setVisibility(View.VISIBLE);
            arriveCountText.setText("已配送到达" + 0 + "单");
            arriveMoneyText.setText("￥0.00");
        }
    }


    /**
     * 微信支付
     */
    private void handleWxPay(String data) {
        // Builds a PayReq from the server's data object and sends it through wxApi. All seven
        // fields are read with getString, so a missing field throws JSONException, which is
        // printed, and no request is sent.
        try {
            //关闭progress
            if (Buffer_CircleDialog.isProgressShowing()) {
                Buffer_CircleDialog.dismissProgress();
            }
            JSONObject WXData = new JSONObject(data);
            String appid = WXData.getString("appid");
            String noncestr = WXData.getString("noncestr");
            String packageStr = WXData.getString("package");
            String partnerid = WXData.getString("partnerid");
            String prepayid = WXData.getString("prepayid");
            String wxTimeStamp = WXData.getString("timestamp");
            String sign = WXData.getString("sign");

            // Rounds to two decimals and converts to cents. For example, 0.004 rounds to 0.00 and
            // gives 0, so the toast shows instead of a payment, while 0.5 gives 50 and the request
            // goes out.
            double amount = roundAmount(amountPayable) * 100;
            if ((int) amount > 0) {
                App.startCount = 8;
                payReq = new PayReq();
                payReq.appId = appid;
                payReq.partnerId = partnerid;
                payReq.prepayId = prepayid;
                payReq.packageValue = packageStr;
                payReq.nonceStr = noncestr;
                payReq.timeStamp = wxTimeStamp;
                List<NameValuePair> signParams = new LinkedList<NameValuePair>();
                signParams.add(new BasicNameValuePair("appid", payReq.appId));
                signParams.add(new BasicNameValuePair("noncestr", payReq.nonceStr));
                signParams.add(new BasicNameValuePair("package", payReq.packageValue));
                signParams.add(new BasicNameValuePair("partnerid", payReq.partnerId));
                signParams.add(new BasicNameValuePair("prepayid", payReq.prepayId));
                signParams.add(new BasicNameValuePair("timestamp", payReq.timeStamp));

                // The signature is taken from the server's data unchanged and sent with the
                // request.
                payReq.sign = sign;
                wxApi.sendReq(payReq);
            } else {
                ToastUtils.showShortToast(getActivity(), "金额错误,请返回重试!");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册微信支付广播
     */
    private void registerPayReceiver() {
        // Registered with RECEIVER_NOT_EXPORTED, so only broadcasts from this app reach
        // payReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ApiUrls.PAY_SUCCESS_ACTION);
        getActivity().registerReceiver(payReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }


    /**
     * Hides only the previous tab's fragment. Equal indexes return early because that same
     * fragment is about to be shown, and an unknown index or a fragment not yet added hides
     * nothing.
     */
    public void hideTabFragment(FragmentTransaction transaction, int last, int index) {
        if (last == index) {
            return;
        }
        switch (last) {
            case 0:
                if (allOrderFragment != null) {
                    transaction.hide(allOrderFragment);
                }
                break;
            case 1:
                if (inHandFragment != null) {
                    transaction.hide(inHandFragment);
                }
                break;
            case 2:
                if (waitPayFragment != null) {
                    transaction.hide(waitPayFragment);
                }
                break;
            case 3:
                if (finishFragment != null) {
                    transaction.hide(finishFragment);
                }
                break;
            case 4:
                if (cancelFragment != null) {
                    transaction.hide(cancelFragment);
                }
                break;
        }
    }


    /**
     * Formats with a US locale so that the decimal separator is always a dot, which Double.valueOf
     * can parse back. For example, 2.5 becomes "2.50" and then 2.5 again.
     */
    private Double roundAmount(double mount) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));//format 返回的是字符串
        String p = decimalFormat.format(mount);
        return Double.valueOf(p);
    }


    //启动支付宝支付
    private void startAlipayPay(String orderString) {
        // Hands the server's order string to PayUtils.pay2 and sets a listener on the PayUtils
        // instance. Result 9000 closes the progress and runs onPaySuccess, 6001 shows a cancel
        // toast, and any other result shows a failure toast.
        PayUtils.pay2(getActivity(), orderString);
        PayUtils.getInstance().setListener(new ResultCallback() {
            @Override
            public void onResult(String results) {
                if ("9000".equals(results)) {
                    // Each branch posts its UI work through runOnUiThread, so the progress dialog
                    // and the toasts are handled on the main thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //关闭progress
                            if (Buffer_CircleDialog.isProgressShowing()) {
                                Buffer_CircleDialog.dismissProgress();
                            }
                            ToastUtils.showLongToast(getActivity(), "支付成功!");
                            onPaySuccess();
                        }
                    });

                } else if(results.equals("6001")){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //关闭progress
                            Buffer_CircleDialog.dismissProgress();
                            ToastUtils.showLongToast(getActivity(), "支付中途取消!");
                        }
                    });
                }else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //关闭progress
                            Buffer_CircleDialog.dismissProgress();
                            ToastUtils.showLongToast(getActivity(), "支付失败!");
                        }
                    });
                }
            }
        });
    }

    /**
     * 显示已配送到达的订单数量和金额
     */
    public void showDeliveryInfo(JSONObject jsonObject) {
        // Fills the delivery bar from order_count and order_amount, which optString turns into
        // empty text when they are missing. It shows the bar under the same condition as
        // refreshDeliveryStatus.
        arriveCountText.setText("已配送到达" + jsonObject.optString("order_count") + "单");
        arriveMoneyText.setText("¥" + jsonObject.optString("order_amount"));
        if (currentTab == 2 && lastTab != 0) payOrderLayout.setVisibility(View.VISIBLE);
    }

    /**
     * ******************** 支付成功 *********************
     */
    private void onPaySuccess() {

        //刷新待支付订单列表
        waitPayFragment.refreshOrders();
        // onPaySuccess is the shared end of every successful payment: the balance path, the
        // PayUtils 9000 result and the broadcast receiver. After refreshing the waiting list it
        // posts event code 2023. It expects waitPayFragment to exist, which holds once tab 2 has
        // been shown or restored.
        EventBus.getDefault().post(new MessageEvent(2023));
        //提示信息
        ToastUtils.showShortToast(getActivity(), "您的订单支付完成!");
    }

}
