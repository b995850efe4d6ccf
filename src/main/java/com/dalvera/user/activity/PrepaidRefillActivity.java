/*
 * Lets the user top up a phone number: it fetches the carrier and denomination prices for the
 * typed number and shows them in a grid, and a tap opens a bottom popup with three payment routes.
 * Prices reload each time the number field reaches 11 characters. A tap stores the chosen
 * denomination in selectedId and selectedAmount for the payment requests. Balance payments are
 * judged from the server reply, while results that PayUtils reports come back through onResult and
 * are shown by payHandler. initPopup must have built the popup before any grid item is tapped.
 */
package com.dalvera.user.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.adapter.RechargeGridAdapter;
import com.dalvera.user.application.App;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.PhoneDialog;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.PayUtils;
import com.dalvera.user.utils.StatusBarUtils;
import com.dalvera.user.utils.ToastUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import app.callback.ResultCallback;
import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lib.statusbar.ActivityUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 手机充值页面
 */
public class PrepaidRefillActivity extends Activity implements View.OnClickListener, ResultCallback
{
    private RelativeLayout backLayout;
    private ImageView phoneBookImage;// 手机联系人
    private GridView purseGridView;// 面值金额
    private RechargeGridAdapter purseAdapter;
    private EditText phoneEdit;
    private TextView phoneTypeText;
    /**
     * Number read from preferences at startup and used only to prefill the phone field.
     */
    private String mobile;
    /**
     * Backing list shared with the grid adapter; each map holds money, id, price, zhifubao and a
     * status of "1" for the selected item or "0" otherwise, and it is changed in place so
     * notifyDataSetChanged can redraw it.
     */
    private ArrayList<Map<String, Object>> purseList = new ArrayList<Map<String, Object>>();
    private PopupWindow payPopup;
    private TextView zhifubaoPaid;// 支付宝
    private TextView wxPaid;// 微信支付
    private TextView balancePaid;// 余额支付
    private TextView cancelPaid;// 取消
    private TextView emptyPaid;
    /**
     * Denomination id of the last tapped grid item, sent as "id" by all three payment requests; it
     * stays null until an item is tapped.
     */
    private String selectedId;
    /**
     * Amount copied from the tapped item's zhifubao entry; only the WeChat path parses it, to
     * check that the price is above zero.
     */
    private String selectedAmount = "";
    private View popupView;
    private LinearLayout parentLayout, popupLayout;
    private IWXAPI wxApi;
    private PayReq payReq;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The same 1688 value serves as the request code when PhoneBook is started and as the
        // result code matched here. On that code the returned "phone" extra replaces the field
        // text, which fires the watcher and reloads prices if the number has 11 characters.
        if (resultCode == 1688)
        {
            String phone = data.getStringExtra("phone");
            phoneEdit.setText(phone);
        }
    }

    @Override
    public void onClick(View v)
    {
        Intent intent = new Intent();
        switch (v.getId())
        {
            case R.id.phone_back:
                finish();
                break;
            case R.id.img_phonebook:
                intent.setClass(PrepaidRefillActivity.this, PhoneBook.class);
                startActivityForResult(intent, 1688);
                break;
            // Each payment case relies on the popup having been opened by a grid tap, which is the
            // only place the popup is shown, so selectedId is set by then.
            case R.id.zhifubao_paid:// 支付宝支付
                payPopup.dismiss();
                payWithAlipay();
                break;
            case R.id.balance_paid:// 余额支付
                rechargeWithBalance();
                payPopup.dismiss();
                break;
            // empty_paid and cancle_paid do the same thing: they only close the popup.
            case R.id.empty_paid:
                payPopup.dismiss();
                break;
            case R.id.cancle_paid:// 取消
                payPopup.dismiss();
                break;
            case R.id.wx_paid:// 微信支付
                payPopup.dismiss();
                payWithWechat();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 系统版本判断
        if (Build.VERSION.SDK_INT < 23)
        {
            // Below API 23 the status bar is made transparent; from 23 on it is white and switched
            // to light mode through StatusBarUtils.
            ActivityUtils.setStatusBarColor(PrepaidRefillActivity.this, getResources().getColor(R.color.transparent));
        }
        else
        {
            ActivityUtils.setStatusBarColor(PrepaidRefillActivity.this, getResources().getColor(R.color.white));
            StatusBarUtils.setLightStatusBar(PrepaidRefillActivity.this);
        }
        setContentView(R.layout.activity_prepaid_refill);
        // Registered with App.helper here and removed again in onDestroy, so the two calls must
        // stay paired.
        App.helper.addActivity(this);
        AppUtils.PrefsHelper.getString("key", "");
        backLayout = (RelativeLayout)findViewById(R.id.phone_back);
        backLayout.setOnClickListener(this);
        phoneTypeText = (TextView)findViewById(R.id.phonetype);
        popupLayout = (LinearLayout)findViewById(R.id.popupwindow_location_huafei);
        parentLayout = (LinearLayout)findViewById(R.id.ll_parent);
        mobile = AppUtils.PrefsHelper.getString("mobile", "");
        phoneEdit = (EditText)findViewById(R.id.phonenum);
        // The text is set before the watcher is attached below, so prefilling does not trigger a
        // price load; loadPrices is instead called explicitly at the end of onCreate.
        phoneEdit.setText(mobile);
        parentLayout.setFocusable(true);
        parentLayout.setFocusableInTouchMode(true);
        phoneEdit.addTextChangedListener(phoneTextWatcher);
        phoneBookImage = (ImageView)findViewById(R.id.img_phonebook);
        phoneBookImage.setOnClickListener(this);
        purseGridView = (GridView)findViewById(R.id.purse_gridview);
        // The adapter receives purseList itself, so later clear and add calls on that list show up
        // after notifyDataSetChanged without building a new adapter.
        purseAdapter = new RechargeGridAdapter(this, purseList);
        purseGridView.setAdapter(purseAdapter);
        // wxApi is created and registered once here and reused by payWithWechat to send the
        // PayReq.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // Makes this activity the receiver of PayUtils results, which arrive in onResult.
        PayUtils.getInstance().setListener(this);
        purseGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {// 点击表单
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // Marks the tapped position with status "1" and all others "0", so at most one
                    // denomination is highlighted; for example, tapping position 2 of 4 leaves the
                    // statuses 0,0,1,0.
                    for (int i = 0; i < purseList.size(); i++)
                    {
                        if (i == position)
                        {
                            purseList.get(i).put("status", "1");
                        }
                        else
                        {
                            purseList.get(i).put("status", "0");
                        }
                    }
                    purseAdapter.notifyDataSetChanged();
                    // Copies the tapped item's id and zhifubao value into the selection fields as
                    // strings, then opens the payment popup at the bottom of popupLayout.
                    if (purseList.get(position).get("status").equals("1"))
                    {
                        selectedId = "" + purseList.get(position).get("id");
                        selectedAmount = "" + purseList.get(position).get("zhifubao");
                        payPopup.showAtLocation(popupLayout, Gravity.BOTTOM, 0, 0);
                    }
                }
            });
        // Loads prices for the prefilled number, which is empty if no mobile was stored; initPopup
        // then builds the popup that the grid's click handler shows.
        loadPrices();
        initPopup();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pending messages are dropped and the handler is nulled, so a payment result that reaches
        // onResult after destruction is ignored instead of opening dialogs on a finished activity.
        if (payHandler != null)
        {
            payHandler.removeCallbacksAndMessages(null);
            payHandler = null;
        }
        App.helper.removeActivity(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * 输入框监听器
     */
    private TextWatcher phoneTextWatcher = new TextWatcher()
    {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Any length other than 11 clears every selection and the carrier label without
            // contacting the server. For example, deleting one digit of an 11-digit number gives
            // 10 and clears them, and typing the digit back gives 11 and reloads prices.
            if (phoneEdit.getText().toString().length() != 11)
            {
                for (int m = 0; m < purseList.size(); m++)
                {
                    purseList.get(m).put("status", "0");
                }
                phoneTypeText.setText("");
            }
            else
            {
                loadPrices();
            }
            // Runs on both branches so cleared statuses are redrawn; in the reload case the list
            // changes again when the reply arrives.
            purseAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Created while the activity is being constructed, so it handles messages on that thread's
     * looper; only what == 1 is acted on.
     */
    private Handler payHandler = new Handler()// 处理支付结果
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    // The result string is compared with fixed codes: "9000" opens the success
                    // dialog, "8000" and "6001" only show a toast, and any other value opens the
                    // failure dialog.
                    String resultStatus = msg.obj.toString();
                    if (TextUtils.equals(resultStatus, "9000"))
                    {
                        // PhoneDialog is used through static members, so confirmButton is
                        // relabelled and given its listener right after showPhone; here the button
                        // only dismisses the dialog.
                        PhoneDialog.showPhone(PrepaidRefillActivity.this, "充值成功", true);
                        PhoneDialog.confirmButton.setText("查看");
                        PhoneDialog.confirmButton.setOnClickListener(new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                PhoneDialog.dismissPhone();
                            }
                        });
                    }
                    else if (TextUtils.equals(resultStatus, "8000"))
                    {
                        ToastUtils.showShortToast(PrepaidRefillActivity.this, "等待支付结果");
                    }
                    else if (resultStatus.equals("6001"))
                    {
                        ToastUtils.showShortToast(PrepaidRefillActivity.this, "用户中途取消");
                    }
                    else
                    {
                        PhoneDialog.showPhone(PrepaidRefillActivity.this, "充值失败", true);
                        PhoneDialog.confirmButton.setText("其他方式支付");
                        PhoneDialog.confirmButton.setOnClickListener(new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                PhoneDialog.dismissPhone();
                            }
                        });
                    }
                    break;
            }
        }
    };

    /**
     * 微信支付
     */
    private void payWithWechat()
    {
        // Sends key, id, mobile and lx to the WeChat order endpoint. On status "0" the returned
        // fields fill a PayReq that wxApi sends; otherwise the server's msg is shown as a toast.
        HashMap<String, String> params = new HashMap<String, String>();
        final String key = AppUtils.PrefsHelper.getString("key", "");
        params.put("key", key);
        params.put("id", selectedId);
        params.put("mobile", phoneEdit.getText().toString());
        params.put("lx", "1");// 消费类型 默认传1
        ApiRequest.postWithToken(ApiConfig.userApiInverse + "Wxpay2/wxpay_post2", params, new StringCallback()
        {
            @Override
            public void onSuccess(String result)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");
                    if (status.equals("0"))
                    {
                        // data is read with getString and parsed again, which accepts either a
                        // nested JSON object or a JSON-encoded string in the reply.
                        String data = jsonObject.getString("data");
                        JSONObject object = new JSONObject(data);
                        String appId = object.getString("appid");
                        String nonceStr = object.getString("noncestr");
                        String packageVal = object.getString("package");
                        String partnerId = object.getString("partnerid");
                        String prepayId = object.getString("prepayid");
                        String timeStamp = object.getString("timestamp");
                        String sign = object.getString("sign");
                        /**
                         * 转换类型 微信支付以分为单位
                         */
                        int price = (int)(roundTwoDecimals(Double.parseDouble(selectedAmount)) * 100);
                        // selectedAmount is rounded to two decimals and scaled by 100, and the int
                        // cast drops any fraction. For example, "50" gives 50.0 and then 5000, "0"
                        // gives 0 and a toast, and a non-numeric amount throws and lands in the
                        // catch below.
                        if (price > 0)
                        {
                            // App.startCount is set only when the request is actually sent.
                            App.startCount = 1;// 修改状态
                            payReq = new PayReq();
                            payReq.appId = appId;
                            payReq.partnerId = partnerId;
                            payReq.prepayId = prepayId;
                            payReq.packageValue = packageVal;
                            payReq.nonceStr = nonceStr;
                            payReq.timeStamp = timeStamp;
                            List<NameValuePair> signParams = new LinkedList<NameValuePair>();
                            signParams.add(new BasicNameValuePair("appid", payReq.appId));
                            signParams.add(new BasicNameValuePair("noncestr", payReq.nonceStr));
                            signParams.add(new BasicNameValuePair("package", payReq.packageValue));
                            signParams.add(new BasicNameValuePair("partnerid", payReq.partnerId));
                            signParams.add(new BasicNameValuePair("prepayid", payReq.prepayId));
                            signParams.add(new BasicNameValuePair("timestamp", payReq.timeStamp));
                            // The sign is taken from the server reply as it is and sent with the
                            // other fields.
                            payReq.sign = sign;
                            wxApi.sendReq(payReq);
                        }
                        else
                        {
                            showToast("请输入正确金额");
                        }
                    }
                    else
                    {
                        showToast("" + msg);
                    }

                }
                catch (Exception e)
                {
                    // Missing fields, a bad data payload or an unparsable amount all end here with
                    // the same toast as a network error.
                    showToast("获取数据失败！");
                }
            }

            @Override
            public void onError(String result)
            {
                showToast("获取数据失败！");
            }
        });
    }

    /**
     * 余额充值
     */
    private void rechargeWithBalance()
    {
        // The progress dialog stays up until one of the two callbacks dismisses it, and each
        // callback does so before anything else.
        Buffer_CircleDialog.showProgress(PrepaidRefillActivity.this, "处理中..", false, null);
        HashMap<String, String> params = new HashMap<String, String>();
        final String key = AppUtils.PrefsHelper.getString("key", "");
        params.put("key", key);
        params.put("mobile", phoneEdit.getText().toString());
        params.put("lx", "1");// 消费类型 默认传1
        params.put("id", selectedId);// 面值ID
        ApiRequest.postWithToken(ApiConfig.userApiInverse + "/recharge/recharge", params, new StringCallback()
        {
            @Override
            public void onSuccess(String result)
            {
                Buffer_CircleDialog.dismissProgress();
                try
                {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    final String msg = jsonObject.getString("msg");
                    // Status "0" shows the server msg in a success dialog; any other status shows
                    // it in a failure dialog whose button leads to the wallet.
                    if (status.equals("0"))
                    {
                        PhoneDialog.showPhone(PrepaidRefillActivity.this, "充值成功:" + msg, true);
                        PhoneDialog.confirmButton.setText("查看");
                        PhoneDialog.confirmButton.setOnClickListener(new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                PhoneDialog.dismissPhone();
                            }
                        });
                    }
                    else
                    {
                        PhoneDialog.showPhone(PrepaidRefillActivity.this, "充值失败:" + msg, true);
                        PhoneDialog.confirmButton.setText("余额充值");
                        PhoneDialog.confirmButton.setOnClickListener(new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                // Opens WalletActivity and finishes this screen, so leaving the
                                // wallet does not return here.
                                Intent intent = new Intent(PrepaidRefillActivity.this, WalletActivity.class);
                                startActivity(intent);
                                finish();
                                PhoneDialog.dismissPhone();
                            }
                        });
                    }
                }
                catch (Exception e)
                {
                    // A reply that is not JSON or lacks status or msg is only logged, so no dialog
                    // or toast appears; the progress dialog was already dismissed above.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String result)
            {
                Buffer_CircleDialog.dismissProgress();
                showToast("获取数据失败！");
            }
        });
    }

    private void showToast(String msg)
    {
        ToastUtils.showShortToast(this, msg);
    }

    /**
     * 获取价格
     */
    private void loadPrices()
    {
        // Unlike the payment calls, this request sends no key, only the number and lx.
        Buffer_CircleDialog.showProgressWithTouch(PrepaidRefillActivity.this, "处理中..", true, false, null);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", phoneEdit.getText().toString());
        params.put("lx", "1");// 消费类型 默认传1
        ApiRequest.postWithToken(ApiConfig.userApiInverse + "/recharge/price", params, new StringCallback()
        {
            @Override
            public void onSuccess(String result)
            {
                Buffer_CircleDialog.dismissProgress();
                try
                {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");
                    // 获取运营商
                    if (status.equals("0"))
                    {
                        // The old list is cleared only on status "0"; on an error status the
                        // previous denominations stay shown and msg is shown as a toast.
                        purseList.clear();
                        JSONObject data = jsonObject.getJSONObject("data");
                        String agent = data.getString("agent");
                        // An agent of "1", "2" or "3" picks a carrier label; any other value
                        // leaves the label as it was.
                        switch (agent)
                        {
                            case "1":// 移动
                                phoneTypeText.setText(getResources().getString(R.string.zgyd));
                                break;
                            case "2":// 联通
                                phoneTypeText.setText(getResources().getString(R.string.zglt));
                                break;
                            case "3":// 电信
                                phoneTypeText.setText(getResources().getString(R.string.zgdx));
                                break;
                            default:
                                break;
                        }
                        JSONArray jsonArray = data.getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            // Each element becomes a fresh map with status "0", so a reload also
                            // clears any earlier selection.
                            JSONObject object = (JSONObject)jsonArray.opt(i);
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("money", object.getString("money"));// 金额
                            map.put("id", object.getString("id"));// 面值ID
                            map.put("price", object.getString("price"));// 实际支付金额
                            // zfbmoney is stored under zhifubao, and that entry is what a tap
                            // copies into selectedAmount.
                            map.put("zhifubao", object.getString("zfbmoney"));// 支付宝面值
                            map.put("status", "0");
                            purseList.add(map);
                        }
                        purseAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        showToast(msg);
                    }

                }
                catch (Exception e)
                {
                    // Parse failures are only logged; the progress dialog was already dismissed at
                    // the top of this callback.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String result)
            {
                Buffer_CircleDialog.dismissProgress();
                showToast("获取数据失败！");
            }
        });
    }

    /**
     * ali支付
     */
    public void payWithAlipay()
    {
        // Sends the same parameters as the WeChat path. On status "0" the data string is handed to
        // PayUtils.pay2, whose result later arrives through onResult and payHandler.
        HashMap<String, String> params = new HashMap<String, String>();
        final String key = AppUtils.PrefsHelper.getString("key", "");
        params.put("key", key);
        params.put("id", selectedId);// 面值ID
        params.put("mobile", phoneEdit.getText().toString());// 手机号
        params.put("lx", "1");// 消费类型 默认传1
        ApiRequest.postWithToken(ApiConfig.userApiInverse + "/Alipay/alipay_code_mobile", params, new StringCallback()
        {
            @Override
            public void onSuccess(String result)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");
                    // optString keeps a missing data field from throwing before the status check;
                    // getString for status and msg still throws into the catch.
                    String data = jsonObject.optString("data");
                    if (status.equals("0"))
                    {
                        PayUtils.pay2(PrepaidRefillActivity.this, data);
                    }
                    else
                    {
                        showToast("" + msg);
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String result)
            {
                showToast("获取数据失败");
            }
        });

    }

    /**
     * 初始化支付窗口
     */
    @SuppressLint("InflateParams")
    protected void initPopup()
    {
        // 充值金额弹窗popupWindow
        popupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_phonerechage, null);
        // Every button in the inflated view uses the activity as its listener, so their actions
        // live in the switch in onClick.
        zhifubaoPaid = (TextView)popupView.findViewById(R.id.zhifubao_paid);// 支付宝
        zhifubaoPaid.setOnClickListener(this);
        balancePaid = (TextView)popupView.findViewById(R.id.balance_paid);// 余额
        balancePaid.setOnClickListener(this);
        emptyPaid = (TextView)popupView.findViewById(R.id.empty_paid);
        emptyPaid.setOnClickListener(this);
        cancelPaid = (TextView)popupView.findViewById(R.id.cancle_paid);// 取消
        cancelPaid.setOnClickListener(this);
        wxPaid = (TextView)popupView.findViewById(R.id.wx_paid);// 微信
        wxPaid.setOnClickListener(this);

        payPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        payPopup.setOutsideTouchable(true);
        payPopup.setFocusable(true);
        payPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
    }

    /**
     * 保留两位小数
     * 
     * @param value
     *            待保留的数值
     * @return 已保留的数值
     */
    public static double roundTwoDecimals(double value)
    {
        // Locale.US symbols keep the decimal separator a '.', so Double.valueOf can parse the
        // formatted text under any device locale; for example, 12.3 formats to "12.30" and returns
        // 12.3.
        DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
        return Double.valueOf(df.format(value));
    }

    @Override
    public void onResult(String result)
    {
        // Wraps the payment result as message 1 so payHandler shows it on its own looper; once
        // onDestroy has nulled the handler, the result is dropped.
        Message message = new Message();
        message.what = 1;
        message.obj = result;
        if (payHandler != null)
        {
            payHandler.sendMessage(message);
        }
    }
}
