package com.app.sas_demo.api;

/**
 * Receives a server reply on the main thread, named by the api it answers.
 */
public interface ApiCallBack {
    void fetchDataCallback(String url, String apiName, String response);
}
