/*
 * Connects BaseProxy's steps to the yijie channel SDK through SFOnlineHelper. Once its input is
 * usable, each step hands the request to the SDK and returns 0 at once. The result comes later,
 * when an SDK listener calls CallbackInit, CallbackLogin, CallbackPay, CallbackLogout or
 * CallbackExit with a WrappedJSON envelope whose code is 0 for success and 1 for failure. _Init
 * has to run before _Login and _Logout, because it registers the listener that carries their
 * results. The busy-activity lifecycle hooks forward to the SFOnlineHelper calls of the same name.
 */
package com.vallatec.sdkproxy3;

import android.os.Bundle;
import android.util.Log;

import com.snowfish.cn.ganga.helper.SFOnlineExitListener;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineLoginListener;
import com.snowfish.cn.ganga.helper.SFOnlinePayResultListener;
import com.snowfish.cn.ganga.helper.SFOnlineUser;

/**
 * 易接渠道SDK的Proxy, 由BusyActivity创建
 */
public class Proxy extends BaseProxy {
	@Override
	protected int _Init(String i_info)
	{
		// Login and logout results reach Unity only through this listener, so Init must come
		// first.
		SFOnlineHelper.setLoginListener(GetActivity(), new SFOnlineLoginListener() {
			@Override
			public void onLoginSuccess(SFOnlineUser user, Object customParams) {
				// The account fields are serialized on their own and then put in as the envelope's
				// data string, which gives {"err":0,"data":"{\"productCode\":...}"} as ProxyTest
				// expects.
				WrappedJSON data = new WrappedJSON();
				data.Put("productCode", user.getProductCode());
				data.Put("channelId", user.getChannelId());
				data.Put("channelUserId", user.getChannelUserId());
				data.Put("token", user.getToken());
				CallbackLogin(WrappedJSON.QuickCreate(0, data.toString()));
			}

			@Override
			public void onLoginFailed(String msg, Object customParams) {
				CallbackLogin(WrappedJSON.QuickCreate(1, msg));
			}

			@Override
			public void onLogout(Object customParams) {
				CallbackLogout(WrappedJSON.QuickCreate(0, null));
			}
		});
		// Init reports success at once with no data, which serializes as {"err":0}.
		CallbackInit(WrappedJSON.QuickCreate(0, null));
		return 0;
	}

	@Override
	protected int _Login(String i_info)
	{
		SFOnlineHelper.login(GetActivity(), "Login");
		return 0;
	}

	@Override
	protected int _Logout(String i_info)
	{
		SFOnlineHelper.logout(GetActivity(), "LoginOut");
		return 0;
	}

	/**
	 * i_info: {"price":分, "itemName":"", "count":1, "orderId":"", "callbackUrl":""}
	 */
	@Override
	protected int _Pay(String i_info)
	{
		// Parse answers null for empty text or text that is not JSON, so Pay("") gets err 1 "bad
		// pay info" and returns 1 without reaching the SDK.
		WrappedJSON info = WrappedJSON.Parse(i_info);
		if (info == null)
		{
			CallbackPay(WrappedJSON.QuickCreate(1, "bad pay info"));
			return 1;
		}
		SFOnlineHelper.pay(GetActivity(), info.GetInt("price"), info.GetString("itemName"), info.GetInt("count"),
				info.GetString("orderId"), info.GetString("callbackUrl"), new SFOnlinePayResultListener() {
			@Override
			public void onOderNo(String orderNo) {
				// The SDK's order number is only logged and never sent to Unity.
				Log.d("SDK3", "orderNo:" + orderNo);
			}

			@Override
			public void onFailed(String msg) {
				CallbackPay(WrappedJSON.QuickCreate(1, msg));
			}

			@Override
			public void onSuccess(String msg) {
				CallbackPay(WrappedJSON.QuickCreate(0, msg));
			}
		});
		return 0;
	}

	@Override
	protected int _Exit(String i_info)
	{
		SFOnlineHelper.exit(GetActivity(), new SFOnlineExitListener() {
			@Override
			public void onNoExiterProvide() {
				CallbackExit(WrappedJSON.QuickCreate(0, null));
			}

			@Override
			public void onSDKExit(boolean confirm) {
				// A confirmed exit gives err 0 and a declined one gives err 1.
				CallbackExit(WrappedJSON.QuickCreate(confirm ? 0 : 1, null));
			}
		});
		return 0;
	}

	/**
	 * ProxyTest expects these hooks in the order onCreate, onResume, onPause, onStop, onDestroy.
	 */
	@Override
	protected void _onBusyCreate(Bundle savedInstanceState) { SFOnlineHelper.onCreate(GetActivity()); }

	@Override
	protected void _onBusyDestroy() { SFOnlineHelper.onDestroy(GetActivity()); }

	@Override
	protected void _onBusyPause() { SFOnlineHelper.onPause(GetActivity()); }

	@Override
	protected void _onBusyRestart() { SFOnlineHelper.onRestart(GetActivity()); }

	@Override
	protected void _onBusyResume() { SFOnlineHelper.onResume(GetActivity()); }

	@Override
	protected void _onBusyStop() { SFOnlineHelper.onStop(GetActivity()); }
}
