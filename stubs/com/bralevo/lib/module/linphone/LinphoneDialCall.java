// Stand-in for the Linphone SIP dial module (a device: the phone's SIP stack), which no registry serves.
// It keeps the account it is given and the number of the last call it is asked to place, so a run can
// read the number that was dialled (ModuleManager.getInstance().getDialCall(), cast to this class).
package com.bralevo.lib.module.linphone;

import android.content.Context;
import android.util.Log;

import com.bralevo.lib.module.IDialCall;

public class LinphoneDialCall implements IDialCall {
    private static final String TAG = "LinphoneDialCall";

    private String userName;
    private String lastNumber;

    @Override
    public synchronized void init(Context context, Class<?> mainActivity) {
        Log.i(TAG, "init, main screen " + mainActivity);
    }

    @Override
    public synchronized void login(Context context, String userName, String passwd, String domain, String port) {
        this.userName = userName;
        Log.i(TAG, "login " + userName + "@" + domain + ":" + port);
    }

    @Override
    public synchronized void doCall(Context context, String number, String displayName) {
        lastNumber = number;
        Log.i(TAG, "call " + number + " (" + displayName + ") from " + userName);
    }

    @Override
    public synchronized void exit() {
        Log.i(TAG, "exit");
    }

    @Override
    public synchronized void removeAccount(Context context) {
        Log.i(TAG, "remove account " + userName);
        userName = null;
    }

    /** The number of the last call placed, or null. */
    public synchronized String getLastNumber() {
        return lastNumber;
    }
}
