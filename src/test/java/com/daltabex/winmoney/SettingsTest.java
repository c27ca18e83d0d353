/*
 * Tests the settings tab and the screens it opens: profile, how-to and the monthly ranking. start
 * opens the tab for a known user and keeps the server account. open taps an entry and returns the
 * view of the fragment with the given tag. screen fails with the tag as its message when that
 * fragment is absent. save fills email and age, taps save and captures the window text while the
 * resulting message is up.
 */
package com.daltabex.winmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltabex.winmoney.ui.Activity.MainActivity;
import com.daltabex.winmoney.ui.View.SaveSharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppHarness {

    private MainActivity activity;
    private JSONObject account;

    private void start() {
        activity = launchKnownUser();
        account = server.account(SaveSharedPreferences.getPrefUserIdFa(activity));
        activity.findViewById(R.id.navigation_params).performClick();
        idle(500);
    }

    private View open(int entry, String tag) {
        screen("settings_frag").findViewById(entry).performClick();
        idle(500);
        return screen(tag);
    }

    private View screen(String tag) {
        assertNotNull(tag, activity.getSupportFragmentManager().findFragmentByTag(tag));
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private String save(String email, String age) {
        View profile = screen("profile_frag");
        ((EditText) profile.findViewById(R.id.editEmail)).setText(email);
        ((EditText) profile.findViewById(R.id.editAge)).setText(age);
        profile.findViewById(R.id.btnProfile).performClick();
        // The text is read after 500 ms, while the message is still showing. The extra 3500 ms
        // lets it go, so one case's message cannot appear in the next case.
        idle(500);
        String shown = texts(activity.getWindow().getDecorView());
        idle(3500);
        return shown;
    }

    @Test
    public void entriesOpenProfileAndHowTo() {
        start();
        assertNotNull(open(R.id.llSettingsProfile, "profile_frag").findViewById(R.id.editEmail));
        // Back returns to the settings screen so that the next entry can be tapped.
        activity.onBackPressed();
        idle(500);
        View howTo = open(R.id.llSettingsHowto, "howto_frag");
        int[] zones = {R.id.llZone1, R.id.llZone2, R.id.llZone3, R.id.llZone4, R.id.llZone5};
        for (int zone : zones) {
            View z = howTo.findViewById(zone);
            assertFalse(((TextView) z.findViewById(R.id.titleHowto)).getText().toString().isEmpty());
            assertFalse(((TextView) z.findViewById(R.id.textHowto)).getText().toString().isEmpty());
        }
    }

    @Test
    public void profileRefusesEmptyFieldAndBadEmail() {
        start();
        open(R.id.llSettingsProfile, "profile_frag");
        String full = activity.getString(R.string.msgProfileFull);
        String bad = activity.getString(R.string.msgProfileEmail);
        // Each case is email, age and expected message. An empty email, or an age of only spaces,
        // gives the fill-in message. An address with no dot after the @, or with no @ at all,
        // gives the email message.
        String[][] cases = {{"", "30", full}, {"jean@exemple.fr", "  ", full}, {"jean@exemple", "30", bad},
                {"jean exemple.fr", "30", bad}};
        for (String[] c : cases) {
            String shown = save(c[0], c[1]);
            assertTrue(c[0] + "/" + c[1], shown.contains(c[2]));
            // Only the expected message may show: a fill-in case must not also show the email
            // message, and the other way round.
            assertFalse(c[0] + "/" + c[1], shown.contains(c[2].equals(full) ? bad : full));
        }
        screen("profile_frag");
        // No refused save reaches the server account or the stored preferences.
        assertEquals("", account.optString("email"));
        assertEquals("", SaveSharedPreferences.getPrefEmail(activity));
    }

    @Test
    public void firstSavePaysProfileGift() {
        start();
        int credits = account.optInt("credits");
        open(R.id.llSettingsProfile, "profile_frag");
        // The popup that is already showing is kept, so the wait can tell the gift popup apart
        // from it.
        PopupWindow ad = popup();
        save("jean@exemple.fr", "30");
        waitFor(() -> popup() != ad && popup().isShowing());
        View pop = popup().getContentView();
        assertEquals(activity.getString(R.string.msgPopTitleProfil), ((TextView) pop.findViewById(R.id.titlePopPub)).getText().toString());
        // The first save with an email adds 300 credits on the server while the popup is showing.
        // The header is checked only after the popup's button is pressed.
        assertEquals(credits + 300, account.optInt("credits"));
        pop.findViewById(R.id.btnPopPub).performClick();
        assertEquals(String.valueOf(credits + 300), ((TextView) activity.findViewById(R.id.creditsValue)).getText().toString());
        assertEquals("jean@exemple.fr", account.optString("email"));
        assertEquals("30", account.optString("age"));
        assertEquals("jean@exemple.fr", SaveSharedPreferences.getPrefEmail(activity));
    }

    @Test
    public void laterSaveIsNotPaid() {
        // An email already stored before start makes this a later save, so no credits are added
        // and the same popup stays.
        SaveSharedPreferences.setPrefEmail(RuntimeEnvironment.getApplication(), "ancien@exemple.fr");
        start();
        int credits = account.optInt("credits");
        PopupWindow ad = popup();
        assertEquals("ancien@exemple.fr", ((EditText) open(R.id.llSettingsProfile, "profile_frag")
                .findViewById(R.id.editEmail)).getText().toString());
        save("nouveau@exemple.fr", "41");
        waitFor(() -> "41".equals(SaveSharedPreferences.getPrefAge(activity)));
        assertEquals("nouveau@exemple.fr", account.optString("email"));
        assertEquals("41", account.optString("age"));
        assertEquals("nouveau@exemple.fr", SaveSharedPreferences.getPrefEmail(activity));
        assertEquals(credits, account.optInt("credits"));
        assertSame(ad, popup());
    }

    @Test
    public void rankingListsPaymentsOfTheMonth() throws Exception {
        start();
        // History dates use this UTC form with milliseconds. The first entry is stamped now, so it
        // falls in the current month.
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        account.put("email", "jean@exemple.fr");
        JSONArray history = account.getJSONArray("history");
        history.put(new JSONObject().put("info", "5000 Credits par paypal").put("status", "En attente")
                .put("type", 1).put("credits", 5000).put("date", gmt.format(new Date())));
        // The old paid entry checks that only payouts of the current month are ranked.
        history.put(new JSONObject().put("info", "ancien").put("status", "Payé")
                .put("type", 1).put("credits", 7000).put("date", "2020-01-15T10:00:00.000Z"));
        View ranking = open(R.id.llSettingsClass, "class_frag");
        ListView list = ranking.findViewById(R.id.gridviewcpl);
        waitFor(() -> list.getAdapter().getCount() > 0);
        idle(1500);
        assertEquals(1, list.getAdapter().getCount());
        String item = texts(list.getAdapter().getView(0, null, list));
        assertTrue(item, item.contains("jean@exemple.fr") && item.contains("5000"));
        // 5000 credits show as 5 in the currency, at 1000 credits per unit; the 7000 from an
        // earlier month is left out of the total.
        assertEquals("5 " + activity.getString(R.string.currency),
                ((TextView) ranking.findViewById(R.id.titreClass)).getText().toString());

        // back from the credits history, the ranking is asked again and shown once
        activity.findViewById(R.id.llZoneCredits).performClick();
        idle(500);
        activity.onBackPressed();
        settle();
        idle(1500);
        assertEquals(1, ((ListView) screen("class_frag").findViewById(R.id.gridviewcpl)).getAdapter().getCount());
    }
}
