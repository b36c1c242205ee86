/*
 * Turns a broadcast into a status-bar notification: the title, body and id come from the intent's
 * "title", "text" and "id" extras, the small icon is the app's own icon, and tapping the
 * notification opens the app's launch activity. Nothing is posted when the package has no launch
 * intent or its icon cannot be read.
 */
package com.vallatec.tiantian;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;

public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {		
		String text = intent.getStringExtra("text");
		
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		// Stays 0 if the icon lookup throws, and the check below then skips posting, because a
		// notification cannot be built without a small icon.
		int resourceId = 0;
		try {
		    resourceId = pm.getApplicationInfo(packageName, 0).icon;
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		}
		Intent notificationIntent = pm.getLaunchIntentForPackage(packageName);
		if(notificationIntent != null && resourceId != 0) {
			notificationIntent.setPackage(null);
			// NEW_TASK is needed because the activity is started from outside any activity;
			// RESET_TASK_IF_NEEDED brings an existing app task to the front, as a launcher tap
			// would.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
			
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setContentTitle(intent.getStringExtra("title"))
				.setContentText(text)
				.setTicker(text)
				.setSmallIcon(resourceId)
				.setAutoCancel(true)
				.setContentIntent(contentIntent);
			
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// A missing id falls back to 0, and posting again with an id that is still shown
			// replaces that notification rather than adding a second one.
			notificationManager.notify(intent.getIntExtra("id", 0), builder.build());
		}
	}
}
