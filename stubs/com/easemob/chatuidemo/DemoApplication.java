// Stand-in for the Easemob chat demo's DemoApplication (com.easemob.chatuidemo), which no registry
// serves: the chat service's sign-out. No chat account is ever signed in here, so logout reports
// success at once.
package com.easemob.chatuidemo;

import com.easemob.EMCallBack;

public class DemoApplication {
    private static DemoApplication instance;

    public static synchronized DemoApplication getInstance() {
        if (instance == null) {
            instance = new DemoApplication();
        }
        return instance;
    }

    public void logout(EMCallBack callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
