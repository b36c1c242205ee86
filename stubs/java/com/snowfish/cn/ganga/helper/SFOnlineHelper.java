// Stand-in for the yijie channel SDK (a sign-in and billing service). Each call is recorded in
// the log under the tag "SFOnlineHelper". Sign-in succeeds with a stand-in account, logout
// reports onLogout, exit has no exit dialog of its own (onNoExiterProvide), and pay gives an
// order number, then answers unpaid.
package com.snowfish.cn.ganga.helper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class SFOnlineHelper {
    private static SFOnlineLoginListener loginListener;

    private static void record(String call) {
        Log.i("SFOnlineHelper", call);
    }

    public static void onCreate(Activity activity) { record("onCreate"); }

    public static void onPause(Activity activity) { record("onPause"); }

    public static void onResume(Activity activity) { record("onResume"); }

    public static void onRestart(Activity activity) { record("onRestart"); }

    public static void onStop(Activity activity) { record("onStop"); }

    public static void onDestroy(Activity activity) { record("onDestroy"); }

    public static void setLoginListener(Activity activity, SFOnlineLoginListener listener) {
        record("setLoginListener");
        loginListener = listener;
    }

    public static void login(Activity activity, Object customParams) {
        record("login");
        loginListener.onLoginSuccess(new SFOnlineUser("stub-app", "stub-channel", "stub-user", "stub-token"), customParams);
    }

    public static void logout(Activity activity, Object customParams) {
        record("logout");
        loginListener.onLogout(customParams);
    }

    public static void exit(Activity activity, SFOnlineExitListener listener) {
        record("exit");
        listener.onNoExiterProvide();
    }

    public static void pay(Context context, int price, String itemName, int count, String cpOrderId,
                           String callBackUrl, SFOnlinePayResultListener listener) {
        record("pay " + price + " " + itemName + " x" + count + " " + cpOrderId + " " + callBackUrl);
        listener.onOderNo(UUID.randomUUID().toString());
        listener.onFailed("unpaid");
    }

    public static void setData(Context context, String key, String value) {
        record("setData " + key + " " + value);
    }

    public static void setRoleData(Context context, String type, String roleId, String roleName,
                                   String roleLevel, String zoneName) {
        record("setRoleData " + type + " " + roleId + " " + roleName + " " + roleLevel + " " + zoneName);
    }
}
