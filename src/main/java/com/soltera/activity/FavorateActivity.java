/*
 * Shows the user's favourite devices as a drag-sortable list and sends power, delete and reorder
 * commands for them. Each row is a clone from App.devList, matched to an entry of App.favorList. A
 * one-second polling Runnable on the main Handler periodically requests fresh device and favourite
 * lists, pushes pending camera pairings and reads camera link states. handleAppCmd receives
 * replies through ObserverAppCmd and posts messages to the same Handler, which shows a toast or
 * rebuilds the rows. Dragging pauses polling; dropping writes the new row order into App.favorList
 * and schedules a delayed reorder command, so only the last of several quick drops is sent. The
 * observer and the poll are started in onResume and stopped in onPause.
 */
package com.soltera.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.cyvaza.activity.R;
import com.mobeta.android.dslv.DragSortListView;
import com.soltera.app.App;
import com.soltera.business.CallBackSet;
import com.soltera.business.CvMapping;
import com.soltera.business.Lol;
import com.soltera.business.ObserverAppCmd;
import com.soltera.json.objects.Dev24GType05;
import com.soltera.json.objects.Dev24GType0A;
import com.soltera.json.objects.Dev24GTypeFF;
import com.soltera.json.objects.Devices;
import com.soltera.json.objects.FavorateDevices;
import com.soltera.json.objects.Power;
import com.soltera.listitem.FavorListAdapter;
import com.soltera.protocol.app.AppCmd04;
import com.soltera.protocol.app.AppCmd08;
import com.soltera.protocol.app.AppCmd12;
import com.soltera.protocol.app.AppCmd13;
import com.soltera.protocol.app.AppCmd28;
import com.soltera.protocol.app.AppCmd29;
import com.soltera.protocol.app.AppCmd2A;
import com.soltera.protocol.app.AppCmd2B;
import com.soltera.protocol.app.AppCmd2C;
import com.soltera.protocol.app.AppCmdFF;
import com.soltera.protocol.app.AppProtocal;
import com.soltera.protocol.dev.DevCmdNo09;
import com.soltera.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import www.glinkwin.com.netcamera.FFmpeg;
import www.glinkwin.com.netcamera.Net;
import www.glinkwin.com.netcamera.UnSyncCam;

public class FavorateActivity extends Activity implements CallBackSet.OnWidgetItemClicked, ObserverAppCmd.OnAppCmdRecieved
{
	private String TAG = "FavorateActivity";
	private DragSortListView lv;
	private FavorListAdapter adapter;
	private Context mContext;
	/**
	 * Rows shown by the adapter. The same instance is handed to FavorListAdapter in onCreate, so
	 * it is cleared and refilled in place, never replaced. Its entries are clones, so edits to
	 * them do not reach App.devList.
	 */
	private ArrayList<Devices> finalList = new ArrayList<Devices>();
	private ObserverAppCmd observerAppCmd;
	/**
	 * Position of the last long-pressed row, set in doSomethingWithOnLongClick.
	 */
	private int finalPosition;

	private Button buttonFavorRefresh;

	private static final int TASK_REFRESH_LIST = 1;
	private static final int TASK_SHOW_MSG = 2;
	private static final int TASK_NOTIFICATION = 3;
	/**
	 * Poll tick counter. Setting it to 1 postpones the next full list refresh by App.RefreshCnt -
	 * 1 ticks. With an App.RefreshCnt of 10, for example, the refresh fires at tick 10, about nine
	 * seconds after tick 1.
	 */
	private int refreshCnt = 0;
	
	private boolean isFirstTime = true;
	
	private Net net;
	private FFmpeg ff;
	/**
	 * Resolution mode and frame rate, loaded from preferences by getSetVideoSeting (0 when nothing
	 * is stored) and consumed by setVideoParam.
	 */
	private int vga_mode=0;
	private int video_pfs=12;

	/**
	 * Created on the activity's thread, so handleMessage runs on the UI thread. All adapter and
	 * list changes that start in handleAppCmd or the camera methods arrive here as messages.
	 */
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{

			case TASK_NOTIFICATION:
				adapter.notifyDataSetChanged();
				break;
				
			case TASK_REFRESH_LIST:
				String mText = (String) msg.obj;
				// The empty string that plain refresh requests carry is skipped, so only real text
				// is shown as a toast.
				if (mText != null && mText.length() > 1)
				{
					Utils.showToast(mContext, mText);
				}
				makeListViewContent();
				break;
				
			case TASK_SHOW_MSG:
				Utils.showToast(mContext, (String) msg.obj);
				break;
				
			default:
				break;
			}
		}

	};

	/**
	 * Each run reposts itself after unitTime. Posting it a second time without removing it first
	 * would start a second, parallel chain.
	 */
	private Runnable task = new Runnable()
	{
		int unitTime = 1 * 1000;

		@Override
		public void run()
		{
			//每 App.RefreshCnt 次循环刷新一次设备列表
			if((refreshCnt % App.RefreshCnt)==0)
			{
				refreshDevList();
			}
			
			//触发同步摄像头动作
			if((refreshCnt % 5)==0)
			{
				syncForUnSyncCamList();
			}
			
			//刷新摄像头状态
			refreshCamStates();
			 

			refreshCnt++;		// 不断自增1
			handler.postDelayed(task, unitTime);
		}

	};

	//根据放置地点排序
	Comparator compByLocation = new Comparator<Object>() {  
		
		// Orders devices by place. The case-sensitive compareTo is checked first, so "b" against
		// "B" returns 1 before the case-insensitive equality test is reached. Only identical
		// strings give 0.
		public int compare(Object o1, Object o2) {
			int result = 0;
			Devices m1 = (Devices) o1;  
		    Devices m2 = (Devices) o2;  
			if (m1.getPlace().compareTo(m2.getPlace()) > 0 )
				result = 1;
			else if (m1.getPlace().equalsIgnoreCase(m2.getPlace())) //==0
				result = 0;
			else if (m1.getPlace().compareTo(m2.getPlace()) < 0 )
				result = -1;
				
            return result;
		}  
		  
	};
	
	//根据Order值排序
	public static Comparator compByOrder = 
			new Comparator() {
							      // Ascending by FavorateDevices order; equal orders give 0.
							      public int compare(Object ol, Object o2)   {
							    	  FavorateDevices p1 = (FavorateDevices)ol;
							    	  FavorateDevices p2 = (FavorateDevices)o2;
								      return  p1.getOrder() < p2.getOrder() 
								      						? -1: (p1.getOrder() == p2.getOrder() ? 0 : 1);  
							      }  
								} ;
	
	private Handler handler4Sort = new Handler();
	
	/**
	 * Sends the whole favourite list, in its current sorted order, with AppCmd2A while holding its
	 * lock. If the server is unreachable nothing is sent and the new order stays local.
	 */
	private Runnable task4Sort = new Runnable()
	{
		
		@Override
		public void run()
		{
			//多次移动列表，每次重置时间，只识别最后一次的排序，节约资源
			if(App.netServices.isServerReachable())
			{
				synchronized(App.favorList)
				{
					new AppCmd2A().send(App.favorList);
				}
				Lol.i(TAG, "执行了排序任务！！");
			}
		}
		
	};
	
	private DragSortListView.DragListener onDrag = new DragSortListView.DragListener()
	{

		@Override
		public void drag(int from, int to)
		{
			Log.e(TAG, "drag");
			// Pauses the one-second poll and any pending reorder send while a row is being moved.
			handler.removeCallbacks(task);
			handler4Sort.removeCallbacks(task4Sort);
		}
		
	};
	
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener()
	{
		
		@Override
		public void drop(int from, int to)
		{
			if (from != to)
			{
				// Moves the dragged row in the adapter. write2FavorList then numbers the
				// favourites by their positions in finalList.
				Devices item = adapter.getItem(from);
				adapter.remove(from);
				adapter.insert(item, to);
				Log.e(TAG, "drop");
			}
			
			
			// Runs even when the row landed where it started, which renumbers every shown
			// favourite from 0.
			write2FavorList();
			// Restarts polling without an immediate full list refresh, so the server's old order
			// does not overwrite the drop. onDrag stopped it only if the row moved, so it is
			// removed here first to keep a single chain.
			refreshCnt = 1;
			handler.removeCallbacks(task);
			handler.post(task);	//只要完成排序操作就启动定时器，有利于立即处理排序列表改变的状态
			//多次移动列表，每次重置时间，只识别最后一次的排序，节约资源
			
			handler4Sort.postDelayed(task4Sort, 3000);
		}
	};
	
	private AdapterView.OnItemLongClickListener onItemLongClick = new AdapterView.OnItemLongClickListener()
	{
		
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int position, long id)
		{
			Lol.i(TAG, "Item Long Click!");
			doSomethingWithOnLongClick(position);
			
			// Returning false leaves the long press unconsumed.
			return false;
		}
	};
	
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long id)
		{
			Lol.i(TAG, "Item Click!");
			doSomethingWithOnClick(position);
		}
	};
	
	private AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener()
	{

		@Override
		public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3)
		{
		}

		@Override
		public void onScrollStateChanged(AbsListView arg0, int scrollState)
		{
			// Any scroll-state change calls setLastVisibility(View.GONE) on the adapter and
			// redraws the rows.
			adapter.setLastVisibility(View.GONE); 
			adapter.notifyDataSetChanged();
			Lol.e(TAG, "ListView onScrollStateChanged");
		}
		
	};

	/**
	 * Requests both lists at once. If the server is unreachable it does nothing, and the next
	 * attempt comes at the next multiple of App.RefreshCnt.
	 */
	private void refreshDevList()
	{
		/*只有当TCP连接有效时，才允许发送刷新请求*/
		if(App.netServices.isServerReachable())
		{
			new AppCmd04().send();
			new AppCmd2C().send();
			Lol.i(TAG, "执行了刷新设备列表和常用设备列表任务！！");
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Lol.i(TAG, TAG+".onCreate");
		setContentView(R.layout.layout_main_favorate);
		
		mContext = this;
		App.addActivity(this);
		observerAppCmd = new ObserverAppCmd(App.observableAppCmd, this);
		
		// Loads the stored video settings before the Net and FFmpeg instances are set up.
		getSetVideoSeting(false);
		initVideoParam();
		
		buttonFavorRefresh = (Button) findViewById(R.id.buttonFavorRefresh);
		buttonFavorRefresh.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				//只有网络畅通才允许执行任务
				if(!App.netServices.isServerReachable())
				{
					Utils.showToast(mContext, R.string.net_server_unreachable);
				}
				else
				{
					// The manual refresh passes a fixed argument to AppCmd04, unlike the poll,
					// which calls it with none.
					new AppCmd04("780525").send();
					new AppCmd2C().send();
				}
			}
		});
		
		// The adapter reports row button taps back to this activity through the CallBackSet
		// callbacks below.
		adapter = new FavorListAdapter(this, finalList);
		lv = (DragSortListView) findViewById(R.id.dslvList);
		
		lv.setCacheColorHint(0);
		lv.setDivider(null);		// 去掉分隔线
		adapter.setListener(this);
		lv.setAdapter(adapter);
		lv.setDragListener(onDrag);
		lv.setDropListener(onDrop);
		lv.setOnItemLongClickListener(onItemLongClick);
		lv.setOnScrollListener(onScroll);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		Lol.i(TAG, "onResume");
		// Paired with delFromObservable in onPause, so replies are handled only while the activity
		// is in front.
		observerAppCmd.addToObservable();
		// Rows are built from whatever the shared lists hold right now. Setting refreshCnt to 1
		// means the first tick skips the network refresh unless App.RefreshCnt is 1, and skips the
		// camera sync because 1 % 5 is not 0.
		makeListViewContent();

		refreshCnt = 1;
		handler.post(task);

		// Registers every camera device with Net, so refreshCamStates can read its status.
		updateCameraStates();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		observerAppCmd.delFromObservable();
		handler.removeCallbacks(task); 
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Lol.i(TAG, TAG+".onDestroy");
		
		delCameras();

		App.removeActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		// Only the first, non-repeated Back press opens the quit confirmation. Returning true
		// consumes the key, so the activity is not closed directly.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			Utils.showTipsWithFinish(this, R.string.utils_tips_confirm_quit);
			result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}

	
	public void doSomethingWithOnClick(int position)
	{		
	}
	
	public void doSomethingWithOnLongClick(int position)
	{
		
		// The dialog buttons act on the device the row showed when the dialog opened, even if a
		// list rebuild changes the rows in between.
		finalPosition = position;
		
		// The position may no longer exist if the list was rebuilt with fewer rows; in that case
		// no dialog opens.
		if (finalPosition < finalList.size())
		{
			final Devices dev24G = finalList.get(finalPosition);
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.layout_favorate_dialog, (ViewGroup) findViewById(R.id.linearLayoutFavorDialog));
			final Dialog dialog = new AlertDialog.Builder(mContext).setCancelable(true).setTitle(R.string.utils_tips_select_operations).setView(layout).create();
			
			dialog.show();
			
			Button buttonFavorDialogDelFromFavor = (Button) layout.findViewById(R.id.buttonFavorDialogDelFromFavor);
			Button buttonFavorDialogInfo = (Button) layout.findViewById(R.id.buttonFavorDialogInfo);
			Button buttonFavorDialogCancel = (Button) layout.findViewById(R.id.buttonFavorDialogCancel);
			
			buttonFavorDialogDelFromFavor.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					//检测网络是否通畅
					if(!App.netServices.isServerReachable())
					{
						Utils.showToast(mContext, R.string.net_server_unreachable);
					}
					else
					{
						// The dialog closes only once the delete is sent. A successful 0x29 reply
						// in handleAppCmd then rebuilds the list with a toast.
						new AppCmd28().send(dev24G.getId());
						dialog.dismiss();
					}
				}
			});
			
			buttonFavorDialogInfo.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					//跳转到设备信息查看页面
					Intent i = new Intent();
					// The target activity comes from the device itself and receives its id under
					// "devId".
					i.setClass(mContext, dev24G.getInfoClass());
					
					Bundle mBundle = new Bundle();
					mBundle.putString("devId", dev24G.getId());
					i.putExtras(mBundle);
					
					
					startActivity(i);
					dialog.dismiss();
					
				}
			});
			
			buttonFavorDialogCancel.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});
		}
	}

	@Override
	public void onMoreClicked(View v, int position)
	{
		// Opens the device's control activity with its id under "devId". For type 255 the row is
		// cast to Dev24GTypeFF and the video setup runs first: its serial is looked up in Net,
		// video parameters are applied when the thread id is at least 0, and net.command must
		// return a non-negative value or no activity starts.
		Intent i = new Intent();
		
		int type = finalList.get(position).getType();
		String id = finalList.get(position).getId();
		i.setClass(mContext, finalList.get(position).getCtrlClass());
		
		Bundle mBundle = new Bundle();
		mBundle.putString("devId", id);

		if(type==255)
		{
			String cid = ((Dev24GTypeFF)finalList.get(position)).getSn();
			
			int tid = net.getThreadId(cid);
			if(tid>-1)
				setVideoParam(tid);
			Lol.w(TAG, "setVideoParam 执行成功！");
			if( net.command(cid, 1,0,0)<0)
				return;
			Lol.w(TAG, "net.command 执行成功！");
			mBundle.putString("VideoMode", "NET");
			mBundle.putString("FileName", "");
			
		}

		i.putExtras(mBundle);
		
		startActivity(i);
	}

	@Override
	public void scrollListView(int position)
	{
		// Scrolls when the row is at or next to the bottom edge. With rows 3 to 8 visible,
		// position 7 sets the selection to 4 and position 8 sets it to 5. Both conditions cannot
		// hold at once.
		int lastpos = lv.getLastVisiblePosition();
		if(lastpos==(position+1)){
			lv.setSelection(lv.getFirstVisiblePosition() + 1);
			}
		if(lastpos==(position)){
			lv.setSelection(lv.getFirstVisiblePosition() + 2);
			}
	}

	/* (non-Javadoc)
	 * @see com.soltera.business.CallBackSet.OnWidgetItemClicked#onMulPowerClicked(android.view.View, int, int)
	 */
	@Override
	public void onMulPowerClicked(View v, int position, int way)
	{
		Devices dev24G = finalList.get(position);
		if(dev24G.getPid() != null && dev24G.getPid().trim().length() >= 1)
		{
			Devices pDev = dev24G.getParent();
			if (pDev == null || !pDev.isOnline())
			{
				Utils.showToast(mContext, R.string.net_offline);
				return;
			}
		}
		else 
		{
			if (!dev24G.isOnline())
			{
				Utils.showToast(mContext, R.string.net_offline);
				return;
			}
		}
		
		Devices clone = dev24G.clone();
		
		Power p = new Power();
		switch (dev24G.getType())
		{
			case 5:
			{
				Dev24GType05 t05 = (Dev24GType05) clone;
				// Bit 0 of sysflag follows the on state. Way 0 clears it and any other way sets
				// it: sysflag 0x07 becomes 0x06 for way 0 and stays 0x07 for way 1. The byte cast
				// keeps the low 8 bits.
				byte pwr = (byte) t05.getSysflag();
				if (way == 0)
				{
					p.setOn(false);
					pwr &= 0xfe;
				}
				else
				{
					p.setOn(true);
					pwr |= 0x01;
				}
				t05.setSysflag(pwr);
				p.setWay(0);
				t05.setKeyval(0);
				t05.setPower(new Power[1]);
				t05.getPower()[0] = p;
			}
				break;
				
			case 6:
			case 11:
			case 12:
			{
				// Builds a two-way array that toggles the chosen way from the clone's current
				// state and switches the other way off. Power [on, off] becomes [off, on] for way
				// 1 and [off, off] for way 0. With fewer than two entries the clone's power is
				// sent unchanged.
				Power p01[] = new Power[] { new Power(), new Power() };
				if (clone.getPower() != null && clone.getPower().length >= 2)
				{
					for (int i = 0; i < 2; i++)
					{
						if (i == way)
						{
							if (clone.getPower()[i].isOn())
							{
								p01[i].setWay(i);
								p01[i].setOn(false);
							}
							else 
							{
								p01[i].setWay(i);
								p01[i].setOn(true);
							}
						}
						else
						{
							p01[i].setWay(i);
							p01[i].setOn(false);
						}
					}
					clone.setPower(p01);
				}
			}
				break;
				
			case 10:
			{
				Dev24GType0A t0a = (Dev24GType0A) clone;
				byte pwr = (byte) t0a.getSysflag();
				if (way == 0)
				{
					p.setOn(false);
					pwr &= 0xfe;
				}
				else
				{
					p.setOn(true);
					pwr |= 0x01;
				}
				t0a.setSysflag(pwr);
				p.setWay(0);
				t0a.setKeyval(0);
				t0a.setPower(new Power[1]);
				t0a.getPower()[0] = p;
			}
				break;
				
			case 0x10:
			{
				// Sets only the chosen way on and every other way off, with no toggling. Three
				// ways with way 2 give [off, off, on]. Fewer than two ways leave the power
				// unchanged.
				if (dev24G.getPower() != null)
				{
					int ways = dev24G.getPower().length;
					if (ways >= 2)
					{
						Power p10[] = new Power[ways];
						for (int i =0; i < ways; i++)
						{
							p = new Power();
							p.setWay(i);
							if (i == way)
							{
								p.setOn(true);
							}
							else
							{
								p.setOn(false);
							}
							p10[i] = p;
						}
						clone.setPower(p10);
					}
				}
			}
				break;
				
			default:
			{
				// Sends a single-entry array holding the inverse of the chosen way's current
				// state.
				p.setWay(way);
				// Requires way to be a valid index.
				if (dev24G.getPower() != null && dev24G.getPower().length >= 1)
				{
					if (dev24G.getPower()[way].isOn())
						p.setOn(false);
					else
						p.setOn(true);
					
					clone.setPower(new Power[1]);
					clone.getPower()[0] = p;
				}
			}
				break;
		}
		
		if (clone.getNetinfo() != null)
		{
			Lol.i(TAG, "Devices's ApMac: " + clone.getNetinfo().getApmac()+", App.apMAC: "+App.apMAC);
		}
		
		refreshCnt = 1;	//发送开关动作，暂停设备列表刷新
		
		
		// The LAN path sends DevCmdNo09 straight to the device; otherwise AppCmd08 goes through
		// the server.
		if(clone.isLanReachable())
			new DevCmdNo09().send(clone);
		else
			new AppCmd08().send(clone);
	
		
	}

	/* (non-Javadoc)
	 * @see com.soltera.business.CallBackSet.OnWidgetItemClicked#onPowerClicked(android.view.View, int)
	 */
	@Override
	public void onPowerClicked(View v, int position)
	{
		Devices dev24G = finalList.get(position);
		
		if(dev24G.getPower()==null || dev24G.getPower().length<1)
		{
			Utils.showToast(mContext, R.string.devices_tips_state_unavailable);
			return;
		}
		
		if(dev24G.getPid() != null && dev24G.getPid().trim().length() >= 1)
		{
			Devices pDev = dev24G.getParent();
			if (pDev == null || !pDev.isOnline())
			{
				Utils.showToast(mContext, R.string.net_offline);
				return;
			}
		}
		else
		{
			if (!dev24G.isOnline())
			{
				Utils.showToast(mContext, R.string.net_offline);
				return;
			}
		}
		
		Devices clone = dev24G.clone();
		if(clone.getPower()[0].isOn())
		{
			clone.getPower()[0].setOn(false);
			
			if (dev24G.getType() == 5)
			{
				Dev24GType05 t05 = (Dev24GType05) clone;
				byte pwr = (byte) t05.getSysflag();
				pwr &= 0xfe;
				t05.setSysflag(pwr);
			}
		}
		else
		{
			clone.getPower()[0].setOn(true);
			
			if (dev24G.getType() == 5)
			{
				Dev24GType05 t05 = (Dev24GType05) clone;
				byte pwr = (byte) t05.getSysflag();
				pwr |= 0x01;
				t05.setSysflag(pwr);
			}
		}
		
		refreshCnt = 1;	//发送开关动作，暂停设备列表刷新
		
		
		if(clone.isLanReachable())
			new DevCmdNo09().send(clone);
		else
			new AppCmd08().send(clone);
	
	}
	
	public void makeListViewContent()
	{
		// Locks App.devList before App.favorList. Taking the two locks in one fixed order
		// elsewhere too avoids a deadlock.
		synchronized (App.devList)
		{	
			synchronized (App.favorList)
			{

				finalList.clear();
				
				// If either shared list is empty, finalList stays empty.
				if (App.devList == null || App.favorList == null || 
					App.devList.size() < 1 || App.favorList.size() < 1)
				{
				}
				else
				{
					for (Iterator<FavorateDevices> iterator = App.favorList.iterator(); iterator
							.hasNext();)
					{
						
						FavorateDevices fde = iterator
								.next();
						Devices dev = Utils.getDevCloneFromList(App.devList,
								fde.getDevId());
						// A favourite whose device is not found in App.devList is skipped, so row
						// indexes can differ from favorList indexes.
						if (dev != null)
						{
							finalList.add(dev);
							
						}
						
					}
				}
				
			}
			
		}
		// Redraws after the locks are released; it is called from onResume and the handler, both
		// on the UI thread.
		adapter.notifyDataSetChanged();
	}

	/**
	 * 把显示在界面上的设备的排序写入favorList
	 */
	void write2FavorList()
	{
		// Gives each shown favourite its row index as its order; for rows [B, A], B gets 0 and A
		// gets 1. A favourite that is not shown keeps its old order and may tie with a row.
		// Collections.sort is stable, so tied entries keep their previous relative order.
		for(int i=0; i<finalList.size(); i++)
		{
			Devices dev = finalList.get(i);
			FavorateDevices fde = findDevInFavorList(dev.getId());
			if(fde != null)
			{
				fde.setOrder(i);
			}
		}
		
		synchronized(App.favorList)
		{
			Collections.sort(App.favorList, compByOrder);
		}
	}

	/**
	 * write2FavorList的辅助方法，按设备id查找favorList中的项，找不到时返回null
	 */
	FavorateDevices findDevInFavorList(String mac)
	{
		// Matches ids case-insensitively and returns the first hit. The lock is reentrant, so
		// callers already holding it do not block.
		synchronized(App.favorList)
		{
	    	Iterator<FavorateDevices> it = App.favorList.iterator();		      
	    	while (it.hasNext()) 
	    	{ 
	    		FavorateDevices m = it.next();  
	    		if(m.getDevId().equalsIgnoreCase(mac))
	    			return m;
	    	}
	    	return null;
		}
	}

	/*
	 * 获取或保存本地视频设定值
	 */
		public void getSetVideoSeting(boolean set)
		{
			// Passing false loads FPS and VGA (0 when absent); passing true stores the current
			// fields, and commit writes them synchronously.
			SharedPreferences cidset = getSharedPreferences("VIDEOSETING", MODE_PRIVATE);
			if(set!=true)
			{
			    video_pfs = cidset.getInt("FPS", 0);
			    vga_mode = cidset.getInt("VGA", 0);
			}
			else
			{
				SharedPreferences.Editor edit = cidset.edit();
				edit.putInt("FPS", video_pfs);
				edit.putInt("VGA", vga_mode);
				edit.commit();
			}
		}
		
	/**
	 * 初始化网络和视频解码实例
	 */
		private void initVideoParam()
		{
			Log.i("camera_list", "getInstance");
			// Net and FFmpeg are obtained as shared instances, and Net is initialised with this
			// activity.
			net = Net.getInstance();
			net.netInit(this);

			ff = FFmpeg.getInstance();
			
			if (vga_mode != 0)
			{

			}
			
			
		}

		
		/**
		 * 设置视频参数
		 * @param ch
		 */
		private void setVideoParam(int ch)
		{
			int sdir = 0;
			int vq = 0;
			int w = 0;
			int h = 0;
			// Reloads the stored settings on every call. Mode 0 gives 320x240 at quality 31, mode
			// 1 gives 640x352 at quality 38, and any other mode gives 640x352 at quality 31, all
			// with the stored frame rate.
			getSetVideoSeting(false);
			
			if(vga_mode==0)	//流畅
			{
				w=320;
				h=240;
				vq = 31;
			}
			else if(vga_mode==1)	//普通
			{
				vq = 38;
				w=640;
				h=352;
			}
			else					//高清
			{
				vq = 31;
				w=640;
				h=352;
			}
			net.setCamParam(ch, sdir, vq, video_pfs, w, h);
		}

		private void updateCameraStates()
		{
			// For each type 0xff device with a non-empty serial, it blanks the shown state and
			// adds the camera to Net with its password. The redraw message is queued once per
			// device in App.devList, not once per camera.
			if(App.devList == null || App.devList.size() < 1)
			{
					return;	//如果没有获取到列表的就跳过
			}
			else
			{	
				synchronized (App.devList)
				{	
					for (Iterator<Devices> iterator = App.devList.iterator(); iterator.hasNext();)
					{
						Devices fde = iterator.next();
						if(fde.getType()==0xff)
						{
							Dev24GTypeFF tff = (Dev24GTypeFF)fde;
							if(tff.getSn() == null || tff.getSn().length() < 1)
							{
								continue;
							}
							tff.setStates(" ");
							net.addCam(tff.getSn(), tff.getPwd(),null,null);
						}
						sendHandleMsg(handler, TASK_NOTIFICATION, "");
					}
				}
			}
		}

		/**
		 * 删除所有摄像头
		 */
		private void delCameras()
		{
			// Removes every camera with a non-empty serial from Net, then sleeps two seconds
			// before returning while still holding the App.devList lock.
			if(App.devList == null || App.devList.size() < 1)
			{
					return;	//如果没有获取到列表的就跳过
			}
			else
			{	
				synchronized (App.devList)
				{	
					for (Iterator<Devices> iterator = App.devList.iterator(); iterator.hasNext();)
					{
						Devices fde = iterator.next();
						if(fde.getType()==0xff)
						{
							Dev24GTypeFF tff = (Dev24GTypeFF)fde;
							if(tff.getSn() != null && tff.getSn().length() >= 1)
							{
								net.delCam(tff.getSn());
							}
						}
					}
					try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
				}
			}
		}
		
		/**
		 * 触发过分享事件后，执行 sn 匹对工作
		 */
		
		private void syncForUnSyncCamList()
		{
			// For each pending entry whose id matches a type 0xff device, it copies the serial and
			// password onto a clone, sends AppCmd12 and removes that serial from Net. Entries
			// leave App.camList only through removeUnSyncCamFromList on a successful 0x13 reply,
			// so entries that are unmatched or unconfirmed are sent again every fifth tick.
			if(App.camList != null && App.camList.size() >= 1)
			{
				synchronized (App.camList)
				{
					for (Iterator<UnSyncCam> iterator = App.camList.iterator(); iterator.hasNext();)
					{
						UnSyncCam fde = iterator.next();
						Devices dev = Utils.getDevCloneFromGlobalDevList(fde.getId());
						if(dev != null && dev.getType() == 0xff)
						{
							Dev24GTypeFF tff = (Dev24GTypeFF)dev;
							tff.setSn(fde.getSn());
							tff.setPwd(fde.getPwd());
							new AppCmd12().send(tff);
							net.delCam(fde.getSn());
						}
					}
				}
			}
		}
		
		private void removeUnSyncCamFromList(Devices dev)
		{
			if(App.camList == null || App.camList.size() < 1)
			{
					return;	//如果没有获取到列表的就跳过
			}
			else
			{	
				synchronized (App.camList)
				{
					// iterator.remove deletes every entry whose id matches case-insensitively
					// without breaking the iteration.
					for (Iterator<UnSyncCam> iterator = App.camList.iterator(); iterator.hasNext();)
					{
						UnSyncCam fde = iterator.next();
						if(fde.getId().equalsIgnoreCase(dev.getId()))
							iterator.remove();
					}
				}
			}
		}
		
		/**
		 * Updates the state text and online flag of each camera row from its Net status. These
		 * edits live on the row clones, so a rebuild drops them until the next tick reads them
		 * again.
		 */
		private void refreshCamStates()
		{
			String strmsg = "...";
	
			if(finalList == null || finalList.size() < 1)
			{
					return;	//如果没有获取到列表的就跳过
			}
			else
			{	
				for (Iterator<Devices> iterator = finalList.iterator(); iterator.hasNext();)
				{
					Devices fde = iterator.next();
					if(fde.getType()==0xff)
					{
						Dev24GTypeFF tff = (Dev24GTypeFF)fde;
						if(tff.getSn() != null && tff.getSn().length() >= 1)
						{
							strmsg = "...";
							int camSts = net.getCamStatus(tff.getSn());
							
							// When the low 16 bits equal 4, the high flags are tested in order.
							// For example, 0x16000004 has 0x01000000 clear and 0x02000000,
							// 0x04000000 and 0x10000000 all set, so it shows the video-enabled
							// text. Other low values go through the switch; an unlisted value
							// keeps "..." and leaves the online flag as it was.
							if((camSts & 0xffff) == 4)		///正常在线
							{
								if((camSts & 0x01000000) == 0x01000000)
								{
									strmsg = mContext.getString(R.string.str_ui_online_busy);
								}
								else if((camSts & 0x02000000) != 0x02000000)
								{
									strmsg = mContext.getString(R.string.str_ui_online_nocard);
								}
								else if((camSts & 0x04000000) != 0x04000000)
								{
									strmsg = mContext.getString(R.string.str_ui_online_press_sync_times);
								}
								else if((camSts & 0x10000000) != 0x10000000)
								{
									strmsg = mContext.getString(R.string.str_ui_online_card_err);
								}
								else
								{
									strmsg = mContext.getString(R.string.str_ui_online_video_enable);
								}
								tff.setOnline(true);
							}
							else
							{
								switch(camSts & 0xffff)
								{
									case 0:
										strmsg = mContext.getString(R.string.str_ui_nolink);
										tff.setOnline(false);
										break;
									case 1:
										strmsg = mContext.getString(R.string.str_ui_nolink_offline);
										tff.setOnline(false);
										break;
									case 2:
										strmsg = mContext.getString(R.string.str_ui_nolink_linking);
										tff.setOnline(false);
										break;
									case 3:
										strmsg = mContext.getString(R.string.str_ui_online_linking);
										tff.setOnline(true);
										break;
									case 4:
										strmsg = mContext.getString(R.string.str_ui_online_video_enable);
										tff.setOnline(true);
										break;
									case 5:
										strmsg = mContext.getString(R.string.str_ui_online_pwd_cid_err);
										tff.setOnline(true);
										break;
									case 6:
										strmsg = mContext.getString(R.string.str_ui_nolink_net_err);
										tff.setOnline(false);
										break;
									case 7:
										strmsg = mContext.getString(R.string.str_ui_online_busy);
										tff.setOnline(true);
										break;
									case 8:
										strmsg = mContext.getString(R.string.str_ui_online_idf);
										tff.setOnline(true);
										break;
								}
							}
							
							// Only a changed text triggers a redraw, so steady states do not
							// redraw every second.
							if( strmsg.equals(tff.getStates())==false )
							{
								tff.setStates(strmsg);
								sendHandleMsg(handler, TASK_NOTIFICATION, "");
							}
						}
					}
						
				}
			}
		}

	/* (non-Javadoc)
	 * @see com.soltera.business.ObserverAppCmd.OnAppCmdRecieved#handleAppCmd(com.soltera.protocol.app.AppProtocal)
	 */
	@Override
	public void handleAppCmd(AppProtocal appProtocal)
	{
		// Runs the branch for the incoming command code. Some codes only rebuild the list; others
		// first check a result flag to decide between a toast and a rebuild, or map an error code
		// to text through CvMapping.
		int cmdCode = appProtocal.getCmdCodeInt();
		Lol.i(TAG, "Activity 收到AppCmd No. " + Integer.toHexString(cmdCode));
		
		// Any of these codes rebuilds the list with no toast.
		if(Utils.isInIntArray(cmdCode, new int[]{0x05, 0x09, 0x2d, 0x43, 0xfc}))
		{
			sendHandleMsg(handler, TASK_REFRESH_LIST, "");
		}
		
		// A successful reply re-adds a type 0xff device's camera to Net and clears its pending
		// pairing entries.
		if (cmdCode == 0x13)
		{
			AppCmd13 appCmd13 = (AppCmd13) appProtocal;
			boolean result = appCmd13.getAppCmdJson13().isResult();
			if (result)
			{
				Devices tempD = appCmd13.getAppCmdJson13().getInfo();
				if(tempD.getType()==0xff)
				{
					Dev24GTypeFF tff = (Dev24GTypeFF)tempD;
					net.addCam(tff.getSn(), tff.getPwd(),null,null);
				}
				// 将UnSyncCam表格中原数据删掉
				removeUnSyncCamFromList(tempD);
				
				sendHandleMsg(handler, TASK_SHOW_MSG,
						getString(R.string.devices_t0_tips_update_dev_success));
			} 
			else
			{
				sendHandleMsg(handler, TASK_SHOW_MSG,
						getString(R.string.devices_t0_tips_update_dev_fail));
			}
		}
		
		
		if (cmdCode == 0x29)
		{
			AppCmd29 appCmd29 = (AppCmd29) appProtocal;	
			boolean result = appCmd29.getAppCmdJson29().isResult();
			if(result)
			{
				sendHandleMsg(handler, TASK_REFRESH_LIST,
						getString(R.string.favorate_tips_del_favor_success));
				
			}
			else
			{
				sendHandleMsg(handler, TASK_SHOW_MSG,
						getString(R.string.favorate_tips_del_favor_fail));
			}
		}
		

		if (cmdCode == 0x2B)
		{
			AppCmd2B appCmd2B = (AppCmd2B) appProtocal;	
			boolean result = appCmd2B.getAppCmdJson2B().isResult();
			if(result)
			{
				sendHandleMsg(handler, TASK_SHOW_MSG,
						getString(R.string.favorate_tips_reorder_success));
				
				Lol.i(TAG, "更改常用设备排序成功！");
			}
			else
			{
				sendHandleMsg(handler, TASK_SHOW_MSG,
						getString(R.string.favorate_tips_reorder_fail));
			}
		}
		
		
		if (cmdCode == 0xff)
		{
			AppCmdFF appCmdFF = (AppCmdFF) appProtocal;
			int code = appCmdFF.getAppCmdJsonFF().getCode();
			sendHandleMsg(handler, TASK_SHOW_MSG, getString(CvMapping.getResIdByIdx(code)));
		}

		// Every reply, handled or not, postpones the next full list refresh.
		refreshCnt = 1;	
	}
	
	/**
	 * Wraps a code and text into a Message. sendMessage queues it on the handler's thread, so
	 * callers reach the UI through it whatever thread they run on.
	 */
	private void sendHandleMsg(Handler h, int what, String amsg)
	{
		Message msg = new Message();
		msg.obj = amsg;
		msg.what = what;
		h.sendMessage(msg);
	}
}
