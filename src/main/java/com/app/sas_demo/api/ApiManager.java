/*
 * Sends a single request to the address built from the base_url string resource and the api name,
 * and adds the signed-in user's api_key to the parameters when a user is stored. A spinner dialog
 * covers the screen while the request runs, if the static shouldShowPD flag is on at call time.
 * Callers set that flag just before loadURL. A reply is passed to the caller's ApiCallBack. A
 * failed request only dismisses the spinner and shows a toast, so the callback is never called for
 * it.
 */
package com.app.sas_demo.api;

import android.app.Activity;

import com.app.sas_demo.R;
import com.app.sas_demo.model.UserBean;
import com.app.sas_demo.util.SharedPrefsHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

/**
 * Sends one call to the backend (the base URL is the base_url setting) and hands the reply body
 * to the caller's fetchDataCallback on the main thread. The signed-in user's api_key goes with
 * every call.
 */
public class ApiManager {

    /**
     * While true, a request shows a progress dialog until its reply arrives.
     */
    public static boolean shouldShowPD = true;

    /**
     * Relative path added to base_url. The reply also reports it back as apiName, so one callback
     * can tell its calls apart.
     */
    String apiName;
    /**
     * Compared case-insensitively with "get"; any other value, such as "post", sends a POST.
     */
    String method;
    RequestParams params;
    ApiCallBack apiCallBack;
    Activity activity;

    public ApiManager(String apiName, String method, RequestParams params, ApiCallBack apiCallBack, Activity activity) {
        this.apiName = apiName;
        this.method = method;
        // A null argument is replaced by empty parameters, so loadURL can always add api_key. A
        // non-null argument is the caller's own object, which receives api_key as well.
        this.params = params == null ? new RequestParams() : params;
        this.apiCallBack = apiCallBack;
        this.activity = activity;
    }

    /**
     * Each call makes a new HTTP client and a new progress dialog, so calls made one after another
     * run side by side, each with its own spinner.
     */
    public void loadURL() {
        final String url = activity.getString(R.string.base_url) + apiName;
        // No stored user means the request goes out without api_key, as it may before sign-in.
        UserBean userBean = SharedPrefsHelper.getInstance().getUser();
        if (userBean != null) {
            params.put("api_key", userBean.api_key);
        }

        // The dialog is created even when shouldShowPD is off. In that case dismissProgressDialog
        // finds nothing showing and does nothing.
        final Dialog_CustomProgress dialog_customProgress = new Dialog_CustomProgress(activity);
        if (shouldShowPD) {
            dialog_customProgress.showProgressDialog();
        }
        System.out.println("-- api call: " + url + " params: " + params);

        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dialog_customProgress.dismissProgressDialog();
                // The body is decoded with the platform default charset.
                String response = new String(responseBody);
                System.out.println("-- api reply " + apiName + ": " + response);
                apiCallBack.fetchDataCallback(url, apiName, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dialog_customProgress.dismissProgressDialog();
                System.out.println("-- api failed " + apiName + ": " + statusCode + " " + error);
                // The caller's callback is skipped here, so a screen waiting on this reply keeps
                // its current state.
                CustomSnakeBar.getCustomSnakeBarInstance(activity).showToast("Could not reach the server, please try again.");
            }
        };

        AsyncHttpClient client = new AsyncHttpClient();
        if (method.equalsIgnoreCase("get")) {
            client.get(url, params, responseHandler);
        } else {
            client.post(url, params, responseHandler);
        }
    }
}
