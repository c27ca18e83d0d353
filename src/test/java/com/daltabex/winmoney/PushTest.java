/*
 * Tests MyFirebaseMessagingService without a Firebase connection: the service is built with
 * Robolectric and its callbacks are called directly. One test hands it a new token and checks that
 * the server account stores it once the app starts. The other hands it a notification message and
 * inspects what was posted through NotificationManager.
 */
package com.daltabex.winmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.daltabex.winmoney.ui.Activity.MainActivity;
import com.daltabex.winmoney.ui.Network.MyFirebaseMessagingService;
import com.daltabex.winmoney.ui.View.SaveSharedPreferences;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppHarness {

    /**
     * The service is created for each test, since JUnit builds a new instance of the class per
     * test method.
     */
    private final MyFirebaseMessagingService service =
            Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

    @Test
    public void newTokenReachesAccountAtNextStart() {
        service.onNewToken("jeton-push-42");
        MainActivity activity = launch();
        String idfa = SaveSharedPreferences.getPrefUserIdFa(activity);
        waitFor(() -> "jeton-push-42".equals(server.account(idfa).optString("push_token")));
    }

    @Test
    public void messagePostsNotificationOpeningApp() {
        Bundle data = new Bundle();
        // Setting gcm.n.e to 1 makes RemoteMessage treat the bundle as a notification, so
        // getNotification() is not null and its body comes from gcm.notification.body.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.notification.body", "Nouvelle offre : 500 crédits");
        service.onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Nouvelle offre : 500 crédits", shadowOf(posted).getContentText());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.default_notification_channel_id),
                posted.getChannelId());
        // Tapping the notification must lead back to MainActivity through an immutable
        // PendingIntent.
        assertTrue(shadowOf(posted.contentIntent).isImmutable());
        assertEquals(MainActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
