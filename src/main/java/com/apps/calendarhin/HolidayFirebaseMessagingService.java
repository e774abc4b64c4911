/*
 * Turns each Firebase Cloud Messaging data message into one notification. onMessageReceived reads
 * the title, both bodies, two image URLs and a click action from the data map, and passes them to
 * sendNotification. sendNotification fetches both images, builds the click intent, creates the
 * channel on Android O and later, and posts the notification under a fixed ID. Because the ID
 * never changes, each new message replaces the previous notification.
 */
package com.apps.calendarhin;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.apps.calendarhin.utils.Utility;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class HolidayFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FirebaseMessageService";
    Bitmap bitmapSmall;
    Bitmap bitmapLarge;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Get message body
        String title = remoteMessage.getData().get("title");
        String message1 = remoteMessage.getData().get("body1");
        String message2 = remoteMessage.getData().get("body2");
        String imageURL1 = remoteMessage.getData().get("image1");
        String imageURL2 = remoteMessage.getData().get("image2");
        String clickAction = remoteMessage.getData().get("click_action");
        sendNotification(title, message1, message2, imageURL1, imageURL2, clickAction);
    }

    /**
     * Create and show a notification containing the received FCM message.
     *
     * @param title        FCM message title received.
     * @param clickAction  action of the intent opened on click; MainActivity is opened if empty.
     */
    private void sendNotification(String title, String message1, String message2, String imageURL1, String imageURL2, String clickAction) {
        // Intent opened when the notification is clicked
        Intent intent;
        // A null or empty action opens MainActivity with no extras; otherwise an implicit intent
        // for that action carries the message fields.
        if (clickAction == null || clickAction.length() <= 0) {
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(clickAction);
            intent.putExtra("title", title);
            // The opened screen receives body2, while the notification itself shows body1.
            intent.putExtra("body", message2);
            intent.putExtra("imageS", imageURL1);
            intent.putExtra("imageL", imageURL2);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        // Both bitmaps are fetched before the notification is built. The first becomes the large
        // icon, and the second is used only when it is not null.
        bitmapSmall = Utility.getBitmapfromUrl(imageURL1);
        bitmapLarge = Utility.getBitmapfromUrl(imageURL2);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and replaces
        // its extras, and FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String mChannelId = "my_channel_id_01";
        String mChannelName = "Holiday Notifications";
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26, so on older versions the channel ID passed
        // to the builder has no effect.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(mChannelId, mChannelName, importance);
            notificationChannel.setDescription("Channel description");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            // The pattern alternates off and on durations in milliseconds: no delay, 1000 on, 500
            // off, 1000 on.
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, mChannelId)
                        .setLargeIcon(bitmapSmall)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(Html.fromHtml(title))
                        .setContentText(Html.fromHtml(message1))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);
        if (bitmapLarge != null) {
            notificationBuilder.setStyle (new NotificationCompat.BigPictureStyle().bigPicture(bitmapLarge));
        }
        // The fixed ID 0 makes each new message replace the notification already shown.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
