package com.android.volley.toolbox;

import com.android.pba.activity.UIApplication;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Volley's StringRequest (com.android.volley.toolbox), with the app's modification:
 * the reply is the envelope {"errno":..,"errmsg":..,"data":..}. errno 0: the listener gets data
 * as text (JSON text of an object or array, the plain text of a scalar, "null" for null) and the
 * message callback gets errmsg first. Otherwise the error listener gets a VolleyError with errNo
 * and errMsg. A body that is no envelope is an error with no errNo. Like the app's own request
 * class, it sends the signed-in user's "sso" cookie; the signed requests set their headers themselves.
 */
public class StringRequest extends Request<String> {
    private final Response.Listener<String> listener;
    private MessageCallback messageCallback;
    private String message;

    /**
     * Receives the envelope's errmsg of a successful reply, before the listener runs.
     */
    public interface MessageCallback {
        void onMessage(String message);
    }

    public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    public StringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, listener, errorListener);
    }

    public void setMessageCallback(MessageCallback messageCallback) {
        this.messageCallback = messageCallback;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        String sso = UIApplication.mSharePreference == null ? null : UIApplication.mSharePreference.getString("sso");
        if (sso != null && !sso.isEmpty()) {
            headers.put("cookie", "sso=" + sso);
        }
        return headers;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            JSONObject envelope = new JSONObject(new String(response.data, "UTF-8"));
            String errNo = envelope.optString("errno", "0");
            if (!"0".equals(errNo)) {
                VolleyError error = new VolleyError(response);
                error.setErrNo(errNo);
                error.setErrMsg(envelope.optString("errmsg"));
                return Response.error(error);
            }
            message = envelope.optString("errmsg");
            return Response.success(envelope.optString("data"));
        } catch (JSONException e) {
            return Response.error(new VolleyError(e));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new VolleyError(e));
        }
    }

    @Override
    protected void deliverResponse(String response) {
        if (messageCallback != null) {
            messageCallback.onMessage(message);
        }
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
