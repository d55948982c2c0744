/*
 * Schedules and cancels local alarms that fire PushReceiver through AlarmManager, and records in
 * the PushFile preferences whether push is on. setAlarm and registPush both set that flag to true
 * and attach title and message extras to the broadcast Intent. setAlarm targets the start of a
 * given hour; registPush targets a delay in seconds from now. cancelPush clears the flag and
 * cancels only the alarms with request codes 12 and 18. It uses the context stored by init, so
 * init must run first.
 */
package org.cocos2dx.cpp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

public enum PushManager {
    INSTANCE;

    /**
     * Set only by init and read only by cancelPush. setAlarm and registPush use the context passed
     * to them instead.
     */
    private AppActivity m_context;

    public void init(AppActivity context) {
        m_context = context;
    }

    // value 시각(시)에 알림을 예약한다. 이미 지난 시각이면 다음 날로 예약.
    public void setAlarm(Context context, String title, String message, long value)
    {
        SharedPreferences preferences = context.getSharedPreferences("PushFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("push", true);
        // commit writes synchronously, so the flag is on disk before the alarm is set.
        // PushReceiver reads this flag when the alarm fires.
        edit.commit();
        // The hour doubles as the PendingIntent request code, giving one alarm slot per hour.
        // Calling again for the same hour replaces that alarm and, through FLAG_UPDATE_CURRENT,
        // its title and message, while different hours keep separate alarms.
        int hour = (int)value;
        AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, PushReceiver.class);
        alarmIntent.putExtra("title", title);
        alarmIntent.putExtra("message", message);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, hour, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar updateTime = Calendar.getInstance();
        // updateTime is today at hour:00:00, the exact moment the alarm fires.
        updateTime.set(updateTime.get(Calendar.YEAR)
                , updateTime.get(Calendar.MONTH)
                , updateTime.get(Calendar.DATE)
                , hour
                , 0
                , 0);

        // pushTime keeps the current seconds and only decides whether today's slot has passed.
        // Example: value 12 at 14:30 gives 12:00 today, which is earlier than now, so updateTime
        // moves to 12:00 tomorrow; at 09:00 it stays today.
        Calendar pushTime = Calendar.getInstance();
        pushTime.set(Calendar.HOUR_OF_DAY, hour);
        pushTime.set(Calendar.MINUTE, 0);
        long currentTime = System.currentTimeMillis();
        if (pushTime.getTimeInMillis() < currentTime) {
            updateTime.add(Calendar.DATE, 1);
        }

        // From API 23, setExactAndAllowWhileIdle fires even in Doze idle. API 19 to 22 need
        // setExact because set became inexact there, and older releases deliver set at the given
        // time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, updateTime.getTimeInMillis(), pendingIntent);
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            manager.setExact(AlarmManager.RTC_WAKEUP, updateTime.getTimeInMillis(), pendingIntent);
        }else{
            manager.set(AlarmManager.RTC_WAKEUP, updateTime.getTimeInMillis(), pendingIntent);
        }
    }

    public void cancelPush()
    {
        Log.d("SoulWeapon", "cancelPush!!!");
        SharedPreferences preferences = m_context.getSharedPreferences("PushFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("push", false);
        edit.commit();

        AlarmManager alarmManager = (AlarmManager)m_context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(m_context, PushReceiver.class);
        // PendingIntent matching ignores extras, so bare Intents with codes 12 and 18 match the
        // alarms setAlarm made for hours 12 and 18. Other alarms remain scheduled, but
        // PushReceiver drops them while the flag is false.
        PendingIntent operation1 = PendingIntent.getBroadcast(m_context, 12, intent, 0);
        PendingIntent operation2 = PendingIntent.getBroadcast(m_context, 18, intent, 0);
        alarmManager.cancel(operation1);
        alarmManager.cancel(operation2);
    }

    public void registPush(Context context, String title, String message, long value)
    {
        SharedPreferences preferences = context.getSharedPreferences("PushFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("push", true);
        edit.commit();

        // value is a delay in seconds. Example: 3600 becomes 3,600,000 ms, which schedules the
        // alarm one hour after now; set may still deliver it somewhat later from API 19.
        long time = value * 1000;
        long pushTime = System.currentTimeMillis() + time;
        Log.d("SoulWeapon", "registPush, remainTime:"+value+", pushTime:"+new Date(pushTime));

        AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, PushReceiver.class);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        // Request code 0 is reused by every call; FLAG_UPDATE_CURRENT gives the existing
        // PendingIntent the new title and message.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarm.set(AlarmManager.RTC_WAKEUP, pushTime, pending);
    }
}
