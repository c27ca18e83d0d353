/*
 * Plays the wheel, lottery and click-and-win screens opened from the home fragment, checking that
 * every change in credits shows both in the app's User and in the server's account. start launches
 * a known user, gives that account a starting balance and keeps the server's live JSON account for
 * later checks. The last test starts with too few credits and checks that neither game charges or
 * sells anything. Fragments are found by their tags after a home tile is clicked.
 */
package com.daltabex.winmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltabex.winmoney.ui.Activity.MainActivity;
import com.daltabex.winmoney.ui.Model.User;
import com.daltabex.winmoney.ui.View.SaveSharedPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GamesTest extends AppHarness {

    private MainActivity activity;
    private JSONObject account;

    /**
     * The launch comes first because it stores the idfa that credit and the account lookup both
     * need.
     */
    private void start(int credits) throws Exception {
        activity = launchKnownUser();
        credit(activity, credits);
        account = server.account(SaveSharedPreferences.getPrefUserIdFa(activity));
    }

    /**
     * Clicks a tile on the home fragment, then returns the root view of the fragment registered
     * under the given tag.
     */
    private View open(int tile, String tag) {
        activity.getSupportFragmentManager().findFragmentByTag("home_frag").getView()
                .findViewById(tile).performClick();
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private boolean credits(int expected) {
        // Both sides must match; checking only the app would pass before the server saves the
        // change, and checking only the server would pass before the app reads it.
        return User.getOurInstance().getCredits() == expected && account.optInt("credits") == expected;
    }

    @Test
    public void wheelTakesStakeAndPaysGain() throws Exception {
        start(1000);
        open(R.id.lanceRoue, "wheel_frag").findViewById(R.id.btnSpin).performClick();
        idle(3000);

        View gainPopup = popup().getContentView();
        // The gain is read from the popup rather than fixed; the expected balance is the 1000
        // start, minus the 100 stake, plus that gain, so a gain of 250 gives 1150.
        int gain = Integer.parseInt(((TextView) gainPopup.findViewById(R.id.montantPopGain)).getText().toString().trim());
        assertTrue(gain > 0);
        waitFor(() -> credits(1000 - 100 + gain));
        assertTrue(texts(activity.findViewById(R.id.creditsValue)).contains(String.valueOf(1000 - 100 + gain)));
    }

    @Test
    public void lotteryShowsJackpotAndSellsTicket() throws Exception {
        start(1000);
        // The jackpot is set before the screen opens, so the first fetch already returns 12000.
        server.lottery().put("cagnotte", 12000);
        View screen = open(R.id.lottery, "lottery_frag");
        waitFor(() -> texts(screen).contains("12000"));
        assertTrue(texts(screen).contains("500 credits"));

        screen.findViewById(R.id.btnContact).performClick();
        // A ticket costs 500: the balance goes from 1000 to 500 and the jackpot from 12000 to
        // 12500.
        waitFor(() -> credits(500));
        idle(100);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.constTicket).getVisibility());
        assertTrue(texts(screen.findViewById(R.id.gridviewLot)).contains("1"));
        // The first ticket sold is numbered "1" and is stored as the first entry of an array of
        // arrays.
        assertEquals("1", account.getJSONArray("ticketsPlayed").getJSONArray(0).getString(0));
        assertEquals(12500, server.lottery().getInt("cagnotte"));

        // the app opened again while its process lives reads the ticket once
        activity = launch();
        // settle lets the ticket fetch end before counting; a count of exactly 1 shows the ticket
        // is not listed twice after a second launch.
        GridView grid = open(R.id.lottery, "lottery_frag").findViewById(R.id.gridviewLot);
        settle();
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void clickAndWinPaysAnItemOnce() throws Exception {
        start(0);
        ListView list = open(R.id.clicWin, "click_frag").findViewById(R.id.listClick);
        // The server offers three items; clicks wait until the list shows all of them.
        waitFor(() -> list.getAdapter().getCount() == 3);
        idle(100);

        // The first item pays 20, and its doneClick mark then turns visible.
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> credits(20));
        idle(100);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.doneClick).getVisibility());

        // A second click on the first item must add nothing, and the second item pays 30, so the
        // balance reaches 20 + 30 = 50.
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(1), 1, 1);
        waitFor(() -> credits(50));
        // Running the clock a little longer and checking again catches a late second payment for
        // the first item.
        idle(500);
        assertTrue(credits(50));
    }

    @Test
    public void gamesRefusedWithTooFewCredits() throws Exception {
        // 99 is one credit under the 100 wheel stake and under the 500 ticket price.
        start(99);
        View wheel = open(R.id.lanceRoue, "wheel_frag");
        wheel.findViewById(R.id.btnSpin).performClick();
        idle(500);
        assertTrue(texts(activity.getWindow().getDecorView())
                .contains(activity.getString(R.string.msgErrNotEnoughCredits)));
        idle(3000);
        // After the refusal the spin button stays enabled and no gain popup is showing.
        assertTrue(wheel.findViewById(R.id.btnSpin).isEnabled());
        assertFalse(popup() != null && popup().isShowing()
                && popup().getContentView().findViewById(R.id.montantPopGain) != null);

        // Goes back to the home fragment so the lottery tile can be clicked.
        activity.onBackPressed();
        View lottery = open(R.id.lottery, "lottery_frag");
        waitFor(() -> texts(lottery).contains("500 credits"));
        lottery.findViewById(R.id.btnContact).performClick();
        idle(1000);
        // The ticket panel stays hidden, the server holds no ticket, and the balance is still 99
        // on both sides.
        assertEquals(View.GONE, lottery.findViewById(R.id.constTicket).getVisibility());
        assertEquals(0, server.lottery().getJSONArray("ticketsPlayed").length());
        assertTrue(credits(99));
    }
}
