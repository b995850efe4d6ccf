/*
 * Shows the user's account page and sends each tap on it to another screen. Every onStart, and
 * every call to refresh, posts the stored token to the user-info endpoint. A success caches the
 * name, balance, mobile, card count and addresses in preferences and shows name, balance and card
 * count; other outcomes are toasted. onClick maps each tappable view to its target: help,
 * settings, coupons, wallet detail, recharge, or finishing the host activity.
 */
package app.galranix.status;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalvera.user.R;
import com.dalvera.user.activity.GalraNix.GalraNixInstallActivity;
import com.dalvera.user.activity.GalraNix.GalraNixMyCouponActivity;
import com.dalvera.user.activity.GalraNix.GalraNixRechargeActivity;
import com.dalvera.user.activity.CommonProblemActivity;
import com.dalvera.user.activity.WalletDetailWebActivity;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizeview.CircleImageView;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.ToastUtils;

import app.callback.StringCallback;
import app.config.ApiUrls;
import app.http.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class GalraNixMineFragment extends Fragment implements OnClickListener {
	
	/**
	 * Inflated layout; initViews reads every widget from it, including when called again from a
	 * response.
	 */
	private View rootView;
	/**
	 * Last values from the profile response; they are also written to preferences under biz_*
	 * keys.
	 */
	private String money, bizName, bizMobile, cardCount;
	private TextView tvService, tvInstall, tvName, tvPhone, tvBalance, tvCard;
	private LinearLayout llCard, llMoneyDetail, llHome;
	private CircleImageView imgHead;
	private ImageView imgRecharge;

	/**
	 * The arguments bundle stays empty; nothing reads it.
	 */
	public static GalraNixMineFragment newInstance() {
		GalraNixMineFragment fragment = new GalraNixMineFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();

		switch (v.getId()) {
		case R.id.tv_service:
			startActivity(new Intent(getActivity(), CommonProblemActivity.class));

			break;
		case R.id.tv_install:
			intent.setClass(getActivity(), GalraNixInstallActivity.class);
			startActivity(intent);

			break;
		case R.id.ll_galranix_card:
			intent.setClass(getActivity(), GalraNixMyCouponActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_money_detail:
			intent.setClass(getActivity(), WalletDetailWebActivity.class);
			// Type 0 is passed to the wallet detail screen as an int extra.
			intent.putExtra("type", 0);
			startActivity(intent);

			break;
		case R.id.ll_home:
			// The home row finishes the host activity instead of starting another screen.
			getActivity().finish();

			break;
		case R.id.img_recharge:
			intent.setClass(getActivity(), GalraNixRechargeActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.my_galranix_fragment, container, false);
		initViews();
		// Listeners are attached only after initViews, since they need the widgets it finds.
		setListeners();
		
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Loading in onStart reloads the profile each time the fragment becomes visible again,
		// e.g. after coming back from recharge.
		loadProfile();
	}

	private void setListeners() {
		tvService.setOnClickListener(this);
		tvInstall.setOnClickListener(this);
		llCard.setOnClickListener(this);
		llMoneyDetail.setOnClickListener(this);
		llHome.setOnClickListener(this);
		imgRecharge.setOnClickListener(this);
	}

	private void initViews() {
		imgHead = (CircleImageView) rootView.findViewById(R.id.img_head);
		tvName = (TextView) rootView.findViewById(R.id.tv_name);
		tvPhone = (TextView) rootView.findViewById(R.id.tv_phone);
		tvBalance = (TextView) rootView.findViewById(R.id.tv_balance);
		tvCard = (TextView) rootView.findViewById(R.id.tv_card);
		imgRecharge = (ImageView) rootView.findViewById(R.id.img_recharge);

		tvService = (TextView) rootView.findViewById(R.id.tv_service);
		tvInstall = (TextView) rootView.findViewById(R.id.tv_install);
		llCard = (LinearLayout) rootView.findViewById(R.id.ll_galranix_card);
		llMoneyDetail = (LinearLayout) rootView
				.findViewById(R.id.ll_money_detail);
		llHome = (LinearLayout) rootView.findViewById(R.id.ll_home);
	}

	private void loadProfile() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_token",
				AppUtils.PrefsHelper.getString("key", "0"));

		ApiRequest.postWithRetry(ApiUrls.GALRANIX_USER_INFO, params, new
				StringCallback() {

			@Override
			public void onSuccess(String result) {
				try {
					if (Buffer_CircleDialog.isProgressShowing())
						Buffer_CircleDialog.dismissProgress();
					
					// Rebinds the views if they were not yet found when the response arrived; this
					// relies on rootView being set.
					if (tvBalance == null) {
						initViews();
					}

					JSONObject json = new JSONObject(result);

					String code = json.optString("code");
					String msg = json.optString("message");
					if (code.equals("0")) {

						// When code is "0" the response is expected to carry a "data" object; a
						// missing one would leave retObj null.
						JSONObject retObj = json.optJSONObject("data");

						money = retObj.optString("user_money");
						bizName = retObj.optString("biz_name");
						bizMobile = retObj.optString("biz_mobile");
						cardCount = retObj.optString("card_count");
						// Cached values are kept under biz_* keys in preferences, including the
						// two address fields.
						AppUtils.PrefsHelper.putString("biz_name", bizName);
						AppUtils.PrefsHelper.putString("biz_user_money", money);
						AppUtils.PrefsHelper.putString("biz_mobile", bizMobile);
						AppUtils.PrefsHelper.putString("biz_card_count", cardCount);
						AppUtils.PrefsHelper.putString("biz_address", retObj.optString("biz_address"));
						AppUtils.PrefsHelper.putString("biz_address_ext", retObj.optString("biz_address_ext"));

						tvBalance.setText(money);
						tvCard.setText(cardCount);
						tvName.setText(bizName);

					} else {
						ToastUtils.showShortToast(getActivity(), msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed response is logged and reported with a generic retry message.
					ToastUtils.showShortToast(getActivity(), "数据异常,请稍后重试");
				}

			}

			@Override
			public void onError(String ex) {
				if (Buffer_CircleDialog.isProgressShowing())
					Buffer_CircleDialog.dismissProgress();
				ToastUtils.showShortToast(getActivity(), ex);

			}
		});
	}

	/**
	 * Lets the host reload the profile outside onStart, e.g. after a change made elsewhere.
	 */
	public void refresh() {
		loadProfile();
	}

}
