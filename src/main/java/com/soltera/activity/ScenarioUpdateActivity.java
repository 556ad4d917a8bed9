/*
 * Lets the user name a scene and choose its picture from a gallery, then sends either an update or
 * a create command, depending on the SceneMode passed in under the "sm" extra. The screen listens
 * to App.observableAppCmd only between onResume and onPause, so handleAppCmd handles replies only
 * while it is in the foreground. A 0x2F or 0x33 reply shows a success or failure toast and closes
 * the screen on success. A 0xFF reply turns its error code into text through CvMapping. Toasts are
 * queued on a Handler instead of being shown directly from handleAppCmd.
 */
package com.soltera.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;

import com.cyvaza.activity.R;
import com.soltera.app.App;
import com.soltera.business.CvMapping;
import com.soltera.business.Lol;
import com.soltera.business.ObserverAppCmd;
import com.soltera.json.objects.SceneMode;
import com.soltera.listitem.GalleryAdapter;
import com.soltera.protocol.app.AppCmd2E;
import com.soltera.protocol.app.AppCmd2F;
import com.soltera.protocol.app.AppCmd32;
import com.soltera.protocol.app.AppCmd33;
import com.soltera.protocol.app.AppCmdFF;
import com.soltera.protocol.app.AppProtocal;
import com.soltera.utils.Utils;

/**
 * 场景创建更新Activity
 */
public class ScenarioUpdateActivity extends Activity implements ObserverAppCmd.OnAppCmdRecieved {
	private String TAG = "ScenarioUpdateActivity";

	private Context mContext = null;

	private ObserverAppCmd observerAppCmd = null;

	/**
	 * Handler message code whose obj carries the text to show as a toast.
	 */
	private static final int TASK_SHOW_MSG = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.layout_scenario_update);
		App.addActivity(this);

		setTitle(R.string.scenario_update_title);

		// Created here but only attached to App.observableAppCmd in onResume and detached again in
		// onPause.
		observerAppCmd = new ObserverAppCmd(App.observableAppCmd, this);

		Bundle mBundle = getIntent().getExtras();
		// The caller must supply a SceneMode under "sm"; without extras or that entry, sm is null
		// and the first sm.getId() call throws.
		final SceneMode sm = (SceneMode) mBundle.getSerializable("sm");

		final EditText editTextSceneUpdateName = (EditText) findViewById(R.id.editTextSceneUpdateName);
		Button buttonSceneUpdateCommit = (Button) findViewById(R.id.buttonSceneUpdateCommit);
		Button buttonSceneUpdateCancel = (Button) findViewById(R.id.buttonSceneUpdateCancel);

		final Gallery gallery = (Gallery) findViewById(R.id.gallery);
		// Selection callbacks fire only once a fling has settled, not for every picture scrolled
		// past.
		gallery.setCallbackDuringFling(false);
		gallery.setAdapter(new GalleryAdapter(ScenarioUpdateActivity.this));
		gallery.setSpacing(20);

		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Lol.i(TAG, "点击了第" + position + "张图片");
			}
		});

		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Lol.i(TAG, "图片ID是: " + position);
				// Every visible child is first reset to the border colour, so only the newly
				// selected view keeps the highlight set below.
				int count = parent.getChildCount();
				for (int i = 0; i < count; i++) {
					parent.getChildAt(i).setBackgroundColor(0xFF696969); // 边框背景色
				}

				view.setBackgroundColor(0xFF0066CC); // 选中后的效果
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// 已有场景的ID较长，此时为更新而非新建
		if (sm.getId().length() > 10) {
			editTextSceneUpdateName.setText(sm.getName());
			// The stored image number is used directly as the gallery position, and the commit
			// button reads it back the same way.
			gallery.setSelection(sm.getImageno());
		}

		buttonSceneUpdateCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed so that a name made only of spaces counts as empty.
				String name = editTextSceneUpdateName.getText().toString()
						.trim();
				// The selected gallery position is what gets sent as the image number.
				int imageID = gallery.getSelectedItemPosition();
				if ("".equalsIgnoreCase(name)) {
					Utils.showTips(mContext,
							R.string.scenario_update_tips_name_notempty);
				} else if (!App.netServices.isServerReachable()) {
					Utils.showTips(mContext, R.string.net_server_unreachable);
				} else {
					// Same rule as in onCreate: an id of 12 characters sends AppCmd32 with that
					// id, the image, the name and the order, while an id of 10 characters or fewer
					// sends AppCmd2E, which carries no id.
					if (sm.getId().length() > 10) {
						new AppCmd32().send(sm.getId(), imageID, name,
								sm.getOrder());
					} else {
						new AppCmd2E().send(sm.getOrder(), imageID, name);
					}
				}
			}
		});

		buttonSceneUpdateCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes without sending anything and without setting a result.
				ScenarioUpdateActivity.this.finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		observerAppCmd.addToObservable();
	}

	@Override
	protected void onPause() {
		super.onPause();
		observerAppCmd.delFromObservable();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.removeActivity(this);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TASK_SHOW_MSG:
				Utils.showToast(mContext, (String) msg.obj);
				break;
			}
		}
	};

	/**
	 * Builds a Message with the given code and payload and queues it on h, so handleMessage runs
	 * on the thread h belongs to rather than on the caller's thread.
	 */
	private void sendHandleMsg(Handler h, int what, Object amsg) {
		Message msg = new Message();
		msg.obj = amsg;
		msg.what = what;
		h.sendMessage(msg);
	}

	@Override
	public void handleAppCmd(AppProtocal appProtocal) {
		// The three code checks are independent ifs, and each one casts the reply to the class
		// matching its code.
		int cmdCode = appProtocal.getCmdCodeInt();

		// 0x2F: 新建场景的应答
		if (cmdCode == 47) {
			Lol.i(TAG, "Activity 收到AppCmd2F!");
			boolean result = ((AppCmd2F) appProtocal).getAppCmdJson2F()
					.isResult();
			if (result) {
				sendHandleMsg(handler, TASK_SHOW_MSG,
						getString(R.string.scenario_tips_add_sce_success));
				finish();
			} else {
				sendHandleMsg(handler, TASK_SHOW_MSG,
						getString(R.string.scenario_tips_add_sce_fail));
			}
		}

		// 0x33: 更新场景的应答
		if (cmdCode == 51) {
			Lol.i(TAG, "Activity 收到AppCmd33!");
			boolean result = ((AppCmd33) appProtocal).getAppCmdJson33()
					.isResult();
			if (result) {
				sendHandleMsg(handler, TASK_SHOW_MSG,
						getString(R.string.scenario_tips_update_sce_success));
				finish();
			} else {
				sendHandleMsg(handler, TASK_SHOW_MSG,
						getString(R.string.scenario_tips_update_sce_fail));
			}
		}

		// 0xFF: 错误应答
		if (cmdCode == 255) {
			// The numeric error code is mapped to a string resource id by CvMapping before the
			// text is looked up.
			int code = ((AppCmdFF) appProtocal).getAppCmdJsonFF().getCode();
			sendHandleMsg(handler, TASK_SHOW_MSG,
					getString(CvMapping.getResIdByIdx(code)));
		}
	}

}
