/*
 * Robolectric tests of the offers flow: each test launches MainActivity for a user the harness
 * server knows, edits that user's JSON account, and checks the fragments it finds by tag.
 * openOffersTab opens the tab and waits until rows are laid out. fill marks offer ids as done in
 * the account's cplFilled array. account() finds the account by the id stored in
 * SaveSharedPreferences, so activity must be set before fill or account() is called. relaunch
 * follows account edits so that the next start sees them.
 */
package com.daltabex.winmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.daltabex.winmoney.ui.Activity.MainActivity;
import com.daltabex.winmoney.ui.View.SaveSharedPreferences;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OffersTest extends AppHarness {

    private MainActivity activity;

    @Test
    public void offersTabListsTheOffersWithTheirTotal() {
        ListView list = openOffersTab(3);
        String tab = texts(fragment("cpl_frag").getView());
        // The tab shows the total of the listed offers; 1250 credits matching 1.25 € means 1000
        // credits per euro in this data.
        assertTrue(tab, tab.contains("1250 crédits, soit 1.25 €"));
        assertEquals("Participez au grand jeu concours", text(list.getChildAt(0), R.id.titleCpl));
        assertEquals("300 crédits", text(list.getChildAt(0), R.id.textCpl));
    }

    @Test
    public void tapOnAnOfferRecordsTheClickAndOpensItsLink() {
        ListView list = openOffersTab(3);
        list.getChildAt(0).performClick();
        // The test waits until the server counts exactly one click for this offer id before it
        // reads the started intent.
        waitFor(() -> server.clicks("cpl-jeu-concours") == 1);
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The link ends with the stored id after money_, which ties the click to this user.
        assertEquals("https://afflight.example/click?offer=12&data1=money_" + idfa(), link.getDataString());

        // The second offer opens a popup with a web view instead of a link. The popup's button
        // then starts a view intent whose link ends with the user's id.
        list.getChildAt(1).performClick();
        assertNotNull(popup().getContentView().findViewById(R.id.webview));
        popup().getContentView().findViewById(R.id.btnPopPub).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("effi_id=" + idfa()));
    }

    @Test
    public void unemployedUserStartsOnTheSingleOfferScreen() throws Exception {
        activity = launchKnownUser();
        // Marking the account as unemployed before relaunch makes the start open the single-offer
        // fragment instead of home.
        account().put("isChomeur", true);
        activity = relaunch();
        waitFor(() -> fragment("cpl_chomeur_frag") != null
                && "300".equals(text(fragment("cpl_chomeur_frag").getView(), R.id.amountCredits)));
        View screen = fragment("cpl_chomeur_frag").getView();
        assertEquals("Participez au grand jeu concours", text(screen, R.id.titleCpl));
        assertEquals("Inscription", text(screen, R.id.subCpl));
        assertNull(fragment("home_frag"));
    }

    @Test
    public void noOfferLeftSendsTheUserHome() throws Exception {
        activity = launchKnownUser();
        // Marking these ids as done leaves no offer to list, so tapping the tab sends the user to
        // home and opens no link.
        fill("cpl-jeu-concours", "cpl-magazine", "cpl-sondage", "cpl-banque");
        activity.findViewById(R.id.navigation_cpl).performClick();
        waitFor(() -> fragment("home_frag") != null);
        idle(100);
        assertNull(fragment("cpl_frag"));
        assertEquals(R.id.navigation_home, ((BottomNavigationView) activity.findViewById(R.id.navigation)).getSelectedItemId());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The same empty state also keeps an unemployed user off the single-offer screen at start.
        account().put("isChomeur", true);
        activity = relaunch();
        waitFor(() -> fragment("home_frag") != null);
        assertNull(fragment("cpl_chomeur_frag"));
    }

    @Test
    public void pyramidCountsCompletedOffersAndLeadsToTheOffers() throws Exception {
        activity = launchKnownUser();
        fill("cpl-magazine", "cpl-sondage");
        activity = relaunch();
        activity.findViewById(R.id.offrePyramid).performClick();
        // A fresh user sees three offers; after two are filled, the pyramid shows 2 and the offers
        // list keeps 1.
        assertEquals("2", text(fragment("pyramid_frag").getView(), R.id.nbOffre));
        fragment("pyramid_frag").getView().findViewById(R.id.btnProfile).performClick();
        assertEquals(R.id.navigation_cpl, ((BottomNavigationView) activity.findViewById(R.id.navigation)).getSelectedItemId());
        ListView list = fragment("cpl_frag").getView().findViewById(R.id.gridviewcpl);
        waitFor(() -> list.getAdapter().getCount() == 1);
    }


    private ListView openOffersTab(int count) {
        activity = launchKnownUser();
        activity.findViewById(R.id.navigation_cpl).performClick();
        ListView list = fragment("cpl_frag").getView().findViewById(R.id.gridviewcpl);
        // The adapter count alone is not enough. getChildCount above one means the rows are laid
        // out, which the callers' getChildAt needs.
        waitFor(() -> list.getAdapter().getCount() == count && list.getChildCount() > 1);
        return list;
    }

    private void fill(String... ids) throws Exception {
        // Ids are appended to the array held by the account object the server returned; there is
        // no separate save step.
        JSONArray filled = account().getJSONArray("cplFilled");
        for (String id : ids) {
            filled.put(id);
        }
    }

    private String idfa() {
        return SaveSharedPreferences.getPrefUserIdFa(activity);
    }

    private JSONObject account() {
        return server.account(idfa());
    }

    private Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Throws NullPointerException if the id is missing under parent, and ClassCastException if the
     * view is not a TextView.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
