package com.ixlaza.totalvirusdefender;

import base.BaseApplication;

/**
 *
 *   Main application class to use with AntiVirus App
 */

public class MainApplication extends BaseApplication {

    /**
     * Adds nothing; all application setup comes from BaseApplication.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
