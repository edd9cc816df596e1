package com.example.localnotificationlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * The example: does Unity's part and no more, under Robolectric. The game's activity opens, a game
 * script schedules a notification, the alarm goes off, and what was posted is printed.
 * The normal test run leaves it out; the README names the command that runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationExample
{
    @Test
    public void run() throws Exception
    {
        MyGameActivity game = Robolectric.buildActivity(MyGameActivity.class).setup().get();

        AndroidNotificationManager.CreateNotification(1, 10000, "Bonus", "Come back", "small_icon", "big_icon", "ACTION_GET_COINS");

        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        // fireAlarm sends the alarm's intent now rather than after 10 s. Idling the looper then
        // delivers the broadcast, so notification 1 exists.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();

        Notification posted = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        System.out.println("Posted notification 1: " + shadowOf(posted).getContentTitle() + " - " + shadowOf(posted).getContentText());

        // Sending contentIntent stands for a tap. The started activity is only recorded, so it is
        // read back below.
        posted.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("Tapping it opens " + opened.getComponent().getClassName() + " with " + opened.getExtras());
    }
}
