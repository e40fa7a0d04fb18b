/*
 * Gives each test a running app under Robolectric against a backend server that is started on
 * loopback before the test and stopped after it. Tests call signIn to reach the main screen, then
 * use waitFor or waitForStarted to run the main looper until the backend's answers have landed or
 * a new screen has been requested. setText and performClick drive the views between those waits.
 */
package com.jm.jy;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.jm.jy.actvity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app under Robolectric with the backend stand-in on loopback (the port home_url names),
 * fresh for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Every test signs in with this number, and the voice code is looked up by the same number.
     */
    protected static final String NUMBER = "13800000001";
    protected BackendServer server;

    @Before
    public void startBackend() throws IOException {
        // A new server for each test means no account or card state carries from one test to the
        // next; stopBackend runs after each test, including one that fails.
        server = BackendServer.start(BackendServer.DEFAULT_PORT, BackendServer.DEFAULT_AGENT,
                BackendServer.DEFAULT_CARDS);
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /**
     * Runs the main looper until done holds, letting the backend's answers arrive. A check that
     * throws has not held yet.
     */
    protected static void waitFor(BooleanSupplier done) {
        // The deadline is 10000 ms of wall time; each pass idles the looper, checks, then sleeps
        // 20 ms, so about 500 passes run before the wait gives up.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            RuntimeException failure = null;
            try {
                if (done.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException e) {
                // A check that throws a RuntimeException, such as one from a view that is not
                // there yet, counts as not held; the last such exception becomes the cause of the
                // timeout. An AssertionError is not caught and ends the wait at once.
                failure = e;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out", failure);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another one and returns that intent. */
    protected static Intent waitForStarted(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        // Peeking leaves the intent queued while waiting; getNextStartedActivity then removes it,
        // so the next call waits for a newer start.
        return shadowOf(from).getNextStartedActivity();
    }

    protected static void setText(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Signs number in as a user does: login screen, then the voice code the backend printed. */
    protected NtsMainActivity signIn(String number) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        setText(login, R.id.editname, number);
        login.findViewById(R.id.bt_login).performClick();
        // The code field appears only once the backend has answered the login click.
        waitFor(() -> login.findViewById(R.id.edit_validate) != null);
        setText(login, R.id.edit_validate, BackendServer.lastCode(number));
        login.findViewById(R.id.button_sure).performClick();
        Intent main = waitForStarted(login);
        return Robolectric.buildActivity(NtsMainActivity.class, main).setup().get();
    }
}
