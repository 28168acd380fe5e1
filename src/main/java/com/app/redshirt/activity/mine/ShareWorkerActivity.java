/*
 * Static screen that shows a fixed title over its layout and closes when back is tapped.
 */
package com.app.redshirt.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.redshirt.R;
import com.app.redshirt.activity.base.BaseActivity2;

public class ShareWorkerActivity extends BaseActivity2 implements View.OnClickListener {

	
	private TextView titleText;
	private ImageView backButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_workerversion_layout);
		titleText = (TextView) findViewById(R.id.title);
		backButton = (ImageView) findViewById(R.id.back_left);
		titleText.setText("红背心工人版");
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		// Only the back button uses this listener, so any click leaves the screen.
		finish();
	}

}
