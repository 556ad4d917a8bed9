/*
 * Shows the power ways of one device as a grid and switches the tapped way. The device is looked
 * up by the "devId" extra and reloaded by updateUI, which refills powerList, the list the adapter
 * reads. A tap checks reachability, then sends a one-way state command, over LAN when the device
 * is LAN-reachable and otherwise through AppCmd08. The app-command observer is attached in
 * onResume and detached in onPause. Commands arriving in between post messages to handler, which
 * refreshes the grid or shows a toast. Deleting goes through DevSettingDelDevActivity, and a
 * RESULT_OK from it closes this screen too.
 */
package com.soltera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvaza.activity.R;
import com.soltera.app.App;
import com.soltera.business.CvMapping;
import com.soltera.business.Lol;
import com.soltera.business.ObserverAppCmd;
import com.soltera.json.objects.Devices;
import com.soltera.json.objects.Power;
import com.soltera.listitem.GridViewPowersAdapter;
import com.soltera.protocol.app.AppCmd08;
import com.soltera.protocol.app.AppCmd11;
import com.soltera.protocol.app.AppCmd13;
import com.soltera.protocol.app.AppCmdFF;
import com.soltera.protocol.app.AppProtocal;
import com.soltera.protocol.dev.DevCmdNo09;
import com.soltera.utils.Utils;

import java.util.ArrayList;

/**
 * 开关设备的设置界面
 */
public class DevSettingT0to3Activity extends Activity implements ObserverAppCmd.OnAppCmdRecieved {
    private String TAG = "DevSetting24gT0to3Activity";
    private ObserverAppCmd observerAppCmd;
    /**
     * Message codes read by handler: TASK_REFRESH_LIST calls updateUI and TASK_SHOW_MSG shows
     * msg.obj as a toast.
     */
    private static final int TASK_REFRESH_LIST   = 1;
    private static final int TASK_SHOW_MSG       = 2;
    private Context mContext;

    private GridView gridView;
    /**
     * Device shown on this screen; each successful updateUI replaces it with a freshly fetched
     * copy by the same id.
     */
    private Devices dev24G = null;
    private Button buttonDevT0to3SettingBack;
    private Button buttonDevT0to3SettingDelete;
    private ImageView imageViewDevT0to3SettingInfoBtn;
    private ImageView imageViewDevT0to3SettingTime2CtrlBtn;
    /**
     * This same list instance is handed to the adapter, so it is cleared and refilled in place
     * rather than reassigned.
     */
    private ArrayList<Power> powerList = new ArrayList<>();
    private GridViewPowersAdapter adapter;

    /**
     * Created while the activity is built, so handleMessage runs on that thread and handleAppCmd
     * can route UI work through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TASK_REFRESH_LIST:
                    updateUI();
                    break;
                case TASK_SHOW_MSG:
                    // TASK_SHOW_MSG messages must carry a String; refresh messages carry "" which
                    // is ignored.
                    Utils.showToast(mContext, (String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 选择删除设备后 finish 返回主 Activity ，必须加上 REQUEST_CODE_TO_MAIN = 检查是否来自返回主activity（可唯一标志，不会和消息原生码雷同）
     * 通过 onActivityResult 获取 RESULT_OK
     */
    private static final int REQUEST_CODE_TO_MAIN = 5250001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Lol.i(TAG, TAG + ".onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_dev_setting_type0to3);
        mContext = DevSettingT0to3Activity.this;
        App.addActivity(DevSettingT0to3Activity.this);
        // Only created here; it receives nothing until addToObservable in onResume.
        observerAppCmd = new ObserverAppCmd(App.observableAppCmd, this);
        Bundle extras = this.getIntent().getExtras();
        // "devId" is the key this screen expects and also the key it passes to every screen it
        // opens.
        String devId = extras.getString("devId");
        dev24G = Utils.getDevCloneFromGlobalDevList(devId);
        // With no device for the id, the screen closes before any view is set up.
        if (dev24G == null) {
            Utils.showToast(mContext, R.string.devices_tips_show_dev_exception);
            finish();
        } else {
            gridView = (GridView) findViewById(R.id.gvDevSetting);
            // A colour value of 0 is fully transparent, so tapped cells show no selector
            // highlight.
            gridView.setSelector(new ColorDrawable(0));
            adapter = new GridViewPowersAdapter(this, powerList, dev24G.getType());
            gridView.setAdapter(adapter);
            // Must follow the adapter setup, since updateUI sets the column count and notifies the
            // adapter.
            updateUI();
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    doSomethingWithOnClick(position);
                }
            });
            TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
            tvTitle.setText(dev24G.getName());
            buttonDevT0to3SettingBack = (Button) this.findViewById(R.id.buttonDevT0to3SettingBack);
            buttonDevT0to3SettingDelete = (Button) this.findViewById(R.id.buttonDevT0to3SettingDelete);
            imageViewDevT0to3SettingInfoBtn = (ImageView) this.findViewById(R.id.imageViewDevT0to3SettingInfoBtn);
            imageViewDevT0to3SettingTime2CtrlBtn = (ImageView) this.findViewById(R.id.imageViewDevT0to3SettingTime2CtrlBtn);
            imageViewDevT0to3SettingInfoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent();
                    Bundle mBundle = new Bundle();
                    mBundle.putString("devId", dev24G.getId());
                    it.putExtras(mBundle);
                    it.setClass(mContext, dev24G.getInfoClass());
                    startActivity(it);
                }
            });
            imageViewDevT0to3SettingTime2CtrlBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent();
                    Bundle mBundle = new Bundle();
                    mBundle.putString("devId", dev24G.getId());
                    it.putExtras(mBundle);
                    it.setClass(mContext, ScheduleTaskListActivity.class);
                    startActivity(it);
                }
            });
            buttonDevT0to3SettingBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DevSettingT0to3Activity.this.finish();
                }
            });
            buttonDevT0to3SettingDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.setClass(DevSettingT0to3Activity.this.mContext, DevSettingDelDevActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putString("devId", dev24G.getId());
                    i.putExtras(mBundle);
                    // The request code lets onActivityResult recognise the delete screen's answer.
                    startActivityForResult(i, REQUEST_CODE_TO_MAIN);
                }
            });

            updateUI();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, and results other than RESULT_OK, leave this screen open.
        switch (requestCode) {
            case REQUEST_CODE_TO_MAIN:
                if (resultCode == RESULT_OK) {
                    Lol.i(TAG, "RESULT_OK");
                    finish();
                }
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with delFromObservable in onPause, so commands are handled only while the screen
        // is in front.
        observerAppCmd.addToObservable();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Lol.i(TAG, ".onPause");
        observerAppCmd.delFromObservable();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes App.addActivity from onCreate.
        App.removeActivity(DevSettingT0to3Activity.this);
    }

    /**
     * Runs three checks in order, each ending with a toast: device (or parent) online, server
     * reachable, and power state available. It then sends a copy of the device whose power array
     * holds only the tapped way with its state inverted. Example: the tapped cell has way 2 and is
     * on, so the command carries [{way 2, on false}].
     */
    private void doSomethingWithOnClick(int position) {
        Devices cDev = null;
        // A non-blank pid means the parent's online state decides; a pid of "  " trims to empty
        // and falls back to the device's own state.
        if (dev24G.getPid() != null && dev24G.getPid().trim().length() >= 1) {
            Devices pDev = dev24G.getParent();
            if (pDev == null || !pDev.isOnline()) {
                Utils.showToast(mContext, R.string.net_offline);
                return;
            }
        } else {
            if (!dev24G.isOnline()) {
                Utils.showToast(mContext, R.string.net_offline);
                return;
            }
        }
        // Checked even when the command would go over LAN.
        if (!App.netServices.isServerReachable()) {
            Utils.showToast(mContext, R.string.net_server_unreachable);
            return;
        }

        // A first way of -1 means no usable state, the same marker updateUI gives its placeholder
        // cell.
        if (dev24G.getPower() != null && dev24G.getPower().length >= 1 && dev24G.getPower()[0].getWay() != -1) {
            // Works on a copy so the displayed device keeps its current state until a refresh
            // arrives.
            cDev = dev24G.clone();
            Power p = new Power();
            p.setWay(powerList.get(position).getWay());
            if (powerList.get(position).isOn()) {
                p.setOn(false);
            } else {
                p.setOn(true);
            }
            // Replacing the array means only the tapped way is sent; the other ways are left out
            // of the command.
            cDev.setPower(new Power[1]);
            cDev.getPower()[0] = p;
            if (cDev.getNetinfo() != null) {
                Lol.i(TAG, "Devices's ApMac: " + cDev.getNetinfo().getApmac() + ", App.apMAC: " + App.apMAC);
            }

            // DevCmdNo09 is used when the device is reachable on the LAN; otherwise AppCmd08 is
            // sent.
            if (cDev.isLanReachable()) {
                new DevCmdNo09().send(cDev);
            } else {
                new AppCmd08().send(cDev);
            }
        } else {
            Utils.showToast(mContext, R.string.devices_tips_state_unavailable);
            return;
        }
    }

    /**
     * 内存中的设备列表更新后，需要及时更新UI
     */
    private void updateUI() {
        // Cleared before the lookup, so if the device is gone the list stays empty while the
        // screen closes.
        powerList.clear();
        Devices dev = Utils.getDevCloneOrFinish(this, dev24G.getId());
        if (dev == null) return;// deleted meanwhile: the screen has closed, as onCreate does
        dev24G = dev;
        // Offline devices go through reset() before their ways are listed.
        if (!dev24G.isOnline()) {
            dev24G.reset();
        }
        // More than one way gives two columns; one way or none gives a single column.
        if (dev24G.getPower() != null && dev24G.getPower().length > 1) {
            gridView.setNumColumns(2);
        } else {
            gridView.setNumColumns(1);
        }
        if (dev24G.getPower() != null && dev24G.getPower().length > 0) {
            for (int i = 0; i < dev24G.getPower().length; i++) {
                powerList.add(dev24G.getPower()[i]);
            }
        } else {
            // With no power data, one cell with way -1 is shown, and doSomethingWithOnClick
            // rejects taps on it.
            Power p = new Power();
            p.setWay(-1);
            powerList.add(p);
        }
        // Needed because powerList was changed in place behind the adapter.
        adapter.notifyDataSetChanged();
    }


    /**
     * 根据应用层命令来实时更新UI 或者 TOAST
     */
    @Override
    public void handleAppCmd(AppProtocal appProtocal) {
        // 7 and 9 trigger a refresh, 17 and 19 carry delete and update results, and 255 carries an
        // error code. Any other code is ignored.
        int cmdCode = appProtocal.getCmdCodeInt();
        // 收到设备状态更新
        if (cmdCode == 7) {
            Lol.i(TAG, "Activity 收到 AppCmd07");
            // Posted rather than calling updateUI directly, so the grid is touched only from the
            // handler's thread.
            sendHandleMsg(handler, DevSettingT0to3Activity.TASK_REFRESH_LIST, "");
        }
        if (cmdCode == 9) {
            Lol.i(TAG, "Activity 收到AppCmd09");
            sendHandleMsg(handler, DevSettingT0to3Activity.TASK_REFRESH_LIST, "");
        }
        // 收到服务器响应结果删除设备
        if (cmdCode == 17) {
            Lol.i(TAG, "Activity 收到AppCmd11!");
            AppCmd11 appCmd11 = (AppCmd11) appProtocal;
            boolean result = appCmd11.getAppCmdJson11().isResult();
            if (result) {
                sendHandleMsg(handler, DevSettingT0to3Activity.TASK_SHOW_MSG,
                        getString(R.string.devices_t0_tips_del_dev_success));
                // Closes right after queuing the success toast; the toast itself is shown later by
                // handler.
                this.finish();
            } else {
                sendHandleMsg(handler, DevSettingT0to3Activity.TASK_SHOW_MSG,
                        getString(R.string.devices_t0_tips_del_dev_fail));
            }
        }
        if (cmdCode == 19) {
            Lol.i(TAG, "Activity 收到AppCmd13!");
            AppCmd13 appCmd13 = (AppCmd13) appProtocal;
            boolean result = appCmd13.getAppCmdJson13().isResult();
            if (result) {
                sendHandleMsg(handler, DevSettingT0to3Activity.TASK_SHOW_MSG,
                        getString(R.string.devices_t0_tips_update_dev_success));
            } else {
                sendHandleMsg(handler, DevSettingT0to3Activity.TASK_SHOW_MSG,
                        getString(R.string.devices_t0_tips_update_dev_fail));
            }
            // Refreshes whether the update succeeded or failed, so the grid reflects the stored
            // device either way.
            sendHandleMsg(handler, DevSettingT0to3Activity.TASK_REFRESH_LIST, "");
        }
        if (cmdCode == 255) {
            // The error code is mapped to a string resource by CvMapping before it is shown.
            int code = ((AppCmdFF) appProtocal).getAppCmdJsonFF().getCode();
            sendHandleMsg(handler, DevSettingT0to3Activity.TASK_SHOW_MSG, getString(CvMapping.getResIdByIdx(code)));
        }
    }

    /**
     * Wraps what and obj in a new Message and queues it on h; messages are handled later in the
     * order they were sent.
     */
    private void sendHandleMsg(Handler h, int what, Object amsg) {
        Message msg = new Message();
        msg.obj = amsg;
        msg.what = what;
        h.sendMessage(msg);
    }
}
