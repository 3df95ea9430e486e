/*
 * Lazily created process-wide holder whose init stores an Application and a debug flag,
 * overwriting both on every call.
 */
package com.velrivik.base.utils;

import android.app.Application;

/**
 * Holds the application and whether it runs as a debug build, set once by BaseApplication.
 */
public class RouterRuler {

    private static volatile RouterRuler instance;

    private Application application;
    private boolean debug;

    private RouterRuler() {
    }

    /**
     * Double-checked locking; volatile makes the instance fully visible to threads that skip the
     * lock.
     */
    public static RouterRuler getInstance() {
        if (instance == null) {
            synchronized (RouterRuler.class) {
                if (instance == null) {
                    instance = new RouterRuler();
                }
            }
        }
        return instance;
    }

    public void init(Application application, boolean debug) {
        this.application = application;
        this.debug = debug;
    }
}
