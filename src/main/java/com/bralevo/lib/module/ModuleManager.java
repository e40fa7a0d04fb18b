/*
 * Lazily creates one ModuleManager and, inside it, one LinphoneDialCall, so every caller of
 * getDialCall shares the same dial module. Both getters are synchronized, so concurrent first
 * calls still create only one.
 */
package com.bralevo.lib.module;

import com.bralevo.lib.module.linphone.LinphoneDialCall;

/**
 * Hands out the modules the app is built with.
 */
public class ModuleManager {
    private static ModuleManager instance;
    private IDialCall dialCall;

    public static synchronized ModuleManager getInstance() {
        if (instance == null) {
            instance = new ModuleManager();
        }
        return instance;
    }

    public synchronized IDialCall getDialCall() {
        if (dialCall == null) {
            dialCall = new LinphoneDialCall();
        }
        return dialCall;
    }
}
