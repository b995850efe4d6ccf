/*
 * Loads the user's card list and records a card choice, passing the results to a CardView2.
 * loadCardList sends the stored token and shows the card_list array as JSON text when it holds at
 * least one entry. A nonzero code, a missing data object, a missing array or an empty array all
 * lead to showEmpty with the server message. selectCard sends the chosen id as select_card, then
 * gives the data object to onJsonLoaded on code "0" or the message to onError otherwise. Network
 * errors produce no view call in either method.
 */
package app.presenter;

import com.dalvera.user.mvp.view.CardView2;
import com.dalvera.user.utils.AppUtils;

import app.callback.StringCallback;
import app.config.ApiUrls;
import app.errand.model.ApiService;
import app.init.ApiClient;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardPresenter {

    private ApiService apiService = ApiClient.getModel();
    private CardView2 view;

    public CardPresenter(CardView2 view) {
        this.view = view;
    }

    //加载卡券列表
    public void loadCardList() {
        String url = ApiUrls.CARD_LIST;
        HashMap<String, Object> map = new HashMap<>();
        map.put("api_version", "1.0");
        map.put("access_token", AppUtils.PrefsHelper.getString("key", ""));

        apiService.query(url, map, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.optString("code");
                    String message = object.optString("message");

                    if (code.equals("0")){
                        JSONObject obj = object.optJSONObject("data");
                        // The array is read only when data exists, so the check below sends a
                        // missing data object and a data object without card_list to showEmpty
                        // alike.
                        JSONArray array = obj != null ? obj.optJSONArray("card_list") : null;
                        if (obj != null && array != null){
                            if (array.length() > 0){
                                // The view gets card_list re-serialized as a string, so a two-card
                                // array arrives as its JSON text rather than as a JSONArray.
                                view.showCards(obj.optString("card_list"));
                            }else{
                                view.showEmpty(message);
                            }
                        }else{
                            view.showEmpty(message);
                        }
                    }else{
                        view.showEmpty(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(String e) { }
        });
    }

    //选择卡券
    public void selectCard(String cardId) {
        String url = ApiUrls.SELECT_CARD;
        HashMap<String, Object> map = new HashMap<>();
        map.put("api_version", "1.0");
        map.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        map.put("select_card", cardId);

        apiService.update(url, map, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.optString("code");
                    String message = object.optString("message");

                    if (code.equals("0")) {
                        JSONObject data = object.optJSONObject("data");
                        view.onJsonLoaded(data);
                    } else {
                        view.onError(message);
                    }
                } catch (Exception ignored) { }
            }

            @Override
            public void onError(String e) { }
        });
    }

}
