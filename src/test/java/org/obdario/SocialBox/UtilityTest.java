/*
 * Tests SocialBox's Utility, UnityHelper and GameAuthentication against Robolectric's shadows.
 * Each test first creates a GameActivity, and the assertions read the intents it started and the
 * system services it uses. The tests cover network detection, Flurry calls, device information,
 * package installing, market and restart intents, sharing, local notifications, messages to Unity
 * and the authentication library.
 */
package org.obdario.SocialBox;

import static com.vallatec.Recorded.unity;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;
import com.vallatec.sdkproxy3.BaseActivity;
import com.vallatec.tiantian.yijie.GameActivity;
import com.vallatec.tiantian.yijie.R;

import java.io.File;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
    private GameActivity activity;

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void detectNetworkFollowsTheActiveNetwork() {
        // Robolectric starts with an active network, and clearing it makes DetectNetwork false.
        assertTrue(Utility.DetectNetwork());
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(Utility.DetectNetwork());
    }

    @Test
    public void flurrySessionAndEventsGoThroughTheSdk() {
        Utility.FlurryStartSession("FLURRY_KEY");
        Utility.FlurryLogEvent("level");
        // The values array is one entry longer than the keys, and the call is expected not to
        // throw.
        Utility.FlurryLogEvent("buy", new String[] {"item"}, new String[] {"gems", "extra"});
        // Calling FlurryAgent directly checks that events are still recorded inside the session
        // Utility started.
        assertEquals(FlurryEventRecordStatus.kFlurryEventRecorded, FlurryAgent.logEvent("check"));
        Utility.FlurryEndSession();
    }

    @Test
    public void deviceInfoNotchAndUpgradeFlags() {
        assertTrue(Utility.GetDeviceInfo().contains("processor"));
        assertEquals(0, Utility.GetNotchSize());
        assertEquals(2, Utility.GetUpgradeFlags());
    }

    @Test
    public void installPackageStartsTheInstallerOnlyForAFile() throws Exception {
        // A path with no file answers false and starts no installer.
        assertFalse(Utility.InstallPackage("/no/such/game.apk"));
        assertNull(started());
        File apk = File.createTempFile("game", ".apk");
        assertTrue(Utility.InstallPackage(apk.getPath()));
        Intent install = started();
        assertEquals(Uri.fromFile(apk), install.getData());
        // The installer gets a file URI and the APK MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void viewOnMarketAndRestartApplication() {
        Utility.ViewOnMarket();
        // The market link is built from the package name.
        assertEquals("market://details?id=com.vallatec.tiantian.yijie", started().getDataString());
        Utility.RestartApplication();
        Intent restart = started();
        assertEquals(BaseActivity.class.getName(), restart.getComponent().getClassName());
        // RestartApplication returns to the launcher BaseActivity with CLEAR_TOP set, so the
        // activities above it are cleared.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void shareSendsAnImageForAFileAndTextOtherwise() throws Exception {
        File image = File.createTempFile("shot", ".png");
        Utility.Share("text", image.getPath(), "subject", "title");
        // Share wraps its send intent in a chooser, so the real intent is the EXTRA_INTENT extra.
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(image), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // An empty image path falls back to plain text with EXTRA_TEXT.
        Utility.Share("text", "", "subject", "title");
        send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("text", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void localNotificationIsPostedWhenItsAlarmFiresAndCleared() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        Utility.UpdateLocalNotification(0, "title", "text", 60);
        // The notification is posted only when its alarm fires. Idling the main looper delivers
        // that work, and the posted notification's id is the first argument, 0.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        Notification posted = notifications.getNotification(0);
        assertEquals(R.drawable.app_icon, posted.icon);
        assertEquals("title", shadowOf(posted).getContentTitle());
        Utility.UpdateLocalNotification(0, "title", "text", 60);
        Utility.UpdateLocalNotification(7, "title", "text", 60);
        // After two alarms are scheduled, one for id 0 and one for id 7, ClearLocalNotifications
        // removes every alarm and every posted notification.
        Utility.ClearLocalNotifications();
        assertEquals(Collections.emptyList(), alarms.getScheduledAlarms());
        assertEquals(0, notifications.size());
    }

    @Test
    public void unityHelperSendsJsonToTheCallbackObject() {
        // Before SetCallbackObjectName is called, messages go to "__SocialBoxListener". The map
        // arrives as JSON text.
        UnityHelper.SendMessage("OnShare", Collections.<String, Object>singletonMap("ok", true));
        UnityHelper.SetCallbackObjectName("Listener");
        UnityHelper.SendMessage("OnShare", Collections.<String, Object>singletonMap("ok", false));
        assertEquals(asList("__SocialBoxListener.OnShare({\"ok\":true})", "Listener.OnShare({\"ok\":false})"), unity());
    }

    @Test
    public void gameAuthenticationNeedsAnActivityOnceAndRunsTheLibrary() {
        // getInstance() answers null until an activity has been given once. Afterwards both A and
        // Z return "source" unchanged for these arguments.
        assertNull(GameAuthentication.getInstance());
        assertEquals("source", GameAuthentication.getInstance(activity).A("source", 1, "cov", 2));
        assertEquals("source", GameAuthentication.getInstance().Z("source", 1, "cov", 2));
    }
}
