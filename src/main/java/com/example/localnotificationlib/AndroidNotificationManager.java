/*
 * Schedules local notifications through AlarmManager and posts them when the alarms fire. The
 * static methods put the id, title, message, icon names and action into an intent aimed at this
 * same receiver. They wrap it in a broadcast PendingIntent whose request code is the id and hand
 * it to AlarmManager, either once or repeating. When an alarm fires, onReceive reads the id and
 * title back, takes the content text from a six-step rotation kept in SharedPreferences, and posts
 * a notification that opens the game activity. On boot, onReceive reschedules the daily
 * notification with id 0.
 */
package com.example.localnotificationlib;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.unity3d.player.UnityPlayer;

/**
 * The class is both the alarm target and the boot hook. Every scheduling intent names this class,
 * so each alarm is delivered back to onReceive.
 */
public class AndroidNotificationManager extends BroadcastReceiver
{
     /**
      * Used after boot. It schedules one alarm a day, first firing 24 hours from now.
      */
     public static void setNotification(int notificationId, Context context)
    {
        // These values travel in the intent, but onReceive only shows the title; it replaces the
        // content text with the day's rotating message.
        String title = "Carrom";
        String message = "aaaaaaaaaaaaaa";
        String smallIcon = "small_icon";
        String largeIcon = "big_icon";
        String action = "ACTION_GET_COINS";

        // Delay and interval are both one day. Booted at time T, the first alarm fires at T plus
        // 86,400,000 ms and each later one a day after that.
        CreateRepeatingNotification(context, notificationId, AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, title, message, smallIcon, largeIcon, action);

    }

    /**
     * Schedules a one-shot alarm delay milliseconds from now; for example, a delay of 60000 fires
     * about one minute later. Any exception while building or setting the alarm is swallowed, so a
     * failure leaves no alarm and the caller is not told.
     */
    public static void CreateNotification(int id, long delay, String title, String message, String smallIcon, String largeIcon, String action)
    {
        // This needs a live Unity activity, because the alarm service and the PendingIntent both
        // come from it.
        final Activity activity = UnityPlayer.currentActivity;
        AlarmManager am = (AlarmManager) activity.getSystemService(Activity.ALARM_SERVICE);

        try {
            Intent intent = new Intent(activity, AndroidNotificationManager.class);
            intent.putExtra("id", id);
            intent.putExtra("title", title);
            intent.putExtra("message", message);
            intent.putExtra("smallIcon", smallIcon);
            intent.putExtra("bigIcon", largeIcon);
            intent.putExtra("action", action);

            // Extras don't count when PendingIntents are matched, so the id is the request code:
            // each id has its own alarm, and a new schedule of an id replaces its extras.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // RTC_WAKEUP measures against wall-clock time and wakes the device to deliver the
            // broadcast.
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pendingIntent);
        } catch (Exception ex) {
        }
    }


    /**
     * Works like CreateNotification but repeats every repeatInterval ms after the first firing.
     * The two branches differ only in which context builds the intent and supplies the alarm
     * service.
     */
    public static void CreateRepeatingNotification(Context context, int id, long delay, long repeatInterval, String title, String message, String smallIcon, String largeIcon, String action)
    {

        // A null context falls back to the current Unity activity, so a boot-time caller, which
        // has no activity, must pass the receiver's context.
        if(context != null) {
            AlarmManager am = (AlarmManager) context.getSystemService(Activity.ALARM_SERVICE);
            try {
                Intent intent = new Intent(context, AndroidNotificationManager.class);
                intent.putExtra("id", id);
                intent.putExtra("title", title);
                intent.putExtra("message", message);
                intent.putExtra("smallIcon", smallIcon);
                intent.putExtra("bigIcon", largeIcon);
                intent.putExtra("action", action);

                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // With the id as the request code, scheduling the same id again replaces its
                // earlier alarm instead of adding a second one.
                am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, repeatInterval, pendingIntent);

            } catch (Exception ex) {
            }
        }

        else
        {
            final Activity activity = UnityPlayer.currentActivity;
            AlarmManager am = (AlarmManager) activity.getSystemService(Activity.ALARM_SERVICE);
            try {
                Intent intent = new Intent(activity, AndroidNotificationManager.class);
                intent.putExtra("id", id);
                intent.putExtra("title", title);
                intent.putExtra("message", message);
                intent.putExtra("smallIcon", smallIcon);
                intent.putExtra("bigIcon", largeIcon);
                intent.putExtra("action", action);

                PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, repeatInterval, pendingIntent);

            } catch (Exception ex) {
            }
        }

       }

    /**
     * The id is the request code of the alarm to cancel.
     */
    public static void CancelNotification(int id)
    {
        // Like CreateNotification, this depends on UnityPlayer.currentActivity being set.
        final Activity activity = UnityPlayer.currentActivity;
        AlarmManager am = (AlarmManager) activity.getSystemService(Activity.ALARM_SERVICE);
        Intent intent = new Intent(activity, AndroidNotificationManager.class);
        // The intent carries no extras, because only the component and the request code need to
        // match the scheduled alarm's PendingIntent.
        PendingIntent pi = PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(pi);
    }

    /**
     * The annotation only informs lint. The method still runs on any API level, and the channel
     * block below has its own runtime check.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Alarms do not survive a reboot, so the daily alarm with id 0 is set again from here.
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            setNotification(0, context);
        } else {
            Bundle bundle = intent.getExtras();
            // A broadcast without extras posts nothing.
            if (null != bundle) {
                // Read back the extras put into the intent when the alarm was scheduled
                int id = intent.getIntExtra("id", 0);
                String title = intent.getStringExtra("title");
                String message = intent.getStringExtra("message");
                String smallIcon = intent.getStringExtra("smallIcon");
                String bigIcon = intent.getStringExtra("bigIcon");
                final String notificationAction = intent.getStringExtra("action");

                Class unityClass = null;

                try {


                    // If the class is missing, the exception is ignored and unityClass stays null.
                    unityClass = Class.forName("com.example.localnotificationlib.MyGameActivity");
                } catch (ClassNotFoundException e) {
                }

                // pick the message for the current day in the rotation
                SharedPreferences prefs = context.getSharedPreferences("Carrom3D", Context.MODE_PRIVATE);
                // The counter defaults to 0 on first run. For example, a stored 2 shows the third
                // message and writes back 3.
                int dayCount = prefs.getInt("dayKey", 0);

                String dayMessage = "";

                // Six messages rotate, indexes 0 to 5, and 5 wraps back to 0. A stored value
                // outside 0 to 5 leaves dayMessage empty and the counter unchanged.
                switch (dayCount) {
                    case 0:
                        dayCount++;
                        dayMessage = "Your Daily Bonus is waiting. Play Carrom with friends";
                        break;
                    case 1:
                        dayCount++;
                        dayMessage = "Your Friend is waiting to play Carrom with you";
                        break;
                    case 2:
                        dayCount++;
                        dayMessage = "Win exciting rewards with " + " Carrom Board Game";
                        break;
                    case 3:
                        dayCount++;
                        dayMessage = "Play Carrom and chat online";
                        break;
                    case 4:
                        dayCount++;
                        dayMessage = "Carrom" + " - Challenge Your Friends";
                        break;
                    case 5:
                        dayCount = 0;
                        dayMessage = "Play Carrom and Win exciting Rewards";
                        break;
                }


                //updating the shared preference
                SharedPreferences.Editor e = prefs.edit();
                e.putInt("dayKey", dayCount);
                // commit writes synchronously, so the next alarm reads the advanced counter even
                // if the process ends right after.
                e.commit();

                Resources r = context.getResources();
                // The app's launcher icon becomes the large icon; only a BitmapDrawable can hand
                // over its bitmap directly.
                Drawable defaultIcon = context.getApplicationInfo().loadIcon(context.getPackageManager());
                Bitmap bicon;
                if (defaultIcon instanceof BitmapDrawable) {
                    bicon = ((BitmapDrawable) defaultIcon).getBitmap();
                } else {
                    // An adaptive or vector icon is drawn at the large icon's size.
                    bicon = Bitmap.createBitmap(r.getDimensionPixelSize(android.R.dimen.notification_large_icon_width), r.getDimensionPixelSize(android.R.dimen.notification_large_icon_height), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bicon);
                    defaultIcon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    defaultIcon.draw(canvas);
                }

                Intent activityIntent = new Intent(context, unityClass);
                // The action string is both the key and the value of the extra, so the opened
                // activity can test for the key's presence.
                activityIntent.putExtra(notificationAction, notificationAction);
                // FLAG_UPDATE_CURRENT with the id as request code overwrites the extras of an earlier
                // content intent of the same id.
                PendingIntent contentIntent = PendingIntent.getActivity(context, id, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                // Post notification
                NotificationManager notif = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // This constructor takes no channel id; on API 26 and above the channel is set
                // further down, before build.
                NotificationCompat.Builder notification = new NotificationCompat.Builder(context);
                notification.setContentIntent(contentIntent).setContentTitle(title)
                        .setContentText(dayMessage).setAutoCancel(true)
                        .setSmallIcon(context.getApplicationInfo().icon)
                        .setLargeIcon(bicon);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String NOTIFICATION_CHANNEL_ID = "1111";
                    // The channel is created before each notify, since on API 26 and above a
                    // notification needs an existing channel to be shown.
                    NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "NOTIFICATION_CHANNEL_NAME", NotificationManager.IMPORTANCE_HIGH);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notification.setChannelId(NOTIFICATION_CHANNEL_ID);
                    }
                    notif.createNotificationChannel(notificationChannel);
                }

                // DEFAULT_SOUND plays the default notification sound; vibration and lights are not
                // requested.
                notification.setDefaults(Notification.DEFAULT_SOUND);
                // A later notification with the same id replaces this one instead of adding
                // another.
                notif.notify(id, notification.build());
            }
        }
    }
}
