/*
 * Receives Firebase Cloud Messaging callbacks: incoming messages with a notification payload
 * become a local notification that reopens MainActivity, and new registration tokens are saved
 * through SaveSharedPreferences. The saved token is what AppelAsync later sends as push_token
 * after a get-user reply, so this service only stores the token and makes no network call itself.
 */
package com.daltabex.winmoney.ui.Network;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.daltabex.winmoney.R;
import com.daltabex.winmoney.ui.Activity.MainActivity;
import com.daltabex.winmoney.ui.View.SaveSharedPreferences;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";


    /**
     * Data and notification payloads are checked separately, so a message that carries both runs
     * scheduleJob and also posts a notification.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());

// PUSH NOTIF !
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            scheduleJob();
        }

        Log.d(TAG, "Message Notification Data: " + remoteMessage.getData().get(" cplID"));

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());

            // Only messages with a notification payload produce a local notification here;
            // data-only messages just log their "body" entry.
            sendNotification(remoteMessage.getNotification().getBody());
        } else {
            Log.e(TAG, "onMessageReceived: il est null " + remoteMessage.getData().get("body") );

        }
    }

    /**
     * Called with each new registration token; it overwrites the stored one, which reaches the
     * backend only at the next get-user reply handled in AppelAsync.
     */
    @Override
    public void onNewToken(String s) {
        Log.d(TAG, "Refreshed token received");
        // Update on Share Pref
        sendRegistrationToServer(s);
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    private void sendRegistrationToServer(String token) {

        SaveSharedPreferences.setPrefPush(getApplicationContext(),token);
        Log.d(TAG, "FCM Registration Token saved");

    }

    private void scheduleJob() {
    }

    private void sendNotification(String messageBody) {

        Log.d(TAG, "sendNotification: " + messageBody);
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity to the top instead of stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the pending intent fire once; a mutability flag such as
        // FLAG_IMMUTABLE is required for pending intents on Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        // This id must match the channel created below on Android 8.0 and later, or the
        // notification is not shown there.
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.logo_cochon_ico)
                        .setContentTitle("FCM Message")
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel that already exists does nothing, so calling this on every
            // notification does no harm.
            notificationManager.createNotificationChannel(channel);
        }
        // The fixed id 0 means each new notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
