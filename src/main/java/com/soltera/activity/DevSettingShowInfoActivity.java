/*
 * Shows and edits the name and place of one device, looked up by the "devId" intent extra.
 * onCreate takes a clone of that device from the global list and finishes at once if none is
 * found. It then wires the places spinner and the two buttons and fills the fields through
 * updateUI. Commit sends a further clone carrying the edited name and place as an AppCmd12 and
 * closes without waiting for any reply; Cancel just closes.
 */
package com.soltera.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvaza.activity.R;
import com.soltera.app.App;
import com.soltera.business.Lol;
import com.soltera.json.objects.Devices;
import com.soltera.protocol.app.AppCmd12;
import com.soltera.utils.Utils;

public class DevSettingShowInfoActivity extends Activity {
	private String TAG = "DevSetting24GShowInfoActivity";
	private Spinner spinnerSetting24GInfoPlace;
	private EditText editTextSetting24GInfoName;
	private TextView textViewSetting24GInfoType;
	private TextView textViewSetting24GInfoMAC;
	
	private Button buttonSetting24GInfoCommit;
	private Button buttonSetting24GInfoCancel;
	
	private Context mContext;
	
	private ArrayAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Lol.i(TAG, TAG + ".onCreate");
		setContentView(R.layout.layout_dev_setting_show_infor);
		
		mContext = this;
		App.addActivity(this);
		this.setTitle(R.string.devices_info_title);
		
		Bundle b = getIntent().getExtras();
		String devId = b.getString("devId");
		
		// Finishing here, before any view lookup, means updateUI never runs with a null device.
		dev24G = Utils.getDevCloneFromGlobalDevList(devId);
		if(dev24G == null) {
			this.finish();
			return;
		}
		
		editTextSetting24GInfoName = (EditText)this.findViewById(R.id.editTextSetting24GInfoName);
		spinnerSetting24GInfoPlace = (Spinner)this.findViewById(R.id.spinnerSetting24GInfoPlace);
		textViewSetting24GInfoMAC = (TextView)this.findViewById(R.id.textViewSetting24GInfoMAC);
		textViewSetting24GInfoType = (TextView)this.findViewById(R.id.textViewSetting24GInfoType);
		
		buttonSetting24GInfoCommit = (Button)this.findViewById(R.id.buttonSetting24GInfoCommit);
		buttonSetting24GInfoCancel = (Button)this.findViewById(R.id.buttonSetting24GInfoCancel);
		
		//初始化Spinner
		adapter = ArrayAdapter.createFromResource(this, R.array.places, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The adapter must be set before updateUI runs, because updateUI reads its item count and
		// entries to pick the selection.
		spinnerSetting24GInfoPlace.setAdapter(adapter);
		// The listener only logs the choice; the selected place is read again when Commit is
		// pressed.
		spinnerSetting24GInfoPlace.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Lol.i(TAG, "您选择的位置是："+spinnerSetting24GInfoPlace.getSelectedItem());
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		buttonSetting24GInfoCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!App.netServices.isServerReachable()){
					Utils.showToast(mContext, R.string.net_server_unreachable);
				}else{
					// Clones again so the edited values go into the request object and not into
					// dev24G.
					Devices tmpDev = dev24G.clone();
					tmpDev.setName(editTextSetting24GInfoName.getText().toString().trim());
					// Sends the trimmed display text of the chosen place from the places array,
					// not its index.
					tmpDev.setPlace(spinnerSetting24GInfoPlace.getSelectedItem().toString().trim());
					new AppCmd12().send(tmpDev);
					// Closes right after sending; this activity registers no observer, so the
					// outcome of the update is not reported here.
					finish();
				}
			}
		});
		
		buttonSetting24GInfoCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		updateUI();
	}
	
	private void updateUI(){
		editTextSetting24GInfoName.setText(dev24G.getName());
		
		Lol.i(TAG, "Adpater item count is :" + adapter.getCount());
		
		// Defaults to the last entry when no place matches. For example, with five places and a
		// stored place that matches none of them, index stays 4. Matching ignores case, and the
		// first match wins.
		int index = adapter.getCount() - 1;
		for(int i = 0; i < adapter.getCount(); i++){
			if(adapter.getItem(i).toString().equalsIgnoreCase(dev24G.getPlace())){
				index = i;
				break;
			}
		}
		
		spinnerSetting24GInfoPlace.setSelection(index);
		textViewSetting24GInfoType.setText(dev24G.getTypeDes());
		// The id is shown only when it has more than one character; otherwise the view keeps its
		// layout text.
		if(dev24G.getId() != null && dev24G.getId().length() > 1) textViewSetting24GInfoMAC.setText(dev24G.getId());
		
	}

    /**
     * Set once in onCreate; read by updateUI and cloned by the commit listener.
     */
    private Devices dev24G = null;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.removeActivity(this);
	}
}
