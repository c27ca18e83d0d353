/*
 * Tests becoming premium in two ways. The first spends credits on the premium screen, reached
 * through the payments tab. The second is a Play Billing purchase, passed straight into
 * MainActivity's private purchasesUpdatedListener through reflection. start sets up a known user
 * with a credit balance and keeps that user's server account. showsPremium checks the header for
 * the gold logo drawable and the visible premium text. Each test checks that the server account,
 * the shared User instance and the header agree.
 */
package com.daltabex.winmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.daltabex.winmoney.ui.Activity.MainActivity;
import com.daltabex.winmoney.ui.Model.User;
import com.daltabex.winmoney.ui.View.SaveSharedPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest extends AppHarness {

    private MainActivity activity;
    private JSONObject account;

    private void start(int credits) throws Exception {
        activity = launchKnownUser();
        credit(activity, credits);
        account = server.account(SaveSharedPreferences.getPrefUserIdFa(activity));
    }

    private View creditPremiumScreen(int credits) throws Exception {
        start(credits);
        activity.findViewById(R.id.navigation_payments).performClick();
        idle(500);
        activity.getSupportFragmentManager().findFragmentByTag("payment_frag").getView()
                .findViewById(R.id.llPremium).performClick();
        return activity.getSupportFragmentManager().findFragmentByTag("premium_frag").getView();
    }

    private boolean showsPremium() {
        ImageView logo = activity.findViewById(R.id.imageView2);
        return shadowOf(logo.getDrawable()).getCreatedFromResId() == R.drawable.logo_cochon_ico_gold
                && activity.findViewById(R.id.premText).getVisibility() == View.VISIBLE;
    }

    @Test
    public void premiumWithCredits() throws Exception {
        View screen = creditPremiumScreen(10000);
        assertTrue(texts(screen).contains(activity.getString(R.string.msgPremCredits)));
        screen.findViewById(R.id.buttonprem).performClick();

        // From 10000 credits the end balance is 1000 on both the server and the local User. 9999
        // is refused in the next test, so 10000 is the lowest balance that is accepted.
        waitFor(() -> !account.isNull("premium"));
        waitFor(() -> User.getOurInstance().getCredits() == 1000);
        assertEquals(1000, account.optInt("credits"));
        assertTrue(showsPremium());
        assertTrue(User.getOurInstance().isPremium());
    }

    @Test
    public void premiumWithCreditsRefused() throws Exception {
        View screen = creditPremiumScreen(9999);
        screen.findViewById(R.id.buttonprem).performClick();
        idle(500);
        assertTrue(texts(activity.getWindow().getDecorView())
                .contains(activity.getString(R.string.msgErrNotEnoughCreditsRedirect)));

        // The local balance is now high enough, but the server holds only 5000. The server's
        // refusal therefore shows as a toast, and the account stays without premium.
        credit(activity, 10000);
        account.put("credits", 5000);
        screen.findViewById(R.id.buttonprem).performClick();
        waitFor(() -> activity.getString(R.string.msgErrNotEnoughCredits).equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(account.isNull("premium"));
        assertEquals(5000, account.optInt("credits"));
        assertFalse(showsPremium());
        assertFalse(User.getOurInstance().isPremium());
    }

    @Test
    public void purchaseScreenLeavesUserUnpaidWithoutStore() throws Exception {
        start(0);
        // With false, the premium screen shows the store price text from getmSkuDetail instead of
        // the credits text.
        activity.lancePremium(false);
        View screen = activity.getSupportFragmentManager().findFragmentByTag("premium_frag").getView();
        assertTrue(texts(screen).contains(activity.getString(R.string.msgScreenPremiumAmount, activity.getmSkuDetail())));

        screen.findViewById(R.id.buttonprem).performClick();
        idle(500);
        // Without a store connection, the purchase button only shows the unavailable toast and
        // marks nothing.
        assertEquals(activity.getString(R.string.msgAchatIndisponible), ShadowToast.getTextOfLatestToast());
        assertTrue(account.isNull("premium"));
        assertFalse(User.getOurInstance().isPremium());

        // a token that no store confirmed buys nothing on the server
        reportPurchase("tok-inconnu");
        settle();
        assertTrue(account.isNull("premium"));
        // Credits stay at 0, so the unconfirmed token gave neither premium nor the 1000 credits a
        // real purchase brings.
        assertEquals(0, account.optInt("credits"));
    }

    @Test
    public void purchaseReportedByStoreMakesPremium() throws Exception {
        start(0);
        // The server is told the token is paid before the purchase is reported, so the report is
        // accepted.
        server.markPaid("tok-achat");
        reportPurchase("tok-achat");

        waitFor(() -> !account.isNull("premium"));
        waitFor(() -> User.getOurInstance().getCredits() == 1000);
        assertEquals(1000, account.optInt("credits"));
        assertTrue(showsPremium());
        // The purchase token must not appear in any log message.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("tok-achat")));
    }

    /** The store's answer to a purchase, as Play Billing hands it to the app. */
    private void reportPurchase(String token) throws Exception {
        // The listener is a private field, so it is read by reflection. Renaming the field makes
        // getDeclaredField throw NoSuchFieldException.
        Field field = MainActivity.class.getDeclaredField("purchasesUpdatedListener");
        field.setAccessible(true);
        // The purchase is built from the JSON form the store would deliver, carrying the product
        // id premium and the given token.
        Purchase purchase = new Purchase("{\"productId\":\"premium\",\"purchaseToken\":\"" + token + "\",\"purchaseState\":1}", "sig");
        ((PurchasesUpdatedListener) field.get(activity)).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase));
    }
}
