/*
 * Runs the first-start sponsor step against the local backend. A launch without a stored
 * connection count makes MainActivity start FirstConnectActivity for a result, and the test builds
 * that screen from the captured intent. Once the screen finishes, its result is handed back to
 * MainActivity, which shows a gift popup whose button pays the welcome credits. The tests cover a
 * valid sponsor code, skipping the code, and refused codes.
 */
package com.daltabex.winmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltabex.winmoney.ui.Activity.FirstConnectActivity;
import com.daltabex.winmoney.ui.Activity.MainActivity;
import com.daltabex.winmoney.ui.Model.User;
import com.daltabex.winmoney.ui.Network.MessageBack;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FirstConnectTest extends AppHarness {

    /**
     * Kept with asked so that returnAndTakeGift can answer the exact request MainActivity made.
     */
    private MainActivity main;

    private Intent asked;

    private FirstConnectActivity firstConnect() {
        main = launch();
        // Waits for MainActivity's popup, then takes the activity it started for a result, which
        // must be FirstConnectActivity.
        waitFor(() -> popup() != null);
        asked = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(FirstConnectActivity.class.getName(), asked.getComponent().getClassName());
        return Robolectric.buildActivity(FirstConnectActivity.class, asked).setup().get();
    }

    private static void send(FirstConnectActivity screen, String code) {
        ((EditText) screen.findViewById(R.id.editCodeParrain)).setText(code);
        screen.findViewById(R.id.btnSendParrain).performClick();
    }

    private JSONObject otherAccount() {
        // A synchronous /user/get call with a second idfa creates another account on the server,
        // whose code_invite can serve as a valid sponsor code.
        new MessageBack(Map.of("idfa", "idfa-parrain", "version", "1.42"), server.url() + "/user/get").postNonAsync();
        return server.account("idfa-parrain");
    }

    private void returnAndTakeGift(FirstConnectActivity screen, boolean hasParrain, int title) {
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        // The default is the opposite of the expected value, so a result without the hasparrain
        // extra fails.
        assertEquals(hasParrain, result.getBooleanExtra("hasparrain", !hasParrain));
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, result);
        // Runs the main looper's clock so the delayed gift popup appears before it is read.
        idle(2000);
        PopupWindow gift = popup();
        assertTrue(gift.isShowing());
        assertTrue(texts(gift.getContentView()).contains(main.getString(title)));
        gift.getContentView().findViewById(R.id.btnPopPub).performClick();
        assertFalse(gift.isShowing());
        String expected = String.valueOf(main.getResources().getInteger(R.integer.creditValueWelcome));
        assertEquals(expected, ((TextView) main.findViewById(R.id.creditsValue)).getText().toString());
    }

    @Test
    public void sponsorCodeClosesScreenAndPaysSharePopup() throws Exception {
        JSONObject sponsor = otherAccount();
        FirstConnectActivity screen = firstConnect();
        send(screen, sponsor.getString("code_invite"));
        waitFor(screen::isFinishing);
        returnAndTakeGift(screen, true, R.string.msgPopTitleParrain);
        // The sponsor's invited list gains exactly one id, the new user's.
        assertEquals(1, sponsor.getJSONArray("invited").length());
        assertEquals(User.getOurInstance().getIdUser(), sponsor.getJSONArray("invited").getString(0));
    }

    @Test
    public void noCodeShowsWelcomePopupAndGift() {
        FirstConnectActivity screen = firstConnect();
        screen.findViewById(R.id.btnNoParrain).performClick();
        returnAndTakeGift(screen, false, R.string.msgPopTitleWelcome);
    }

    @Test
    public void wrongOrOwnCodeIsRefusedAndScreenStays() throws Exception {
        JSONObject sponsor = otherAccount();
        FirstConnectActivity screen = firstConnect();
        String refused = screen.getString(R.string.msgErrParrainInvalid);
        // First an unknown code, then the user's own code; each must give the same invalid-code
        // toast and leave the screen open.
        for (String code : new String[] {"ZZZZZZ", User.getOurInstance().getCodeInvite()}) {
            // Clearing the toasts makes waitFor see the toast of this attempt, not the one left by
            // the previous code.
            ShadowToast.reset();
            send(screen, code);
            waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(screen.isFinishing());
        }
        assertEquals(0, sponsor.getJSONArray("invited").length());
        // optString gives an empty string when no sponsor field is set, so this proves neither
        // code was stored as a sponsor.
        assertEquals("", server.accountById(User.getOurInstance().getIdUser()).optString("sponsor"));
    }
}
