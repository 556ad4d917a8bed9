/*
 * Shared static helpers for an Android app: sorting device lists, checking the network, choosing a
 * server IP by the user's carrier, and showing standard toasts and dialogs. For carrier choice,
 * getMyIspID calls getIspInfo, which fetches and parses an HTTP lookup using readData.
 * getServerFromList then walks the server list, keeping its place between calls in App.svrListIdx
 * and App.isSameIsp. Device lookups search App.devList while holding that list's lock, and return
 * either a clone or the live element. Dialogs that close a screen cast their Context to Activity,
 * so they need an Activity context.
 */
package com.soltera.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.cyvaza.activity.R;
import com.soltera.app.App;
import com.soltera.business.Lol;
import com.soltera.business.MyPreference;
import com.soltera.json.objects.Devices;
import com.soltera.json.objects.FavorateDevices;
import com.soltera.json.objects.IspInfo;
import com.soltera.json.objects.ServerInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class Utils {
	/**
	 * Log tag for the Lol calls in this class, except readData, which passes its own literal tag.
	 */
	private static String TAG = Utils.class.getSimpleName();

	/** 按位置排序 **/
	public static Comparator compByLocation = new Comparator() {
		// This is a raw Comparator, so both arguments are cast to Devices and any other element
		// type throws ClassCastException. It returns -1, 0 or 1 by place name.
		@Override
		public int compare(Object o1, Object o2) {
			int result = 0;
			Devices d1 = (Devices)o1;
			Devices d2 = (Devices)o2;
			// Places are compared ignoring case, as the equality check does. A null place throws.
			if(d1.getPlace().compareToIgnoreCase(d2.getPlace()) > 0) {
				result = 1;
			} else if(d1.getPlace().equalsIgnoreCase(d2.getPlace())) {
				result = 0;
			} else if(d1.getPlace().compareToIgnoreCase(d2.getPlace()) < 0){
				result = -1;
			}
			return result;
		}
	};

	/** 按类型排序 **/
	public static Comparator compByType = new Comparator() {
		@Override
		public int compare(Object o1, Object o2) {
			int result = 0;
			Devices d1 = (Devices)o1;
			Devices d2 = (Devices)o2;
			// The types are compared with > and < rather than subtracted, so the sign stays right
			// for any int values; for example, types 2 and 5 give -1.
			if(d1.getType() > d2.getType()) {
				result = 1;
			} else if(d1.getType() == d2.getType()) {
				result = 0;
			} else if(d1.getType() < d2.getType()){
				result = -1;
			}
			return result;
		}
	};

	/**
	 * 检测网络连接状态
	 * 
	 * @param mContext
	 * @return 存在连接返回true，不存在连接返回false
	 */
	public static boolean CheckNetworkState(Context mContext) {
		boolean flag = false;
		ConnectivityManager manager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 去进行判断网络是否连接
		// 判断GPRS是否在使用
		if (manager != null) {
			// getNetworkInfo returns null for a network type the device lacks, so each type is
			// null-checked before its state is read. CONNECTING also counts, so a network that is
			// still coming up already returns true.
			if (manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
				NetworkInfo.State mobile = manager.getNetworkInfo(
						ConnectivityManager.TYPE_MOBILE).getState();
				if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
					return true;
				}
			}
			if (manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
				NetworkInfo.State wifi = manager.getNetworkInfo(
						ConnectivityManager.TYPE_WIFI).getState();
				if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
					return true;
				}
			}
		}
		// Reached only when neither mobile nor Wi-Fi is connected or connecting, or when the
		// service is missing; flag is never changed, so this returns false.
		return flag;
	}

	/**
	 * 打印出当前服务器地址是哪个运营商的！
	 * 
	 * @param ispId
	 *            0，电信网络，1，联通网络，2，移动网络，3，教育网络,99,其他网络
	 */
	public static void printIspName(int ispId) {
		// Only logs. The ids follow the 0–3 and 99 scheme that getMyIspID returns, and any id
		// outside 0–3 takes the default branch.
		switch (ispId) {
		case 0:
			Lol.w(TAG, "电信：服务器地址！");
			break;
		case 1:
			Lol.w(TAG, "联通：服务器地址！");
			break;
		case 2:
			Lol.w(TAG, "移动：服务器地址！");
			break;
		case 3:
			Lol.w(TAG, "教育网：服务器地址！");
			break;

		default:
			Lol.w(TAG, "其他网络：服务器地址！");
			break;
		}
	}

	/** 按照当前用户的网络类型来选择服务器的IP，先按顺序从相同运营商的列表中获取IP地址，
	 * 该列表取完后，再从其他运营商的IP列表里面按顺序获取！***/
	public static ServerInfo getServerFromList(int phoneisp, List<ServerInfo> slist) {
		// When nothing is picked, an empty ServerInfo is returned, never null.
		ServerInfo result = new ServerInfo();
		if (slist != null) {
			ArrayList<ServerInfo> sameList = new ArrayList<ServerInfo>();
			ArrayList<ServerInfo> otherList = new ArrayList<ServerInfo>();
			int lsize = slist.size();
			// Each entry goes into exactly one of the two lists, and each list keeps the input
			// order.
			for (int i = 0; i < lsize; i++) {
				ServerInfo si = slist.get(i);
				if(phoneisp == si.getIsp()) {
					sameList.add(si);
				}
				if(phoneisp != si.getIsp()) {
					otherList.add(si);
				}
			}
			
			// The cursor lives in App: isSameIsp says which list is being walked and svrListIdx
			// gives the next position. Example with 2 same-carrier and 3 other entries, starting
			// true at 0: the first two calls return same[0] and same[1]. The third call finds 2 >=
			// 2, resets and flips the cursor, then returns other[0] from the block below.
			if(App.isSameIsp) {
				//用户在此时获取服务器地址，则在相同运营商的列表里面效验！
				int slzise = sameList.size();
				if(App.svrListIdx >= slzise) {
					App.svrListIdx = 0;
					App.isSameIsp = !App.isSameIsp;
				} else {
					result = sameList.get(App.svrListIdx);
					Lol.e(TAG, "返回与用户相同的运营商服务器的IP地址+++" + result.getIp());
				  	App.svrListIdx++;
				}
			}
			
			// This is not an else, so after the flip above it runs in the same call: an exhausted
			// or empty same-carrier list moves straight on to the other list. If both lists are
			// empty, every call returns the empty ServerInfo.
			if(!App.isSameIsp) {
				//用户在此时获取服务器地址，则在不同运营商的列表里面效验！
				int olzise = otherList.size();
				// When entered directly with isSameIsp false and the index past the end (for
				// example, after the list shrank), this call only resets the cursor, flips it back
				// to the same-carrier list and returns the empty ServerInfo.
				if(App.svrListIdx >= olzise) {
					App.svrListIdx = 0;
					App.isSameIsp = !App.isSameIsp;
				} else {
					result = otherList.get(App.svrListIdx);
					Lol.e(TAG, "返回与用户不同的运营商服务器的IP地址---" + result.getIp());
				  	++App.svrListIdx;
				  	// Wrapping right after the last entry sends the next call back to same[0].
				  	// Continuing the example, other[2] raises the index to 3, which equals the
				  	// size, so the cursor resets to 0 and flips.
				  	if(App.svrListIdx == olzise) {
				  		App.svrListIdx = 0;
				  		App.isSameIsp = !App.isSameIsp;
				  	}
				}
			}
		}
		return result;
	}

	/**
	 * 本函数用来获取当前用户人的运营商的ID号！
	 * @param userip 用户的IP地址
	 * @return 0，电信网络，1，联通网络，2，移动网络，3，教育网络,99,其他网络！
	 */
	public static int getMyIspID(String userip) {
		// Stays 99 when the lookup fails or its reply carries no ISP name.
		int myIspId = 99;
		IspInfo ispInfo = getIspInfo(userip);
		if (ispInfo != null && ispInfo.getData() != null && ispInfo.getData().getIsp() != null) {
			// The substring tests run in this order and the first hit wins; each Chinese carrier
			// name maps to one of the ids 0–3.
			if (ispInfo.getData().getIsp().contains("电信")) {
				Lol.i(TAG, App.userIp + ", 您是电信用户！");
				myIspId = 0;
			} else if (ispInfo.getData().getIsp().contains("联通")) {
				Lol.i(TAG, App.userIp + ", 您是联通用户！");
				myIspId = 1;
			} else if (ispInfo.getData().getIsp().contains("移动")) {
				Lol.i(TAG, App.userIp + ", 您是移动用户！");
				myIspId = 2;
			} else if (ispInfo.getData().getIsp().contains("教育")) {
				Lol.i(TAG, App.userIp + ", 您是教育网用户！");
				myIspId = 3;
			} else {
				Lol.i(TAG, App.userIp + ", 您是其他网络用户！");
			}
		}
		return myIspId;
	}
	
	/**
	 * 用来获取当前IP地址的解析结果！
	 * 
	 * @param ip
	 *            要解析的IP地址！
	 * @return 对象的解析结果，如果返回null，则表示输入的IP地址位数不够或解析失败！
	 */
	public static IspInfo getIspInfo(String ip) {
		IspInfo myInfo = null;
		// Only fields of IspInfo marked with @Expose are filled from the JSON; pretty printing
		// affects output only, not parsing.
		Gson gson = new GsonBuilder()
				.excludeFieldsWithoutExposeAnnotation().setPrettyPrinting()
				.create();
		if (ip.length() < 7) {
			Lol.i(TAG, "要解析的地址格式无效！");
			myInfo = null;
		} else {
			try {
				URL url = new URL(
						"http://ip.taobao.com/service/getIpInfo.php?ip="
								+ ip);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();

				// Only the connect phase is limited, to 5000 ms; getResponseCode sends the request
				// and blocks until the reply arrives.
				conn.setConnectTimeout(5 * 1000);
				if (conn.getResponseCode() == 200) {// 代表请求成功！
					InputStream inputStream = conn.getInputStream();
					// The body is decoded as GBK before parsing. If readData fails it returns
					// null, Gson.fromJson returns null for null input, and so this method returns
					// null.
					String result = readData(inputStream, "GBK");
					conn.disconnect();
					Lol.i(TAG, "解析结果：" + result);
					myInfo = gson.fromJson(result, IspInfo.class);
					if (myInfo != null) {
						Lol.i(TAG, "返回的解析结果代码：" + myInfo.getCode());
					} else {
						myInfo = null;
					}
				} else {
					// A non-200 reply disconnects, is thrown and then caught below, so the method
					// returns null instead.
					conn.disconnect();
					throw new RuntimeException("请求url失败");
				}
			} catch (MalformedURLException e) {
				Lol.i(TAG, "MalformedURLException");
			} catch (JsonSyntaxException e) {
				Lol.i(TAG, "JsonSyntaxException");
			} catch (RuntimeException e) {
				Lol.i(TAG, "RuntimeException");
			} catch (IOException e) {
				Lol.i(TAG, "IOException");
			} catch (Exception e) {
				Lol.i(TAG, "Exception");
			}
		}
		return myInfo;
	}
	
	/**
	 * 从输入流中获取数据
	 * 
	 * @param inSream
	 *            输入流
	 * @return 读取到的字符串，出错时返回null
	 */
	public static String readData(InputStream inSream, String charsetName) {
		String result = null;
		try {
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			// Copies the stream in 1024-byte chunks until read returns -1, so the whole body is
			// held in memory before it is decoded.
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = inSream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			byte[] data = outStream.toByteArray();
			outStream.close();
			// Closes the caller's stream on success, so the caller must not read it afterwards.
			inSream.close();
			// An unknown charset name throws UnsupportedEncodingException, which is caught below
			// and gives null.
			result = new String(data, charsetName);
		} catch (Exception e) {
			Lol.i("readData", "Exception");
		}
		return result;
	}
	
	/***
	 * <p>
	 * 简单封装的一个显示Toast的函数，可以被其它类调用，调用此函数的类的Context的位置填写参数即可！
	 * <p>
	 * <br>
	 * 自定义了风格，使用一个View来装载消息内容！从而来填充自定义消息的显示
	 * 
	 * @param mContext
	 *            调用此函数的类的头部
	 * @param msg
	 *            需要显示的信息！
	 ***/
	public static void showToast(Context mContext, String msg) {
		initToast(mContext, msg, Toast.LENGTH_LONG);
	}

	public static void showToastShort(Context mContext, String msg) {
		initToast(mContext, msg, Toast.LENGTH_SHORT);
	}

	/**
	 * showToast (LENGTH_LONG) and showToastShort (LENGTH_SHORT) both come here; both show 60 px
	 * above the bottom.
	 */
	private static void initToast(Context mContext, String msg, int duration) {
		View toastRoot;
		TextView message;
		Toast toastStart;
		toastRoot = LayoutInflater.from(mContext).inflate(
				R.layout.layout_toast_custom, null);
		// The message text goes into the TextView with id message inside layout_toast_custom, so
		// that layout must contain it.
		message = (TextView) toastRoot.findViewById(R.id.message);
		message.setText(msg);
		toastStart = new Toast(mContext);

		// 设置显示位置
		toastStart
				.setGravity(Gravity.BOTTOM, 0, 60);
		toastStart.setDuration(duration);
		toastStart.setView(toastRoot);
		toastStart.show();
	}

	public static void showToast(Context mContext, int msg) {
		initToast(mContext, msg, Toast.LENGTH_LONG);
	}

	public static void showToastShort(Context mContext, int msg) {
		initToast(mContext, msg, Toast.LENGTH_SHORT);
	}

	/**
	 * Same as the String version, except msg is a string resource id: TextView.setText(int) loads
	 * the resource, so a number that is not a valid id throws Resources.NotFoundException.
	 */
	private static void initToast(Context mContext, int msg, int duration) {
		View toastRoot;
		TextView message;
		Toast toastStart;
		toastRoot = LayoutInflater.from(mContext).inflate(
				R.layout.layout_toast_custom, null);
		message = (TextView) toastRoot.findViewById(R.id.message);
		message.setText(msg);
		// 创建Toast
		toastStart = new Toast(mContext);

		// 设置显示位置
		toastStart
				.setGravity(Gravity.BOTTOM, 0, 60);
		toastStart.setDuration(duration);
		toastStart.setView(toastRoot);
		toastStart.show();
	}

	/***
	 * 封装显示提示信息框
	 ***/
	public static void showTips(Context mContext, String msg) {
		// The only button is confirm, and it just dismisses the dialog.
		AlertDialog alertDialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.utils_tips_title).setMessage(msg)
				// 设置内容

				.setPositiveButton(R.string.utils_tips_submit,

				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();// 关闭Dialog
					}
				}).create();
		alertDialog.show();
	}

	/**
	 * Here msg is a string resource id, passed to setMessage(int).
	 */
	public static void showTips(Context mContext, int msg) {
		AlertDialog alertDialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.utils_tips_title).setMessage(msg)
				// 设置内容

				.setPositiveButton(R.string.utils_tips_submit,

				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();// 关闭Dialog
					}
				}).create();
		alertDialog.show();
	}

	/***
	 * 封装显示提示信息框,确定之后退出发起函数的页面
	 ***/
	public static void showTipsWithFinish(final Context mContext, String msg) {
		// The confirm handler casts mContext to Activity, so a non-Activity context throws
		// ClassCastException when the button is tapped, not when the dialog is shown.
		AlertDialog alertDialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.utils_tips_title).setMessage(msg)
				// 设置内容

				.setPositiveButton(R.string.utils_tips_submit,

				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();// 关闭Dialog
						((Activity) mContext).finish();// 确定之后退出当前页面
					}
				})

				.setNegativeButton(R.string.utils_tips_cancel,

				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();// 关闭Dialog
					}
				}).create();
		alertDialog.show();
	}

	/***
	 * 封装显示提示信息框,确定之后保存数据并退出程序
	 ***/
	public static void showTipsWithFinish(final Context mContext, int msg) {
		// Unlike the String overload, confirm here saves the lists through MyPreference and then
		// calls App.exit; the save comes first so the data is stored before the app closes. Cancel
		// only dismisses.
		AlertDialog alertDialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.utils_tips_title).setMessage(msg)
				// 设置内容

				.setPositiveButton(R.string.utils_tips_submit,

				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// 保存列表数据到Preference！
						MyPreference.saveListsToPreference(mContext);
						dialog.dismiss();// 关闭Dialog
						App.exit();// 退出程序
					}
				})

				.setNegativeButton(R.string.utils_tips_cancel,

				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();// 关闭Dialog
					}
				}).create();
		alertDialog.show();
	}

	/***
	 * 封装显示提示信息框,确定之后退出发起函数的页面,此函数只提供了一个操作按钮,就是确定
	 ***/
	public static void showTipsWithFinishOnlyPositive(final Context mContext,
			String msg) {
		// There is no cancel button, but the dialog keeps AlertDialog's default cancelable
		// setting, so Back still dismisses it without finishing the Activity.
		AlertDialog alertDialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.utils_tips_title).setMessage(msg)
				// 设置内容
				.setPositiveButton(R.string.utils_tips_submit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();// 关闭Dialog
						((Activity) mContext).finish();// 确定之后退出当前页面
					}
				}).create();
		alertDialog.show();
	}

	/***
	 * 显示网络设置的提示
	 * 
	 ***/
	public static void showSettingNetTips(final Context mContext) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		builder.setIcon(android.R.drawable.ic_dialog_alert);

		builder.setTitle(R.string.utils_tips_netstate);

		builder.setMessage(R.string.utils_tips_setnetwork);

		builder.setPositiveButton(R.string.utils_tips_setting,
				new DialogInterface.OnClickListener() {
					// Confirm opens the system wireless settings screen; the dialog button closes
					// the dialog on its own.
					public void onClick(DialogInterface dialog, int which) {

						// 跳转到无线网络设置的界面
						mContext.startActivity(new Intent(
								Settings.ACTION_WIRELESS_SETTINGS));
					}
				});
		builder.setNegativeButton(R.string.utils_tips_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// cancel rather than dismiss, which also fires any cancel listener; none
						// is set here.
						dialog.cancel();
					}
				});

		builder.create();
		builder.show();
	}

	/**
	 * 获取在已收藏列表中最大的Order的值，用来确认当前收藏设备的排序值！
	 **/
	public static int getMaxOrderInFavors() {
		// Holding the list's own lock keeps this scan from overlapping other code that
		// synchronizes on App.favorList.
		synchronized (App.favorList) {
			// Because the maximum starts at 0, an empty list gives 0 and orders of 0 or below
			// never raise it; for example, orders 3, 7 and 5 give 7.
			int maxOrder = 0;
			if (App.favorList != null && App.favorList.size() >= 1) {
				for (FavorateDevices fde : App.favorList) {
					if (fde.getOrder() > maxOrder) {
						maxOrder = fde.getOrder();
					}
				}
			}
			return maxOrder;
		}
	}

	/**
	 * 功能：根据设备ID，从主数据对象全局列表中，搜索出设备对象的副本！
	 * 
	 * @params devId 要搜索的设备ID
	 * */
	public static Devices getDevCloneFromGlobalDevList(String devId) {
		// Locks App.devList so the scan does not overlap other code that synchronizes on the same
		// list.
		synchronized (App.devList) {
			Devices result = null;
			Iterator<Devices> itO = App.devList.iterator();
			while (itO.hasNext()) {
				Devices oDev = itO.next();
				// Ids are matched ignoring case and the first match wins; a null devId never
				// matches, so the result is null.
				if (oDev.getId().equalsIgnoreCase(devId)) {
					// Returns Devices.clone() rather than the list element, so the caller works on
					// a copy instead of the App.devList entry.
					result = oDev.clone();
					break;
				}
			}
			return result;
		}
	}

	/**
	 * The device's copy, as getDevCloneFromGlobalDevList gives it. When the list no longer holds
	 * the device (deleted meanwhile), the control screen shows its toast and closes, and null is
	 * returned.
	 */
	public static Devices getDevCloneOrFinish(Activity activity, String devId) {
		Devices dev = getDevCloneFromGlobalDevList(devId);
		// finish() only schedules closing the Activity, so the caller still receives null here and
		// must return on it.
		if (dev == null) {
			showToast(activity, R.string.devices_tips_show_dev_exception);
			activity.finish();
		}
		return dev;
	}
	
	/**
	 * 功能：根据设备ID，从主数据对象全局列表中，搜索出设备对象！
	 * 
	 * @params devId 要搜索的设备ID
	 * */
	public static Devices getDevPtrFromGlobalDevList(String devId) {
		// Returns the live element, so edits through it change the entry in App.devList. The lock
		// covers only the search, not later use of the returned object.
		synchronized (App.devList) {
			Devices result = null;
			Iterator<Devices> itO = App.devList.iterator();
			while (itO.hasNext()) {
				Devices oDev = itO.next();
				if (oDev.getId().equalsIgnoreCase(devId)) {
					result = oDev;
					break;
				}
			}
			return result;
		}
	}
	
	/**
	 * 功能：根据设备ID，从指定的数据对象中，搜索出设备对象的副本！
	 * 
	 * @params devId 要搜索的设备ID
	 * */
	public static Devices getDevCloneFromList(List<Devices> list, String devId) {
			// No lock is taken; the caller owns the list and any synchronization around it. Like
			// the global version, this returns a clone.
			Devices result = null;
			Iterator<Devices> itO = list.iterator();
			while (itO.hasNext()) {
				Devices oDev = itO.next();
				if (oDev.getId().equalsIgnoreCase(devId)) {
					result = oDev.clone();
					break;
				}
			}
			return result;
	}
	
	/**
	 * 功能：根据设备ID，从指定的数据对象中，搜索出设备对象！
	 * 
	 * @params devId 要搜索的设备ID
	 * */
	public static Devices getDevPtrFromList(List<Devices> list, String devId) {
			// Same case-insensitive first-match search, but it returns the element itself from the
			// caller's list.
			Devices result = null;
			Iterator<Devices> itO = list.iterator();
			while (itO.hasNext()) {
				Devices oDev = itO.next();
				if (oDev.getId().equalsIgnoreCase(devId)) {
					result = oDev;
					break;
				}
			}
			return result;
	}
	
	/**
	 * Linear scan that stops at the first equal value; an empty array gives false. For example,
	 * cmd 4 in {1, 4, 9} stops at index 1.
	 */
	public static boolean isInIntArray(int cmd, int[] intArray) {
		boolean result = false;
		for(int i = 0; i < intArray.length; i++) {
			if(intArray[i] == cmd) {
				result = true;
				break;
			}
		}
		return result;
	}
}
