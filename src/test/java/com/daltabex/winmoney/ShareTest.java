/*
 * Tests the share tab. shareTab launches a known user, keeps the server account, opens the tab and
 * returns its view. shared takes the next started activity, checks that it is a chooser wrapping
 * an ACTION_SEND of the given type, and returns the inner intent. One test covers the invite code,
 * the invited count and copying the code. The other covers text sharing and the storage-permission
 * path that image sharing takes.
 */
package com.daltabex.winmoney;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.daltabex.winmoney.ui.Activity.MainActivity;
import com.daltabex.winmoney.ui.Model.User;
import com.daltabex.winmoney.ui.View.SaveSharedPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ShareTest extends AppHarness {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private MainActivity activity;
    private JSONObject account;

    private View shareTab() {
        activity = launchKnownUser();
        account = server.account(SaveSharedPreferences.getPrefUserIdFa(activity));
        activity.findViewById(R.id.navigation_share).performClick();
        idle(500);
        return activity.getSupportFragmentManager().findFragmentByTag("share_frag").getView();
    }

    private Intent shared(String type) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        return send;
    }

    @Test
    public void showsCodeAndInvitedAndCopiesCode() throws Exception {
        shareTab();
        // Invitees are added on the server after a first start. User is then reset to null so that
        // the second start loads the account again instead of reusing the cached instance.
        account.getJSONArray("invited").put("filleul1").put("filleul2");
        User.setOurInstance(null);
        View tab = shareTab();
        String code = account.getString("code_invite");
        assertEquals(code, ((TextView) tab.findViewById(R.id.textCode)).getText().toString());
        // The count text is built from the size of the invited array, 2 here.
        assertEquals(activity.getString(R.string.shareNbFilleuls, 2),
                ((TextView) tab.findViewById(R.id.textNbFilleuls)).getText().toString());
        tab.findViewById(R.id.btnCopyCode).performClick();
        idle(300);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.msgSnackCopy)));
    }

    @Test
    public void sendsTextAndPicture() {
        View tab = shareTab();
        tab.findViewById(R.id.btnShareText).performClick();
        String text = shared("text/plain").getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(User.getOurInstance().getCodeInvite()));

        tab.findViewById(R.id.btnShareImg).performClick();
        // Image sharing first asks for storage permission with request code 40, and the results
        // passed in later must use the same code.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(40, request.requestCode);
        assertArrayEquals(new String[]{STORAGE}, request.requestedPermissions);
        // Robolectric records the permission request as a started activity; nothing else has been
        // started after it.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A denial neither finishes the activity nor starts a share.
        activity.onRequestPermissionsResult(40, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The permission is granted on the shadow application before the granted result is
        // delivered, so a later permission check also passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(40, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(shared("image/png").getParcelableExtra(Intent.EXTRA_STREAM));

        // With the permission now held, a second tap shares the picture straight away.
        tab.findViewById(R.id.btnShareImg).performClick();
        assertNotNull(shared("image/png").getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
