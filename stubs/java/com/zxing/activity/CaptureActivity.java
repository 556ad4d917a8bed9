package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cyvaza.activity.R;
import com.soltera.activity.DevicesAddActivity;

/**
 * Stand-in for the QR scan screen com.zxing.activity.CaptureActivity (the zxing demo's capture
 * screen). The scanner's camera is a device, so the code a scan would give ("ID-PASS" or a link
 * with ?k=ID-PASS) is typed into a text field; confirming starts DevicesAddActivity with the
 * text as the "result" extra, as after a scan, and closes this screen.
 */
public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_capture);
		final EditText etResult = (EditText) findViewById(R.id.etCaptureResult);
		Button btnConfirm = (Button) findViewById(R.id.btnCaptureConfirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(CaptureActivity.this, DevicesAddActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("result", etResult.getText().toString().trim());
				it.putExtras(mBundle);
				startActivity(it);
				finish();
			}
		});
	}
}
