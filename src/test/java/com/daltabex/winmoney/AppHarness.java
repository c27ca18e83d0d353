package com.daltabex.winmoney;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltabex.winmoney.ui.Activity.MainActivity;
import com.daltabex.winmoney.ui.Model.User;
import com.daltabex.winmoney.ui.View.SaveSharedPreferences;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Runs the app against the backend replacement on 127.0.0.1: what each test and the start share.
 */
public abstract class AppHarness {

    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        User.setOurInstance(null);
        // The popups' cash sound: Robolectric's MediaPlayer plays only sources it is told of.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        server = BackendServer.start();
        System.setProperty("backend.url", server.url());
    }

    @After
    public void stopServer() throws Exception {
        settle();
        server.stop();
    }

    /** Launches MainActivity and waits until the replacement's user is loaded. */
    protected MainActivity launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        waitFor(() -> User.getOurInstance() != null && User.getOurInstance().getIdUser() != null);
        idle(2500);
        return controller.get();
    }

    /**
     * Lets the app's calls (one after another on AsyncTask's serial executor) end and be answered,
     * with those their answers start: nothing of a test's start or end then lands in another step.
     */
    protected static void settle() {
        try {
            for (int i = 0; i < 3; i++) {
                FutureTask<Void> end = new FutureTask<>(() -> null);
                AsyncTask.SERIAL_EXECUTOR.execute(end);
                end.get(10, TimeUnit.SECONDS);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Launches MainActivity for a user past the first start, who is not asked for a sponsor. */
    protected MainActivity launchKnownUser() {
        SaveSharedPreferences.setPrefNbCo(RuntimeEnvironment.getApplication(), 1);
        return launch();
    }

    /** The app started again: the user is read anew from the replacement. */
    protected MainActivity relaunch() {
        User.setOurInstance(null);
        return launch();
    }

    /** Gives the account these credits on the replacement, as a partner would, and lets the app read them. */
    protected void credit(MainActivity activity, int credits) throws JSONException {
        server.account(SaveSharedPreferences.getPrefUserIdFa(activity)).put("credits", credits);
        activity.callGetUser();
        waitFor(() -> User.getOurInstance().getCredits() == credits);
        settle();
    }

    /** Runs the main looper until the condition holds, the server's answers arriving meanwhile. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        throw new AssertionError("condition not met in 10 s");
    }

    /** Lets the main looper's clock run, for the app's delayed posts. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The popup shown last. */
    protected static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Every text a view shows, depth first, one per line. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
