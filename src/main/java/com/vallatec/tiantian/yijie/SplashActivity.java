/*
 * Launcher screen that opens GameActivity and then finishes, so it leaves the back stack.
 */
package com.vallatec.tiantian.yijie;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 启动页, 打开GameActivity
 */
public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, GameActivity.class));
        finish();
    }
}
