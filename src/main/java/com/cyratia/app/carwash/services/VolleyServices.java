package com.cyratia.app.carwash.services;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Header;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.cyratia.app.carwash.AppController;
import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.global.GlobalFunctions;
import com.cyratia.app.carwash.global.GlobalVariables;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * One JSON request to the server through the app's Volley queue. The answer, or the failure,
 * comes back on the main thread through the ResposeCallBack set with setCallbacks.
 * <p>
 * The session cookie: every request sends the stored cookie, and a cookie the server sets is
 * stored under GlobalVariables.SHARED_PREFERENCE_COOKIE before the callback runs.
 */
public class VolleyServices {

    public static final String TAG = "VolleyServices";

    /**
     * The Java system property naming the server to use instead of the fixed address, e.g.
     * "http://127.0.0.1:8080".
     */
    public static final String SERVER_PROPERTY = "carwash.server";

    /**
     * The server address written in the app's URLs.
     */
    private static final String FIXED_SERVER = "http://203.0.113.10";

    /**
     * 30 seconds, and no retry, so a POST is never sent twice.
     */
    private static final int TIMEOUT_MS = 30000;

    Context context;
    private ResposeCallBack callBack;
    private String body = null;
    /**
     * The cookie in force after this request: the one the server set, else the one sent.
     */
    private volatile String cookie = null;

    public interface ResposeCallBack {
        void OnSuccess(JSONObject response);

        void OnFailure(int responseMessage);

        void OnFailure(String message);
    }

    public VolleyServices(Context context) {
        this.context = context;
    }

    public void setCallbacks(ResposeCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * The JSON text a POST sends. GET sends no body.
     */
    public void setBody(String body) {
        this.body = body;
    }

    /**
     * The session cookie ("name=value") the server set on this request or, when it set none,
     * the stored cookie this request sent. Null when there is neither.
     */
    public String getCookie() {
        return cookie;
    }

    /**
     * The one place that reads the carwash.server setting. When it is set, the leading fixed
     * server address of the url is replaced with it; otherwise the url stays as written.
     */
    public static String getServerUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || url == null || !url.startsWith(FIXED_SERVER + "/")) {
            return url;
        }
        return server + url.substring(FIXED_SERVER.length());
    }

    /**
     * POSTs the body as JSON to url, with appendUrl (may be null) as the query string.
     */
    public void makeJsonPostRequest(Context context, String url, String appendUrl, String TAG) {
        makeRequest(context, Request.Method.POST, url, appendUrl, body, TAG);
    }

    /**
     * GETs url with appendUrl (may be null) as the query string.
     */
    public void makeJsonGETRequest(Context context, String url, String appendUrl, String TAG) {
        makeRequest(context, Request.Method.GET, url, appendUrl, null, TAG);
    }

    private void makeRequest(final Context context, int method, String url, String appendUrl, String requestBody, String tag) {
        String fullUrl = appendUrl != null ? url + "?" + appendUrl : url;
        fullUrl = getServerUrl(fullUrl);
        cookie = GlobalFunctions.getSharedPreferenceString(context, GlobalVariables.SHARED_PREFERENCE_COOKIE);
        final String sentCookie = cookie;
        Log.d(VolleyServices.TAG, (method == Request.Method.POST ? "POST " : "GET ") + fullUrl
                + (requestBody != null ? " Body : " + requestBody : ""));

        JsonRequest<JSONObject> request = new JsonRequest<JSONObject>(method, fullUrl, requestBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        keepCookie(context);
                        if (callBack != null) {
                            callBack.OnSuccess(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        keepCookie(context);
                        reportError(error);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>(super.getHeaders());
                headers.put("Accept", "application/json");
                if (sentCookie != null && sentCookie.length() > 0) {
                    headers.put("Cookie", sentCookie);
                }
                return headers;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                readCookie(response);
                try {
                    String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
                    return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException | JSONException e) {
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                readCookie(volleyError.networkResponse);
                return volleyError;
            }
        };
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(request, tag);
    }

    /**
     * Takes the "name=value" part of every Set-Cookie header of the answer, if it has any.
     * Runs on Volley's network thread.
     */
    private void readCookie(NetworkResponse response) {
        // Volley fills allHeaders whenever the answer has headers.
        if (response == null || response.allHeaders == null) {
            return;
        }
        StringBuilder newCookie = new StringBuilder();
        for (Header header : response.allHeaders) {
            if ("Set-Cookie".equalsIgnoreCase(header.getName())) {
                String pair = header.getValue().split(";", 2)[0].trim();
                if (pair.length() > 0) {
                    if (newCookie.length() > 0) {
                        newCookie.append("; ");
                    }
                    newCookie.append(pair);
                }
            }
        }
        if (newCookie.length() > 0) {
            cookie = newCookie.toString();
        }
    }

    /**
     * Stores the cookie in force, so that it outlives this request.
     */
    private void keepCookie(Context context) {
        if (cookie != null) {
            GlobalFunctions.setSharedPreferenceString(context, GlobalVariables.SHARED_PREFERENCE_COOKIE, cookie);
        }
    }

    /**
     * No connection or a timeout: the no-connection message. An HTTP error: the "message" of its
     * JSON body, else the unreadable-data message.
     */
    private void reportError(VolleyError error) {
        Log.d(TAG, "Error : " + error);
        if (callBack == null) {
            return;
        }
        if (error instanceof TimeoutError || error instanceof NetworkError) {
            callBack.OnFailure(R.string.noConnectionErrorMessage);
            return;
        }
        NetworkResponse response = error.networkResponse;
        if (response != null && response.data != null && response.data.length > 0) {
            try {
                JSONObject object = new JSONObject(new String(response.data, "UTF-8"));
                String message = object.optString("message", "");
                if (message.length() > 0) {
                    callBack.OnFailure(message);
                    return;
                }
            } catch (UnsupportedEncodingException | JSONException e) {
                Log.d(TAG, "Error body : " + e.getMessage());
            }
        }
        callBack.OnFailure(R.string.ErrorResponseData);
    }
}
