/*
 * Shows a notice screen whose title and body come from the msgTitle and msgContent intent extras.
 * The body is split on "##", each segment becomes one list row, and the confirm button closes the
 * screen.
 */
package com.app.redshirt.activity.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.app.redshirt.R;

public class NoticeActivity extends Activity implements View.OnClickListener {
	private TextView titleText;
	private ListView contentList;
	private TextView confirmButton;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_notice);
		titleText = (TextView) findViewById(R.id.tv_notice_title);
		contentList = (ListView) findViewById(R.id.lv_notice_content);
		confirmButton = (TextView) findViewById(R.id.bt_notice_btn);
		confirmButton.setOnClickListener(this);
		String msgTitle = getIntent().getStringExtra("msgTitle");
		String msgContent = getIntent().getStringExtra("msgContent");
		titleText.setText(msgTitle);
		// msgContent must be present. For example, "a##b##c" gives three rows, text without the
		// separator gives one row, and "a##b##" gives two rows because split drops trailing empty
		// strings.
		final String[] lines = msgContent.split("##");
		contentList.setVisibility(View.VISIBLE);
		contentList.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return lines.length;
			}

			@Override
			public Object getItem(int i) {
				return lines[i];
			}

			@Override
			public long getItemId(int i) {
				return i;
			}

			@Override
			public View getView(int i, View view, ViewGroup viewGroup) {
				// A recycled row is reused as is; only its text is replaced, so rows inflated
				// earlier keep their layout.
				if (view == null) {
					view = LayoutInflater
							.from(NoticeActivity.this.getApplicationContext())
							.inflate(R.layout.item_notice_child, null);
				}
				TextView childTextView = (TextView) view
						.findViewById(R.id.tv_notice_item);
				childTextView.setText(lines[i]);
				return view;
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// The confirm button is the only view wired to this listener, so any click here closes
			// the notice.
			case R.id.bt_notice_btn:
				this.finish();
				break;
		}
	}
}
