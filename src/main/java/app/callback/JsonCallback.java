/*
 * Callback contract offering a plain message, two JSON object hooks and a failure message.
 */
package app.callback;

import org.json.JSONObject;

public interface JsonCallback {
    void onMessage(String message);
    void onJsonResult(JSONObject data);
    void onJsonSuccess(JSONObject json);
    void onFailure(String errorMessage);
}
