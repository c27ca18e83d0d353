/*
 * Tests the payments tab. paymentTab starts a known user, sets pending credits on the server
 * account, sets the credit balance, opens the tab and returns the payment fragment's view. Each
 * test then compares the server's JSON account, the shared User instance and what the screen
 * shows, covering a payout request, a refused request, and the list of earned credits.
 */
package com.daltabex.winmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.daltabex.winmoney.ui.Activity.MainActivity;
import com.daltabex.winmoney.ui.Model.User;
import com.daltabex.winmoney.ui.View.SaveSharedPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends AppHarness {

    private MainActivity activity;
    private JSONObject account;

    private View paymentTab(int credits, int pending) throws Exception {
        activity = launchKnownUser();
        account = server.account(SaveSharedPreferences.getPrefUserIdFa(activity));
        account.put("credits_pending", pending);
        credit(activity, credits);
        activity.findViewById(R.id.navigation_payments).performClick();
        idle(500);
        return activity.getSupportFragmentManager().findFragmentByTag("payment_frag").getView();
    }

    @Test
    public void paypalRequestTakesCreditsAndShowsInHistory() throws Exception {
        View tab = paymentTab(6000, 0);
        tab.findViewById(R.id.llPaypal1).performClick();
        popup().getContentView().findViewById(R.id.btnPopPub).performClick();

        // Requesting the first payout tier of 5000 from 6000 credits leaves 1000 on the server, in
        // User and in the header.
        waitFor(() -> account.optInt("credits") == 1000);
        assertEquals(1000, User.getOurInstance().getCredits());
        assertTrue(texts(activity.findViewById(R.id.creditsValue)).contains("1000"));
        // The new history entry has type 1, the type that this test data uses for payouts.
        assertEquals(1, account.getJSONArray("history").getJSONObject(0).getInt("type"));

        tab.findViewById(R.id.btnHisto).performClick();
        ListView list = tab.findViewById(R.id.listViewHisto);
        waitFor(() -> list.getAdapter().getCount() == 1);
        idle(100);
        // The history list shows the requested amount and its waiting status.
        assertTrue(texts(list).contains("5000 Credits par paypal"));
        assertTrue(texts(list).contains("En attente"));
    }

    @Test
    public void paypalRefusedWithoutEnoughCredits() throws Exception {
        // 4999 is one below the 5000 tier, so the request is refused: the server balance stays the
        // same and no history entry is written.
        View tab = paymentTab(4999, 0);
        tab.findViewById(R.id.llPaypal1).performClick();
        idle(500);

        assertTrue(texts(activity.getWindow().getDecorView())
                .contains(activity.getString(R.string.msgErrNotEnoughCredits)));
        assertEquals(4999, account.optInt("credits"));
        assertEquals(0, account.getJSONArray("history").length());
    }

    @Test
    public void creditsLinkListsEarnedCreditsAfterPendingPopup() throws Exception {
        // With 40 credits pending, tapping the credits link first shows the offer popup.
        // Confirming the popup clears the pending amount on the server.
        View tab = paymentTab(40, 40);
        account.getJSONArray("history")
                .put(new JSONObject().put("info", "Offre Fyber").put("status", "Reçu").put("type", 0).put("credits", 40))
                .put(new JSONObject().put("info", "Paiement paypal").put("status", "Payé").put("type", 1).put("credits", 5000));

        tab.findViewById(R.id.txtCredits).performClick();
        View fyber = popup().getContentView();
        assertTrue(texts(fyber).contains(activity.getString(R.string.msgPopTitleOffer)));
        fyber.findViewById(R.id.btnPopPub).performClick();
        waitFor(() -> account.optInt("credits_pending") == 0);

        ListView list = activity.getSupportFragmentManager().findFragmentByTag("credits_frag")
                .getView().findViewById(R.id.listViewHisto);
        waitFor(() -> list.getAdapter().getCount() > 0);
        idle(100);
        // Only the type 0 row belongs in the earned-credits list, so the payout row with type 1 is
        // left out.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(texts(list).contains("Offre Fyber"));
        assertFalse(texts(list).contains("Paiement paypal"));
    }
}
