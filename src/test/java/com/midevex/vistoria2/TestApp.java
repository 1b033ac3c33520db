package com.midevex.vistoria2;

import android.app.Application;

import backend.BackendStub;

/**
 * The application under Robolectric (robolectric.properties): before the app's code first reaches
 * RestClient, the backend stand-in of stubs/backend runs on 127.0.0.1 and the "vistoria.api"
 * setting points the app at it, once per sandbox.
 */
public class TestApp extends Application {

    private static BackendStub backend;

    public static synchronized BackendStub backend() {
        if (backend == null) {
            backend = BackendStub.start(0);
            System.setProperty("vistoria.api", backend.url());
        }
        return backend;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        backend();
    }
}
