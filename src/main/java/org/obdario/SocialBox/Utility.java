/*
 * Static entry points let Unity code reach Android services, and most of them act on
 * UnityPlayer.currentActivity. Most methods build an Intent and start it at once, and
 * CreateMarketIntent is shared by GetUpgradeFlags and ViewOnMarket. Local notifications share
 * state: UpdateLocalNotification schedules an alarm for each id and records that id in the
 * "LocalNotifications" preferences. ClearLocalNotifications reads those ids back to cancel their
 * alarms, then empties the store and dismisses notifications already shown.
 */
package org.obdario.SocialBox;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import com.flurry.android.FlurryAgent;
import com.unity3d.player.UnityPlayer;
import com.vallatec.sdkproxy3.BaseApp;
import com.vallatec.tiantian.NotificationReceiver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Utility {

    /**
     * Builds a VIEW intent for the store page of this app's own package, used both to test whether
     * a store handler exists and to open it.
     */
    private static Intent CreateMarketIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
        return intent;
    }

    /**
     * Uses the current activity's application context, and returns false when there is no
     * connectivity service or no connected active network.
     */
    public static boolean DetectNetwork() {
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void FlurryEndSession() {
        Activity activity = UnityPlayer.currentActivity;
        FlurryAgent.onEndSession(activity);
    }

    public static void FlurryLogEvent(String name) {
        FlurryAgent.logEvent(name);
    }

    /**
     * Pairs keys[i] with values[i], so values must be at least as long as keys or an index
     * exception is thrown; a repeated key keeps its last value.
     */
    public static void FlurryLogEvent(String name, String[] keys, String[] values) {
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 0; i != keys.length; ++i) {
            params.put(keys[i], values[i]);
        }
        FlurryAgent.logEvent(name, params);
    }

    /**
     * Configures the agent with the given key and then starts a session on the current activity;
     * FlurryEndSession ends it.
     */
    public static void FlurryStartSession(String key) {
        Activity activity = UnityPlayer.currentActivity;
        new FlurryAgent.Builder().build(activity, key);
        FlurryAgent.onStartSession(activity);
    }

    /**
     * Reads /proc/cpuinfo one character at a time; on any failure it returns the exception's text
     * instead of throwing, so an error arrives as an ordinary string.
     */
    public static String GetDeviceInfo() {
        try {
            StringBuffer sb = new StringBuffer();
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/cpuinfo")));
            while (true) {
                int b = br.read();
                if (b == -1)
                    break;
                sb.append((char) b);
            }
            br.close();
            return (sb.toString());
        } catch (Exception e) {
            return e.toString();
        }
    }

    // Top safe inset of the display cutout, or 0 when unavailable
    @TargetApi(Build.VERSION_CODES.M)
    public static int GetNotchSize() {
        int notchSize = 0;
        Activity activity = UnityPlayer.currentActivity;
        // Any exception, including a null current activity, is swallowed and leaves the result at
        // 0.
        try {
            View decorView = activity.getWindow().getDecorView();
            if (decorView != null) {
                WindowInsets windowInsets = decorView.getRootWindowInsets();
                // getDisplayCutout exists only from API level P, so older systems keep 0; the
                // insets are also null until the view is attached.
                if (windowInsets != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && windowInsets.getDisplayCutout() != null) {
                    notchSize = windowInsets.getDisplayCutout().getSafeInsetTop();
                }
            }
        } catch (Exception e) {
        }
        return notchSize;
    }

    /**
     * Returns a bit mask: 1 when some activity can handle the store intent, and 2 when the app
     * targets an SDK below N. For example, a store present with target 23 gives 1 | 2 = 3.
     */
    public static int GetUpgradeFlags() {
        int result = 0;
        Context context = UnityPlayer.currentActivity;
        Intent marketIntent = CreateMarketIntent(context);
        List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(marketIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (matches.size() > 0)
            result |= 1;
        int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        if (targetSdkVersion < Build.VERSION_CODES.N)
            result |= 1 << 1;
        return result;
    }

    public static void InitACRAData(String data) {
        BaseApp.InitACRAData(data);
    }

    /**
     * Returns false with no side effect when the path does not exist; otherwise it starts the
     * package installer view on a file Uri and returns true.
     */
    public static boolean InstallPackage(String filename) {
        File file = new File(filename);
        if (!file.exists())
            return false;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        Activity activity = UnityPlayer.currentActivity;
        activity.startActivity(intent);
        return true;
    }

    public static void RestartApplication() {
        Activity activity = UnityPlayer.currentActivity;
        // Gets the launch intent of this package, and CLEAR_TOP finishes activities above the
        // launcher activity in the task.
        Intent intent = activity.getBaseContext().getPackageManager().getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public static void Share(String content, String image, String subject, String title) {
        Activity activity = UnityPlayer.currentActivity;

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, content);

        // Stays true unless an existing regular file is attached as an image, so a text-only share
        // falls back to text/plain.
        boolean needType = true;
        // A null or empty path skips the image, and a path that is missing or is a directory also
        // leaves the share as text only.
        if (image != null && !image.equals("")) {
            File file = new File(image);
            if (file != null && file.exists() && file.isFile()) {
                intent.setType("image/*");
                Uri uri = Uri.fromFile(file);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                needType = false;
            }
        }
        if (needType)
            intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Wraps the send intent in a chooser with the given title so the user picks the target
        // app.
        activity.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Schedules a one-shot RTC_WAKEUP alarm that broadcasts to NotificationReceiver with id, title
     * and text extras; for example, seconds = 60 fires one minute after the call.
     */
    public static void UpdateLocalNotification(int notificationId, String title, String text, int seconds) {
        Context context = UnityPlayer.currentActivity;

        Intent alarmIntent = new Intent(context, NotificationReceiver.class);
        alarmIntent.putExtra("id", notificationId);
        alarmIntent.putExtra("title", title);
        alarmIntent.putExtra("text", text);
        // Using the id as request code gives each id its own PendingIntent, and
        // FLAG_UPDATE_CURRENT replaces the extras, so a second call with the same id reschedules
        // that alarm instead of adding another.
        PendingIntent pi = PendingIntent.getBroadcast(context, notificationId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Activity.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        // The time is counted from now, so a zero or negative seconds value gives a time already
        // past.
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, seconds);
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
        // Kept across restarts, so that clearing can cancel each id's alarm.
        context.getSharedPreferences("LocalNotifications", Context.MODE_PRIVATE).edit().putInt(String.valueOf(notificationId), notificationId).apply();
    }

    public static void ClearLocalNotifications() {
        Context context = UnityPlayer.currentActivity;
        Intent alarmIntent = new Intent(context, NotificationReceiver.class);
        // Extras are ignored in matching, so this PendingIntent matches the alarm of notification
        // id 0; the loop cancels the alarm of each other id scheduled.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Activity.ALARM_SERVICE);
        am.cancel(pi);
        SharedPreferences ids = context.getSharedPreferences("LocalNotifications", Context.MODE_PRIVATE);
        // Each stored value is an id saved as an Integer by UpdateLocalNotification, which makes
        // the cast hold for those entries.
        for (Object id : ids.getAll().values())
            am.cancel(PendingIntent.getBroadcast(context, (Integer) id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        // Clearing after cancelling means a second call finds no ids; cancelAll then removes
        // notifications this app has already posted.
        ids.edit().clear().apply();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();

    }

    /**
     * Starts the store intent built by CreateMarketIntent; bit 1 of GetUpgradeFlags tells whether
     * any activity can handle it.
     */
    public static void ViewOnMarket() {
        Context context = UnityPlayer.currentActivity;
        Intent intent = CreateMarketIntent(context);
        context.startActivity(intent);
    }
}
