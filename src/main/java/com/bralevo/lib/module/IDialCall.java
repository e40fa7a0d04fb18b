/*
 * Contract a dial implementation fulfils. Every method except exit takes a Context, and login
 * receives the account name, password, domain and port as strings.
 */
package com.bralevo.lib.module;

import android.content.Context;

/**
 * The dial (SIP phone) module: started with the screen calls return to, signs in an account and
 * places calls.
 */
public interface IDialCall {

    void init(Context context, Class<?> mainActivity);

    void login(Context context, String userName, String passwd, String domain, String port);

    void doCall(Context context, String number, String displayName);

    void exit();

    void removeAccount(Context context);
}
