/*
 * Registers a new account in two server round trips, moving a stage field between waiting for a
 * click, waiting for the registration reply and waiting for the default-scene reply. A valid
 * submit sends AppCmd0A and starts a 5 s timeout. A successful 0x0B reply saves the user as the
 * default and last login in the stored user list, then sends AppCmd5C with the default scenes and
 * restarts the timeout. A successful 0x5D reply opens MainTabActivity. Replies reach handleAppCmd
 * only between onResume and onPause, and they arrive as Messages on the handler together with the
 * timer thread's timeouts, which act according to the current stage.
 */
package com.soltera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.cyvaza.activity.R;
import com.soltera.app.App;
import com.soltera.business.CvMapping;
import com.soltera.business.Lol;
import com.soltera.business.MyPreference;
import com.soltera.business.ObserverAppCmd;
import com.soltera.business.SIMCardInfo;
import com.soltera.json.objects.SceneMode;
import com.soltera.listitem.ItemUserDropDown;
import com.soltera.protocol.app.AppCmd0A;
import com.soltera.protocol.app.AppCmd0B;
import com.soltera.protocol.app.AppCmd5C;
import com.soltera.protocol.app.AppCmd5D;
import com.soltera.protocol.app.AppCmdFF;
import com.soltera.protocol.app.AppProtocal;
import com.soltera.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends Activity 
		implements ObserverAppCmd.OnAppCmdRecieved {

	/**
	 * What codes for handler messages; each timeout is sent as TASK_TIMEOUT and means different
	 * things depending on stage.
	 */
	private static final int TASK_GOTO_MAIN = 2;
	private static final int TASK_FAIL = 3;
	private static final int TASK_TIMEOUT = 4;

	/**
	 * Values for stage. It starts at STAGE_WAIT_CLICK and moves forward as each server reply
	 * succeeds.
	 */
	private static final int STAGE_WAIT_CLICK = 0;
	private static final int STAGE_WAIT_REG_OK = 1;
	private static final int STAGE_WAIT_SCE_OK = 2;

	private Button btnRealReg;

	private String TAG = "RegisterActivity";

	private String user = "";
	private String pass = "";

	private Context mContext;

	private int stage = 0;
	private ObserverAppCmd observerAppCmd;
	/**
	 * A daemon timer that runs the timeout tasks on its own thread. It is cancelled in onDestroy,
	 * so no timeout fires after the activity is gone.
	 */
	private Timer timer = new Timer(true);
	private Task4TimeOut task4TimeOut;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Lol.i(TAG, TAG + ".onCreate");//$NON-NLS-1$
		// Must be called before setContentView, which Android requires for window features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 请求一个无标题的窗口
		this.setContentView(R.layout.layout_register);

		mContext = this;

		App.addActivity(this);

		// Created here but subscribed only in onResume and unsubscribed in onPause, so replies
		// that arrive while paused are never seen.
		observerAppCmd = new ObserverAppCmd(App.observableAppCmd, this);

		final EditText editTextUser = (EditText) findViewById(R.id.etRegisterUser);
		final EditText etRegisterMail = (EditText) findViewById(R.id.etRegisterMail);
		final EditText etRegisterPass = (EditText) findViewById(R.id.etRegisterPass);
		final CheckBox checkBoxRegisterShowPass = (CheckBox) findViewById(R.id.checkBoxRegisterShowPass);
		Button btnReturn = (Button) findViewById(R.id.buttonRegisterBack);
		btnRealReg = (Button) findViewById(R.id.buttonRegisterSubmit);
		Button btnCancel = (Button) findViewById(R.id.buttonRegisterCancel);

		checkBoxRegisterShowPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switches between visible text and masked password input each time the box is
                // toggled.
                if (checkBoxRegisterShowPass.isChecked()) {
                	etRegisterPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                	etRegisterPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

		// 返回
		btnReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				App.exit();
			}
		});

		// 点击注册
		btnRealReg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				user = editTextUser.getText().toString().trim();
				pass = etRegisterPass.getText().toString().trim();
				String mail = etRegisterMail.getText().toString().trim();
				// After trimming, user, password and mail must all be non-empty. The checks after
				// that run in order and show the first failure: user shorter than 5 characters,
				// mail without '@', then an unreachable server.
				if (!"".equalsIgnoreCase(user) && !"".equalsIgnoreCase(pass) //$NON-NLS-1$ //$NON-NLS-2$
                        && !"".equalsIgnoreCase(mail)) { //$NON-NLS-1$

                    if (user.length() < 5) {
                        Utils.showTips(mContext, R.string.register_tips_invalid_phone);
                    } else if (!mail.contains("@")) { //$NON-NLS-1$
                        Utils.showTips(mContext, R.string.register_tips_invalid);
                    } else if (!App.netServices.isServerReachable()) {
                        Utils.showTips(mContext, R.string.net_server_unreachable);
                    } else {
                        // Stage and button state are set before sending, so a reply sees
                        // STAGE_WAIT_REG_OK and a second click cannot send a duplicate request.
                        stage = STAGE_WAIT_REG_OK;
                        btnRealReg.setEnabled(false);
                        // The account name sent is the user text with App.oemNo appended, and the
                        // plain user text is passed separately as the third argument.
                        new AppCmd0A().send(user + App.oemNo, pass, user,
                                mail);

                        task4TimeOut = new Task4TimeOut();
                        // If no 0x0B reply cancels it within 5000 ms, a TASK_TIMEOUT resets the
                        // screen so it can be submitted again.
                        timer.schedule(task4TimeOut, 5000L);
                    }

                } else {
                    Utils.showTips(mContext, R.string.register_tips_notempty);
                }
			}
		});

		// 取消注册
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				App.exit();
			}
		});

		SIMCardInfo siminfo = new SIMCardInfo(mContext);
		// Prefills the user field with the SIM's phone number after trimming it and removing '+'
		// and '-'.
		editTextUser.setText(trimePhoneNumber(siminfo.getNativePhoneNumber()));

	}


    public String trimePhoneNumber(String pn) {
		// For example, " +12-345 " becomes "12345".
		return pn.trim().replace("+", "").replace("-", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		observerAppCmd.addToObservable();
	}
	
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		observerAppCmd.delFromObservable();
	}
	
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
		App.removeActivity(this);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key event calls App.exit, not repeats from holding the key.
		// Returning false leaves the event unconsumed, so the normal back handling still runs.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			App.exit();
		}
		return false;
	}
	
	
	/**
	 * 取得当前的时区偏差
	 * @return 以分钟为单位的时区差
	 */
	@SuppressWarnings("unused")
	private int getTimeZoneOffset() {
		TimeZone tz = TimeZone.getDefault();
		Calendar cal = GregorianCalendar.getInstance(tz);
		int offset = tz.getOffset(cal.getTimeInMillis()) / (60 * 1000);
		return offset;
	}
	

	@Override
	public void handleAppCmd(AppProtocal appProtocal) {
		final int cmdCode = appProtocal.getCmdCodeInt();

		Lol.i(TAG, "Activity 收到AppCmd No. " + Integer.toHexString(cmdCode));//$NON-NLS-1$

		// A successful registration swaps the pending timeout for a new 5 s one covering the scene
		// step, stores the user as the default and last login, and then requests the default
		// scenes.
		if (cmdCode == 0x0B) { // 注册指令的回调
			AppCmd0B appCmd0B = (AppCmd0B) appProtocal;
			boolean result = appCmd0B.getAppCmdJson0B().isResult();
			if (result) {
				stage = STAGE_WAIT_SCE_OK;
                if (null != task4TimeOut) {
                    task4TimeOut.cancel();
                }
                task4TimeOut = new Task4TimeOut();
                timer.schedule(task4TimeOut, 5000L);

				setDefUser(appCmd0B);
				makeDefaultScenes();
			} else {
				Lol.i(TAG, TAG + ".注册失败！");//$NON-NLS-1$
				// A failed registration is reported as a timeout, which in STAGE_WAIT_REG_OK
				// resets the screen so it can be submitted again.
				sendHandleMsg(handler, TASK_TIMEOUT, ""); //$NON-NLS-1$
			}
		}

		if (cmdCode == 0x5D) { // 生成默认情景的回调
			AppCmd5D appCmd5d = (AppCmd5D) appProtocal;
			boolean result = appCmd5d.getAppCmdJson45().isResult();
			if (result) {
                if (null != task4TimeOut)
				    task4TimeOut.cancel();
				sendHandleMsg(handler, TASK_GOTO_MAIN, ""); //$NON-NLS-1$
			} else {
				Lol.i(TAG, TAG + ".生成默认情景失败！");//$NON-NLS-1$
				// A failed scene reply also takes the timeout path, which in STAGE_WAIT_SCE_OK
				// sends the scenes once more and still opens the main screen.
				sendHandleMsg(handler, TASK_TIMEOUT, ""); //$NON-NLS-1$
			}
		}

		if (cmdCode == 0xFF) { // 错误回调
			AppCmdFF appCmdFF = (AppCmdFF) appProtocal;
			int code = appCmdFF.getAppCmdJsonFF().getCode();
			// The error code is mapped to a string resource through CvMapping, and the text is
			// shown by the handler under TASK_FAIL.
			sendHandleMsg(handler, TASK_FAIL,
					getString(CvMapping.getResIdByIdx(code)));
		}
	}

	/**
	 * Reads the stored user list, clears the default and last flags on every entry, and appends
	 * the new user with both flags set before writing the list back. An entry for the same user
	 * already in the list is kept, so the new one is added beside it. A missing stored list starts
	 * from empty.
	 */
	private void setDefUser(AppCmd0B appCmd0B) {

		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
				.setPrettyPrinting().create();
		Type type = (new TypeToken<ArrayList<ItemUserDropDown>>() {
		}).getType();
		String jsonStr = MyPreference.getUserList(mContext);
		ArrayList<ItemUserDropDown> userList = gson.fromJson(jsonStr, type);
        if (null == userList) {
            userList = new ArrayList<>();
        }

		for (ItemUserDropDown udd : userList) {
			udd.setDef(false);
			udd.setLast(false);
		}

		ItemUserDropDown nudd = new ItemUserDropDown();
		nudd.setUser(user);
		nudd.setPass(pass);
		nudd.setUserid(appCmd0B.getAppCmdJson0B().getInfo().getUserid());

		nudd.setDef(true);
		nudd.setLast(true);
		userList.add(nudd);

		String users = gson.toJson(userList);
		MyPreference.setUserList(mContext, users);

	}
	
	
	/**
	 * A TimerTask can be scheduled only once, which is why a new instance is created for every
	 * timeout.
	 */
	class Task4TimeOut extends TimerTask {
		public void run() {
			// Runs on the timer thread, so it only posts a message and leaves the UI work to the
			// handler.
			sendHandleMsg(handler, TASK_TIMEOUT, "");//$NON-NLS-1$
		}
	}

	private void sendHandleMsg(Handler h, int what, Object amsg) {
		Message msg = new Message();
		msg.obj = amsg;
		msg.what = what;
		h.sendMessage(msg);
	}

	
	/**
	 * Created while the activity is being constructed, so it handles messages on the main thread
	 * and can safely change views there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			
			case TASK_GOTO_MAIN:
				Intent iToMain = new Intent(mContext, MainTabActivity.class);
				startActivity(iToMain);
				finish();
				break;
				
			case TASK_TIMEOUT:
				// A timeout that arrives in STAGE_WAIT_CLICK, for example after a failure has
				// already reset the screen, falls through both branches and is ignored.
				if (stage == STAGE_WAIT_REG_OK) {
					stage = STAGE_WAIT_CLICK;
					Utils.showToast(mContext, R.string.register_tips_reg_failed);
					task4TimeOut.cancel();
					btnRealReg.setEnabled(true);
				} else if(stage == STAGE_WAIT_SCE_OK){
					// Registration has already succeeded at this point, so the scenes are sent
					// once more without waiting for a reply and the main screen opens anyway.
					Utils.showToast(mContext, R.string.register_tips_def_sce_failed);
					makeDefaultScenes();
					task4TimeOut.cancel();
					
					Intent toMain = new Intent(mContext, MainTabActivity.class);
					startActivity(toMain);
					finish();
				}
				break;
				
			case TASK_FAIL: {
				String tips = (String) msg.obj;
				Utils.showToast(mContext, tips);
				task4TimeOut.cancel();
				btnRealReg.setEnabled(true);
			}
				break;

			default:
				break;
			}

		}
	};


	/**
	 * Builds one SceneMode for each entry in scename, taking the image and order at the same index
	 * from sceimg and sceorder, so both arrays must be at least as long as scename. The request is
	 * sent as AppCmd5C and the server answers with 0x5D.
	 */
	private void makeDefaultScenes() {

		ArrayList<SceneMode> smList = new ArrayList<SceneMode>();

		Resources res = getResources();
		String[] scename = res.getStringArray(R.array.scename);
		int[] sceorder = res.getIntArray(R.array.sceorder);
		int[] sceimg = res.getIntArray(R.array.sceimg);

		for (int i = 0; i < scename.length; i++) {
			SceneMode sm = new SceneMode();
			sm.setImageno(sceimg[i]);
			sm.setName(scename[i]);
			sm.setOrder(sceorder[i]);
			smList.add(sm);
			Lol.i(TAG, TAG + "smList大小：" + smList.size());//$NON-NLS-1$

		}

		new AppCmd5C().send(smList);
	}


}
