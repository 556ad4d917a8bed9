/*
 * Shows the app's scenes in a draggable grid and lets the user open, add, edit, delete and reorder
 * them. The grid's list is a cloned snapshot of App.sceneList, rebuilt by refreshListViewContent
 * on resume and whenever a 0x35 or delete-result reply arrives. The AppCmd34 sent on resume asks
 * for that 0x35 reply. Opening and editing leave this screen through Intents that carry a
 * SceneMode, while delete and reorder are sent to the server as AppCmd30 and AppCmd44. Replies
 * reach handleAppCmd only while the screen is resumed, and it passes them to the handler so toasts
 * and list updates run on the main thread.
 */
package com.soltera.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.cyvaza.activity.R;
import com.soltera.app.App;
import com.soltera.business.CvMapping;
import com.soltera.business.Lol;
import com.soltera.business.ObserverAppCmd;
import com.soltera.json.objects.SceneMode;
import com.soltera.listitem.DragGridView;
import com.soltera.listitem.GridViewSceneAdapter;
import com.soltera.protocol.app.AppCmd30;
import com.soltera.protocol.app.AppCmd31;
import com.soltera.protocol.app.AppCmd34;
import com.soltera.protocol.app.AppCmd44;
import com.soltera.protocol.app.AppCmd45;
import com.soltera.protocol.app.AppCmdFF;
import com.soltera.protocol.app.AppProtocal;
import com.soltera.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;

public class ScenarioActivity extends Activity implements ObserverAppCmd.OnAppCmdRecieved {
	private GridViewSceneAdapter adapter;
	private Context mContext;
	private String TAG = "ScenarioActivity";
	/**
	 * Position of the last long-pressed item, read later by the dialog's edit and delete buttons.
	 */
	private int finalPosition;
	private DragGridView gridView;
	/**
	 * Backing list of the adapter. It holds clones copied from App.sceneList, not the shared
	 * objects.
	 */
	private ArrayList<SceneMode> sceneList = new ArrayList<SceneMode>();
	private ObserverAppCmd observerAppCmd;
	private final static int TASK_REFRESH_LIST = 1;
	private final static int TASK_SHOW_MSG = 2;
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch(msg.what){
			case TASK_REFRESH_LIST:
				String mText = (String)msg.obj;
				// Text of length 0 or 1 suppresses the toast, so the empty string sent for a 0x35
				// reply only reloads the list.
				if(mText != null && mText.length()> 1){
					Utils.showToast(mContext, mText);
				}
				refreshListViewContent();
				break;
			case TASK_SHOW_MSG:
				String emsg = (String)msg.obj;
				Utils.showToast(mContext, emsg);
				break;
			default:
				break;
			}
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main_scenario);
        mContext = this;
        App.addActivity(ScenarioActivity.this);
        
        observerAppCmd = new ObserverAppCmd(App.observableAppCmd,this);
        Button buttonScenarioAdd = (Button)this.findViewById(R.id.buttonScenarioAdd);
        final Button buttonScenarioReorder = (Button)this.findViewById(R.id.buttonScenarioReorder);
        gridView = (DragGridView)this.findViewById(R.id.gridViewScenario);
        
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT)); //去掉GridView默认的点击背景
        adapter = new GridViewSceneAdapter(ScenarioActivity.this, sceneList);
        gridView.setAdapter(adapter);
        
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				doSomethingWithOnClick(position);
			}
		});
        
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				doSomethingWithOnLongClick(position);
				return true;
			}
        	
        });
        

		buttonScenarioReorder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is read before it is toggled: true here means the user is finishing a
				// reorder, false means starting one.
				boolean reorder = gridView.isReordering();
				gridView.setReordering(!reorder);
				adapter.setReordering(!reorder);
				adapter.notifyDataSetChanged();
				
				if(reorder){
					buttonScenarioReorder.setText(R.string.scenario_btn_reorder_order);
				    buttonScenarioAdd.setVisibility(View.VISIBLE);
					//发送排序
					if(App.netServices.isServerReachable()){
						// Sends clones renumbered by their current grid position with their names
						// cleared; three scenes shown in order get orders 0, 1 and 2. The objects
						// in sceneList keep their old order values.
						ArrayList<SceneMode> listClone = new ArrayList<SceneMode>();
						int orderInt = 0;
						for(SceneMode clone : sceneList){
							clone  = clone.clone();
							clone.setOrder(orderInt);
							clone.setName("");
							listClone.add(clone);
							orderInt++;
						}
						new AppCmd44().send(listClone);
					}else{
						Utils.showToast(mContext, R.string.net_server_unreachable);
					}
				}else{
					buttonScenarioReorder.setText(R.string.scenario_btn_reorder_ok);
					buttonScenarioAdd.setVisibility(View.GONE);
				}
			}
			
		});
        
        //添加按钮,不能超过16个场景
		buttonScenarioAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Allows at most 16 scenes; once 16 exist, a press only shows a toast.
				if(sceneList.size()<16){
					//添加至末尾
					SceneMode sm = new SceneMode();
					Iterator<SceneMode> itr = sceneList.iterator();
					// maxOrder starts at 0, so an empty list gives the new scene order 1, and
					// existing orders 0, 2 and 5 give 6.
					int maxOrder = 0;
					while(itr.hasNext()){
						SceneMode clone = itr.next();
						if(clone.getOrder() > maxOrder){
							maxOrder = clone.getOrder();
						}
					}
					sm.setOrder(maxOrder + 1);
					
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("sm",sm);
					Intent it = new Intent();
					it.putExtras(mBundle);
					it.setClass(mContext, ScenarioUpdateActivity.class);
					// The new SceneMode is passed to ScenarioUpdateActivity under key "sm", the
					// same key the edit button uses for an existing scene.
					startActivity(it);
				}else{
					Utils.showToast(mContext, R.string.scenario_tips_reach_max);
				}
				
			}
			
		});
        
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// The observer is added before the AppCmd34 request, so the 0x35 reply that request
		// triggers is received here.
		observerAppCmd.addToObservable();
		refreshListViewContent();
		new AppCmd34().send();//服务器返回命令0x35，需要重新刷新一下列表
		Lol.i(TAG, "onResume");
	}
    
	@Override
	protected void onPause() {	
		super.onPause();
		observerAppCmd.delFromObservable();
		Lol.i(TAG, "onPause");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.removeActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// Only the first Back key-down goes to Utils.showTipsWithFinish with the
			// quit-confirmation text. Returning false leaves every key event unconsumed.
			Utils.showTipsWithFinish(this, R.string.utils_tips_confirm_quit);
		}

		return false;
	}
	
	private void doSomethingWithOnClick(int position){
		Bundle mBundle = new Bundle();
		// The tapped scene, which is a clone, is passed under key "scene" to
		// ScenarioDevEditActivity.
		mBundle.putSerializable("scene",sceneList.get(position));
		Intent it = new Intent();
		it.putExtras(mBundle);
		it.setClass(mContext, ScenarioDevEditActivity.class);
		startActivity(it);
		
	}
	
	//长按弹出修改/删除场景的对话框
	private void doSomethingWithOnLongClick(int position){
		// The dialog buttons read this stored index when they are clicked, not the position
		// argument.
		finalPosition = position;
		LayoutInflater inflater = ScenarioActivity.this.getLayoutInflater();
		final View layout = inflater.inflate(R.layout.layout_scenario_dialog,(ViewGroup) findViewById(R.id.linearLayoutSceneDialog));
		
		final Dialog dialog = new AlertDialog.Builder(mContext)
		.setCancelable(true)
		.setTitle(R.string.utils_tips_select_operations)
		.setView(layout)
		.create();
		
		dialog.show();
		
		Button buttonSceneDialogModiScene = (Button)layout.findViewById(R.id.buttonSceneDialogModiScene);
		Button buttonSceneDialogDelScene = (Button)layout.findViewById(R.id.buttonSceneDialogDelScene);
		Button buttonSceneDialogCancel = (Button)layout.findViewById(R.id.buttonSceneDialogCancel);
		
		//修改场景
		buttonSceneDialogModiScene.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Uses the index saved by the long press to pick the scene in the current
				// sceneList.
				SceneMode sm = sceneList.get(finalPosition);
				
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("sm",sm);
				
				Intent it = new Intent();
				it.putExtras(mBundle);
				it.setClass(mContext, ScenarioUpdateActivity.class);
				startActivity(it);
				
				dialog.dismiss();
				
			}
			
		});
		
		
		//删除场景
		buttonSceneDialogDelScene.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// If the server is unreachable, the dialog stays open. After a send it closes, and
				// the 0x31 reply later reloads the list.
				if(!App.netServices.isServerReachable()){
					Utils.showTips(mContext, R.string.net_server_unreachable);
				}else{
					String sceneID = sceneList.get(finalPosition).getId();
					new AppCmd30().send(sceneID);
					dialog.dismiss();
				}
			}
			
		});
		
		//取消
		buttonSceneDialogCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
			
		});
		
	}
	
	/**
	 * Replaces the adapter's list with clones of App.sceneList, copied inside a synchronized block
	 * on that list. It is called from onResume and the handler, both on the main thread, which the
	 * adapter notification needs.
	 */
	public void refreshListViewContent() {
		sceneList.clear();
		synchronized(App.sceneList){
			Iterator<SceneMode> it = App.sceneList.iterator();
			while (it.hasNext()) {  
				SceneMode oDev = it.next();
				SceneMode nDev = oDev.clone();
				sceneList.add(nDev);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void handleAppCmd(AppProtocal appProtocal) {
		// 根据CMDCODE来进行操作
		int cmdCode = appProtocal.getCmdCodeInt();
		
		Lol.i(TAG, "Activity " +  "收到AppCmd No. " + Integer.toHexString(cmdCode));
		//实时刷新
		if(cmdCode == 0x35){
			this.sendHandleMsg(handler, TASK_REFRESH_LIST, "");
			
		}
		// 如果收到删除场景返回命令
		if (cmdCode == 0x31) {

			// A delete reloads the list whether it succeeds or fails, each case with its own
			// toast.
			boolean result = ((AppCmd31) appProtocal).getAppCmdJson31().isResult();

			if (result) { // 删除场景成功
				// 提示用户删除成功
				this.sendHandleMsg(handler, TASK_REFRESH_LIST, ScenarioActivity.this.getString(R.string.scenario_tips_del_sce_success));
			} else { // 删除场景失败

				// 提示用户删除失败
				this.sendHandleMsg(handler, TASK_REFRESH_LIST, ScenarioActivity.this.getString(R.string.scenario_tips_del_sce_fail));
			}
		}
		//更新场景返回结果
		if(cmdCode == 0x45){
			// An update result only shows a toast and leaves the list unchanged until the next
			// reload.
			boolean result = ((AppCmd45) appProtocal).getAppCmdJson45().isResult();
			if(result){
				this.sendHandleMsg(handler, TASK_SHOW_MSG, ScenarioActivity.this.getString(R.string.scenario_tips_update_sce_success));
			}else{
				this.sendHandleMsg(handler, TASK_SHOW_MSG, ScenarioActivity.this.getString(R.string.scenario_tips_update_sce_fail));
			}
			
		}
		if (cmdCode == 0xff) {
			int code = ((AppCmdFF) appProtocal).getAppCmdJsonFF().getCode();
			// The error code is mapped by CvMapping to a string resource, shown as a toast without
			// reloading the list.
			this.sendHandleMsg(handler, TASK_SHOW_MSG, this.getString(CvMapping.getResIdByIdx(code)));
		}
	}
	
	private void sendHandleMsg(Handler h,int what,Object amsg){
		Message msg = new Message();
		msg.obj = amsg;
		msg.what = what;
		h.sendMessage(msg);
	}

}
