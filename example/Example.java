// The start: under Robolectric, plays the hosts' part and no more. It starts the stand-in game
// server, launches the launcher activities as Android would, makes the calls that the Unity
// scripts make, and prints the log, where "Unity" lines are what comes back to Unity and
// "SFOnlineHelper" lines are what the channel SDK stand-in receives.
import static com.vallatec.Recorded.await;
import static com.vallatec.Recorded.unity;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.vallatec.sdkproxy3.BaseActivity;
import com.vallatec.sdkproxy3.BaseProxy;
import com.vallatec.sdkproxy3.BusyActivity;
import com.vallatec.tiantian.yijie.GameActivity;
import com.vallatec.tiantian.yijie.SplashActivity;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obdario.SocialBox.GameAuthentication;
import org.obdario.SocialBox.Utility;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Example {
    private static <T extends Activity> T launch(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        GameServer.main(new String[0]);

        // SDK proxy: the launcher BaseActivity starts BusyActivity, then Unity calls BaseProxy
        BaseActivity base = launch(BaseActivity.class, null);
        launch(BusyActivity.class, shadowOf(base).getNextStartedActivityForResult().intent);
        BaseProxy.Init("");
        BaseProxy.Login("");
        BaseProxy.Pay("{\"price\":600,\"itemName\":\"gems\",\"count\":1,\"orderId\":\"order-1\",\"callbackUrl\":\"http://pay.example/yijie/paycallback\"}");
        BaseProxy.Logout("");
        BaseProxy.Exit("");
        System.out.println("GetMetaData: " + BaseProxy.GetMetaData(new String[] {"BUSY-ACTIVITY"}));

        // yijie channel: the launcher SplashActivity opens GameActivity, then Unity calls it
        SplashActivity splash = launch(SplashActivity.class, null);
        GameActivity game = launch(GameActivity.class, shadowOf(splash).getNextStartedActivity());
        game.login();
        await(() -> unity().toString().contains("set_DeviceId"));
        game.pay("gems", "gems-60", 6.0, 6.0, "60 gems");
        game.exitSDK(0);

        // SocialBox utilities
        System.out.println("DetectNetwork: " + Utility.DetectNetwork());
        System.out.println("GetUpgradeFlags: " + Utility.GetUpgradeFlags());
        System.out.println("GameAuthentication.A: " + GameAuthentication.getInstance(game).A("text", 1, "", 0));
    }
}
