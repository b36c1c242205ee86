/*
 * Tests BaseProxy and Proxy under Robolectric. What reached Unity and what reached SDKs is read
 * back from the log through Recorded's unity() and sdk(). The tests cover the launcher and
 * busy-activity handshake, each step's callback, restart, toasts, meta data, Create's return
 * codes, JSON parsing, crash reporting and main-process detection. The static proxy is reset
 * before each test, because Create answers differently once a proxy exists.
 */
package com.vallatec.sdkproxy3;

import static com.vallatec.Recorded.await;
import static com.vallatec.Recorded.sdk;
import static com.vallatec.Recorded.unity;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.acra.ACRA;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obdario.SocialBox.Utility;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProxyTest {
    /**
     * The price is 600 fen with a count of 2, which the SDK records as "pay 600 gems x2 o1 cb".
     */
    private static final String PAY = "{\"price\":600,\"itemName\":\"gems\",\"count\":2,\"orderId\":\"o1\",\"callbackUrl\":\"cb\"}";

    /** Each test is a new ":main" process, which holds no proxy yet. */
    @Before
    public void newProcess() throws Exception {
        // Clearing the static _proxy by reflection stops a proxy left over from an earlier test
        // from turning Create's 0 into 1, or a step's 2 into 0.
        Field proxy = BaseProxy.class.getDeclaredField("_proxy");
        proxy.setAccessible(true);
        proxy.set(null, null);
    }

    private static BaseActivity launch() {
        return Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    private static String busyClass(ShadowActivity.IntentForResult started) {
        return started.intent.getComponent().getClassName();
    }

    @Test
    public void launcherStartsBusyActivityAndFinishesOnAResultWithoutRebootFlag() {
        BaseActivity base = launch();
        ShadowActivity.IntentForResult started = shadowOf(base).getNextStartedActivityForResult();
        assertEquals(BusyActivity.class.getName(), busyClass(started));
        // RESULT_OK with null data carries no reboot flag, so the launcher finishes instead of
        // starting BusyActivity again.
        shadowOf(base).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(base.isFinishing());
    }

    @Test
    public void busyActivityCreatesTheProxyAndHandsItTheLifecycle() {
        Robolectric.buildActivity(BusyActivity.class).setup().pause().stop().destroy();
        // BusyActivity has already created the Proxy, so a second Create answers 1.
        assertEquals(1, BaseProxy.Create("com.vallatec.sdkproxy3.Proxy"));
        assertEquals(asList("onCreate", "onResume", "onPause", "onStop", "onDestroy"), sdk());
    }

    @Test
    public void sdkStepsReachUnityThroughTheCallbacks() {
        Robolectric.buildActivity(BusyActivity.class).setup();
        // Init comes first so that the login listener exists before Login and Logout.
        assertEquals(0, BaseProxy.Init(""));
        BaseProxy.Login("");
        BaseProxy.Pay(PAY);
        BaseProxy.Pay("");
        BaseProxy.Logout("");
        BaseProxy.Exit("");
        assertEquals(0, BaseProxy.ExtraMethod("anything"));
        assertTrue(sdk().contains("pay 600 gems x2 o1 cb"));
        // In this order, Pay(PAY) gives err 1 "unpaid" because the SDK's pay reports failure after
        // it hands out an order number, and Pay("") gives "bad pay info" from the failed parse.
        assertEquals(asList("_SDKProxy3.CallbackInit({\"err\":0})",
                "_SDKProxy3.CallbackLogin({\"err\":0,\"data\":\"{\\\"productCode\\\":\\\"stub-app\\\",\\\"channelId\\\":"
                        + "\\\"stub-channel\\\",\\\"channelUserId\\\":\\\"stub-user\\\",\\\"token\\\":\\\"stub-token\\\"}\"})",
                "_SDKProxy3.CallbackPay({\"err\":1,\"data\":\"unpaid\"})",
                "_SDKProxy3.CallbackPay({\"err\":1,\"data\":\"bad pay info\"})",
                "_SDKProxy3.CallbackLogout({\"err\":0})",
                "_SDKProxy3.CallbackExit({\"err\":0})"), unity());
    }

    @Test
    public void restartApplicationStartsTheGameAgain() {
        BaseActivity base = launch();
        ShadowActivity.IntentForResult started = shadowOf(base).getNextStartedActivityForResult();
        BusyActivity busy = Robolectric.buildActivity(BusyActivity.class, started.intent).setup().get();
        // RestartApplication finishes BusyActivity with a result. Handing that result back as
        // Android would makes the launcher start a new BusyActivity and stay open, unlike the
        // plain RESULT_OK case.
        BaseProxy.RestartApplication();
        assertTrue(busy.isFinishing());
        shadowOf(base).receiveResult(started.intent, shadowOf(busy).getResultCode(), shadowOf(busy).getResultIntent());
        assertEquals(BusyActivity.class.getName(), busyClass(shadowOf(base).getNextStartedActivityForResult()));
        assertFalse(base.isFinishing());
    }

    @Test
    public void showToast() {
        Robolectric.buildActivity(BusyActivity.class).setup();
        BaseProxy.ShowToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getMetaDataReadsITagsAsIntegersAndLeavesOutMissingStrings() {
        Robolectric.buildActivity(BusyActivity.class).setup();
        // A key starting with "i" is read as an integer, so the absent "iMissing" still appears as
        // 0, while the absent string key "missing" is left out.
        assertEquals("{\"BUSY-ACTIVITY\":\"com.vallatec.sdkproxy3.BusyActivity\",\"iMissing\":0}",
                BaseProxy.GetMetaData(new String[] {"BUSY-ACTIVITY", "iMissing", "missing"}));
    }

    @Test
    public void withoutProxyStepsAnswer2AndCreateAnswersItsCodes() {
        // With no proxy, every step answers 2.
        assertEquals(2, BaseProxy.Init(""));
        assertEquals(2, BaseProxy.Login(""));
        assertEquals(2, BaseProxy.Logout(""));
        assertEquals(2, BaseProxy.Pay(PAY));
        assertEquals(2, BaseProxy.Exit(""));
        assertEquals(2, BaseProxy.ExtraMethod(""));
        // Create answers -2 for a class that cannot be found, -3 for a class that is not a
        // BaseProxy, -1 for BaseProxy itself, 0 when it creates the proxy and 1 when a proxy
        // already exists.
        assertEquals(-2, BaseProxy.Create("com.vallatec.sdkproxy3.Missing"));
        assertEquals(-3, BaseProxy.Create("java.lang.Object"));
        assertEquals(-1, BaseProxy.Create("com.vallatec.sdkproxy3.BaseProxy"));
        assertEquals(0, BaseProxy.Create("com.vallatec.sdkproxy3.Proxy"));
        assertEquals(1, BaseProxy.Create("com.vallatec.sdkproxy3.Proxy"));
    }

    @Test
    public void parseAnswersNullForTextThatIsNotJson() {
        assertNull(BaseProxy.WrappedJSON.Parse("{not json"));
        assertNull(BaseProxy.WrappedJSON.Parse(""));
    }

    @Test
    public void crashReportIsPostedToTheFirstUrlOnly() throws Exception {
        List<String> posted = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free loopback port.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            posted.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        String url = "http://localhost:" + server.getAddress().getPort();
        Utility.InitACRAData(url + "/first");
        // The second init with another URL must not move the target: only /first may receive the
        // report.
        BaseApp.InitACRAData(url + "/second");
        ACRA.getErrorReporter().handleException(new RuntimeException("crash"));
        // The report is sent off the test thread, so await runs the main looper for up to 10
        // seconds until the POST arrives.
        await(() -> !posted.isEmpty());
        server.stop(0);
        assertEquals(asList("POST /first"), posted);
    }

    @Test
    public void isMainProcessOnlyInTheMainProcess() {
        BaseApp app = (BaseApp) RuntimeEnvironment.getApplication();
        // Robolectric lists no ":main" process at first. Registering one named after the package
        // with this pid makes IsMainProcess true.
        assertFalse(app.IsMainProcess());
        ActivityManager.RunningAppProcessInfo main =
                new ActivityManager.RunningAppProcessInfo(app.getPackageName() + ":main", Process.myPid(), null);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(asList(main));
        assertTrue(app.IsMainProcess());
    }
}
