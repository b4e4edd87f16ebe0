/*
 * Builds the foreground notification for the wallpaper service: a media-style entry with previous,
 * play or pause, next and an action that opens CameraActivity. Control actions and the content tap
 * are broadcasts to the same refresh action the engine listens for, carrying "playerControl" codes
 * 1 to 5. The silent, minimum-importance channel is created the first time it is needed, and each
 * call to getNotification builds a fresh notification that the user cannot clear.
 */
package video.wallpaper;

import androidx.core.app.NotificationCompat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import app.wallpaper.ImageUtils;

import cn.velratix.live.video.wallpapers.R;
import cn.velratix.live.video.wallpapers.ui.CameraActivity;

/**
 * 为特定事件构建通知，展示在通知栏
 */
public class WallpaperNotifier {
    private final NotificationManager notificationManager;
    private final Context context;
    // Action
    private final NotificationCompat.Action playAction;
    private final NotificationCompat.Action pauseAction;
    private final NotificationCompat.Action nextAction;
    private final NotificationCompat.Action prevAction;
    private final NotificationCompat.Action closeAction;
    /**
     * Static, yet it is set again by every constructor; its value depends only on the package
     * name.
     */
    private static String channelId;

    public WallpaperNotifier(Context context) {
        this.context = context;
        notificationManager = context.getSystemService(NotificationManager.class);

        channelId = context.getPackageName() + "_channel";
        // Request codes match the engine's control codes: 1 play, 2 pause, 3 previous, 4 next.
        playAction = new NotificationCompat.Action(
                R.drawable.ic_play_arrow,
                context.getString(R.string.label_play),
                controlPendingIntent(1));
        pauseAction = new NotificationCompat.Action(
                R.drawable.ic_baseline_pause,
                context.getString(R.string.label_pause),
                controlPendingIntent(2));
        prevAction = new NotificationCompat.Action(
                R.drawable.ic_pre,
                context.getString(R.string.label_prev),
                controlPendingIntent(3));
        nextAction = new NotificationCompat.Action(
                R.drawable.ic_next,
                context.getString(R.string.label_next),
                controlPendingIntent(4));
        // Although it is labelled as a close action, it opens CameraActivity rather than sending a
        // control code.
        closeAction = new NotificationCompat.Action(
                R.drawable.ic_photo,
                context.getString(R.string.close),
                openAppPendingIntent());
    }

    private NotificationCompat.Builder buildNotification(boolean isPlaying, String currentVideo) {
        // Channels exist only from Android 8; the lookup means the channel's settings are written
        // just once and never overwritten later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
            if (channel == null) {
                String channelName = context.getString(R.string.app_name);
                channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_MIN);
                channel.enableLights(false);
                channel.enableVibration(false);
                channel.setVibrationPattern(new long[]{0});
                channel.setSound(null, null);
                notificationManager.createNotificationChannel(channel);
            }
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setAutoCancel(false)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentIntent(controlPendingIntent(5))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .setLights(0, 0, 0)
                .setVibrate(new long[]{0})
                .setSound(null)
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(null)
                        .setShowActionsInCompactView(0, 1, 2, 3)
                        .setShowCancelButton(true));

        builder.addAction(prevAction);
        // The second button shows the action that is not currently in effect: pause while playing,
        // play while paused.
        builder.addAction(isPlaying ? pauseAction : playAction);
        builder.addAction(nextAction);
        builder.addAction(closeAction);

        if (currentVideo != null) {
            // Takes the name after the last slash as the thumbnail name: ".../clip.mp4" is looked
            // up as "<image dir>/clip.mp4", and if no image decodes, there is no large icon.
            String videoName = currentVideo.substring(currentVideo.lastIndexOf("/") + 1);
            Bitmap bitmap = BitmapFactory.decodeFile(ImageUtils.getExternalDir(context, "image") + "/" + videoName);
            if (bitmap != null) {
                builder.setLargeIcon(bitmap);
            }
        }

        return builder;
    }

    private android.app.PendingIntent openAppPendingIntent() {
        Intent intent = new Intent(context, CameraActivity.class);
        return android.app.PendingIntent.getActivity(context, 0, intent, android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Using the control code as the request code keeps the five PendingIntents apart, because
     * intents that differ only in their extras would otherwise share one entry under
     * FLAG_UPDATE_CURRENT.
     */
    private android.app.PendingIntent controlPendingIntent(int request) {
        final Intent controlIntent = new Intent("cn.velratix.live.video.wallpapers_refresh");
        // Restricting the intent to this package is what lets the engine's non-exported receiver
        // accept it.
        controlIntent.setPackage(context.getPackageName());
        controlIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        controlIntent.putExtra("action", "playerControl");
        controlIntent.putExtra("int", request);
        return android.app.PendingIntent.getBroadcast(context, request, controlIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE);
    }


    /**
     * Removes every notification posted by this app, not only the playback one.
     */
    public void cancelNotifications() {
        notificationManager.cancelAll();
    }

    public Notification getNotification(boolean isPlaying, String currentVideo) {
        NotificationCompat.Builder notification = buildNotification(isPlaying, currentVideo);
        Notification n = notification.build();
        // FLAG_NO_CLEAR keeps "clear all" from removing the notification while the service is
        // running.
        n.flags |= Notification.FLAG_NO_CLEAR;

        return n;
    }
}
