/*
 * Connects the Unity game to a channel SDK reached through SFOnlineHelper, covering login,
 * server-side login verification, logout, exit, payment and role-data reporting, and forwards the
 * activity lifecycle callbacks to that SDK. onCreate registers this activity as the SDK's login
 * listener and keeps the LoginHelper singleton in the static helper field, which the later login,
 * logout and payment steps share. A successful SDK login is checked against LOGIN_CHECK_URL on a
 * worker thread, and the outcome reaches Unity scene objects through UnitySendMessage. pay only
 * goes ahead once helper reports a login, and then asks ORDER_URL for a price before opening the
 * SDK payment.
 */
package com.vallatec.tiantian.yijie;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.snowfish.cn.ganga.helper.SFOnlineExitListener;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineLoginListener;
import com.snowfish.cn.ganga.helper.SFOnlinePayResultListener;
import com.snowfish.cn.ganga.helper.SFOnlineUser;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GameActivity extends UnityPlayerActivity implements SFOnlineLoginListener {
    //分配的验收请求URL
    public static final String  LOGIN_CHECK_URL = "https://login.example?platform=yijie";
    public static final String ORDER_URL = "https://pay.example/yijie/createorder";

    public static final String TAG = "yijie";
    /**
     * Static and shared by every method that reads or changes login state; it is null until
     * setLoginListener has run from onCreate, which is why most uses check it for null first.
     */
    static LoginHelper  helper = null;
    /**
     * 退出游戏
     */
    public void exitSDK(int buttonId) {
        Log.d("xclog", "exitSDK time=" + System.nanoTime());
        // The SDK decides whether it shows its own exit dialog: if it has none it calls
        // onNoExiterProvide and the activity closes at once, otherwise the activity closes only
        // when the player confirms.
        SFOnlineHelper.exit(this, new SFOnlineExitListener() {
            @Override
            public void onNoExiterProvide() {
                finish();
            }

            @Override
            public void onSDKExit(boolean confirm) {
            	Log.d("xclog", "exitSDK time=" + System.nanoTime() + ", result=" + confirm);
                if (confirm) {
                    finish();
                }
            }
        });
    }

    /**
     * 获取AndroidManifest meta-data信息
     *
     * @param name
     * @return
     */
    public String getMetaData(String name) {
        // Returns "" only when the package lookup throws; a key that is absent from the manifest
        // meta-data makes getString return null instead.
        String value = "";
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            value = bundle.getString(name);
            Log.e(TAG, "meta data:" + value);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    private void LoginCheck(final SFOnlineUser user) {
        // The network check runs on its own thread, since onLoginSuccess may arrive on the UI
        // thread, where Android rejects blocking network calls.
        new Thread(new Runnable() {
          @Override
          public void run() {
            try {
              String app = user.getProductCode();
              Log.e(TAG, "app_id:" + app);
              String sdk = user.getChannelId();
              Log.e(TAG, "channelid:" + sdk);
              String device_id = user.getChannelUserId();
              Log.e(TAG, "device_id:" + device_id);
              String sessionId = user.getToken();
              // Only whether a token exists is logged, not the token itself.
              Log.e(TAG, "token:" + (sessionId != null ? "***" : null));
              // The product code and channel id are appended as they are, while the user id and
              // token are URL-encoded; a null user id or token makes encode throw, which sends
              // control to the catch branch and a login cancel.
              String url = LOGIN_CHECK_URL +
                      "&app=" + app +
                      "&sdk=" + sdk +
                      "&uin=" + URLEncoder.encode(device_id, "utf-8") +
                      "&sess=" + URLEncoder.encode(sessionId, "utf-8");
              String result = executeHttpGet(url);
              Log.e(TAG, "LoginCheck result:" + result);
              // Only a body equal to SUCCESS, ignoring case, counts as verified; a null from a
              // failed request or any other text takes the failure path. Because executeHttpGet
              // joins lines without separators, a trailing newline still matches.
              if (result != null && (result.equalsIgnoreCase("SUCCESS"))){
                  // helper不为空,设置helper为登录状态
                  if (helper != null)
                  {
                      helper.setLogin(true);
                  }

                  // The game receives the channel id and user id only here, after the server has
                  // accepted the token.
                  UnityPlayer.UnitySendMessage("__GlobalMonoBehaviour", "set_ChannelId", sdk);
                  UnityPlayer.UnitySendMessage("__GlobalMonoBehaviour", "set_DeviceId", device_id);
            } else {
                if (helper != null)
                {
                    helper.setLogin(false);
                }
                UnityPlayer.UnitySendMessage("GlobalObject", "CancelLogin", "");
                // A Toast has to be shown on the UI thread, so it is posted there from this worker
                // thread.
                UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(GameActivity.this, "登陆失败,请重新登陆", Toast.LENGTH_SHORT).show();
                    }
                });
            }
          }catch(Exception e){
            // Exceptions thrown above, such as from encoding, get the same cancel message and
            // toast as a rejected login, while helper's login flag is left as it was.
            UnityPlayer.UnitySendMessage("GlobalObject", "CancelLogin", "");
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
              public void run() {
                Toast.makeText(GameActivity.this, "登陆失败,请重新登陆", Toast.LENGTH_SHORT).show();
                  }
              });
            }
          }
        }).start();
      }
	/**
	 * 登陆
	 */
	public void login() {
	    Log.e(TAG, "login");
		SFOnlineHelper.login(this, "Login");
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SFOnlineHelper.onCreate(this);
		
		setLoginListener();
        Log.e(TAG, "GameActivity onCreate");
	};

	/**
	 * SDK登陆初始化
	 */
	private void setLoginListener() {
		SFOnlineHelper.setLoginListener(this, this);
		helper = LoginHelper.instance();
	};

	@Override
	public void onLoginSuccess(SFOnlineUser user, Object customParams) {
		// When helper rejects the user in setOnlineUser, the stored user is cleared and Unity is
		// asked to restart with "2". Verification runs when helper accepted the user or when
		// helper is null.
		if (helper != null && helper.setOnlineUser(user) == false)
		{
            helper.setOnlineUser(null);
            //不要在sdk回调中直接调用restart, 容易导致unity引擎逻辑错误
            UnityPlayer.UnitySendMessage("Proxy", "RestartWork", "2");
		}
        //直接调用验收,要求做UnitySendMessage操作
        else
        {
            LoginCheck(user);
        }
	}

	/**
	 * Static so it can be called without an instance. It works on whatever activity Unity has as
	 * current, starts SplashActivity with CLEAR_TOP so that activities above an existing splash
	 * instance are removed, and finishes the current activity.
	 */
	public static void RestartApplication() {
	    Activity current_context = UnityPlayer.currentActivity;
        Intent intent = new Intent(current_context, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        current_context.startActivity(intent);
        current_context.finish();
	}

	@Override
	public void onLoginFailed(String msg, Object customParams) {
    	UnityPlayer.UnitySendMessage("GlobalObject", "CancelLogin", "");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(GameActivity.this, "登陆失败,请重新登陆", Toast.LENGTH_SHORT).show();
            }
        });
	};

	@Override
	public void onLogout(Object customParams) {
		Log.e(TAG, "logout");
		// A logout started by the SDK restarts the app from the splash screen; unlike logout(),
		// this path does not clear helper's flag or user.
		RestartApplication();
	}

	/**
	 * 注销登陆
	 */
	public void logout() {
	    if (helper != null)
		{
            helper.setLogin(false);
            helper.setOnlineUser(null);
		}
		SFOnlineHelper.logout(this, "LoginOut");
	};

	/**
	 * GET方式请求URL,失败时返回null
	 *
	 * @param url
	 * @return
	 */
	private String executeHttpGet(String url) {
		// Returns null on any failure, including a bad URL, a connection error or an HTTP status
		// of 400 or more, which makes getInputStream throw. Only a 5000 ms read timeout is set,
		// and the lines of the body are joined with no separator between them.
		String strResponseMsg = null;
		HttpURLConnection urlConnection = null;
		InputStreamReader inputStreamReader = null;

		try {
			URL newURL = new URL(url);
			urlConnection = (HttpURLConnection) newURL.openConnection();
			urlConnection.setReadTimeout(5000);

			inputStreamReader = new InputStreamReader(
					urlConnection.getInputStream());
			BufferedReader bufferReader = new BufferedReader(inputStreamReader);
			StringBuffer strBuf = new StringBuffer();
			String strLine = "";

			while ((strLine = bufferReader.readLine()) != null) {
				strBuf.append(strLine);
			}

			strResponseMsg = strBuf.toString();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			if (inputStreamReader != null) {
				try {
					inputStreamReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return strResponseMsg;
	}


    private String getOutTradeNo() {
        // A random UUID is the game's own trade number. pay sends it both to ORDER_URL and to the
        // SDK pay call, which links the server order to the payment.
        return UUID.randomUUID().toString();
    }
	
	/**
	 * Each lifecycle override calls the superclass first and then the SDK's method of the same
	 * name with this activity.
	 */
	protected void onDestroy() {
		super.onDestroy();
		SFOnlineHelper.onDestroy(this);
	};

	protected void onPause() {
		super.onPause();
		SFOnlineHelper.onPause(this);
	};

	protected void onResume() {
		super.onResume();
		SFOnlineHelper.onResume(this);

	};

	protected void onRestart() {
		super.onRestart();
		SFOnlineHelper.onRestart(this);
	};

	protected void onStop() {
		super.onStop();
		SFOnlineHelper.onStop(this);
	};

    /**
     * 下订单供支付使用
     * @param transaction_id
     * @param package_id
     * @param goodsInfo
     * @param amount
     * @param paid_amount
     * @param uid
     * @param channel_id
     * @return
     */
    private String order(String transaction_id, String package_id, String goodsInfo,
                        double amount, double paid_amount, String uid, String channel_id) {
      // Create a new HttpClient and Post Header
      HttpClient httpClient = new DefaultHttpClient();
      // Posts seven UTF-8 form fields and returns the response body only on HTTP 200; any other
      // status, or any exception while building or sending the request, leaves the result as
      // "error". Doubles go through Double.toString, so an amount of 6 is sent as "6.0".
      HttpPost httpPost = new HttpPost(ORDER_URL);

      // Add your data
      List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
      nameValuePairs.add(new BasicNameValuePair("transaction_id", transaction_id));
      nameValuePairs.add(new BasicNameValuePair("package_id", package_id));
      nameValuePairs.add(new BasicNameValuePair("goodsInfo", goodsInfo));
      nameValuePairs.add(new BasicNameValuePair("amount", Double.toString(amount)));
      nameValuePairs.add(new BasicNameValuePair("paid_amount", Double.toString(paid_amount)));
      nameValuePairs.add(new BasicNameValuePair("uid", uid));
      nameValuePairs.add(new BasicNameValuePair("channel_id", channel_id));
      String result = "error";
      try {
        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
        // Execute HTTP Post Request
        HttpResponse response = httpClient.execute(httpPost);
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
          result = EntityUtils.toString(response.getEntity());
          if ( result.equals("error") )
            result = "error";
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      return result;
    }
    public void pay(String transaction_id, String package_id, double amount, double paid_amount, String goodsInfo) {
        // Does nothing unless helper reports a login; the user that helper stored at login
        // supplies the channel id.
        if (helper.isLogin()){
            SFOnlineUser user = helper.getOnlineUser();
            String out_trade_no = getOutTradeNo();
            String channel_id = user.getChannelId();
            Log.e(TAG, "channelId:" + channel_id);

            String order_info = order(out_trade_no, transaction_id, package_id, amount, paid_amount, goodsInfo, channel_id);
            Log.e(TAG, "order_info:" + order_info);
            // Any reply other than "error" has to be a decimal integer: "600" becomes a price of
            // 600, while a reply such as "6.0" makes Integer.valueOf throw NumberFormatException
            // out of pay.
            if ( order_info.equals("error") == false )
            {
                int price = Integer.valueOf(order_info);
                Log.e(TAG, "price:" + price);
                // The SDK gets the price, package_id, a count of 1, the same trade number that was
                // sent to the server and a fixed callback URL; the listener's callbacks only write
                // to the log.
                SFOnlineHelper.pay(this,price, package_id, 1, out_trade_no,
                                "http://pay.example/yijie/paycallback", new SFOnlinePayResultListener() {
                    @Override
                    public void onOderNo(String orderNo) {
                        Log.e(TAG, "oderno:" + orderNo);
                    }

                    @Override
                    public void onFailed(String msg) {
                        Log.e(TAG, "failed:" + msg);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        Log.e(TAG, "success:" + msg);
                    }
                });
            }

        }
    }

    public void setData(String type,
                        String roleID, String roleName, String roleLevel, String zoneID,
                        String zoneName, String balance, String partyName,
                        String roleCTime, String roleLevelMTime) {
       // Packs the role fields into one JSON object and hands it to the SDK as a string under the
       // given type. vip is always sent as "1", and a JSONException skips the SDK call entirely.
       JSONObject statObject = new JSONObject();
       try {
       statObject.put("roleId", roleID);
       statObject.put("roleName", roleName);
       statObject.put("roleLevel", roleLevel);
       statObject.put("zoneId", zoneID);
       statObject.put("zoneName", zoneName);
       statObject.put("balance", balance);
       statObject.put("vip", "1");
       statObject.put("partyName", partyName);
       statObject.put("roleCTime", roleCTime);
       statObject.put("roleLevelMTime", roleLevelMTime);
        SFOnlineHelper.setData(this, type, statObject.toString());
       } catch (JSONException e) {
           e.printStackTrace();
       }
    }

    public void submitExtendData(String type, String roleId,
                       String roleName, int roleLevel,
                       String zoneName) {
       // Reports role data through the SDK's separate role-data call using plain strings; the int
       // level is converted, so a level of 12 is sent as "12".
       SFOnlineHelper.setRoleData(this,type,roleId, roleName,
               Integer.toString(roleLevel), zoneName);
    }
}
