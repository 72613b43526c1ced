/*
 * Posts a push notification once an icon image has finished loading. It acts as the loader's
 * callback target. When the bitmap arrives, it builds a big-picture notification that shows the
 * image both as the large icon and as the expanded picture. When loading fails, it passes the same
 * stored arguments to the service's own showNotification instead. The constructor captures
 * everything either path needs, because the callbacks receive nothing but the icon.
 */
package app.push.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.example.changehost.push.MyFirebaseMessagingService;

import imageload.BitmapTarget;

public final class ShowNotificationTask extends BitmapTarget {
    public final MyFirebaseMessagingService service;
    public final String channelId;
    public final String title;
    public final String body;
    public final Intent intent;
    public final NotificationManager manager;

    public ShowNotificationTask(
        MyFirebaseMessagingService service, String channelId,
        String title, String body, Intent intent,
        NotificationManager manager
    ) {
        this.service   = service;
        this.channelId = channelId;
        this.title     = title;
        this.body      = body;
        this.intent    = intent;
        this.manager   = manager;
    }

    /**
     * Does nothing, so a cleared load posts no notification at all.
     */
    @Override
    public final void onLoadCleared() {

    }

    @Override
    public final void onIconLoadFailed() {
        // Fallback path so the message still appears, just without the image.
        service.showNotification(channelId, title, body, intent, manager);
    }

    @Override
    public final void onIconLoaded(Object icon) {
        // The cast assumes the loader delivers a Bitmap; any other type throws ClassCastException
        // here.
        Bitmap bitmap = (Bitmap) icon;

        // FLAG_IMMUTABLE is required when targeting Android 12 or later; FLAG_ONE_SHOT lets the
        // tap fire only once; FLAG_UPDATE_CURRENT gives it this message's url.
        PendingIntent pendingIntent = PendingIntent.getActivity(service, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, channelId);
        // The small icon and accent color come from the service, so every notification from it
        // looks alike.
        builder.setSmallIcon(service.getSmallIcon());
        builder.setLargeIcon(bitmap); // large icon
        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
        style.bigPicture(bitmap);
        // The title is repeated here so it also shows when the notification is expanded to the big
        // picture.
        style.setBigContentTitle(title);
        builder.setStyle(style); // big image
        builder.setColor(service.getColor());
        builder.setContentTitle(title);
        builder.setContentText(body);
        // Dismisses the notification when the user taps it.
        builder.setAutoCancel(true);
        builder.setSound(defaultSoundUri);
        builder.setContentIntent(pendingIntent);

        Notification notification = builder.build();
        // The id comes from the service; posting again with an id already on screen replaces that
        // notification.
        manager.notify(service.getNotificationId(), notification);
    }
}
