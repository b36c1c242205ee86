/*
 * Bridges Unity script calls to one SDK-specific subclass. Create loads that subclass by name into
 * the static _proxy. Until then, Init, Login, Pay, Logout, Exit and ExtraMethod return 2; after
 * that, each one posts the matching _Xxx method to the UI thread of the current Unity activity and
 * returns 0 straight away. Subclasses report back through CallbackXxx, which sends a string to the
 * method of the same name on the Unity object "_SDKProxy3". The BusyXxx methods pass BusyActivity
 * lifecycle events to optional hooks, and WrappedJSON builds and reads the JSON payloads.
 */
package com.vallatec.sdkproxy3;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Proxy基类
 */
public abstract class BaseProxy {
	/**
	 * JSON包装类, 简化JSON操作
	 */
	protected static final class WrappedJSON {
		/**
		 * The wrapped object; the single-argument constructor stores whatever it is given.
		 */
		JSONObject _json;
		
		public WrappedJSON()
		{
			_json = new JSONObject();
		}
		
		public WrappedJSON(JSONObject i_json)
		{
			_json = i_json;
		}

		/**
		 * 解析JSON文本, 返回JSON包装类对象
		 * @param i_json JSON文本
		 * @return JSON包装类对象
		 */
		public static WrappedJSON Parse(String i_json)
		{
			WrappedJSON wrappedJSON = null;
			try {
				// Text starting with "{" yields a JSONObject here.
				Object json =  new JSONTokener(i_json).nextValue();
				wrappedJSON = new WrappedJSON((JSONObject)json);
			} catch (JSONException e) {
			}
			// Returns null when the text is not valid JSON, because the JSONException is
			// swallowed.
			return wrappedJSON;
		}
		
		/**
		 * 根据错误码和非必要数据组建JSON文本
		 * @param i_err 错误码
		 * @param i_data 自定义数据(可选)
		 * @return JSON文本
		 */
		public static String QuickCreate(int i_err, String i_data)
		{
			WrappedJSON wrappedJSON = new WrappedJSON();
			// For example, QuickCreate(-1, "x") gives {"err":-1,"data":"x"}, and QuickCreate(0,
			// null) gives {"err":0}.
			wrappedJSON.Put("err", i_err);
			if (i_data != null)
			{
				wrappedJSON.Put("data", i_data);
			}
			return wrappedJSON.toString();
		}
		
		/**
		 * 根据键名获取整数值
		 * @param i_key 键名
		 * @return 存在时返回对应值, 否则返回0
		 */
		public int GetInt(String i_key)
		{
			int v = 0;
			try {
				// A missing key, or a value that cannot be read as an int, leaves 0.
				v = _json.getInt(i_key);
			}catch (Throwable e) { }
			return v;
		}

		/**
		 * 根据键名获取字符串
		 * @param i_key 键名
		 * @return 存在时返回对应值, 否则返回空字符串
		 */
		public String GetString(String i_key)
		{
			String v = "";
			try {
				// A missing key leaves the empty string.
				v = _json.getString(i_key);
			}catch (Throwable e) { }
			return v;
		}
		
		/**
		 * 保存键值对
		 * @param i_key 键名
		 * @param i_v 整数值
		 * @return 是否保存成功
		 */
		public boolean Put(String i_key, int i_v)
		{
			boolean result = true;
			try {
				_json.put(i_key, i_v);
			} catch (Throwable e) {
				e.printStackTrace();
				result = false;
			}
			return result;
		}

		/**
		 * 保存键值对
		 * @param i_key 键名
		 * @param i_v 字符串值
		 * @return 是否保存成功
		 */
		public boolean Put(String i_key, String i_v)
		{
			boolean result = true;
			try {
				_json.put(i_key, i_v);
			} catch (Throwable e) {
				e.printStackTrace();
				result = false;
			}
			return result;
		}
		
		/**
		 * 获取包装的原始JSON对象
		 * @return 原始JSON对象
		 */
		public JSONObject getRawObject()
		{
			return _json;
		}
		
		@Override
		public String toString()
		{
			// A null wrapped object prints as "".
			return (_json == null) ? "" : _json.toString();
		}
	}

	/**
	 * The one proxy for the process; nothing in this class sets it back to null.
	 */
	private static BaseProxy _proxy = null;

	/** 创建Proxy实例 */
	public static final int Create(String proxyName)
	{
		// Result codes are: 1 if a proxy already exists, 0 on success, -3 if the class is not a
		// BaseProxy, -2 if the class is not found, and -1 for any other failure, such as
		// instantiation failing.
		if (_proxy != null)
			return 1;
		try {
			Object proxy = Class.forName(proxyName).newInstance();
			if (proxy instanceof BaseProxy)
			{
				_proxy = (BaseProxy)proxy;
			}
			else
			{
				return -3;
			}
		}
		catch (ClassNotFoundException e) {
			e.printStackTrace();
			return -2;
		}catch (Throwable e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	/** 退出流程 */
	public static final int Exit(final String i_info)
	{
		if (_proxy == null)
			return 2;
		// The 0 returned below only means the call was queued. The int that _Exit returns is
		// discarded, and results reach Unity through CallbackExit.
		GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				_proxy._Exit(i_info);
			}
		});
		return 0;
	}
	
	/** 调用第三方扩展功能 */
	public static final int ExtraMethod(final String i_command)
	{
		if (_proxy == null)
			return 2;
		GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				_proxy._ExtraMethod(i_command);
			}
		});
		return 0;
	}
	
	/** 初始化流程 */
	public static final int Init(final String i_info)
	{
		if (_proxy == null)
			return 2;
		GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				_proxy._Init(i_info);
			}
		});
		return 0;
	}

	/** 登录流程 */
	public static final int Login(final String i_info)
	{
		if (_proxy == null)
			return 2;
		GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				_proxy._Login(i_info);
			}
		});
		return 0;
	}

	/** 登出流程 */
	public static final int Logout(final String i_info)
	{
		if (_proxy == null)
			return 2;
		GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				_proxy._Logout(i_info);
			}
		});
		return 0;
	}

	/** 支付流程 */
	public static final int Pay(final String i_info)
	{
		if (_proxy == null)
			return 2;
		GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				_proxy._Pay(i_info);
			}
		});
		return 0;
	}

	/** 重启程序 */
	public static final void RestartApplication()
	{
		// Casts the current Unity activity to BusyActivity, so it must be one when this runnable
		// runs.
		GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				((BusyActivity)GetActivity()).RestartActivity();
			}
		});
	}

	/** 显示toast */
	public static final void ShowToast(String content){
        Toast msg = Toast.makeText(GetActivity().getApplicationContext(),
									content,
                                    Toast.LENGTH_LONG);
		// Centers the long toast, which is built from the application context, on the screen.
		msg.setGravity(Gravity.CENTER, 0, 0);
		msg.show();
	}
	
	protected static final void CallbackExit(String i_info)
	{
		// Each CallbackXxx uses its own name as the Unity method name.
		_Callback("CallbackExit", i_info);
	}
	
	protected static final void CallbackExtra(String i_info)
	{
		_Callback("CallbackExtra", i_info);
	}

	protected static final void CallbackInit(String i_info)
	{
		_Callback("CallbackInit", i_info);
	}

	protected static final void CallbackLogin(String i_info)
	{
		_Callback("CallbackLogin", i_info);
	}

	protected static final void CallbackLogout(String i_info)
	{
		_Callback("CallbackLogout", i_info);
	}

	protected static final void CallbackPay(String i_info)
	{
		_Callback("CallbackPay", i_info);
	}

	protected static final Activity GetActivity()
	{
		// The activity that the Unity player currently records; every UI post and the meta-data
		// lookup depend on it.
		return UnityPlayer.currentActivity;
	}

	public static final String GetMetaData(String[] i_tag)
	{
		Activity activity = GetActivity();
		WrappedJSON rets = new WrappedJSON();
		try
		{
			// Any exception stops the loop, but the entries already added are still returned.
			ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			Bundle b = ai.metaData;
			for (int i=0; i < i_tag.length; ++i)
			{
				String tag = i_tag[i];
				// tags starting with 'i' are read as integers
				if (tag.charAt(0) == 'i')
				{
					// An absent integer key reads as 0, so it is still added. For example, tags
					// {"iLevel","appId"} with only appId defined give {"iLevel":0,"appId":"..."}.
					int v = b.getInt(tag);
					rets.Put(tag, v);
				}else
				{
					String v = b.getString(i_tag[i]);
					// A string tag that is absent or not a string is left out of the result.
					if (v != null)
					{
						rets.Put(tag, v);
					}
				}
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		
		return rets.toString();
	}

	private static final void _Callback(String i_functionName, String i_info)
	{
		// Unity delivers i_info to the method i_functionName on the object "_SDKProxy3".
		UnityPlayer.UnitySendMessage("_SDKProxy3", i_functionName, i_info);
	}

	protected abstract int _Exit(String i_info);
	/**
	 * An optional override; by default it does nothing and returns 0.
	 */
	protected int _ExtraMethod(String i_command) { return 0; }
	protected abstract int _Init(String i_info);
	protected abstract int _Login(String i_info);
	protected abstract int _Logout(String i_info);
	protected abstract int _Pay(String i_info);

	/**
	 * These lifecycle hooks are empty by default, so subclasses override only the ones they need.
	 */
	protected void _onBusyCreate(Bundle savedInstanceState) { }

	protected void _onBusyDestroy() { }

	protected void _onBusyNewIntent(Intent intent) { }

	protected void _onBusyPause() { }

	protected void _onBusyRestart() { }

	protected void _onBusyResult(int requestCode, int resultCode, Intent data) { }

	protected void _onBusyResume() { }

	protected void _onBusyStart() { }

	protected void _onBusyStop() { }

	/**
	 * Each BusyXxx method does nothing until Create has succeeded.
	 */
	public static final void BusyCreate(Bundle savedInstanceState)
	{
		if (_proxy != null) _proxy._onBusyCreate(savedInstanceState);
	}

	public static final void BusyDestroy()
	{
		if (_proxy != null) _proxy._onBusyDestroy();
	}

	public static final void BusyNewIntent(Intent intent)
	{
		if (_proxy != null) _proxy._onBusyNewIntent(intent);
	}

	public static final void BusyPause()
	{
		if (_proxy != null) _proxy._onBusyPause();
	}

	public static final void BusyRestart()
	{
		if (_proxy != null) _proxy._onBusyRestart();
	}

	public static final void BusyResult(int requestCode, int resultCode, Intent data)
	{
		if (_proxy != null) _proxy._onBusyResult(requestCode, resultCode, data);
	}

	public static final void BusyResume()
	{
		if (_proxy != null) _proxy._onBusyResume();
	}


	public static final void BusyStart()
	{
		if (_proxy != null) _proxy._onBusyStart();
	}

	public static final void BusyStop()
	{
		if (_proxy != null) _proxy._onBusyStop();
	}
}
