package com.example.localnotificationlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AndroidNotificationManagerTest
{
    private MyGameActivity game;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void openGame()
    {
        game = Robolectric.buildActivity(MyGameActivity.class).setup().get();
        alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void createNotificationSetsOneAlarmCarryingItsValues()
    {
        long before = System.currentTimeMillis();
        AndroidNotificationManager.CreateNotification(7, 60000, "Carrom", "Hello", "small_icon", "big_icon", "ACTION_GET_COINS");
        long after = System.currentTimeMillis();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= before + 60000 && alarm.getTriggerAtMs() <= after + 60000);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(7, intent.getIntExtra("id", 0));
        assertEquals("Carrom", intent.getStringExtra("title"));
        assertEquals("Hello", intent.getStringExtra("message"));
        assertEquals("small_icon", intent.getStringExtra("smallIcon"));
        assertEquals("big_icon", intent.getStringExtra("bigIcon"));
        assertEquals("ACTION_GET_COINS", intent.getStringExtra("action"));
    }
}
