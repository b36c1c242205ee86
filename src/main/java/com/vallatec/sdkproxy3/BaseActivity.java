/*
 * Launches the activity class named by the "BUSY-ACTIVITY" manifest meta-data entry and waits for
 * its result. When that result carries a true "REBOOT-FLAG" extra, it launches the activity again;
 * otherwise it finishes. The _create flag makes onCreate start the launch only once per instance.
 */
package com.vallatec.sdkproxy3;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class BaseActivity extends Activity {
    /**
     * Starts false and is set after the first launch, so onCreate starts the activity only once
     * for this instance.
     */
    private boolean _create = false;

    private void StartGame(Intent i_intent)
    {
        try {
            // GET_META_DATA is needed so that ai.metaData holds the manifest meta-data bundle.
            ApplicationInfo ai = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            String activity_name = ai.metaData.getString("BUSY-ACTIVITY");
            Class<?> activity_class = Class.forName(activity_name);
            Intent busy = new Intent(this, activity_class);
            Log.d("SDK3", "startBusy:" + activity_name);
            // This request code must equal the one that onActivityResult checks, or the reboot or
            // finish logic never runs.
            this.startActivityForResult(busy, 3255467);
            return;
        }
        catch (Exception e) {
            e.printStackTrace();
            // Any failure ends the process with status 1, for example a missing entry, which gives
            // a null class name, or an unknown class.
            System.exit(1);
        }
    }
    
    //==============================================
    //override Activity function

    @Override
    protected void onActivityResult(int i_requestCode, int i_resultCode, Intent i_data)
    {
        super.onActivityResult(i_requestCode, i_resultCode, i_data);
        if (i_requestCode == 3255467)
        {
            // BusyActivity.RestartActivity sets REBOOT-FLAG. A null result or a missing flag
            // finishes this activity as well.
            if (i_data != null && i_data.getBooleanExtra("REBOOT-FLAG", false))
                this.StartGame(null);
            else
                finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (this._create == false)
        {
            Log.d("SDK3", "onBaseCreate");
            this.StartGame(this.getIntent());
            this._create = true;
        }
    }
}
