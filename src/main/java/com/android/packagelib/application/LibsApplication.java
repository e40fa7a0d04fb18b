/*
 * Gives code without a Context a way to reach the running application: onCreate stores the object
 * in a static field, and usePostAgent reads the app id from the resources.
 */
package com.android.packagelib.application;

import com.android.packagelib.R;
import com.bralevo.lib.BaseApplication;

/**
 * Application base of the packagelib library: keeps the running instance for the code that has
 * no context at hand.
 */
public class LibsApplication extends BaseApplication {

    public static LibsApplication instance;

    public static LibsApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set after super.onCreate, so getInstance returns null until the platform has created the
        // application.
        instance = this;
    }

    /**
     * The agent key the app sends as "k" (and signs) in its agent pages: the app's id string.
     */
    public String usePostAgent() {
        return getString(R.string.appid);
    }
}
