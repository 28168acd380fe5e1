/*
 * Hub for account-security actions: getEvent maps the back button to finish and each of five rows
 * to its own activity, started with no extras. Every branch reuses the intent field inherited from
 * BaseActivity.
 */
package com.app.redshirt.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.redshirt.R;
import com.app.redshirt.activity.base.BaseActivity;
import com.app.redshirt.activity.user.UpdateLoginPasswordActivity;
import com.app.redshirt.activity.user.UpdatePhoneActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.account_security_layout)
public class AccountActivity extends BaseActivity {
	@ViewInject(R.id.title)
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView.setText("账户安全");
	}

	@Event(value = { R.id.back_left, R.id.update_password_layout,
			R.id.update_wallet_layout, R.id.update_phone_layout,
			R.id.contact_layout,R.id.unsubscribe_layout })
	private void getEvent(View view) {
		switch (view.getId()) {
		case R.id.back_left:
			finish();
			break;
		case R.id.update_password_layout:
			// intent is not declared in this class, so it is an inherited field; a new Intent is
			// built on each tap, so no class or extra from an earlier tap carries over.
			intent = new Intent();
			intent.setClass(activity, UpdateLoginPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.update_wallet_layout:
			intent = new Intent();
			intent.setClass(activity, UpdateRedCardPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.update_phone_layout:
			intent = new Intent();
			intent.setClass(activity, UpdatePhoneActivity.class);
			startActivity(intent);
			break;
		case R.id.contact_layout:
			intent = new Intent();
			intent.setClass(activity, UrgentActivity.class);
			startActivity(intent);
			break;
		case R.id.unsubscribe_layout:
			intent = new Intent();
			intent.setClass(activity, DestoryAccountOneActivity.class);
			startActivity(intent);
			break;
		}
	}

}
