// Stand-in for the Linphone SIP dial module (a device: the phone's SIP stack), which no registry serves.
// It keeps the account it is given and records every call it is asked to place, so a run can read
// the number that was dialled (ModuleManager.getInstance().getDialCall(), cast to this class).
package com.bralevo.lib.module.linphone;

import android.content.Context;
import android.util.Log;

import com.bralevo.lib.module.IDialCall;

import java.util.ArrayList;
import java.util.List;

public class LinphoneDialCall implements IDialCall {
    private static final String TAG = "LinphoneDialCall";

    /** One call the module was asked to place. */
    public static final class Call {
        public final String number;
        public final String displayName;
        /** The signed-in user name when the call was placed, or null. */
        public final String account;
        public final long time;

        Call(String number, String displayName, String account) {
            this.number = number;
            this.displayName = displayName;
            this.account = account;
            this.time = System.currentTimeMillis();
        }

        @Override
        public String toString() {
            return number + " (" + displayName + ") from " + account;
        }
    }

    private boolean started;
    private Class<?> mainActivity;
    private String userName;
    private String passwd;
    private String domain;
    private String port;
    private final List<Call> calls = new ArrayList<>();

    @Override
    public synchronized void init(Context context, Class<?> mainActivity) {
        this.started = true;
        this.mainActivity = mainActivity;
        Log.i(TAG, "init, main screen " + mainActivity);
    }

    @Override
    public synchronized void login(Context context, String userName, String passwd, String domain, String port) {
        this.userName = userName;
        this.passwd = passwd;
        this.domain = domain;
        this.port = port;
        Log.i(TAG, "login " + userName + "@" + domain + ":" + port);
    }

    @Override
    public synchronized void doCall(Context context, String number, String displayName) {
        Call call = new Call(number, displayName, userName);
        calls.add(call);
        Log.i(TAG, "call " + call);
    }

    @Override
    public synchronized void exit() {
        started = false;
        Log.i(TAG, "exit");
    }

    @Override
    public synchronized void removeAccount(Context context) {
        Log.i(TAG, "remove account " + userName);
        userName = null;
        passwd = null;
        domain = null;
        port = null;
    }

    public synchronized boolean isStarted() {
        return started;
    }

    public synchronized Class<?> getMainActivity() {
        return mainActivity;
    }

    /** The signed-in user name, or null when no account is held. */
    public synchronized String getUserName() {
        return userName;
    }

    public synchronized String getPasswd() {
        return passwd;
    }

    public synchronized String getDomain() {
        return domain;
    }

    public synchronized String getPort() {
        return port;
    }

    /** Every call placed so far, oldest first. */
    public synchronized List<Call> getCalls() {
        return new ArrayList<>(calls);
    }

    /** The last call placed, or null. */
    public synchronized Call getLastCall() {
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    /** The number of the last call placed, or null. */
    public synchronized String getLastNumber() {
        Call call = getLastCall();
        return call == null ? null : call.number;
    }
}
