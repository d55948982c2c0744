/*
 * Receives the alarm broadcasts scheduled by PushManager and turns each one into a notification,
 * built from the title and message extras the alarm Intent carries. It first returns early when
 * the PushFile flag is off or the time is outside the daily window. Tapping the notification
 * brings AppActivity forward.
 */
package org.cocos2dx.cpp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.midalor.SoulWeaponMaster.R;

import java.util.Calendar;

/**
 * 푸시 설정이 켜져 있고 8시~23시 사이일 때만 알림을 표시한다.
 * 안드로이드 8.0 이상에서는 알림 채널을 먼저 생성한다.
 * */

public class PushReceiver extends BroadcastReceiver  {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("SoulWeapon", "onReceive");
        SharedPreferences preferences = context.getSharedPreferences("PushFile", Context.MODE_PRIVATE);
        // The flag defaults to true, so a missing entry counts as on; only an explicit false, as
        // cancelPush writes, suppresses notifications.
        boolean pushOn = preferences.getBoolean("push", true);
        if(!pushOn)
            return;

        // Both bounds are today's date with hour and minute set. Example: at 23:30 the time is
        // past endTime and the alarm is dropped, not postponed; at 07:59 it is before startTime
        // and is likewise dropped.
        Calendar startTime = Calendar.getInstance();
        startTime.set(Calendar.HOUR_OF_DAY, 8);
        startTime.set(Calendar.MINUTE, 0);

        Calendar endTime = Calendar.getInstance();
        endTime.set(Calendar.HOUR_OF_DAY, 23);
        endTime.set(Calendar.MINUTE, 0);

        long currentTime = System.currentTimeMillis();
        if(currentTime < startTime.getTimeInMillis() || endTime.getTimeInMillis() < currentTime)
            return;

        // Both extras are read from the Intent built by setAlarm or registPush, each of which puts
        // both keys.
        String title = intent.getExtras().getString("title");
        String message = intent.getExtras().getString("message");
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("SoulWeapon", "SoulWeapon", NotificationManager.IMPORTANCE_HIGH);
            // Creating a channel whose id already exists leaves it as it is, so repeating this on
            // every broadcast costs nothing. The id must match the one given to the builder below.
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "SoulWeapon");
        Intent mainIntent = new Intent(context, AppActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an AppActivity already on top of the stack instead of
        // stacking a new one.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The request code comes from the current time, so each notification normally gets its own
        // PendingIntent rather than sharing one slot.
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentTitle(title)
                .setContentText(message)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setSmallIcon(R.drawable.icon_local_push)
                .setContentIntent(contentIntent);
        // The notification id is fixed at 0, so a later alarm replaces the previous notification
        // instead of adding another.
        notificationManager.notify(0, builder.build());
    }
}
