/*
 * Shows one fixed example image under a set title, with a back arrow that closes the screen. All
 * setup happens once in onCreate: inflate the layout, look up the views, then size the image from
 * the screen width.
 */
package com.app.redshirt.activity.order.finish;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.redshirt.R;
import com.app.redshirt.activity.base.BaseActivity2;
import com.pizidea.imagepicker.Util;

public class Examples1Activity extends BaseActivity2 {
	
	ImageView exampleImage;
	TextView titleText;
	ImageView backImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.examples1_layout);
		exampleImage=(ImageView)findViewById(R.id.exam_img2);
		titleText=(TextView)findViewById(R.id.title);
		backImage=(ImageView)findViewById(R.id.back_left);
		titleText.setText("物流运单示例");
		backImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Examples1Activity.this.finish();
			}
		});
		// Width is read in pixels from the default display, so the image follows the screen width
		// rather than its container's measured size.
		int screenWidth=getWindowManager().getDefaultDisplay().getWidth();
		int mWidth=screenWidth-Util.dp2px(context, 10.0F);
		// Height is twice the width. For example, a 1080 px screen where dp2px gives 30 yields a
		// 1050 by 2100 frame. LinearLayout params assume the image's parent is a LinearLayout.
		int mHeight=2*mWidth;
		LinearLayout.LayoutParams layoutparam=new LinearLayout.LayoutParams(mWidth, mHeight);
		exampleImage.setLayoutParams(layoutparam);
	}
	
}
