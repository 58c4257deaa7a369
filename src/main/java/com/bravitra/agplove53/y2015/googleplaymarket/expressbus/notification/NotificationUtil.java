package com.bravitra.agplove53.y2015.googleplaymarket.expressbus.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.R;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.util.Logger;

/**
 * Static helpers for notification channels and the foreground notification. Channels exist only
 * from API 26, so channel calls do nothing on older devices.
 */
public class NotificationUtil {

    public static String TAG = NotificationUtil.class.getSimpleName();

    /**
     * 알림 채널(NotificationChannel)이 없을 때만 생성한다.
     *
     * @param context
     * @param notiId
     */
    public static void userFcmCreateNotificationChannel(Context context, String notiId) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // getNotificationChannel returns null when no channel has this id. An existing channel
            // is left alone, so the settings below apply only when the channel is first created;
            // creating it again would not change its sound, lights or vibration.
            NotificationChannel channel = notificationManager.getNotificationChannel(notiId);
            if( channel == null ) {
                Logger.info(TAG, "NotificationChannelUtil.java | userFcmCreateNotificationChannel (line 27) |" + " = " + "생성한다.");
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                CharSequence name = context.getString(R.string.title_activity_notice);
                String description = context.getString(R.string.title_activity_notice);
                NotificationChannel mChannel = new NotificationChannel(notiId, name, importance);
                // Configure the notification channel.
                mChannel.setDescription(description);
                mChannel.enableLights(true);
                // Sets the notification light color for notifications posted to this
                // channel, if the device supports this feature.
                mChannel.setLightColor(Color.GREEN);
                mChannel.enableVibration(true);
                // The pattern alternates off and on, starting with off: wait 500 ms, then vibrate
                // 1000 ms.
                mChannel.setVibrationPattern(new long[]{500, 1000});
                // Null AudioAttributes means the channel uses the platform default attributes for
                // the notification sound.
                mChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                notificationManager.createNotificationChannel(mChannel);
            } else {
                Logger.info(TAG, "NotificationChannelUtil.java | userFcmCreateNotificationChannel (line 50) |" + " = " + "생성이 되어 있어 생성 안한다.");
            }
        }
    }

    /**
     * 알림을 띄우고 서비스를 포그라운드로 실행한다.
     * @param context
     * @param notiId
     * @param notiChannel
     */
    public static void userStartForeground(Context context, String notiId, int notiChannel) {
        // On API 26+ the notiId channel must already exist (see userFcmCreateNotificationChannel).
        // The context must be a Service, or the cast before startForeground throws
        // ClassCastException.
        Logger.info(TAG, "NotificationChannelUtil.java | userStartForeground (line 62) |" + " = " + notiId + " " + notiChannel);
        // Create notification builder.
        Notification notification = new NotificationCompat.Builder(context, notiId)
                .setContentTitle(context.getString(R.string.msg_infomation))
                .setContentText(context.getString(R.string.msg_dataing))
                .setSmallIcon(R.drawable.ic_stat_name)
                .setAutoCancel(false)	// 사용자가 노티를 건드려도 지워지지 않게 설정
                .build();

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // notify and startForeground use the same id notiChannel, so both refer to one
        // notification rather than posting two.
        mNotificationManager.notify(notiChannel, notification);

        // Make this service run in the foreground, supplying the ongoing
        // notification to be shown to the user while in this state.
        ((Service)context).startForeground(notiChannel, notification);
    }


    /**
     * 채널을 삭제하는 부분.
     * 
     * @param context
     * @param id
     */
    public static void userdeleteNotificationChannel(Context context, String id) {
        Logger.info(TAG, "NotificationChannelUtil.java | userdeleteNotificationChannel (line 122) |" + " = " + id);

        // Below API 26 there is no channel to delete, so the call is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The id of the channel.
            nm.deleteNotificationChannel(id);
        }
    }

}
