/*
 * Robolectric tests of the screens reached from the home tiles: the survey screen when no survey
 * is available, the reward popup after a completed Pollfish survey, crediting through onReward,
 * and back navigation inside the offer web view. Each test goes through tap(), which launches a
 * known user, clicks one home tile and returns the view of the fragment it opened. tap() stores
 * the activity in a field so that screen() can look fragments up by tag afterwards.
 */
package com.daltabex.winmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltabex.winmoney.ui.Activity.MainActivity;
import com.daltabex.winmoney.ui.View.SaveSharedPreferences;
import com.pollfish.Pollfish;
import com.pollfish.callback.SurveyInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SurveyTest extends AppHarness {

    /**
     * Set by tap(); screen() reads it, so tap() must run first.
     */
    private MainActivity activity;

    private View tap(int homeTile, String tag) {
        activity = launchKnownUser();
        // The wait after the click lets the fragment be added before findFragmentByTag looks it
        // up; without it the lookup can give null and getView() would throw.
        screen("home_frag").findViewById(homeTile).performClick();
        idle(500);
        return screen(tag);
    }

    private View screen(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    @Test
    public void surveyScreenReportsNoSurvey() {
        View surveys = tap(R.id.llSondage, "sondage_frag");
        surveys.findViewById(R.id.llTheorem).performClick();
        assertEquals("Pas de sondage disponible pour le moment", ShadowToast.getTextOfLatestToast());
        // The next checks expect the Pollfish tile to show no toast and open no new popup within
        // 2000 ms: the toast count and the popup object must stay the same.
        int toasts = ShadowToast.shownToastCount();
        PopupWindow ad = popup();
        surveys.findViewById(R.id.llPollfish).performClick();
        idle(2000);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertSame(ad, popup());
    }

    @Test
    public void finishedSurveysAreRewarded() {
        tap(R.id.llSondage, "sondage_frag").findViewById(R.id.llPollfish).performClick();
        PopupWindow ad = popup();
        // The completion listener is called directly, as if a survey had just ended; the amount
        // shown must be 40, the second argument of SurveyInfo.
        Pollfish.getParams().getPollfishSurveyCompletedListener()
                .onPollfishSurveyCompleted(new SurveyInfo(150, 40, 10, "Pollfish", "Credits", 100));
        // A window other than ad shows that a new popup was opened for the reward.
        assertTrue(popup() != ad && popup().isShowing());
        View pop = popup().getContentView();
        assertEquals(activity.getString(R.string.msgPopTitleSurvey), ((TextView) pop.findViewById(R.id.titlePopPub)).getText().toString());
        assertEquals("40", ((TextView) pop.findViewById(R.id.montantPopGain)).getText().toString());

        JSONObject account = server.account(SaveSharedPreferences.getPrefUserIdFa(activity));
        int credits = account.optInt("credits");
        activity.onReward(50);
        TextView bar = activity.findViewById(R.id.creditsValue);
        // The bar is updated later than onReward returns, so the test waits for it; with 300
        // credits on the server, it waits for "350" and then expects 350 on the server too.
        waitFor(() -> bar.getText().toString().equals(String.valueOf(credits + 50)));
        assertEquals(credits + 50, account.optInt("credits"));
    }

    /**
     * The shadow WebView keeps a history only of URLs pushed with pushEntryToHistory, so each
     * visit loads the URL and then pushes it, giving goBack pages to return to.
     */
    private static void visit(WebView web, String url) {
        web.loadUrl(url);
        shadowOf(web).pushEntryToHistory(url);
    }

    @Test
    public void webViewGoesBackPageByPage() {
        WebView web = tap(R.id.ayetWall, "webview_frag").findViewById(R.id.webViewFrag);
        String first = activity.getString(R.string.ayetUrl) + SaveSharedPreferences.getPrefUserIdFa(activity);
        assertEquals(first, shadowOf(web).getLastLoadedUrl());
        // The page the fragment loaded by itself is pushed as the first history entry so that
        // going back can stop on it.
        shadowOf(web).pushEntryToHistory(first);
        visit(web, "https://offerwall.ayet.example/offre/2");
        visit(web, "https://offerwall.ayet.example/offre/3");
        // The first two back presses must move back inside the web view, counted as two goBack
        // calls, while the fragment stays shown; only the third one closes the fragment and
        // returns to home.
        activity.onBackPressed();
        assertEquals("https://offerwall.ayet.example/offre/2", web.getOriginalUrl());
        activity.onBackPressed();
        assertEquals(first, web.getOriginalUrl());
        assertEquals(2, shadowOf(web).getGoBackInvocations());
        assertTrue(screen("webview_frag").isShown());
        activity.onBackPressed();
        idle(500);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("webview_frag"));
        assertTrue(screen("home_frag").isShown());
    }
}
