/*
 * Unity player activity that hosts the game. In onCreate it instantiates
 * "com.vallatec.sdkproxy3.Proxy" through BaseProxy.Create and exits with status 2 on any non-zero
 * result. Each overridden lifecycle callback runs the superclass first, then forwards to the
 * matching BaseProxy Busy hook. RestartActivity hands REBOOT-FLAG back to the launching activity
 * and then kills its own process.
 */
package com.vallatec.sdkproxy3;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

public class BusyActivity extends UnityPlayerActivity {
    /**
     * The result is set before finish so that it reaches the activity that started this one.
     */
    public final void RestartActivity()
    {
        Intent intent = new Intent();
        intent.putExtra("REBOOT-FLAG", true);
        // BaseActivity.onActivityResult reads REBOOT-FLAG from this result to decide whether to
        // launch this activity again.
        this.setResult(1, intent);
        this.finish();
        this.onDestroy();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("Proxy", "result");
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the results of activities started from here, such as SDK screens, to the proxy.
        BaseProxy.BusyResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("Proxy", "create");
        super.onCreate(savedInstanceState);
        // A result of 1, meaning a proxy already exists in this process, also leads to exit.
        if (BaseProxy.Create("com.vallatec.sdkproxy3.Proxy") != 0)
            System.exit(2);
        BaseProxy.BusyCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        Log.d("Proxy", "destroy");
        super.onDestroy();
        BaseProxy.BusyDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("Proxy", "newIntent");
        super.onNewIntent(intent);
        BaseProxy.BusyNewIntent(intent);
    }

    @Override
    protected void onPause() {
        Log.d("Proxy", "pause");
        super.onPause();
        BaseProxy.BusyPause();
    }

    @Override
    protected void onRestart() {
        Log.d("Proxy", "restart");
        super.onRestart();
        BaseProxy.BusyRestart();
    }

    @Override
    protected void onResume() {
        Log.d("Proxy", "resume");
        super.onResume();
        BaseProxy.BusyResume();
    }

    @Override
    protected void onStart() {
        Log.d("Proxy", "start");
        super.onStart();
        BaseProxy.BusyStart();
    }

    @Override
    protected void onStop() {
        Log.d("Proxy", "stop");
        super.onStop();
        BaseProxy.BusyStop();
    }
}
