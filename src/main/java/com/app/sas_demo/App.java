package com.app.sas_demo;

import android.app.Application;

import com.app.sas_demo.util.SharedPrefsHelper;
import com.google.firebase.FirebaseApp;

/**
 * Readies what the helpers need before any screen runs: the stored settings and Firebase, which
 * reads its options from the plain string resources.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPrefsHelper.init(this);
        FirebaseApp.initializeApp(this);
    }
}
