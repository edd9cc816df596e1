/*
 * Robolectric tests that drive AndroidNotificationManager's static calls the way a game script
 * would, and check the resulting alarms, posted notifications and opened activity. Each test
 * starts from a freshly created game activity and grabs the shadow alarm manager and notification
 * manager. Most tests schedule notification 7, take the PendingIntent from the scheduled alarm,
 * and send it by hand to act as the alarm going off. Idling the main looper then delivers the
 * broadcast, so the notification can be read back from the shadow notification manager.
 */
package com.example.localnotificationlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AndroidNotificationManagerTest
{
    /**
     * 24*60*60*1000 is evaluated as an int, giving 86,400,000, which fits, and it is then widened
     * to long. It is compared with the boot alarm's trigger time and interval.
     */
    private static final long DAY = 24 * 60 * 60 * 1000;

    private MyGameActivity game;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void openGame()
    {
        // setup() runs onCreate, and the UnityPlayerActivity stub then stores the activity in
        // UnityPlayer.currentActivity, so calls that take no Context find the game through it.
        game = Robolectric.buildActivity(MyGameActivity.class).setup().get();
        alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Uses id 7 and a 60000 ms delay; fire() reads notification 7, so the two must agree.
     */
    private void schedule()
    {
        AndroidNotificationManager.CreateNotification(7, 60000, "Bonus", "Hello", "small_icon", "big_icon", "ACTION_GET_COINS");
    }

    private Notification fire(PendingIntent alarm) throws Exception
    {
        // send() only queues the broadcast; without idling the main looper the receiver has not
        // run and getNotification would find nothing yet.
        alarm.send();
        ShadowLooper.idleMainLooper();
        return shadowOf(notifications).getNotification(7);
    }

    @Test
    public void createNotificationSetsOneAlarmCarryingItsValues()
    {
        long before = System.currentTimeMillis();
        schedule();
        long after = System.currentTimeMillis();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The exact current time is unknown, so the trigger is bracketed: with before=1000 and
        // after=1003, it must lie in 61000..61003.
        assertTrue(alarm.getTriggerAtMs() >= before + 60000 && alarm.getTriggerAtMs() <= after + 60000);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(7, intent.getIntExtra("id", 0));
        assertEquals("Bonus", intent.getStringExtra("title"));
        assertEquals("Hello", intent.getStringExtra("message"));
        assertEquals("small_icon", intent.getStringExtra("smallIcon"));
        assertEquals("big_icon", intent.getStringExtra("bigIcon"));
        assertEquals("ACTION_GET_COINS", intent.getStringExtra("action"));
    }

    @Test
    public void repeatingNotificationUsesTheGivenContext()
    {
        Context app = RuntimeEnvironment.getApplication();
        AndroidNotificationManager.CreateRepeatingNotification(app, 3, 1000, 5000, "Bonus", "Hello", "small_icon", "big_icon", "ACTION_GET_COINS");

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(5000, alarm.getIntervalMs());
        // assertSame checks that the PendingIntent was built with the very Context passed in.
        assertSame(app, shadowOf(alarm.operation).getSavedContext());
        assertEquals(3, shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", 0));
    }

    @Test
    public void repeatingNotificationWithoutContextUsesTheGame()
    {
        AndroidNotificationManager.CreateRepeatingNotification(null, 4, 1000, 6000, "Bonus", "Hello", "small_icon", "big_icon", "ACTION_GET_COINS");

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(6000, alarm.getIntervalMs());
        // With a null Context, the alarm is expected to be built on the game activity that
        // UnityPlayer.currentActivity points to.
        assertSame(game, shadowOf(alarm.operation).getSavedContext());
    }

    @Test
    public void cancelNotificationRemovesTheAlarm()
    {
        schedule();
        AndroidNotificationManager.CancelNotification(7);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void alarmPostsTheDaysNotification() throws Exception
    {
        schedule();
        // peekNextScheduledAlarm leaves the alarm in the list, unlike getNextScheduledAlarm, which
        // removes it.
        Notification posted = fire(alarms.peekNextScheduledAlarm().operation);

        assertEquals("Bonus", shadowOf(posted).getContentTitle());
        // The text comes from the library's rotating list and not from the "Hello" message
        // argument. The stored day counter reads 1 after this first post.
        assertEquals("Your Daily Bonus is waiting. Play Carrom with friends", shadowOf(posted).getContentText());
        assertEquals("1111", posted.getChannelId());
        assertNotNull(notifications.getNotificationChannel("1111"));
        // The small icon is expected to be the application's icon, not a resource looked up by the
        // "small_icon" name.
        assertEquals(game.getApplicationInfo().icon, posted.getSmallIcon().getResId());
        assertNotNull(posted.getLargeIcon());
        assertEquals(Notification.FLAG_AUTO_CANCEL, posted.flags & Notification.FLAG_AUTO_CANCEL);
        assertEquals(1, game.getSharedPreferences("Carrom3D", Context.MODE_PRIVATE).getInt("dayKey", -1));
    }

    @Test
    public void alarmPostsWithAnAdaptiveAppIcon() throws Exception
    {
        // Makes the app icon an AdaptiveIconDrawable, so posting must still yield a large icon
        // from it.
        shadowOf(game.getPackageManager()).setUnbadgedApplicationIcon(game.getPackageName(),
                new AdaptiveIconDrawable(new ColorDrawable(Color.WHITE), new ColorDrawable(Color.BLUE)));
        schedule();
        Notification posted = fire(alarms.peekNextScheduledAlarm().operation);

        assertNotNull(posted);
        assertNotNull(posted.getLargeIcon());
    }

    @Test
    public void eachIdKeepsItsOwnAlarmAndAction() throws Exception
    {
        AndroidNotificationManager.CreateNotification(8, 60000, "Old", "Hello", "small_icon", "big_icon", "ACTION_OLD");
        AndroidNotificationManager.CreateNotification(8, 60000, "Prize", "Hello", "small_icon", "big_icon", "ACTION_GET_GEMS");
        schedule();
        // Two calls with id 8 plus one with id 7 leave exactly two alarms, so a repeated id
        // replaces its earlier alarm instead of adding one.
        assertEquals(2, alarms.getScheduledAlarms().size());

        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            fire(alarm.operation);
        }
        assertEquals("Bonus", shadowOf(shadowOf(notifications).getNotification(7)).getContentTitle());
        assertEquals("Prize", shadowOf(shadowOf(notifications).getNotification(8)).getContentTitle());

        shadowOf(notifications).getNotification(8).contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The action string is expected as both the extra's key and its value, and the replaced
        // ACTION_OLD alarm must not leak its action into this one.
        assertEquals("ACTION_GET_GEMS", opened.getStringExtra("ACTION_GET_GEMS"));
        assertNull(opened.getStringExtra("ACTION_GET_COINS"));

        AndroidNotificationManager.CancelNotification(7);
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Cancelling 7 must leave id 8's alarm untouched.
        assertEquals(8, shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getIntExtra("id", 0));
    }

    @Test
    public void sixthTextGoesBackToTheFirst() throws Exception
    {
        // Starting the counter at 5 selects the last text in the rotation, and the second fire of
        // the same PendingIntent wraps back to the text shown when no counter was stored.
        game.getSharedPreferences("Carrom3D", Context.MODE_PRIVATE).edit().putInt("dayKey", 5).commit();
        schedule();
        PendingIntent alarm = alarms.peekNextScheduledAlarm().operation;

        assertEquals("Play Carrom and Win exciting Rewards", shadowOf(fire(alarm)).getContentText());
        assertEquals("Your Daily Bonus is waiting. Play Carrom with friends", shadowOf(fire(alarm)).getContentText());
    }

    @Test
    public void broadcastWithoutExtrasPostsNothing()
    {
        // An explicit broadcast to the receiver with no extras must post nothing.
        game.sendBroadcast(new Intent(game, AndroidNotificationManager.class));
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void tappingTheNotificationOpensTheGameWithTheAction() throws Exception
    {
        schedule();
        fire(alarms.peekNextScheduledAlarm().operation).contentIntent.send();

        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MyGameActivity.class.getName(), opened.getComponent().getClassName());
        // As in the id 8 test, the extra's key and value are both the action string.
        assertEquals("ACTION_GET_COINS", opened.getStringExtra("ACTION_GET_COINS"));
    }

    @Test
    public void bootSetsTheDailyAlarmAgain()
    {
        long before = System.currentTimeMillis();
        // The boot broadcast is expected to schedule a daily repeating alarm titled "Carrom",
        // first firing at least a day from now.
        game.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= before + DAY);
        assertEquals(DAY, alarm.getIntervalMs());
        assertEquals("Carrom", shadowOf(alarm.operation).getSavedIntent().getStringExtra("title"));
        // getNextScheduledAlarm removed the one alarm above, so a null here shows that boot set
        // exactly one alarm.
        assertNull(alarms.getNextScheduledAlarm());
    }
}
