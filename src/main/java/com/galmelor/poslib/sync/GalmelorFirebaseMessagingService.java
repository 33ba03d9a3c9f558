/*
 * Shows Firebase Cloud Messaging pushes as system notifications on the "galmelorChannel" channel.
 * A message carrying both a notification payload and a "title" data key gets a notification that
 * opens the app's start activity with the data attached, and the same data is also broadcast to
 * the running app. A message with only a notification payload gets a plain notification that opens
 * nothing. Data-only messages are only logged. The static id counter is shared by all
 * notifications this class posts.
 */
package com.galmelor.poslib.sync;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.helpers.FirebaseContainer;

public class GalmelorFirebaseMessagingService extends FirebaseMessagingService {
    public static final String logTag = GalmelorFirebaseMessagingService.class.getName();
    public static final int FIREBASE_SERVICE_REQUEST = 912211;
    /**
     * Next notification id; starts at 0 and is incremented per post, so each push gets its own
     * notification instead of replacing the last one.
     */
    public static int id;

    public final POSlibApp getPosApp() {
        return (POSlibApp) getApplication();
    }

    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Logs the sender at error level for every incoming message, whatever its payload.
        Log.e(logTag, remoteMessage.getFrom());

        // notification and data message can come at the same time
        if(remoteMessage.getNotification()!=null && remoteMessage.getData().containsKey("title")) {

            // The target activity comes from the application, so the app decides which screen a
            // tapped notification opens.
            Intent notifyIntent = new Intent(this, getPosApp().getStartActivity());
            //extras for navigation
            FirebaseContainer notificationData = new FirebaseContainer(remoteMessage.getData());
            notifyIntent.putExtra("notification_data", notificationData);

            PendingIntent pendingIntent;
            // FLAG_IMMUTABLE exists only from API 23, so older devices get FLAG_UPDATE_CURRENT
            // alone.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                // Every notification uses the same request code, so with FLAG_UPDATE_CURRENT the
                // pending intent's extras are replaced by the newest message's data.
                pendingIntent = PendingIntent.getActivity(this,
                        FIREBASE_SERVICE_REQUEST, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }else{
                pendingIntent = PendingIntent.getActivity(this,
                        FIREBASE_SERVICE_REQUEST, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // The channel id here must match the id of the channel created below, or the
            // notification is not shown on Android O and later.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "galmelorChannel")
                    .setContentTitle(remoteMessage.getNotification().getTitle())
                    .setContentText(remoteMessage.getNotification().getBody())
                    .setOnlyAlertOnce(false)
                    .setAutoCancel(true)
                    .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                    .setDefaults(NotificationCompat.DEFAULT_SOUND).setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setSmallIcon(getPosApp().isPOSwalker()? R.drawable.poswalker_logo:R.drawable.postbistro_logo_white)
                    .setContentIntent(pendingIntent);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if(manager!=null){
                // notification channels are required from Android O on
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Creating a channel whose id already exists does not add a second channel, so
                    // repeating this on every message is harmless.
                    NotificationChannel channel = new NotificationChannel("galmelorChannel",
                            "galmelorChannel", NotificationManager.IMPORTANCE_HIGH);
                    manager.createNotificationChannel(channel);
                }
                // The post is skipped when the notification service is unavailable, but the
                // broadcast below is still sent.
                manager.notify(id++, builder.build());
            }
            //passes the notification data to the running app
            Intent intent = new Intent("notification_data");
            intent.putExtra("notification_data", notificationData);
            // Sent through the application context with the action "notification_data" so an open
            // screen can react without the user tapping the notification.
            getApplication().sendBroadcast(intent);
        }else if(remoteMessage.getNotification()!=null ) {
            // No content intent is set, so tapping this notification only dismisses it through
            // auto-cancel.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "galmelorChannel")
                    .setContentTitle(remoteMessage.getNotification().getTitle())
                    .setContentText(remoteMessage.getNotification().getBody())
                    .setOnlyAlertOnce(false)
                    .setAutoCancel(true)
                    .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                    .setDefaults(NotificationCompat.DEFAULT_SOUND).setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setSmallIcon(getPosApp().isPOSwalker()? R.drawable.poswalker_logo:R.drawable.postbistro_logo_white);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if(manager!=null){
                // notification channels are required from Android O on
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel("galmelorChannel",
                            "galmelorChannel", NotificationManager.IMPORTANCE_HIGH);
                    manager.createNotificationChannel(channel);
                }
                manager.notify(id++, builder.build());
            }
        }

    }

}
