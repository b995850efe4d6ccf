/*
 * Callback contract with hooks for a raw JSON string, a data object, a response object with its
 * message, and a failure.
 */
package app.callback;

import org.json.JSONObject;

public interface ResponseHandler {
    void onRawResponse(String json);
    void onJsonData(JSONObject data);
    void onJsonResponse(JSONObject response, String message);
    void onFailure(String errorMessage);
}
