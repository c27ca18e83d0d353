/*
 * Robolectric tests of the app's start: account creation and connection count, the credits bar,
 * the welcome popup shown only until read, an account following a changed advertising id, the
 * block on outdated versions, accounts lacking list fields, and an unreachable server. Most tests
 * launch MainActivity, read the server-side account keyed by the idfa kept in shared preferences,
 * and may edit that JSON before relaunch(). Because the account is edited on the server, a
 * relaunch shows whether the app takes its state from the server's answer rather than from local
 * storage.
 */
package com.daltabex.winmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltabex.winmoney.ui.Activity.MainActivity;
import com.daltabex.winmoney.ui.Model.User;
import com.daltabex.winmoney.ui.Network.AppelAsync;
import com.daltabex.winmoney.ui.View.SaveSharedPreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppHarness {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void notFirstStart() {
        SaveSharedPreferences.setPrefNbCo(ctx, 1);
    }

    /**
     * Credits are compared as the bar's text, so a value of 750 is checked as "750".
     */
    private static String bar(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.creditsValue)).getText().toString();
    }

    @Test
    public void startMakesAccountShowsHomeAndAdOnce() throws Exception {
        // Build.MODEL becomes a non-ASCII name, so the info_tel check also covers that this text
        // reaches the account unchanged, prefixed by Build.BRAND and a space.
        ShadowBuild.setModel("荣耀 20");
        MainActivity activity = launch();
        JSONObject account = server.account(SaveSharedPreferences.getPrefUserIdFa(activity));
        assertEquals(Build.BRAND + " 荣耀 20", account.getString("info_tel"));
        assertEquals(account.getString("_id"), User.getOurInstance().getIdUser());
        // The first launch counts as one connection; the relaunch below must raise it to 2.
        assertEquals(1, account.getInt("nb_connexion"));
        assertEquals("0", bar(activity));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("home_frag").isVisible());

        // The popup is not there as soon as launch() returns, so the test waits until popup()
        // gives a window that is showing.
        waitFor(() -> popup() != null && popup().isShowing());
        PopupWindow ad = popup();
        // Clicking the popup's button must close it and, later, add "popup-bienvenue" to the
        // account's popup_read list, which is why the next step waits rather than checks at once.
        ad.getContentView().findViewById(R.id.btnPopPub).performClick();
        assertFalse(ad.isShowing());
        waitFor(() -> account.optJSONArray("popup_read").toString().contains("popup-bienvenue"));

        // Credits are set on the server before relaunching, so a bar showing "750" proves it is
        // filled from the server's answer.
        account.put("credits", 750);
        MainActivity next = relaunch();
        assertEquals("750", bar(next));
        assertEquals(2, account.getInt("nb_connexion"));
        // AppelAsync runs its calls one after another: once this one is done, the ad call has answered.
        AppelAsync last = new AppelAsync(next.getString(R.string.backserver_urlPushUpd), new HashMap<>(), "NONE", next);
        last.execute();
        waitFor(() -> last.getStatus() == AsyncTask.Status.FINISHED);
        // The same window object means the relaunch opened no new popup, since the welcome popup
        // is now marked read.
        assertSame(ad, popup());
    }

    @Test
    public void changedAdvertisingIdMovesAccount() throws Exception {
        MainActivity activity = launch();
        String oldIdfa = SaveSharedPreferences.getPrefUserIdFa(activity);
        JSONObject account = server.account(oldIdfa);
        account.put("credits", 480);

        // Only the stored idfa changes before the relaunch; the checks below expect the same _id
        // and the 480 credits under the new idfa, and nothing left under the old one.
        SaveSharedPreferences.setPrefUserIdFa(ctx, "idfa-nouveau");
        MainActivity next = relaunch();
        assertNull(server.account(oldIdfa));
        JSONObject moved = server.account("idfa-nouveau");
        assertEquals(account.getString("_id"), moved.getString("_id"));
        assertEquals(moved.getString("_id"), User.getOurInstance().getIdUser());
        assertEquals("480", bar(next));
    }

    @Test
    public void outdatedVersionIsBlocked() throws Exception {
        MainActivity activity = launch();
        // Waiting for the first popup lets the first launch finish before the account is edited.
        waitFor(() -> popup() != null);
        // Marking the welcome popup read directly on the server keeps it from showing, so the
        // popup after the relaunch can only be the update block.
        server.account(SaveSharedPreferences.getPrefUserIdFa(activity)).getJSONArray("popup_read").put("popup-bienvenue");
        // The current version is raised on the server so that the relaunch is reported as
        // outdated.
        server.setCurrentVersion("1.50");

        MainActivity next = relaunch();
        PopupWindow block = popup();
        assertTrue(block.isShowing());
        assertTrue(texts(block.getContentView()).contains(next.getString(R.string.msgPopTitleUpdate)));

        long now = SystemClock.uptimeMillis();
        block.getContentView().getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(block.isShowing());
        assertTrue(shadowOf(next).getNextStartedActivityForResult().intent.getDataString().startsWith("market://details"));
    }

    @Test
    public void accountWithoutListsStartsWithEmptyOnes() throws Exception {
        MainActivity activity = launch();
        JSONObject account = server.account(SaveSharedPreferences.getPrefUserIdFa(activity));
        // With these three lists gone from the server's copy, the relaunch checks that the app
        // falls back to empty lists: zero offers and zero invited users on the share screen.
        account.remove("invited");
        account.remove("cplFilled");
        account.remove("ticketsPlayed");

        MainActivity next = relaunch();
        next.findViewById(R.id.offrePyramid).performClick();
        assertEquals("0", ((TextView) next.findViewById(R.id.nbOffre)).getText().toString());
        next.findViewById(R.id.navigation_share).performClick();
        // The wait lets the share screen's fragment come up before its texts are read.
        idle(500);
        assertTrue(texts(next.getWindow().getDecorView()).contains(next.getString(R.string.shareNbFilleuls, 0)));
    }

    @Test
    public void unreachableServerAtStartIsSaid() {
        // Port 1 on loopback is used as a backend address where no server is expected to answer.
        // The activity is then built directly rather than through launch().
        System.setProperty("backend.url", "http://127.0.0.1:1");
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        assertEquals(ctx.getString(R.string.msgErrServer), ShadowToast.getTextOfLatestToast());
    }
}
