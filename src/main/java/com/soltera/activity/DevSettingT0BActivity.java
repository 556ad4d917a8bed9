/*
 * Shows and edits one device's RGB and white light settings: a colour picker, sliders for
 * brightness, frequency and colour temperature, mode buttons, and a power button for each channel.
 * Each user change is applied to a clone of the held device, the matching power channel is
 * switched on, and the clone is sent either over the local network or through the app protocol.
 * Device state comes back through the app-command observer, which is attached only between
 * onResume and onPause. handleAppCmd turns replies into handler messages, and the handler then
 * reloads the device and redraws. Touch flags and whichProgBar stop incoming updates from moving a
 * slider the user is holding or has just released.
 */
package com.soltera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvaza.activity.R;
import com.soltera.app.App;
import com.soltera.business.CvMapping;
import com.soltera.business.Lol;
import com.soltera.business.ObserverAppCmd;
import com.soltera.json.objects.Dev24GType06;
import com.soltera.json.objects.Dev24GType0C;
import com.soltera.json.objects.Devices;
import com.soltera.json.objects.Power;
import com.soltera.protocol.app.AppCmd08;
import com.soltera.protocol.app.AppCmd11;
import com.soltera.protocol.app.AppCmd13;
import com.soltera.protocol.app.AppCmdFF;
import com.soltera.protocol.app.AppProtocal;
import com.soltera.protocol.dev.DevCmdNo09;
import com.soltera.utils.Utils;
import com.soltera.view.ColorPickerListener;
import com.soltera.view.ColorPickerView;

/**
 * RGB+CW
 */
public class DevSettingT0BActivity extends Activity implements ObserverAppCmd.OnAppCmdRecieved {
    private String TAG = this.getClass().getName();
    private Context mContext;
    private ColorPickerView mColorPickerView = null;

    /**
     * Device state as last loaded. Listeners work on clones of it, so the field itself is replaced
     * only in onCreate and by a refresh message. updateUI may still call reset on it.
     */
    private Dev24GType06 dev24G = null;

    private SeekBar sbSettingRgbLightProg;
    private SeekBar sbSettingFreqProg;
    private SeekBar sbSettingWhiteLightProg;
    private SeekBar sbSettingCCTProg;
    private ImageView ivSettingWhitePowerBtn;
    private ImageView ivSettingRgbPowerBtn;
    private ImageView ivHighNum;
    private ImageView ivMidNum;
    private ImageView ivLowNum;

    /**
     * Message codes for the handler: 1 reloads the device and redraws, and 2 shows msg.obj as a
     * toast.
     */
    private final int TASK_REFRESH_LIST = 1;
    private final int TASK_SHOW_MSG = 2;


    private Handler handler;
    private UpdateUITask updateUITask;
    private SendCmdTask sendCmdTask;
    private ResetFlagTask resetFlagTask;
    /**
     * Each of these four flags is true while its slider is being dragged, and updateUI leaves that
     * slider alone for the whole drag.
     */
    private boolean isRgbTrackingTouch = false;
    private boolean isFreqTrackingTouch = false;
    private boolean isWhiteTrackingTouch = false;
    private boolean isCctTrackingTouch = false;
    /**
     * Picks which channel settingPower switches on: way 1 when true, way 0 when false. The tab
     * labels set it, and it starts on the RGB side.
     */
    private boolean isRgbMode = true;
    /**
     * Index of the slider released most recently (0 RGB brightness, 1 frequency, 2 white
     * brightness, 3 colour temperature), or -1 for none. updateUI skips that slider until
     * ResetFlagTask clears the index, so an echo of an older value does not snap it back.
     */
    private int whichProgBar = -1;
    /**
     * Debounce delay in milliseconds for slider commands.
     */
    private int taskInterval = 150;

    /**
     * Clears whichProgBar. Each refresh message cancels the pending post and posts it again 2000
     * ms later, so the last released slider follows device state again two seconds after the
     * latest refresh.
     */
    class ResetFlagTask implements Runnable {
        @Override
        public void run() {
            whichProgBar = -1;
            Lol.e(TAG, "ResetFlagTask.whichProgBar:" + whichProgBar);
        }
    }


    /**
     * A single reusable runnable that redraws from the device set on it last. removeCallbacks on
     * this one instance cancels any redraw that is still queued.
     */
    class UpdateUITask implements Runnable {
        Dev24GType06 dev;

        public void setDev(Dev24GType06 dev) {
            this.dev = dev;
        }

        public void run() {
            updateUI(dev);
        }
    }

    /**
     * A single shared instance: setDev replaces the device that a pending post will send. Together
     * with removeCallbacks and postDelayed, only the newest slider value within taskInterval goes
     * out. Example: values 5, 6 and 7 set 50 ms apart send only 7, 150 ms after the last change.
     */
    class SendCmdTask implements Runnable {
        Dev24GType06 dev;

        public void setDev(Dev24GType06 dev) {
            this.dev = dev;
        }

        public void run() {
            sendCtrlCmd(dev);
        }
    }

    /**
     * The handler is built without a Looper argument, so it is bound to the thread that constructs
     * the activity. Reloads, redraws and toasts requested by handleAppCmd all run on that thread.
     */
    public DevSettingT0BActivity() {
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case TASK_REFRESH_LIST:
                        // Looks the device up again by its id; the lines below make the result the
                        // held device before redrawing.
                        Devices dev = Utils.getDevCloneOrFinish(DevSettingT0BActivity.this, dev24G.getId());
                        if (dev == null) break;// deleted meanwhile: the screen has closed, as onCreate does
                        dev24G = (Dev24GType06) dev;
                        updateUITask.setDev(dev24G);
                        // Cancels any queued redraw, so exactly one redraw runs and it uses the
                        // newest device.
                        handler.removeCallbacks(updateUITask);
                        handler.post(updateUITask);
                        // Restarts the two-second timer that clears whichProgBar.
                        handler.removeCallbacks(resetFlagTask);
                        handler.postDelayed(resetFlagTask, 2000);
                        break;
                    case TASK_SHOW_MSG:
                        Utils.showToast(mContext, (String) msg.obj);
                        break;
                }
            }
        };
        this.updateUITask = new UpdateUITask();
        this.sendCmdTask = new SendCmdTask();
        this.resetFlagTask = new ResetFlagTask();
    }

    /**
     * Links this screen to App.observableAppCmd. Commands reach handleAppCmd only while the
     * observer is registered.
     */
    private ObserverAppCmd observerAppCmd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dev_setting_type0b);
        mContext = this;
        App.addActivity(this);
        observerAppCmd = new ObserverAppCmd(App.observableAppCmd, this);
        Bundle mBundle = getIntent().getExtras();
        // The launching intent must carry the device id under the key devId, the same key this
        // screen passes on to the info, timer and delete screens.
        String devId = mBundle.getString("devId");
        dev24G = (Dev24GType06) Utils.getDevCloneFromGlobalDevList(devId);
        // For an unknown id, a tip is shown and the screen closes before set_view runs, so no
        // listener is ever wired to a null device.
        if (dev24G == null) {
            Utils.showToast(mContext, R.string.devices_tips_show_dev_exception);
            finish();
        } else {
            set_view();
            updateUI(dev24G);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code used by the delete button. A RESULT_OK answer from the delete screen
            // closes this screen as well.
            case 5250001:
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
        // Registration follows the visible lifetime. Commands that arrive while paused are not
        // handled, and onResume does not redraw, so the screen catches up on the next refresh
        // reply.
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
        App.removeActivity(this);
    }

    /**
     * Starting colour handed to the colour picker. After that, the picker's centre follows the
     * device colour in updateUI.
     */
    private int mInitialColor = 49151;

    /**
     * Finds the views, sets the slider ranges and wires each control. Controls that change the
     * light share one shape: clone dev24G, change one field, switch the shown channel on with
     * settingPower, then send.
     */
    private void set_view() {
        TextView tvTitle = (TextView) this.findViewById(R.id.tvTitle);
        tvTitle.setText(dev24G.getName());

        Button btnSettingBack = (Button) this.findViewById(R.id.btnSettingBack);
        Button btnSettingDel = (Button) this.findViewById(R.id.btnSettingDel);

        TextView tvRGB = (TextView) this.findViewById(R.id.tvRGB);
        TextView tvWhite = (TextView) this.findViewById(R.id.tvWhite);
        LinearLayout llColorPicker = (LinearLayout) this.findViewById(R.id.llColorPicker);
        RelativeLayout rlLightColor = (RelativeLayout) this.findViewById(R.id.rlLightColor);
        LinearLayout llRGB = (LinearLayout) findViewById(R.id.llRGB);
        LinearLayout llWhite = (LinearLayout) findViewById(R.id.llWhite);

        sbSettingRgbLightProg = (SeekBar) findViewById(R.id.sbSettingRgbLightProg);
        sbSettingFreqProg = (SeekBar) findViewById(R.id.sbSettingFreqProg);
        sbSettingWhiteLightProg = (SeekBar) findViewById(R.id.sbSettingWhiteLightProg);
        sbSettingCCTProg = (SeekBar) findViewById(R.id.sbSettingCCTProg);
        ivSettingWhitePowerBtn = (ImageView) findViewById(R.id.ivSettingWhitePowerBtn);
        ivSettingRgbPowerBtn = (ImageView) findViewById(R.id.ivSettingRgbPowerBtn);

        ivHighNum = (ImageView) findViewById(R.id.ivHighNum);
        ivMidNum = (ImageView) findViewById(R.id.ivMidNum);
        ivLowNum = (ImageView) findViewById(R.id.ivLowNum);

        LinearLayout llWhiteMode = (LinearLayout) findViewById(R.id.llWhiteMode);
        RelativeLayout rlCCTProg = (RelativeLayout) findViewById(R.id.rlCCTProg);
        ImageView ivSettingWhiteModeBtn = (ImageView) findViewById(R.id.ivSettingWhiteModeBtn);
        ImageView ivSettingWhiteInfoBtn = (ImageView) findViewById(R.id.ivSettingWhiteInfoBtn);
        ImageView ivSettingWhiteTimerBtn = (ImageView) findViewById(R.id.ivSettingWhiteTimerBtn);
        ImageView ivSettingRgbModeBtn = (ImageView) findViewById(R.id.ivSettingRgbModeBtn);
        ImageView ivSettingRgbInfoBtn = (ImageView) findViewById(R.id.ivSettingRgbInfoBtn);
        ImageView ivSettingRgbTimerBtn = (ImageView) findViewById(R.id.ivSettingRgbTimerBtn);

        // Device type 12 has no white mode or colour temperature controls
        if (dev24G != null && dev24G.getType() == Dev24GType0C.devType) {
            llWhiteMode.setVisibility(View.GONE);
            rlCCTProg.setVisibility(View.GONE);
        }

        // RGB亮度控制
        sbSettingRgbLightProg.setMax(15);
        // RGB brightness spans 0 to 15. Each change is debounced through sendCmdTask instead of
        // being sent at once.
        sbSettingRgbLightProg.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (dev24G != null && fromUser) {
                    Dev24GType06 clone = (Dev24GType06) dev24G.clone();
                    // fromUser is already true inside this branch, so a progress of 0 is sent as 1
                    // and any other value as it is. Example: 0 sends brightness2 as 1, and 9 sends
                    // 9. Dragging to the far left therefore dims the light rather than reaching 0.
                    clone.setBrightness2(fromUser && progress < 1 ? 1 : progress);
                    settingPower(clone);
                    // Drops a queued redraw so it cannot move the sliders back to the old device
                    // state before the new value is sent.
                    handler.removeCallbacks(updateUITask);
                    sendCmdTask.setDev(clone);
                    handler.removeCallbacks(sendCmdTask);
                    handler.postDelayed(sendCmdTask, taskInterval);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isRgbTrackingTouch = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isRgbTrackingTouch = false;
                // Marks this slider as just released, so updateUI skips it until ResetFlagTask
                // runs.
                whichProgBar = 0;
            }
        });

        // RGB颜色选择
        ColorPickerListener.OnColorChangedListener l = new ColorPickerListener.OnColorChangedListener() {
            @Override
            public void colorChanged(int color) {
                // Colour changes are sent at once, without the taskInterval debounce the sliders
                // use. Only the red, green and blue components of the picked colour are copied;
                // alpha is ignored.
                if (dev24G != null) {
                    Dev24GType06 clone = (Dev24GType06) dev24G.clone();
                    clone.setR(Color.red(color));
                    clone.setG(Color.green(color));
                    clone.setB(Color.blue(color));
                    settingPower(clone);
                    sendCtrlCmd(clone);
                }
            }
        };
        // The picker is created in code and added to llColorPicker, starting at mInitialColor.
        mColorPickerView = new ColorPickerView(mContext, l, mInitialColor);
        llColorPicker.addView(mColorPickerView);

        // Frequency spans 0 to 15. Unlike brightness, a 0 is sent as it is.
        sbSettingFreqProg.setMax(15);
        sbSettingFreqProg.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (dev24G != null && fromUser) {
                    Dev24GType06 clone = (Dev24GType06) dev24G.clone();
                    clone.setFreq(progress);
                    settingPower(clone);
                    handler.removeCallbacks(updateUITask);
                    sendCmdTask.setDev(clone);
                    handler.removeCallbacks(sendCmdTask);
                    handler.postDelayed(sendCmdTask, taskInterval);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isFreqTrackingTouch = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isFreqTrackingTouch = false;
                whichProgBar = 1;
            }
        });

        // 白光亮度控制
        sbSettingWhiteLightProg.setMax(15);
        sbSettingWhiteLightProg.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (dev24G != null && fromUser) {
                    Dev24GType06 clone = (Dev24GType06) dev24G.clone();
                    // Uses the same clamp as RGB brightness. The three-digit readout shows the
                    // clamped value at once, before any reply arrives.
                    clone.setBrightness1((fromUser && progress < 1) ? 1 : progress);
                    showLedNums((fromUser && progress < 1) ? 1 : progress);
                    settingPower(clone);
                    handler.removeCallbacks(updateUITask);
                    sendCmdTask.setDev(clone);
                    handler.removeCallbacks(sendCmdTask);
                    handler.postDelayed(sendCmdTask, taskInterval);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isWhiteTrackingTouch = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isWhiteTrackingTouch = false;
                whichProgBar = 2;
            }
        });

        // 白光色温控制
        sbSettingCCTProg.setMax(127);
        // Colour temperature spans 0 to 127, and the raw progress goes straight into setColortemp.
        SeekBar.OnSeekBarChangeListener sbWhiteCctProgLstr = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (dev24G != null && fromUser) {
                    Dev24GType06 clone = (Dev24GType06) dev24G.clone();
                    clone.setColortemp(progress);
                    settingPower(clone);
                    handler.removeCallbacks(updateUITask);
                    sendCmdTask.setDev(clone);
                    handler.removeCallbacks(sendCmdTask);
                    handler.postDelayed(sendCmdTask, taskInterval);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isCctTrackingTouch = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isCctTrackingTouch = false;
                whichProgBar = 3;
            }
        };
        sbSettingCCTProg.setOnSeekBarChangeListener(sbWhiteCctProgLstr);

        ivSettingWhiteModeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dev24G != null) {
                    Dev24GType06 clone = (Dev24GType06) dev24G.clone();
                    // Steps the white mode through 0, 1, 2 and 3, then wraps: (3 + 1) % 4 = 0.
                    clone.setReserve((clone.getReserve() + 1) % 4);
                    settingPower(clone);
                    sendCtrlCmd(clone);
                }
            }

        });

        ivSettingRgbModeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dev24G != null) {
                    Dev24GType06 clone = (Dev24GType06) dev24G.clone();
                    // Steps the RGB mode through 0 to 15, then wraps: (15 + 1) % 16 = 0.
                    clone.setMode((clone.getMode() + 1) % 16);
                    settingPower(clone);
                    sendCtrlCmd(clone);
                }
            }

        });

        // Opens the screen class that dev24G returns from getInfoClass, passing the id under
        // devId. Both info buttons share this listener.
        View.OnClickListener infoLstnr = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                Bundle mBundle = new Bundle();
                mBundle.putString("devId", dev24G.getId());
                it.putExtras(mBundle);
                it.setClass(mContext, dev24G.getInfoClass());
                startActivity(it);
            }
        };
        ivSettingWhiteInfoBtn.setOnClickListener(infoLstnr);
        ivSettingRgbInfoBtn.setOnClickListener(infoLstnr);

        // Both timer buttons open the schedule list for this device, with the id under devId.
        View.OnClickListener timerLstnr = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                Bundle mBundle = new Bundle();
                mBundle.putString("devId", dev24G.getId());
                it.putExtras(mBundle);
                it.setClass(mContext, ScheduleTaskListActivity.class);
                startActivity(it);
            }
        };
        ivSettingWhiteTimerBtn.setOnClickListener(timerLstnr);
        ivSettingRgbTimerBtn.setOnClickListener(timerLstnr);

        ivSettingWhitePowerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs at least two power entries, the same limit updateUI checks; with fewer,
                // only a tip is shown.
                if (dev24G.getPower() != null && dev24G.getPower().length >= 2) {
                    Dev24GType06 clone = (Dev24GType06) dev24G.clone();
                    // Toggles way 0 and switches every other way off. Example: way 0 off and way 1
                    // on becomes way 0 on and way 1 off, and pressing again turns both off.
                    for (int i = 0; i < clone.getPower().length; i++) {
                        Power p = clone.getPower()[i];
                        if (p.getWay() == 0) {
                            if (p.isOn()) {
                                p.setOn(false);
                            } else {
                                p.setOn(true);
                            }
                        } else {
                            p.setOn(false);
                        }
                    }
                    // Sent at once, and settingPower is not applied here, so the tab shown does
                    // not affect which channel this button toggles.
                    sendCtrlCmd(clone);
                } else {
                    Utils.showToast(mContext, R.string.devices_tips_state_unavailable);
                }
            }
        });
        ivSettingRgbPowerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dev24G.getPower() != null && dev24G.getPower().length >= 2) {
                    Dev24GType06 clone = (Dev24GType06) dev24G.clone();
                    // Same as the white power button, but it toggles way 1 and switches every
                    // other way off.
                    for (int i = 0; i < clone.getPower().length; i++) {
                        Power p = clone.getPower()[i];
                        if (p.getWay() == 1) {
                            if (p.isOn()) {
                                p.setOn(false);
                            } else {
                                p.setOn(true);
                            }
                        } else {
                            p.setOn(false);
                        }
                    }
                    sendCtrlCmd(clone);
                } else {
                    Utils.showToast(mContext, R.string.devices_tips_state_unavailable);
                }
            }
        });
        btnSettingBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Opens the delete screen and waits for its result under 5250001, which onActivityResult
        // handles.
        btnSettingDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(mContext, DevSettingDelDevActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("devId", dev24G.getId());
                i.putExtras(mBundle);
                startActivityForResult(i, 5250001);// 执行删除动作
            }
        });

        // The two tab labels only change what is shown and which channel settingPower turns on;
        // nothing is sent.
        tvRGB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isRgbMode = true;
                llRGB.setVisibility(View.VISIBLE);
                llWhite.setVisibility(View.GONE);
                rlLightColor.setBackgroundResource(R.drawable.btn_t6_color_mode2);
            }
        });

        tvWhite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isRgbMode = false;
                llRGB.setVisibility(View.GONE);
                llWhite.setVisibility(View.VISIBLE);
                rlLightColor.setBackgroundResource(R.drawable.btn_t6_color_mode1);
            }
        });

    }

    /**
     * Switches on every channel whose way matches the shown tab (1 for RGB, 0 for white) and
     * switches all other channels off, editing dev in place. Every caller here passes the result
     * of dev24G.clone(). dev must have a non-null power array.
     */
    private void settingPower(Devices dev) {
        if (isRgbMode) {
            for (int i = 0; i < dev.getPower().length; i++) {
                if (dev.getPower()[i].getWay() == 1) {
                    dev.getPower()[i].setOn(true);
                } else {
                    dev.getPower()[i].setOn(false);
                }
            }
        } else {
            for (int i = 0; i < dev.getPower().length; i++) {
                if (dev.getPower()[i].getWay() == 0) {
                    dev.getPower()[i].setOn(true);
                } else {
                    dev.getPower()[i].setOn(false);
                }
            }
        }
    }

    /**
     * Splits light into hundreds, tens and units and shows each digit as an image. Example: 15
     * gives 15 / 100 = 0, (15 - 0) / 10 = 1 and 15 % 10 = 5, so 0, 1, 5 are shown. The value must
     * lie in 0 to 999, or an index falls outside numberPic; the sliders here stay within 0 to 15.
     */
    private void showLedNums(int light) {
        int[] numberPic = {R.drawable.num0, R.drawable.num1, R.drawable.num2, R.drawable.num3, R.drawable.num4,
                R.drawable.num5, R.drawable.num6, R.drawable.num7, R.drawable.num8, R.drawable.num9};
        int hNumber = light / 100;
        int mNumber = (light - hNumber * 100) / 10;
        int lNumber = (light - hNumber * 100) % 10;

        ivHighNum.setImageResource(numberPic[hNumber]);
        ivMidNum.setImageResource(numberPic[mNumber]);
        ivLowNum.setImageResource(numberPic[lNumber]);
    }

    /**
     * Redraws the power icons, the picker centre and the sliders from dev. reset is called on an
     * offline device before any value is read. A power array that is missing or has fewer than two
     * entries ends the redraw before anything changes, so all controls keep what they showed.
     */
    private void updateUI(Dev24GType06 dev) {
        if (dev != null) {
            if (!dev.isOnline()) {
                dev.reset();
            }
            if (dev.getPower() == null || dev.getPower().length < 2) {
                return;
            }

            // Way 0 sets the white power icon and way 1 the RGB icon; other ways leave both icons
            // alone.
            for (int i = 0; i < dev.getPower().length; i++) {
                Power p = dev.getPower()[i];
                if (p.getWay() == 0) {
                    if (p.isOn()) {
                        ivSettingWhitePowerBtn.setImageResource(R.drawable.ic_blue_power_on);
                    } else {
                        ivSettingWhitePowerBtn.setImageResource(R.drawable.ic_blue_power_off);
                    }
                } else if (p.getWay() == 1) {
                    if (p.isOn()) {
                        ivSettingRgbPowerBtn.setImageResource(R.drawable.ic_blue_power_on);
                    } else {
                        ivSettingRgbPowerBtn.setImageResource(R.drawable.ic_blue_power_off);
                    }
                }
            }

            int color = Color.rgb(dev.getR(), dev.getG(), dev.getB());
            mColorPickerView.setCenterPaintColor(color);
            // Each slider is set from the device only when it is neither being dragged nor the one
            // just released. This keeps replies to earlier sends from pulling a slider out from
            // under the user.
            if (!isRgbTrackingTouch && whichProgBar != 0) {
                Lol.e(TAG, "isRgbTrackingTouch.setProgress:" + whichProgBar);
                sbSettingRgbLightProg.setProgress(dev.getBrightness2());
            }

            if (!isFreqTrackingTouch && whichProgBar != 1) {
                Lol.e(TAG, "isFreqTrackingTouch.setProgress:" + whichProgBar);
                sbSettingFreqProg.setProgress(dev.getFreq());
            }
            if (!isWhiteTrackingTouch && whichProgBar != 2) {
                Lol.e(TAG, "isWhiteTrackingTouch.setProgress:" + whichProgBar);
                sbSettingWhiteLightProg.setProgress(dev.getBrightness1());
                // Keeps the readout in step with the white brightness slider when that slider is
                // updated from the device.
                showLedNums(dev.getBrightness1());
            }
            if (!isCctTrackingTouch && whichProgBar != 3) {
                Lol.e(TAG, "isCctTrackingTouch.setProgress:" + whichProgBar);
                sbSettingCCTProg.setProgress(dev.getColortemp());
            }
        }
    }


    @Override
    public void handleAppCmd(AppProtocal appProtocal) {
        int cmdCode = appProtocal.getCmdCodeInt();
        Lol.i(TAG, "Activity 收到 AppCmd" + Integer.toHexString(cmdCode));
        // Commands 0x07 and 0x09 both queue a reload and redraw; the empty text goes unused for
        // that message.
        if (cmdCode == 0x07) {
            sendHandleMsg(handler, TASK_REFRESH_LIST, "");
        }
        if (cmdCode == 0x09) {
            sendHandleMsg(handler, TASK_REFRESH_LIST, "");
        }

        // Delete reply: success shows a tip and closes the screen, and failure shows a tip only.
        if (cmdCode == 0x11) {
            AppCmd11 appCmd11 = (AppCmd11) appProtocal;
            boolean result = appCmd11.getAppCmdJson11().isResult();
            if (result) {
                sendHandleMsg(handler, TASK_SHOW_MSG, getString(R.string.devices_t0_tips_del_dev_success));
                finish(); // 删除设备成功，并返回到设备列表
            } else {
                sendHandleMsg(handler, TASK_SHOW_MSG, getString(R.string.devices_t0_tips_del_dev_fail));
            }
        }

        // Update reply: shows the result as a tip, then reloads whether or not the update
        // succeeded.
        if (cmdCode == 0x13) {
            AppCmd13 appCmd13 = (AppCmd13) appProtocal;
            boolean result = appCmd13.getAppCmdJson13().isResult();
            if (result) {
                sendHandleMsg(handler, TASK_SHOW_MSG, getString(R.string.devices_t0_tips_update_dev_success));
            } else {
                sendHandleMsg(handler, TASK_SHOW_MSG, getString(R.string.devices_t0_tips_update_dev_fail));
            }
            sendHandleMsg(handler, TASK_REFRESH_LIST, "");
        }


        if (cmdCode == 0xff) {// 通用应答
            AppCmdFF appCmdFF = (AppCmdFF) appProtocal;
            // The code in the reply is mapped by CvMapping to a string resource, which is shown as
            // a toast.
            int code = appCmdFF.getAppCmdJsonFF().getCode();
            sendHandleMsg(handler, TASK_SHOW_MSG, getString(CvMapping.getResIdByIdx(code)));
        }
    }

    /**
     * Wraps what and obj in a new Message and queues it on h.
     */
    private void sendHandleMsg(Handler h, int what, Object amsg) {
        Message msg = new Message();
        msg.obj = amsg;
        msg.what = what;
        h.sendMessage(msg);
    }


    /**
     * A device with a non-blank pid is reached through its parent, so the parent must exist and be
     * online; otherwise the device itself must be online. If that check fails, a tip is shown and
     * nothing is sent. Example: a pid of two spaces trims to empty, so the device's own online
     * flag decides. A reachable device is sent with one of two senders, chosen by isLanReachable.
     */
    void sendCtrlCmd(Devices dev) {
        boolean reach = false;
        if (dev.getPid() != null && dev.getPid().trim().length() >= 1) {
            Devices pDev = dev.getParent();
            if (pDev == null || !pDev.isOnline()) {
                Utils.showToast(mContext, R.string.net_offline);
            } else {
                reach = true;
            }
        } else {
            if (!dev.isOnline()) {
                Utils.showToast(mContext, R.string.net_offline);
            } else {
                reach = true;
            }
        }
        if (reach) {
            if (dev.isLanReachable()) {// 同一局域网
                new DevCmdNo09().send(dev);
            } else {// 非同一局域网
                new AppCmd08().send(dev);
            }
        }
    }

}
