/*
 * Tests GameActivity against SFOnlineHelper, whose calls are recorded in the log, and against the
 * local GameServer, which is started once per class on port 443. A login runs from the SDK's
 * onLoginSuccess through the server's check and ends with set_ChannelId and set_DeviceId messages
 * to Unity. That result comes back through the main looper, so tests await DEVICE_ID before they
 * go on. LoginHelper is cleared before each test because its state is static and would otherwise
 * carry over.
 */
package com.vallatec.tiantian.yijie;

import static com.vallatec.Recorded.await;
import static com.vallatec.Recorded.sdk;
import static com.vallatec.Recorded.unity;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.snowfish.cn.ganga.helper.SFOnlineUser;

import gameserver.GameServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    /**
     * The device id is the channelUserId "stub-user" that SFOnlineHelper.login signs in with.
     */
    private static final String DEVICE_ID = "__GlobalMonoBehaviour.set_DeviceId(stub-user)";
    private static final String CANCEL = "GlobalObject.CancelLogin()";

    private GameActivity game;

    @BeforeClass
    public static void startServer() throws Exception {
        GameServer.main(new String[0]);
    }

    /** Each test is a new process: no account is held yet. */
    @Before
    public void startGame() {
        LoginHelper.instance().setLogin(false);
        // Passing null is always accepted and drops any held account.
        LoginHelper.instance().setOnlineUser(null);
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    private void login() throws InterruptedException {
        game.login();
        await(() -> unity().contains(DEVICE_ID));
    }

    private static String started(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashOpensGameActivityWhichHooksTheSdk() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        Robolectric.buildActivity(GameActivity.class, next).setup();
        // The GameActivity from startGame already logged onCreate, setLoginListener and onResume
        // as entries 0 to 2, so the second activity's hooks are entries 3 to 5.
        assertEquals(asList("onCreate", "setLoginListener", "onResume"), sdk().subList(3, 6));
    }

    @Test
    public void loginIsCheckedByTheServerAndTellsUnity() throws Exception {
        login();
        assertEquals(asList("__GlobalMonoBehaviour.set_ChannelId(stub-channel)", DEVICE_ID), unity());
        assertTrue(LoginHelper.instance().isLogin());
    }

    @Test
    public void failedLoginCheckOrSdkLoginCancelsTheLogin() throws Exception {
        // With an empty token the server's login check fails. Its toast appears only after the
        // request returns, hence the await.
        game.onLoginSuccess(new SFOnlineUser("stub-app", "stub-channel", "stub-user", ""), null);
        await(() -> ShadowToast.shownToastCount() == 1);
        game.onLoginFailed("cancelled", null);
        // A failed server check and an SDK login failure each send CancelLogin and show one toast.
        assertEquals(asList(CANCEL, CANCEL), unity());
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(LoginHelper.instance().isLogin());
    }

    @Test
    public void anotherAccountWhileOneIsHeldAsksUnityToRestart() throws Exception {
        login();
        // A different channelUserId while "stub-user" is held is refused by setOnlineUser. The
        // third Unity message, after the two login messages, asks for RestartWork(2), and the held
        // account is cleared.
        game.onLoginSuccess(new SFOnlineUser("stub-app", "stub-channel", "other-user", "token"), null);
        assertEquals("Proxy.RestartWork(2)", unity().get(2));
        assertNull(LoginHelper.instance().getOnlineUser());
    }

    @Test
    public void logoutClearsTheAccountAndRestartsFromSplash() throws Exception {
        login();
        game.logout();
        assertFalse(LoginHelper.instance().isLogin());
        assertNull(LoginHelper.instance().getOnlineUser());
        // Logout restarts from SplashActivity and finishes the game screen.
        assertEquals(SplashActivity.class.getName(), started(game));
        assertTrue(game.isFinishing());
    }

    @Test
    public void payOrdersOnlyWhenLoggedInAndHandsThePriceToTheSdk() throws Exception {
        // Before login, pay must not reach the SDK at all.
        game.pay("tx", "gems", 6.0, 6.5, "goods");
        assertFalse(sdk().toString().contains("pay"));
        login();
        game.pay("tx", "gems", 6.0, 6.5, "goods");
        String pay = sdk().get(sdk().size() - 1);
        // The fourth argument, 6.5, arrives as 650. The order id in the middle is not checked, and
        // the callback URL is fixed.
        assertTrue(pay, pay.startsWith("pay 650 gems x1 ") && pay.endsWith(" http://pay.example/yijie/paycallback"));
    }

    @Test
    public void exitSdkFinishesTheGame() {
        game.exitSDK(0);
        assertTrue(game.isFinishing());
    }

    @Test
    public void roleDataIsHandedToTheSdk() {
        game.setData("enterServer", "r1", "hero", "7", "z1", "zone", "100", "party", "1", "2");
        // The int level 8 reaches the SDK as the text "8", while setData packs its arguments into
        // one JSON value under the key "enterServer".
        game.submitExtendData("levelUp", "r1", "hero", 8, "zone");
        assertEquals(asList("setData enterServer {\"roleId\":\"r1\",\"roleName\":\"hero\",\"roleLevel\":\"7\","
                + "\"zoneId\":\"z1\",\"zoneName\":\"zone\",\"balance\":\"100\",\"vip\":\"1\",\"partyName\":\"party\","
                + "\"roleCTime\":\"1\",\"roleLevelMTime\":\"2\"}", "setRoleData levelUp r1 hero 8 zone"),
                sdk().subList(3, 5));
    }

    @Test
    public void getMetaDataReadsTheManifest() {
        assertEquals("com.vallatec.sdkproxy3.BusyActivity", game.getMetaData("BUSY-ACTIVITY"));
    }
}
