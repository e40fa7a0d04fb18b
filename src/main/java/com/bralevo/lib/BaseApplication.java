/*
 * Stores the application in a static field during onCreate, so static helpers such as
 * ScreenUtility can reach resources. The field is null until then.
 */
package com.bralevo.lib;

import android.app.Application;
import android.content.Context;

/**
 * Application base of the library: keeps the application context for the util classes.
 */
public class BaseApplication extends Application {
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
    }
}
