/*
 * Gathers app and device identity into static fields, then builds signed GET requests for an SDK's
 * config, timed event reports, payment opening and login. init fills the package, version, channel
 * tag and device id fields and starts a Timer whose ticks are posted to s_mainHandler, each
 * calling onTimer, which asks for the config until it arrives and reports once the tick counter
 * reaches EVENT_INTERVAL. Every URL goes through getUrlSign, which sorts the key/value pairs and
 * appends a sign; requests then go through httpGet onto one background HandlerThread with a
 * callback. getSignUrl and getYsdkLoginUrl only return URLs, built from the fields init sets,
 * which stay empty strings until then.
 */
package com.pellalix.xyUtil;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.pellalix.nativeaccess.DeviceTool;
import com.pellalix.utility.Helper;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class xyUtil
{
	/**
	 * Gates logs; while false, logs writes nothing.
	 */
	public static boolean isDebug = false;
	public static final String YLCONF_URL = "http://gw1.sdk-host.example/sdk/conf.php";

	public static final int REQUEST_TYPE_CONF = 0;
	public static final int REQUEST_TYPE_LOGIN = 1;
	public static final int REQUEST_TYPE_REPORT = 5;

	public static final String EVENT_URL = "http://log1.sdk-host.example/log/event.php";
	public static final String YLSIGN_URL = "http://gw1.sdk-host.example/pay/open.php";

	public static int s_activityType = 0;
	/**
	 * Sent as first_start in event reports until one report succeeds; after that "0" is sent.
	 */
	public static int s_isfirstStart = 0;

	public static String s_packageName = "";
	public static String s_versionCode = "";

	public static String s_versionName = "";
	public static String s_tag1 = "";
	public static String s_tag2 = "";
	public static String s_tag3 = "";

	public static String s_tag4 = "";

	public static String s_userData = "";
	/**
	 * Order fields read by getSignUrl when it builds the payment URL.
	 */
	public static String s_userOrderId = "";

	public static double s_payMoney = 0.0;
	public static String s_goodsName = "";

	public static String s_androidId = "";
	public static String s_serialNumber = "";
	public static String s_deviceUuid = "";

	public static final int PAY_TYPE_YSDK = 60;

	private static xyUtil s_instance = new xyUtil();

	/**
	 * Ten minutes in milliseconds (600000), the tick total the timer path of onReport must reach
	 * before it reports.
	 */
	private static final long EVENT_INTERVAL = 10 * 60 * 1000;

	private static Random s_random = new Random(System.currentTimeMillis());
	/**
	 * The no-argument Handler binds to the looper of the thread that first loads this class, and
	 * runMainThread posts every timer tick there.
	 */
	private static final Handler s_mainHandler = new Handler();

	private HandlerThread m_httpHandlerThread = null;
	private YYHttpHandler m_httpHandler = null;

	private List<YYUserData> m_userDataList = null;
	private HashSet<Integer> m_payTypeSet = null;

	private Timer m_timer = null;
	/**
	 * Timer delay and period, and the amount each tick adds to m_timerTime.
	 */
	private long m_timerPeriod = 10 * 1000;
	/**
	 * Starts at 590000 ms so one 10000 ms tick brings it to 600000, reaching EVENT_INTERVAL: the
	 * first timed report goes out about ten seconds after init instead of ten minutes.
	 */
	private long m_timerTime = 59 * 10 * 1000;

	/**
	 * Set only by a config reply with ret 0 and a pay_type_list; until then every tick asks again.
	 */
	private boolean m_isGetConfig = false;
	private boolean m_isStartReportSucc = false;

	/**
	 * Filled by init from the "xy_game_login" config entry.
	 */
	public static String LOGIN_URL = "";

	public static xyUtil getInstance()
	{
		return s_instance;
	}

	public xyUtil()
	{
	}

	public interface HttpCallback
	{

		public void httpCallback(int requestType, int resultCode, String data);
	}

	/**
	 * Creates the "http" HandlerThread and its handler on first use; later calls return the same
	 * handler, so all requests share one queue on one looper and are handled in order.
	 */
	public YYHttpHandler getHttpHandler()
	{
		if (m_httpHandler == null)
		{
			if (m_httpHandlerThread == null)
			{
				m_httpHandlerThread = new HandlerThread("http");
				m_httpHandlerThread.start();
			} 
			m_httpHandler = new YYHttpHandler(m_httpHandlerThread.getLooper());
		}

		return m_httpHandler;
	}

	/**
	 * Runs its body only while m_timer is null, so a second call does nothing. A failed package
	 * lookup is printed and leaves the later fields at their old values, while the device id and
	 * timer are still set up.
	 */
	public void init(Activity activity, String deviceUuid) throws NoSuchMethodException
	{
		if (m_timer == null)
		{
			try
			{
				s_packageName = activity.getPackageName();
				PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(s_packageName, 0);
				s_versionCode = String.valueOf(packageInfo.versionCode);
				s_versionName = packageInfo.versionName;
				// getChannelTag reads s_packageName for its manifest lookup, so the package name
				// must be set first.
				s_tag1 = getChannelTag(activity);
				s_tag2 = XuanYouManager.getAppTag();
				s_tag3 = s_tag4 = s_tag1;

				LOGIN_URL = XuanYouManager.getConfig("xy_game_login");
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			if (deviceUuid == null || deviceUuid.equals(""))
			{
				s_deviceUuid = DeviceTool.getUUID();
			} else
			{
				s_deviceUuid = deviceUuid;
			}

			m_timer = new Timer();
			// The Timer thread only posts; m_timerTime and onTimer then run on s_mainHandler's
			// thread.
			m_timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run()
				{
					runMainThread(new Runnable() {
						@Override
						public void run()
						{
							m_timerTime += m_timerPeriod;
							onTimer();
						}
					});
				}
			}, m_timerPeriod, m_timerPeriod);
			// Sends the config request right away on the caller's thread instead of after one
			// period; m_timerTime is still 590000 here, so no report goes out yet.
			onTimer();
		}
	}

	public static void runMainThread(Runnable runnable)
	{
		s_mainHandler.post(runnable);
	}

	/**
	 * The url travels in the message's data bundle under "url", the request type in what and the
	 * callback in obj.
	 */
	public static void httpGet(int requestType, String url, HttpCallback callback)
	{
		xyUtil.getInstance().logs("请求" + url);

		Message msg = Message.obtain();
		Bundle b = new Bundle();
		b.putString("url", url);
		msg.setData(b);
		msg.what = requestType;
		msg.obj = callback;
		xyUtil.getInstance().getHttpHandler().sendMessage(msg);
	}

	public void logs(String msg)
	{
		if (isDebug)
		{
			Log.e("YLSDK", msg);
		}
	}

	public void onTimer()
	{
		onGetInitConfig();
		onReport(false, "");
	}

	public void onGetInitConfig()
	{
		try
		{
			if (m_isGetConfig)
			{
				return;
			}

			String[] args = new String[] { "ver", "1", "app_id", XuanYouManager.getAppId(), "device", s_deviceUuid, "pkg_name", s_packageName,
					"pkg_ver", s_versionCode, "user_id", YYUserData.s_curUserId, "os", "Android", "sdk_ver", XuanYouManager.SDK_VERSION, "time",
					String.valueOf(System.currentTimeMillis() / 1000), "tag1", s_tag1, "tag2", s_tag2, "tag3", s_tag3, "tag4", s_tag4 };

			String url = YLCONF_URL + "?" + getUrlSign(args);
			xyUtil.httpGet(REQUEST_TYPE_CONF, url, new HttpCallback() {
				@Override
				public void httpCallback(int requestType, int resultCode, String data)
				{
					// A non-zero result code leaves m_isGetConfig false, so the next tick asks
					// again.
					if (resultCode != 0)
					{
						return;
					}

					try
					{
						JSONObject json = new JSONObject(data);
						int ret = json.getInt("ret");
						String msg = "";

						if (ret == 0)
						{
							if (!json.has("data") || json.getJSONObject("data") == null)
							{
								msg = "get config callback data empty!";
								xyUtil.getInstance().logs(msg);
								return;
							}

							JSONObject datas = json.getJSONObject("data");
							if (!datas.has("pay_type_list") || datas.getJSONArray("pay_type_list") == null)
							{
								msg = "get config callback data arg empty!";
								xyUtil.getInstance().logs(msg);
								return;
							} else
							{
								// Marked done before the list is parsed, so an entry that throws
								// below still stops further config requests.
								m_isGetConfig = true;
							}

							// Replaces any earlier set; duplicate ids collapse, e.g. [60, 60, 3]
							// gives {60, 3}.
							m_payTypeSet = new HashSet<Integer>();
							JSONArray array = datas.getJSONArray("pay_type_list");
							for (int i = 0; i < array.length(); i++)
							{
								m_payTypeSet.add(array.getInt(i));
							}
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void onReport(boolean isAction, String actionName)
	{
		// The timer passes no name and reports once per EVENT_INTERVAL; setUserInfo passes the user
		// id and reports at once. Each report's role data stays in m_userDataList until the event
		// server takes it, so a failed one goes again with the next report.
		if (!isAction && actionName.equals("") && m_timerTime < EVENT_INTERVAL)
		{
			return;
		}
		// Any report, timed or not, restarts the ten-minute count.
		m_timerTime = 0;
		if (m_userDataList == null)
		{
			m_userDataList = new ArrayList<YYUserData>();
		}
		// A non-empty name with isAction false becomes the user id; otherwise s_curUserId is used,
		// e.g. onReport(false, "u42") reports "u42".
		m_userDataList.add(new YYUserData(isAction || actionName.equals("") ? YYUserData.s_curUserId : actionName));
		// Drains the queue, sending each entry once per call; only the callback puts a failed
		// entry back, for a later call to send.
		while (!m_userDataList.isEmpty())
		{
			final YYUserData userData = m_userDataList.remove(0);
			try
			{
				// The install's first start goes with the reports until one of them is taken.
				String[] args = new String[] { "ver", "1", "app_id", XuanYouManager.getAppId(), "device", s_deviceUuid, "pkg_name", s_packageName,
						"pkg_ver", s_versionCode, "user_id", userData.userId, "server_id", userData.serverId, "role_id", userData.roleId,
						"role_name", userData.roleName, "role_level", userData.roleLevel, "first_start",
						m_isStartReportSucc ? "0" : String.valueOf(s_isfirstStart), "os", "Android", "sdk_ver", XuanYouManager.SDK_VERSION, "time",
						String.valueOf(System.currentTimeMillis() / 1000), "tag1", s_tag1, "tag2", s_tag2, "tag3", s_tag3, "tag4", s_tag4 };

				String url = EVENT_URL + "?" + getUrlSign(args);
				xyUtil.httpGet(REQUEST_TYPE_REPORT, url, new HttpCallback() {
					@Override
					public void httpCallback(int requestType, int resultCode, String data)
					{
						try
						{
							// Success needs a zero result code and ret 0 in the body; an
							// unreadable body counts as failure.
							if (resultCode == 0 && new JSONObject(data).getInt("ret") == 0)
							{
								m_isStartReportSucc = true;
								return;
							}
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
						xyUtil.getInstance().logs("上报失败 " + data);
						m_userDataList.add(userData);
					}
				});
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public String getChannelTag(Context ctx) throws IOException
	{
		// Ten zeros are both the result when no tag is found and the marker that the APK footer
		// gave none.
		String tag = "0000000000";
		RandomAccessFile accessFile = null;
		String channelTag = "0000000000";
		try
		{
			// 从apk包中获取
			ApplicationInfo appinfo = ctx.getApplicationInfo();
			String sourceDir = appinfo.publicSourceDir;
			// Falls back from publicSourceDir to sourceDir, then to the package code path.
			if (sourceDir == null || sourceDir.length() <= 0)
			{
				sourceDir = appinfo.sourceDir;
				if (sourceDir == null || sourceDir.length() <= 0)
				{
					sourceDir = ctx.getPackageCodePath();
				}
			}

			String tagMagic = "SDK_TAG_END_V01";
			if (sourceDir.length() > 0)
			{
				accessFile = new RandomAccessFile(sourceDir, "r");
				byte[] magic = new byte[tagMagic.length()];
				byte[] buffer = new byte[10];
				// The footer is the file's last 25 bytes: a 10-byte tag then the 15-byte magic.
				// For a 1000-byte file the tag is bytes 975–984 and the magic 985–999.
				long indexJarEnd = accessFile.length() - buffer.length - magic.length;

				if (indexJarEnd > 0)
				{
					accessFile.seek(indexJarEnd);
					accessFile.readFully(buffer);
					accessFile.readFully(magic);

					if (tagMagic.equals(new String(magic)))
					{
						channelTag = new String(buffer);
					}
				}
			}
			// 从Manifest中获取
			if (channelTag.equals("0000000000"))
			{
				ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(s_packageName, PackageManager.GET_META_DATA);
				if (appInfo.metaData != null)
				{
					// A missing sdk_tag yields "", and every "tag" is removed, e.g. "tag123"
					// becomes "123".
					channelTag = appInfo.metaData.getString("sdk_tag", "").replace("tag", "");
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			try
			{
				if (accessFile != null)
				{
					accessFile.close();
				}
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		// An empty tag from the manifest falls back to the ten zeros.
		tag = !"".equals(channelTag) ? channelTag : tag;
		return tag;
	}

	public static String getUniqueId(Activity activity)
	{
		// Ignores activity and returns the id init stored.
		return s_deviceUuid;
	}

	/**
	 * An odd-length array returns "" with no sign. Pairs go into a TreeMap, so keys come out
	 * sorted and a repeated key keeps its last value. The query carries URL-encoded values, while
	 * the sign is Helper.GetMD5 over the raw values joined in key order plus the app key. E.g.
	 * {"b","2","a","x y"} gives "a=x+y&b=2&sign=" followed by the hash of "x y2" and the key.
	 */
	public static String getUrlSign(String[] args) throws NoSuchAlgorithmException
	{
		int len = args.length;
		if (len % 2 != 0)
		{
			return "";
		}

		Map<String, String> map = new TreeMap<String, String>();
		for (int i = 0; i < len - 1; i += 2)
		{
			map.put(args[i], args[i + 1]);
		}

		String retUrl = "";
		String retSign = "";

		try
		{
			Set<String> keySet = map.keySet();
			Iterator<String> iter = keySet.iterator();
			while (iter.hasNext())
			{
				String fieldName = iter.next();
				String value = map.get(fieldName);

				if (retUrl.equals(""))
				{
					retUrl += fieldName + "=" + URLEncoder.encode(value, "UTF-8");
				} else
				{
					retUrl += "&" + fieldName + "=" + URLEncoder.encode(value, "UTF-8");
				}

				retSign += value;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		retSign = Helper.GetMD5(retSign + XuanYouManager.getAppKey());
		retUrl += "&sign=" + retSign;
		return retUrl;
	}

	public static String getSignUrl(Activity activity, int payType) throws NoSuchAlgorithmException
	{
		String url = "";
		String uniqueId = getUniqueId(activity);
		// money comes from String.valueOf(double), so 6.0 gives "6.0"; app_data and device both
		// carry the stored device id.
		String[] args = new String[] { "ver", "1", "app_data", s_deviceUuid, "app_id", XuanYouManager.getAppId(), "app_order_id", s_userOrderId,
				"desc", s_goodsName, "device", uniqueId, "money", String.valueOf(s_payMoney), "pay_type", String.valueOf(payType), "server_id",
				YYUserData.s_serverId, "role_id", YYUserData.s_roleId, "tag1", s_tag1, "tag2", s_tag2, "tag3", s_tag3, "tag4", s_tag4, "time",
				String.valueOf(System.currentTimeMillis() / 1000), "user_id", YYUserData.s_curUserId };

		url = YLSIGN_URL + "?" + getUrlSign(args);
		return url;
	}

	public static String getYsdkLoginUrl(Activity activity, String loginString)
	{
		String url = "";
		String ysdkLoginUrl = LOGIN_URL;

		// LOGIN_URL is set only by init, so before init or without the config entry this returns
		// "".
		if (ysdkLoginUrl.equals(""))
		{
			xyUtil.getInstance().logs("登录地址为空，请检查Mainfest配置");
			return "";
		} else
		{
			try
			{
				String timestamp = "" + System.currentTimeMillis() / 1000;
				// loginString must be JSON holding op_userID, op_userName, op_token and
				// op_userSsoid; bad JSON or a missing key is printed and the method returns "".
				JSONObject object = new JSONObject(loginString);

				String[] args = new String[] { "ver", "1", "app_id", XuanYouManager.getAppId(), "device", getUniqueId(activity), "op_user_id",
						object.getString("op_userID"), "op_app_id", XuanYouManager.getChannelID(), "op_user_name", object.getString("op_userName"),
						"token", object.getString("op_token"), "ssoid", object.getString("op_userSsoid"), "tag1", s_tag1, "tag2", s_tag2, "tag3",
						s_tag3, "tag4", s_tag4, "time", timestamp };

				url = ysdkLoginUrl + "?" + getUrlSign(args);
			} catch (JSONException e)
			{
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e)
			{
				// Rethrown unchecked because this method declares no checked exceptions.
				throw new RuntimeException(e);
			}
		}

		return url;
	}
}
