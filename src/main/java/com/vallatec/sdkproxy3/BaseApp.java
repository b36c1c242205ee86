/*
 * Keeps the Application instance from onCreate so that the static InitACRAData can later set up
 * ACRA crash reporting for it. The setup uses a fixed list of report fields and a form URI given
 * by the caller. InitACRAData acts at most once: it does nothing before onCreate has run, and it
 * clears the stored reference after initializing. IsMainProcess reports whether the current
 * process name ends with ":main".
 */
package com.vallatec.sdkproxy3;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import org.acra.ACRA;
import org.acra.ACRAConfiguration;
import org.acra.ReportField;
import org.acra.annotation.ReportsCrashes;

// ACRA.init does nothing for an Application class without @ReportsCrashes.
@ReportsCrashes(formKey = "")
public class BaseApp extends Application {
	/**
	 * Set in onCreate and cleared by InitACRAData, so non-null means ACRA has not been initialized
	 * yet.
	 */
	private static Application sCurrentApplication = null;

	public boolean IsMainProcess()
	{
		int pid = android.os.Process.myPid();
		ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks for this process's own pid among the running processes to find its name.
		for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses())
		{
			if (process.pid == pid)
			{
                return process.processName.endsWith(":main");
			}
		}
        // Returns false if the own pid is not in the list.
        return false;
	}
	
	public static void InitACRAData(String url)
	{
		if (sCurrentApplication != null)
		{
			ACRAConfiguration config = ACRA.getNewDefaultConfig(sCurrentApplication);
			config.setFormKey("YOUR_ACRA_FORM_KEY");
			//not include USE_CRASH_REPORT_DIALOG and CRASH_REPORT_DIALOG_TEXT
			config.setCustomReportContent(new ReportField[]
                    {
				            ReportField.REPORT_ID,
				            ReportField.APP_VERSION_NAME,
				            ReportField.PACKAGE_NAME,
				            ReportField.PHONE_MODEL,
				            ReportField.ANDROID_VERSION,
				            ReportField.PRODUCT,
				            ReportField.TOTAL_MEM_SIZE,
				            ReportField.AVAILABLE_MEM_SIZE,
				            ReportField.STACK_TRACE,
				            ReportField.LOGCAT,
							ReportField.DEVICE_ID,
							ReportField.USER_IP
                    });
			// Crash reports are sent to the URL the caller passes in.
			config.setFormUri(url);
			
			ACRA.setConfig(config);
			ACRA.init(sCurrentApplication);
			
			// Clearing the reference turns every later call into a no-op, so ACRA is initialized
			// only once.
			sCurrentApplication = null;
		}
	}
	
	//-----------------------------
	//override Application function
	
	@Override
	public void onCreate()
	{
		// Stored before super.onCreate so that InitACRAData can be used from then on.
		sCurrentApplication = this;
		super.onCreate();
	}
}
