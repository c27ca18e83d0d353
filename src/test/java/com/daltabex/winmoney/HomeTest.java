/*
 * Checks the home screen's earning tiles against the local backend: the daily gift, rewarded
 * videos and their daily cap, a failing server, partner offer tiles, the signed wall link, the
 * rating tile, the llFdj tile and the ranking tile. Several tests change the server's account JSON
 * and then relaunch, so that the app reads the new state as it would on a new start. Credits are
 * checked both on User and on the server account. The helpers at the end read the stored idfa, the
 * server account and a TextView's text.
 */
package com.daltabex.winmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.daltabex.winmoney.ui.Activity.MainActivity;
import com.daltabex.winmoney.ui.Model.User;
import com.daltabex.winmoney.ui.View.SaveSharedPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppHarness {

    private MainActivity activity;

    @Test
    public void dailyGiftAddsTheDailyAmount() {
        activity = launchKnownUser();
        int daily = activity.getResources().getInteger(R.integer.creditValueDayly);
        activity.findViewById(R.id.btnDaily).performClick();
        // The popup shows the creditValueDayly amount before anything is paid; the credit happens
        // only when its btnPopPub button is pressed.
        assertEquals(String.valueOf(daily), text(popup().getContentView(), R.id.montantPopGain));
        popup().getContentView().findViewById(R.id.btnPopPub).performClick();
        waitFor(() -> credits() == daily && account().optInt("credits") == daily);
        // Runs the clock through the delayed posts before the credits label is read.
        idle(1500);
        assertEquals(String.valueOf(daily), text(activity.getWindow().getDecorView(), R.id.creditsValue));
    }

    @Test
    public void secondDailyGiftOfTheDayIsRefused() throws Exception {
        activity = launchKnownUser();
        // The server keeps the last reward as a GMT timestamp with milliseconds; writing the
        // current time marks today's gift as already taken.
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        account().put("lastDailyReward", gmt.format(new Date()));
        activity = relaunch();
        activity.findViewById(R.id.btnDaily).performClick();
        idle(100);
        assertTrue(texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.msgErrGainAgain)));

        ShadowToast.reset();
        // Calling callReceiveDaily directly skips the home check and asks the server, which must
        // refuse: a toast appears and credits stay 0 in the app and on the server.
        activity.callReceiveDaily(activity.getString(R.string.msgPopConnect), 100);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(0, credits());
        assertEquals(0, account().optInt("credits"));
    }

    @Test
    public void watchedVideoAddsItsGiftThroughThePopup() {
        activity = launchKnownUser();
        int gift = activity.getResources().getInteger(R.integer.creditValueVideo);
        activity.findViewById(R.id.watchVideo).performClick();
        // The popup shows the creditValueVideo amount once the video has been watched.
        waitFor(() -> String.valueOf(gift).equals(text(popup().getContentView(), R.id.montantPopGain)));
        popup().getContentView().findViewById(R.id.btnPopPub).performClick();
        waitFor(() -> credits() == gift && account().optInt("credits") == gift);
        idle(2500);
        assertFalse(popup().isShowing());
        // One watched video raises the local count from 0 to 1.
        assertEquals(1, SaveSharedPreferences.getPrefNbVideo(activity));
    }

    @Test
    public void videosStopAtFiftyADay() throws Exception {
        activity = launchKnownUser();
        Calendar today = Calendar.getInstance();
        // The server's date is year/month/day with a 1-based month and no padding; 50 videos on
        // today's date refuses a video even though the local count is 0.
        account().put("nbPub", 50).put("datePub", today.get(Calendar.YEAR) + "/"
                + (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.DAY_OF_MONTH));
        activity = relaunch();
        activity.findViewById(R.id.watchVideo).performClick();
        idle(100);
        assertTrue(texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.msgErrTooMuchVids)));
        assertEquals(0, SaveSharedPreferences.getPrefNbVideo(activity));

        // The server's date is moved to an old day so only the local values decide: today's local
        // date with a count of 50 gives the same refusal.
        account().put("datePub", "2020/1/1");
        activity = relaunch();
        SaveSharedPreferences.setPrefDateVideo(activity, new Date());
        SaveSharedPreferences.setPrefNbVideo(activity, 50);
        activity.findViewById(R.id.watchVideo).performClick();
        idle(100);
        assertTrue(texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.msgErrTooMuchVids)));
        assertEquals(50, SaveSharedPreferences.getPrefNbVideo(activity));

        // 86400000 ms is one day back; with the local date on the previous day the count restarts,
        // and one watch stores 1.
        SaveSharedPreferences.setPrefDateVideo(activity, new Date(System.currentTimeMillis() - 86400000L));
        activity.findViewById(R.id.watchVideo).performClick();
        assertEquals(1, SaveSharedPreferences.getPrefNbVideo(activity));
    }

    @Test
    public void unreachableServerKeepsTheCredits() {
        activity = launchKnownUser();
        // Nothing listens on port 1, so every call fails; startServer sets backend.url again
        // before the next test.
        System.setProperty("backend.url", "http://127.0.0.1:1");
        activity.findViewById(R.id.btnDaily).performClick();
        popup().getContentView().findViewById(R.id.btnPopPub).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(0, credits());
        // After the failed call a toast appears, and credits stay 0 both on User and in the label.
        assertEquals("0", text(activity.getWindow().getDecorView(), R.id.creditsValue));
    }

    @Test
    public void homeOfferRecordsTheClickAndOpensItsLink() throws Exception {
        // The offer's link is set before the launch so that the tile is built with it.
        server.offer("cpl-magazine").put("link", "https://afflight.example/click?offer=31");
        activity = launchKnownUser();
        View tile = homeOffer("Magazine découverte");
        tile.findViewById(R.id.llConstraint).performClick();
        assertNotNull(popup().getContentView().findViewById(R.id.webview));
        popup().getContentView().findViewById(R.id.btnPopPub).performClick();
        // The opened link is the offer's link with &data1=money_ and the device idfa appended.
        assertEquals("https://afflight.example/click?offer=31&data1=money_" + idfa(),
                shadowOf(activity).getNextStartedActivity().getDataString());

        // After a relaunch the tile shows another offer, whose click is recorded once on the
        // server before its link opens.
        activity = relaunch();
        tile = homeOffer("Grand jeu concours");
        // The points text keeps a trailing space.
        assertEquals("300 ", text(tile, R.id.textCpl));
        tile.findViewById(R.id.llConstraint).performClick();
        waitFor(() -> server.clicks("cpl-jeu-concours") == 1);
        assertEquals("https://afflight.example/click?offer=12&data1=money_" + idfa(),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void mobSuccessLinkCarriesTheHashOfItsTimestamp() throws Exception {
        activity = launchKnownUser();
        // The link's timestamp is in seconds and may fall up to 5 s after this moment.
        long before = System.currentTimeMillis() / 1000;
        activity.findViewById(R.id.mobSuccessWall).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        Uri link = intent.getData();
        String timestamp = link.getQueryParameter("timestamp");
        assertTrue(Long.parseLong(timestamp) >= before && Long.parseLong(timestamp) <= before + 5);
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(
                (timestamp + activity.getString(R.string.mobSuccessApiKey)).getBytes(StandardCharsets.UTF_8));
        // The hash is the SHA-1 of the timestamp followed by the mobSuccessApiKey string, written
        // as 40 zero-padded lowercase hex digits, as AeSimpleSHA1.SHA1 builds it.
        assertEquals(String.format("%040x", new BigInteger(1, sha1)), link.getQueryParameter("hash"));
        assertEquals(idfa(), link.getQueryParameter("gaid"));
    }

    @Test
    public void ratingIsRecordedAndHidesTheTileAtTheNextStart() {
        activity = launchKnownUser();
        activity.findViewById(R.id.rateApp).performClick();
        ShadowActivity.IntentForResult market = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("market://details?id=com.daltabex.winmoney", market.intent.getDataString());
        // The store page is opened for a result; answering RESULT_OK makes the app send the
        // rating, and the server's lastRateApp field is then filled in.
        shadowOf(activity).receiveResult(market.intent, Activity.RESULT_OK, null);
        idle(2000);
        waitFor(() -> !account().optString("lastRateApp").isEmpty());

        // as on a new install: only the replacement remembers the rating
        SaveSharedPreferences.setPrefRate(activity, false);
        // The relaunch reads the rating from the server, which alone decides that the rateApp tile
        // is hidden.
        activity = relaunch();
        // Waits until the home view is built before reading the tile.
        waitFor(() -> activity.findViewById(R.id.btnDaily) != null);
        assertEquals(View.GONE, activity.findViewById(R.id.rateApp).getVisibility());
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void fdjPopupOpensTheAwinLinkAndHidesItsOwnTile() {
        activity = launchKnownUser();
        View fdj = activity.findViewById(R.id.llFdj);
        assertEquals(View.VISIBLE, fdj.getVisibility());
        fdj.performClick();
        assertNotNull(popup().getContentView().findViewById(R.id.webview));
        popup().getContentView().findViewById(R.id.btnPopPub).performClick();
        Uri link = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("www.awin1.com", link.getHost());
        // The link carries the idfa as clickref; after it opens, the llFdj tile is hidden while
        // the video tile stays visible.
        assertEquals(idfa(), link.getQueryParameter("clickref"));
        assertEquals(View.GONE, fdj.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.watchVideo).getVisibility());
    }

    @Test
    public void rankingTileOpensTheRankingOfTheMonth() {
        activity = launchKnownUser();
        activity.findViewById(R.id.rankingContest).performClick();
        idle(500);
        // Half a second of clock lets the fragment be registered under class_frag.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("class_frag"));
    }

    private View homeOffer(String product) {
        View tile = activity.findViewById(R.id.homeCpl);
        // Offers load after the launch, so this waits until the tile is visible and titled with
        // the given product.
        waitFor(() -> tile.getVisibility() == View.VISIBLE && product.equals(text(tile, R.id.titleCpl)));
        return tile;
    }

    private int credits() {
        return User.getOurInstance().getCredits();
    }

    private String idfa() {
        return SaveSharedPreferences.getPrefUserIdFa(activity);
    }

    private JSONObject account() {
        // The server's live JSON account: a put on it changes what the server answers next.
        return server.account(idfa());
    }

    private static String text(View parent, int id) {
        // Throws when the id is missing or the view is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
