/*
 * Shows the user's devices in a list built from App.devList, lets the user switch device power,
 * open control or info screens and add favorites, and keeps network cameras registered with Net.
 * While the activity is resumed, a one-second task on the UI handler asks the server for the
 * device list, pushes unsynced camera credentials and re-reads each camera's status. Replies
 * arrive through handleAppCmd, which posts messages to the handler so that toasts and list
 * refreshes run on the handler's thread. Power changes are made on a cloned device and sent over
 * the LAN when it is reachable, otherwise through the server.
 */
package com.soltera.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.cyvaza.activity.R;
import com.soltera.app.App;
import com.soltera.business.CallBackSet;
import com.soltera.business.CvMapping;
import com.soltera.business.Lol;
import com.soltera.business.ObserverAppCmd;
import com.soltera.json.objects.Dev24GType05;
import com.soltera.json.objects.Dev24GType0A;
import com.soltera.json.objects.Dev24GTypeFF;
import com.soltera.json.objects.Devices;
import com.soltera.json.objects.Power;
import com.soltera.listitem.DevListAdapter;
import com.soltera.protocol.app.AppCmd04;
import com.soltera.protocol.app.AppCmd08;
import com.soltera.protocol.app.AppCmd12;
import com.soltera.protocol.app.AppCmd13;
import com.soltera.protocol.app.AppCmd26;
import com.soltera.protocol.app.AppCmd27;
import com.soltera.protocol.app.AppCmdFF;
import com.soltera.protocol.app.AppProtocal;
import com.soltera.protocol.dev.DevCmdNo09;
import com.soltera.utils.Utils;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.Iterator;

import www.glinkwin.com.netcamera.FFmpeg;
import www.glinkwin.com.netcamera.Net;
import www.glinkwin.com.netcamera.UnSyncCam;

public class DevicesActivity extends ListActivity implements
		CallBackSet.OnWidgetItemClicked, ObserverAppCmd.OnAppCmdRecieved {
	private String TAG = "DevicesActivity";

	/**
	 * Display copy that the adapter draws from. refreshListViewContent rebuilds it from
	 * App.devList, and refreshCamStates edits its camera entries in place.
	 */
	private ArrayList<Devices> devList = new ArrayList<Devices>();
	private ObserverAppCmd observerAppCmd;
	private DevListAdapter adapter;

	private ListView lv;
	/**
	 * Row index of the last long press. It is stored before the bounds check in
	 * doSomethingWithOnLongClick.
	 */
	private int finalPosition;

	/**
	 * Tick counter for the polling task. Power commands, server replies and onResume reset it to
	 * 1, so the next periodic AppCmd04 waits until the count again reaches a multiple of
	 * App.RefreshCnt.
	 */
	private int refreshCnt = 0;

	private Context mContext;

	// ************************ NetCamera ************************
	private static final int TASK_REFRESH_LIST = 1;
	private static final int TASK_SHOW_MSG = 2;
	private static final int TASK_NOTIFICATION = 3;

	/**
	 * Video size choice read from the "VGA" preference: 0 selects 320x240, 1 selects 640x352 with
	 * level 38, and any other value selects 640x352 with level 31 (see setVideoParam).
	 */
	private int vga_mode = 0;
	private int video_pfs = 12;

	private Net net;
	private FFmpeg ff;

	/**
	 * A Handler built without a Looper binds to the thread that constructs the activity. Every
	 * message goes through sendHandleMsg, with what set to one of the TASK_ constants.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case TASK_REFRESH_LIST:
				String mText = (String) msg.obj;
				// Empty or one-character texts refresh the list without a toast. handleAppCmd
				// sends "" for plain list refreshes and a real message after a successful add.
				if (mText != null && mText.length() > 1)
					Utils.showToast(mContext, mText);
				refreshListViewContent();
				break;

			case TASK_SHOW_MSG:
				Utils.showToast(mContext, (String) msg.obj);
				break;

			case TASK_NOTIFICATION:
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Sends the server device-list request only when the server is reachable, so a polling tick
	 * spent offline does nothing.
	 */
	private void refreshDevList() {
		if (App.netServices.isServerReachable())
			new AppCmd04().send();
	}

	private Runnable task = new Runnable() {
		int unitTime = 1000;

		// Refetches the list every App.RefreshCnt ticks and syncs cameras every 5 ticks. Camera
		// states are read on every tick. The task then reposts itself 1000 ms later, and the chain
		// runs until onPause removes it.
		public void run() {
			if (refreshCnt % App.RefreshCnt == 0)
				refreshDevList();
			if (refreshCnt % 5 == 0)
				syncForUnSyncCamList();
			refreshCamStates();
			++refreshCnt;
			handler.postDelayed(task, unitTime);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Lol.i(TAG, TAG + ".onCreate");
		setContentView(R.layout.layout_main_devices);
		mContext = this;

		App.addActivity(this);

		// Reads the saved FPS and VGA values before initVideoParam. Both prefs default to 0, so
		// the initial video_pfs of 12 is replaced even when nothing is stored.
		getSetVideoSeting(false);
		initVideoParam();

		// The observer is attached in onResume and detached in onPause, so handleAppCmd receives
		// replies only while the activity is in the foreground.
		observerAppCmd = new ObserverAppCmd(App.observableAppCmd, this);

		Button buttonDevRefresh = (Button) findViewById(R.id.buttonDevRefresh);
		Button buttonDevAdd = (Button) findViewById(R.id.buttonDevAdd);
		buttonDevRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!App.netServices.isServerReachable()) {
					Utils.showToast(mContext, R.string.net_server_unreachable);
				} else
					new AppCmd04("780525").send();
			}
		});
		buttonDevAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(mContext, CaptureActivity.class);
				startActivity(it);
			}
		});

		adapter = new DevListAdapter(this, devList);
		lv = getListView();
		lv.setCacheColorHint(Color.TRANSPARENT);
		lv.setDivider(null);
		adapter.setListener(this);
		setListAdapter(adapter);
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// Returning false reports the long press to the ListView as unhandled.
				doSomethingWithOnLongClick(position);
				return false;
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long id) {
				doSomethingWithOnClick(position);
			}
		});

		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView v, int scrollState) {
				// Every scroll state change sets the adapter's last visibility to GONE and redraws
				// the rows.
				adapter.setLastVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				Lol.i(TAG, "ListView scrollState:" + scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				Lol.i(TAG, "firstVisibleItem:" + firstVisibleItem
						+ "visibleItemCount:" + visibleItemCount
						+ "totalItemCount:" + totalItemCount);

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		Lol.i(TAG, "onResume");
		observerAppCmd.addToObservable();
		refreshListViewContent();
		// With refreshCnt at 1, the task's immediate run skips the camera sync and fetches the
		// list only if App.RefreshCnt is 1. Camera states are still read.
		refreshCnt = 1;
		handler.post(task);
		updateCameraStates();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Lol.i(TAG, "onPause");
		handler.removeCallbacks(task);
		observerAppCmd.delFromObservable();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Lol.i(TAG, TAG + ".onDestroy");

		// Removes each camera from Net before the activity is unregistered from App.
		delCameras();
		App.removeActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the first key event of a held back key shows the quit confirmation, so
			// auto-repeats don't stack dialogs.
			if (event.getRepeatCount() == 0) {
				Utils.showTipsWithFinish(this, R.string.utils_tips_confirm_quit);
			}
		}
		return false;
	}

	public void doSomethingWithOnClick(int position) {
	}

	public void doSomethingWithOnLongClick(int position) {
		finalPosition = position;

		// Guards against a stale position, for example a long press landing just after the list
		// shrank.
		if (finalPosition < devList.size()) {
			final Devices dev24G = devList.get(finalPosition);

			LayoutInflater inflater = getLayoutInflater();

			View layout = inflater.inflate(R.layout.layout_devlist_dialog,
					(ViewGroup) findViewById(R.id.linearLayoutDevListDialog));

			final Dialog dialog = new AlertDialog.Builder(mContext)
					.setCancelable(true)
					.setTitle(R.string.utils_tips_select_operations)
					.setView(layout).create();
			dialog.show();

			Button buttonDevListDialogAdd2Favor = (Button) layout
					.findViewById(R.id.buttonDevListDialogAdd2Favor);
			Button buttonDevListDialogInfo = (Button) layout
					.findViewById(R.id.buttonDevListDialogInfo);
			Button buttonDevListDialogCancel = (Button) layout
					.findViewById(R.id.buttonDevListDialogCancel);

			buttonDevListDialogAdd2Favor
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Types rejected by CvMapping.ShoudNotInFavor get a toast and no
							// request. Otherwise the device is added at the next order slot, one
							// past the largest order among the current favorites.
							if (CvMapping
									.ShoudNotInFavor(dev24G.getType())) {
								Utils.showToast(mContext,
										R.string.utils_tips_invalid_operation);
								dialog.dismiss();
								return;
							} else if (!App.netServices.isServerReachable()) {
								Utils.showToast(mContext,
										R.string.net_server_unreachable);
								dialog.dismiss();
							} else {
								new AppCmd26().send(dev24G.getId(),
										Utils.getMaxOrderInFavors() + 1);
								dialog.dismiss();
							}
						}
					});
			buttonDevListDialogInfo
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent i = new Intent();
							// The target screen depends on the device class, and it receives only
							// the id under "devId".
							i.setClass(mContext, dev24G.getInfoClass());
							// 创建Bundle对象
							Bundle mBundle = new Bundle();
							// 装入数据
							mBundle.putString("devId", dev24G.getId());
							i.putExtras(mBundle);
							startActivity(i);
							dialog.dismiss();
						}
					});
			buttonDevListDialogCancel
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

		}

	}

	@Override
	public void onMoreClicked(View v, int position) {
		Intent i = new Intent();
		int type = devList.get(position).getType();
		String id = devList.get(position).getId();
		i.setClass(mContext, devList.get(position).getCtrlClass());
		Bundle mBundle = new Bundle();
		// 装入数据
		mBundle.putString("devId", id);
		// For a camera (type 0xFF), the video size and rate are applied when Net already has a
		// thread for its serial. Then net.command is issued, and a negative result cancels opening
		// the control screen.
		if (type == 0xFF) {
			String cid;
			int tid;
			cid = ((Dev24GTypeFF) devList.get(position)).getSn();
			if ((tid = net.getThreadId(cid)) > -1)
				setVideoParam(tid);
			Lol.w(TAG, "setVideoParam 执行成功！");
			if (net.command(cid, 0x01, 0, 0) < 0)
				return;

			Lol.w(TAG, "net.command 执行成功！");
			// These two extras go only to camera control screens. Other devices get "devId" alone.
			mBundle.putString("VideoMode", "NET");
			mBundle.putString("FileName", "");
		}
		i.putExtras(mBundle);
		startActivity(i);
	}

	@Override
	public void onPowerClicked(View v, int position) {
		Devices dev24G = devList.get(position);
		Lol.i(TAG, "dev24G.getPower().length: "
				+ (dev24G.getPower() == null ? "null" : String.valueOf(dev24G.getPower().length)));
		// A device that reports no power channels can't be toggled, so the user gets a toast
		// instead.
		if (dev24G.getPower() == null || dev24G.getPower().length < 1) {
			Utils.showToast(mContext, R.string.devices_tips_state_unavailable);
			return;
		}

		// A device with a non-blank pid is controlled through its parent, so the parent's online
		// state decides. Otherwise the device's own online state does.
		if (dev24G.getPid() != null && dev24G.getPid().trim().length() >= 1) {
			Devices pDev = dev24G.getParent();
			if (pDev == null || !pDev.isOnline()) {
				Utils.showToast(mContext, R.string.net_offline);
				return;
			}
		} else if (!dev24G.isOnline()) {
			Utils.showToast(mContext, R.string.net_offline);
			return;
		}

		// Only the first channel is flipped on the clone. For type 5, bit 0 of sysflag follows it,
		// e.g. 0x03 becomes 0x02 when switching off and 0x02 becomes 0x03 when switching on.
		Devices clone = dev24G.clone();
		if (clone.getPower()[0].isOn()) {
			clone.getPower()[0].setOn(false);
			if (dev24G.getType() == 5) {
				Dev24GType05 t05 = (Dev24GType05) clone;
				byte pwr = (byte) t05.getSysflag();
				pwr = (byte) (pwr & 0xFE);
				t05.setSysflag(pwr);
			}
		} else {
			clone.getPower()[0].setOn(true);
			if (dev24G.getType() == 5) {
				Dev24GType05 t05 = (Dev24GType05) clone;
				byte pwr = (byte) t05.getSysflag();
				pwr = (byte) (pwr | 0x01);
				t05.setSysflag(pwr);
			}
		}

		refreshCnt = 1;
		// The clone goes straight to the device when it is reachable on the LAN. Otherwise it goes
		// to the server as AppCmd08.
		if (clone.isLanReachable()) {
			new DevCmdNo09().send(clone);
		} else {
			new AppCmd08().send(clone);
		}
	}

	@Override
	public void scrollListView(int position) {

		// Scrolls when the item at position is the last visible row or the one before it. Example:
		// first 3, last 8, position 7 gives last == position + 1, so the selection moves to 4 and
		// one more row shows below it.
		int lastpos = lv.getLastVisiblePosition();
		if (lastpos == position + 1) {
			lv.setSelection(lv.getFirstVisiblePosition() + 1);
		}
		if (lastpos == position) {
			lv.setSelection(lv.getFirstVisiblePosition() + 2);
		}
	}

	@Override
	public void onMulPowerClicked(View v, int position, int way) {
		Devices dev24G = devList.get(position);
		if (!dev24G.isOnline()) {
			Utils.showToast(mContext, R.string.net_offline);
			return;
		}

		Devices clone = dev24G.clone();
		Power p = new Power();
		// Builds the power payload for the chosen way on a clone, with the shape depending on the
		// device type. Types 5 and 10 carry a single channel 0 and keep bit 0 of sysflag in step:
		// way 0 means off, any other way means on.
		switch (dev24G.getType()) {
		case 5:
			Dev24GType05 t05 = (Dev24GType05) clone;
			byte pwr = (byte) t05.getSysflag();
			if (way == 0) {
				p.setOn(false);
				pwr = (byte) (pwr & 0xFE);
			} else {
				p.setOn(true);
				pwr = (byte) (pwr | 0x01);
			}
			t05.setSysflag(pwr);

			p.setWay(0);
			t05.setKeyval(0x00);
			t05.setPower(new Power[1]);
			t05.getPower()[0] = p;
			break;
		case 6:
		case 11:
		case 12:
			// Two-way types toggle the chosen way and force the other off. Example: way 1
			// currently on gives [0 off, 1 off]. A clone with fewer than two entries is sent
			// unchanged.
			Power[] p01 = { new Power(), new Power() };
			if (clone.getPower() != null && clone.getPower().length >= 2) {
				for (int i = 0; i < 2; ++i) {
					if (i == way) {
						if (clone.getPower()[i].isOn()) {
							p01[i].setWay(i);
							p01[i].setOn(false);
						} else {
							p01[i].setWay(i);
							p01[i].setOn(true);
						}
					} else {
						p01[i].setWay(i);
						p01[i].setOn(false);
					}
				}
				clone.setPower(p01);
			}
			break;
		case 16:
			if (dev24G.getPower() == null)
				break;
			int ways = dev24G.getPower().length;
			if (ways < 2)
				break;
			// Type 16 turns on only the chosen way and turns every other way off. Example: three
			// ways and way 2 gives [off, off, on]. Fewer than two ways leaves the clone unchanged.
			Power[] p10 = new Power[ways];
			for (int i = 0; i < ways; ++i) {
				p = new Power();
				p.setWay(i);
				if (i == way)
					p.setOn(true);
				else
					p.setOn(false);
				p10[i] = p;
			}
			clone.setPower(p10);
			break;
		case 10:
			Dev24GType0A t0a = (Dev24GType0A) clone;
			byte pwra = (byte) t0a.getSysflag();
			if (way == 0) {
				p.setOn(false);
				pwra = (byte) (pwra & 0xFE);
			} else {
				p.setOn(true);
				pwra = (byte) (pwra | 0x01);
			}
			t0a.setSysflag(pwra);

			p.setWay(0);
			t0a.setKeyval(0x00);
			t0a.setPower(new Power[1]);
			t0a.getPower()[0] = p;
			break;
		default:
			// Sends one entry that holds the inverse of the device's current state for that way.
			// The way must index an existing entry, and with no entries the clone is sent as is.
			p.setWay(way);
			if (dev24G.getPower() == null || dev24G.getPower().length < 1) {
				break;
			}
			if (dev24G.getPower()[way].isOn()) {
				p.setOn(false);
			} else {
				p.setOn(true);
			}
			clone.setPower(new Power[1]);
			clone.getPower()[0] = p;
		}

		if (clone.getNetinfo() != null) {
			Lol.i(TAG,
					"Devices's ApMac: " + clone.getNetinfo().getApmac()
							+ ", App.apMAC: " + App.apMAC);
		} else {
			Lol.i(TAG, "Devices's ApMac: null" + ", App.apMAC: " + App.apMAC);
		}
		refreshCnt = 1;
		if (clone.isLanReachable()) {
			new DevCmdNo09().send(clone);
		} else {
			new AppCmd08().send(clone);
		}
	}

	public void refreshListViewContent() {
		// Devices that CvMapping.isNotCtrledDev flags are collected separately and appended after
		// the rest. Both groups keep their order from App.devList.
		ArrayList<Devices> needAdd = new ArrayList<Devices>();

		// The lock on App.devList makes the traversal hold the same monitor as the other methods
		// here that touch the global list. The rows are filled with objects returned by clone(),
		// not with the global entries.
		synchronized (App.devList) {
			devList.clear();
			Iterator<Devices> it = App.devList.iterator();
			while (it.hasNext()) {
				Devices oDev = it.next();
				Devices nDev = oDev.clone();

				if (CvMapping.isNotCtrledDev(nDev.getType())) {
					needAdd.add(nDev);
					continue;
				}

				devList.add(nDev);
			}
		}
		devList.addAll(needAdd);
		adapter.notifyDataSetChanged();
	}

	public void getSetVideoSeting(boolean set) {
		SharedPreferences prefs = getSharedPreferences("VIDEOSETING",
				MODE_PRIVATE);
		// With false, the saved FPS and VGA values are loaded into the fields, each defaulting to
		// 0. With true, the current fields are written back, and commit() writes synchronously.
		if (set == false) {// 获取视频设置信息

			video_pfs = prefs.getInt("FPS", 0);
			vga_mode = prefs.getInt("VGA", 0);

		} else {
			SharedPreferences.Editor edit = prefs.edit();
			edit.putInt("FPS", video_pfs);
			edit.putInt("VGA", vga_mode);
			edit.commit();
		}
	}

	private void initVideoParam() {
		Log.i("camera_list", "getInstance");
		net = Net.getInstance();
		// Net and FFmpeg are obtained through getInstance, and net is needed by every camera
		// method below, so this must run in onCreate before onResume.
		net.netInit(this);

		ff = FFmpeg.getInstance();

		if (vga_mode != 0) {
		}
	}

	private void setVideoParam(int id) {
		int lev = 31;
		int w = 320, h = 240;
		int sdir = 0;
		// Re-reads the preferences on each call, so a setting saved since onCreate takes effect
		// the next time a camera is opened.
		getSetVideoSeting(false); // 獲取設置
		int pfs = video_pfs;// 帧/秒

		if (vga_mode == 0) {
			// QVGA
			lev = 31;
			w = 320;
			h = 240;
		} else if (vga_mode == 1) {
			lev = 38;
			w = 640;
			h = 352;
		} else {
			lev = 31;
			w = 640;
			h = 352;
		}
		net.setCamParam(id, sdir, lev, pfs, w, h);
	}

	private void updateCameraStates() {
		synchronized (App.devList) {
			// Registers every type 0xFF device that has a serial with Net and sets its state text
			// to " ". A notification is posted once per device in the global list, whatever its
			// type.
			if (App.devList == null | App.devList.size() < 1)
				return;

			Iterator<Devices> it = App.devList.iterator();
			while (it.hasNext()) {
				Devices device = it.next();
				if (device.getType() == 0xFF) {
					Dev24GTypeFF ffDev = (Dev24GTypeFF) device;
					if (ffDev.getSn() == null || ffDev.getSn().length() < 1) {
						continue;
					}
					ffDev.setStates(" ");// 更新設備狀態
					net.addCam(ffDev.getSn(), ffDev.getPwd(), null, null);
				}
				sendHandleMsg(handler, TASK_NOTIFICATION, "");
			}
		}
	}

	private void delCameras() {
		synchronized (App.devList) {
			if (App.devList == null | App.devList.size() < 1)
				return;

			// Each camera with a serial is removed from Net. The thread then sleeps 2 seconds
			// while still holding the App.devList lock.
			Iterator<Devices> it = App.devList.iterator();
			while (it.hasNext()) {
				Devices device = it.next();
				if (device.getType() == 0xFF) {
					Dev24GTypeFF ffDev = (Dev24GTypeFF) device;
					if (ffDev.getSn() == null || ffDev.getSn().length() < 1) {
						continue;
					}
					net.delCam(ffDev.getSn());
				}
			}
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	// *** 设备列表中添加被删减了sn信息的网络摄像头需要同步！ ***

	private void syncForUnSyncCamList() {
		if (App.camList == null || App.camList.size() < 1)
			return;

		synchronized (App.camList) {
			Iterator<UnSyncCam> it = App.camList.iterator();
			while (it.hasNext()) {
				UnSyncCam cam = it.next();
				// Pending cameras are matched to global devices by id, and ids that are absent or
				// not of type 0xFF are skipped.
				Devices dev = Utils.getDevCloneFromGlobalDevList(cam.getId());
				if (dev == null || dev.getType() != 0xFF)
					continue;

				// 在设备列表找到cam。则向服务器反馈cam的sn、pwd
				Dev24GTypeFF ffDev = (Dev24GTypeFF) dev;
				ffDev.setSn(cam.getSn());
				ffDev.setPwd(cam.getPwd());
				// The entry stays in App.camList until a successful 0x13 reply reaches
				// removeUnSyncCamFromList. Until then, every fifth tick sends AppCmd12 again and
				// removes the serial from Net again.
				new AppCmd12().send(ffDev);// 请求更新该摄像机的sn和pwd

				// 从Net删除cam
				net.delCam(cam.getSn());
			}
		}
	}

	private void removeUnSyncCamFromList(Devices dev) {
		if (App.camList == null | App.camList.size() < 1)
			return;

		synchronized (App.camList) {
			Iterator<UnSyncCam> it = App.camList.iterator();
			while (it.hasNext()) {
				UnSyncCam cam = it.next();
				// Ids are compared without case, and every matching pending entry is removed, not
				// just the first.
				if (cam.getId().equalsIgnoreCase(dev.getId())) {
					// 删除camList中的设备
					it.remove();
					continue;
				}
			}
		}
	}

	private void refreshCamStates() {
		String strmsg = "...";
		if (devList == null | devList.size() < 1)
			return;

		Iterator<Devices> it = devList.iterator();
		while (it.hasNext()) {
			Devices device = it.next();
			if (device.getType() == 0xFF) {
				Dev24GTypeFF ffDev = (Dev24GTypeFF) device;
				if (ffDev.getSn() == null || ffDev.getSn().length() < 1) {
					continue;
				}
				strmsg = "...";
				int camSts = net.getCamStatus(ffDev.getSn());
				// The low 16 bits hold the link state. When that state is 4, the flag bits are
				// checked in order and the first one that matches picks the text. Example:
				// 0x03000004 has 0x1000000 set, which gives the busy text. Example: 0x02000004 has
				// 0x2000000 set and 0x4000000 clear, which gives the press-sync text.
				if ((camSts & 0xffff) == 4) {
					if ((camSts & 0x1000000) == 0x1000000) {
						strmsg = mContext.getString(R.string.str_ui_online_busy);
					} else if ((camSts & 0x2000000) != 0x2000000) {
						strmsg = mContext
								.getString(R.string.str_ui_online_nocard);
					} else if ((camSts & 0x4000000) != 0x4000000) {
						strmsg = mContext
								.getString(R.string.str_ui_online_press_sync_times);
					} else if ((camSts & 0x10000000) != 0x10000000) {
						strmsg = mContext
								.getString(R.string.str_ui_online_card_err);
					} else {
						strmsg = mContext
								.getString(R.string.str_ui_online_video_enable);
					}
					ffDev.setOnline(true);
				} else {
					switch (camSts & 0xffff) {
					case 0:
						strmsg = mContext.getString(R.string.str_ui_nolink);
						ffDev.setOnline(false);
						break;
					case 1:
						strmsg = mContext
								.getString(R.string.str_ui_nolink_offline);
						ffDev.setOnline(false);
						break;
					case 2:
						strmsg = mContext
								.getString(R.string.str_ui_nolink_linking);
						ffDev.setOnline(false);
						break;
					case 3:
						strmsg = mContext
								.getString(R.string.str_ui_online_linking);
						ffDev.setOnline(true);
						break;
					case 4:
						strmsg = mContext
								.getString(R.string.str_ui_online_video_enable);
						ffDev.setOnline(true);
						break;
					case 5:
						strmsg = mContext
								.getString(R.string.str_ui_online_pwd_cid_err);
						ffDev.setOnline(true);
						break;
					case 6:
						strmsg = mContext
								.getString(R.string.str_ui_nolink_net_err);
						ffDev.setOnline(false);
						break;
					case 7:
						strmsg = mContext.getString(R.string.str_ui_online_busy);
						ffDev.setOnline(true);
						break;
					case 8:
						strmsg = mContext.getString(R.string.str_ui_online_idf);
						ffDev.setOnline(true);
						break;
					// Unlisted states keep "..." and leave the online flag unchanged.
					default:
						break;
					}
				}
				// The adapter is notified only when the text changes, so steady states don't
				// redraw the list every second.
				if (!strmsg.equals(ffDev.getStates())) {
					ffDev.setStates(strmsg);
					sendHandleMsg(handler, TASK_NOTIFICATION, "");
				}
			}

		}
	}

	@Override
	public void handleAppCmd(AppProtocal appProtocal) {
		int cmdCode = appProtocal.getCmdCodeInt();

		Lol.i(TAG, "Activity 收到AppCmd No. " + Integer.toHexString(cmdCode));

		// These command codes only trigger a silent list rebuild from App.devList.
		if (Utils.isInIntArray(cmdCode, new int[] { 0x05, 0x09, 0x43, 0xfc })) {
			sendHandleMsg(handler, TASK_REFRESH_LIST, "");
		}
		if (cmdCode == 0x13) {
			AppCmd13 appCmd13 = (AppCmd13) appProtocal;

			boolean result = appCmd13.getAppCmdJson13().isResult();
			if (result) {
				Devices tempD = appCmd13.getAppCmdJson13().getInfo();

				// After a successful update of a camera (type 0xff), its serial and password are
				// registered with Net. Its pending sync entry is then dropped, which stops the
				// resends from syncForUnSyncCamList.
				if (tempD.getType() == 0xff) {
					Dev24GTypeFF ffDev = (Dev24GTypeFF) tempD;
					net.addCam(ffDev.getSn(), ffDev.getPwd(), null, null);
				}
				removeUnSyncCamFromList(tempD);// sync success

				sendHandleMsg(handler, TASK_SHOW_MSG,
						getString(R.string.devices_t0_tips_update_dev_success));
			} else {
				sendHandleMsg(handler, TASK_SHOW_MSG,
						getString(R.string.devices_t0_tips_update_dev_fail));
			}
		}
		if (cmdCode == 0x27) {
			Lol.i(TAG, "Activity 收到AppCmd27!");
			boolean result = ((AppCmd27) appProtocal).getAppCmdJson27()
					.isResult();
			if (result) {
				sendHandleMsg(handler, TASK_REFRESH_LIST,
						getString(R.string.devices_tips_add_dev_success));
			} else {
				sendHandleMsg(handler, TASK_SHOW_MSG,
						getString(R.string.devices_tips_add_dev_fail));
			}
		}
		if (cmdCode == 0xff) {
			int code = ((AppCmdFF) appProtocal).getAppCmdJsonFF().getCode();
			// The error code from the reply picks a string resource through
			// CvMapping.getResIdByIdx, and that string is shown as a toast.
			sendHandleMsg(handler, TASK_SHOW_MSG,
					getString(CvMapping.getResIdByIdx(code)));
		}

		// Every reply, whatever its code, pushes back the next periodic device-list request.
		refreshCnt = 1;
	}

	/**
	 * Hands work to the UI handler, so code that may run off the UI thread (handleAppCmd, the
	 * camera loops) never touches views directly.
	 */
	private void sendHandleMsg(Handler target, int what, Object obj) {
		Message msg = new Message();
		msg.obj = obj;
		msg.what = what;
		target.sendMessage(msg);
	}

}
