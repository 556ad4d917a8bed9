/*
 * Shows a type-0A device's energy readings (total energy, power, voltage, current and coefficient)
 * and refreshes them as updates arrive. On creation it shows the cached values and sends a request
 * for fresh ones, over the LAN when reachable, otherwise as an app command. App command 0x09
 * carries an updated device, and 0xFC triggers a reread of the global device list. Both reach the
 * main thread through handler, which redraws the views. Commands are received only between
 * onResume and onPause.
 */
package com.soltera.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvaza.activity.R;
import com.soltera.app.App;
import com.soltera.business.Lol;
import com.soltera.business.ObserverAppCmd;
import com.soltera.json.objects.Dev24GType0A;
import com.soltera.json.objects.Devices;
import com.soltera.protocol.app.AppCmd06;
import com.soltera.protocol.app.AppCmd08;
import com.soltera.protocol.app.AppCmd09;
import com.soltera.protocol.app.AppProtocal;
import com.soltera.protocol.dev.DevCmdNo09;
import com.soltera.utils.Utils;

import java.text.DecimalFormat;
import java.util.TimerTask;

public class DevT0AShowExtrasActivity extends Activity implements ObserverAppCmd.OnAppCmdRecieved {
	private String TAG = DevT0AShowExtrasActivity.class.getSimpleName();
	private Context mContext;
	private ObserverAppCmd observerAppCmd;
	private static final int TASK_NOTIFICATION = 3;
	
	private TextView tvCurrentValue;
	private TextView tvVoltageValue;
	private TextView tvPowerValue;
	private TextView tvTTPowerValue;
	private TextView tvCoeffValue;
	private Button btnOK;
	private Dev24GType0A dev0a = null;//24G 的 device
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Lol.i(TAG, TAG + ".onCreate");
		setContentView(R.layout.layout_type0a_show_extras);
                
		mContext = this;
		App.addActivity(this);   
		observerAppCmd = new ObserverAppCmd(App.observableAppCmd, this);
		setTitle(R.string.devices_ta_extra_title);
		
		String devId = getIntent().getExtras().getString("devId");
		Devices tmpDev = Utils.getDevCloneFromGlobalDevList(devId);
		// The screen closes when the id is unknown or the device is not type 0A; the return skips
		// binding views.
		if(tmpDev ==null || tmpDev.getType() != Dev24GType0A.devType)
		{
			finish();
			return;
		}
		dev0a = (Dev24GType0A) tmpDev;
		
		tvTTPowerValue = (TextView) findViewById(R.id.tvTTPowerValue);
		tvPowerValue = (TextView) findViewById(R.id.tvPowerValue);
		tvVoltageValue = (TextView) findViewById(R.id.tvVoltageValue);
		tvCurrentValue = (TextView) findViewById(R.id.tvCurrentValue);
		tvCoeffValue = (TextView) findViewById(R.id.tvCoeffValue);
		btnOK = (Button) findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	DevT0AShowExtrasActivity.this.finish();
            }
        });
	
		getExtras(dev0a);
		updateUI(dev0a);
		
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
	/**
	 * 主动去获取电量信息
	 */
	private void getExtras(Dev24GType0A d0a)
	{
		// The room temperature value is set on the object returned by clone(), not on dev0a, and
		// that object is what gets sent.
		Dev24GType0A clone = (Dev24GType0A)d0a.clone();
		clone.setRoomtemp(0x66);
		if(clone.isLanReachable())
		{
			new DevCmdNo09().send(clone);
		}else
		{
			new AppCmd08().send(clone);
		}
	}
	
	private void updateUI(Dev24GType0A d0a){
		tvTTPowerValue.setText(formatEnergy(d0a.getTtpower()));
		tvPowerValue.setText(formatPower(d0a.getKw()));
		tvVoltageValue.setText(formatVoltage(d0a.getVoltage()));
		tvCurrentValue.setText(formatCurrent(d0a.getCurrent()));
		tvCoeffValue.setText(formatCoeff(d0a.getCoeff()));
	}
	
	/**
	 * DecimalFormat keeps at least one integer digit and exactly two decimals and appends the
	 * unit, e.g. 1.5 gives "1.50kWh".
	 */
	private String formatEnergy(float f) {
	    DecimalFormat df = new DecimalFormat("#0.00kWh");
	    return df.format(f);
	}
	private String formatPower(float f) {
	    // Four decimals, e.g. 0.5 gives "0.5000kW".
	    DecimalFormat df = new DecimalFormat("#0.0000kW");
	    return df.format(f);
	}
	private String formatVoltage(float f) {
	    DecimalFormat df = new DecimalFormat("#0.0V");
	    return df.format(f);
	}
	private String formatCurrent(float f) {
	    DecimalFormat df = new DecimalFormat("#0.000A");
	    return df.format(f);
	}
	
	private String formatCoeff(float f) {
	    DecimalFormat df = new DecimalFormat("#0.00");
	    return df.format(f);
	}
	
	@Override
	public void handleAppCmd(AppProtocal appProtocal) {
		int cmdCode = appProtocal.getCmdCodeInt();
		Lol.i(TAG, "Activity 收到AppCmd No. " + Integer.toHexString(cmdCode));
		switch (cmdCode) {
			case 0x0009: {
				Devices d0a =  ((AppCmd09)appProtocal).getDev();
				// Updates that are empty or for a device that is not type 0A are ignored.
				if (d0a == null || d0a.getType() != Dev24GType0A.devType) return;
				sendHandleMsg(handler, TASK_NOTIFICATION, d0a);
			}
			break;
			case 0x00FC: {
				// The current values are reread from the global list by this screen's device id.
				Devices d0a =  Utils.getDevCloneFromGlobalDevList(dev0a.getId());
				if(d0a == null || d0a.getType() != Dev24GType0A.devType) return;
				sendHandleMsg(handler, TASK_NOTIFICATION, d0a);
				
			}
			break;
			default:
		}
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case TASK_NOTIFICATION:{
					// Both senders pass only devices whose type is 0A, so the cast matches.
					Dev24GType0A d0a = (Dev24GType0A)msg.obj;
					updateUI(d0a);
					break;
				}
				default:
			}
		}
	};
	
	/**
	 * When run and the device is not reachable over the LAN, it sends AppCmd06 with the device id.
	 */
	private TimerTask task4Refresh = new TimerTask(){
		@Override
		public void run(){
			Lol.i(TAG,"task4Refresh running!");
			if(!dev0a.isLanReachable())
			{
				new AppCmd06().send(dev0a.getId());
				Lol.i(TAG,"task4Refresh output!");
			}
		}
	};
	
	/**
	 * Wraps an object and a message code into a Message and posts it to the given handler.
	 */
	private void sendHandleMsg(Handler h, int what, Object amsg)
	{
		Message msg = new Message();
		msg.obj = amsg;
		msg.what = what;
		h.sendMessage(msg);
	}
}
