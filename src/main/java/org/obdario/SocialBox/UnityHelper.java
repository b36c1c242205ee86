/*
 * Turns a parameter map into JSON text and delivers it through UnitySendMessage to a named Unity
 * object, whose name can be changed at runtime.
 */
package org.obdario.SocialBox;

import com.unity3d.player.UnityPlayer;

import java.util.Map;

import org.json.JSONObject;

public class UnityHelper {
	private static String sCallbackObject = "__SocialBoxListener";

	public static void SendMessage(String method, Map<String, Object> params) {
		JSONObject json = new JSONObject(params);
		UnityPlayer.UnitySendMessage(sCallbackObject, method, json.toString());
	}

	public static void SetCallbackObjectName(String name) {
		sCallbackObject = name;
	}
}
