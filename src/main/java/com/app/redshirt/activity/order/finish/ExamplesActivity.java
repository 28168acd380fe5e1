/*
 * Shows a second example screen built the same way as the first, differing only in its layout,
 * image view id and title text. A back arrow finishes the activity, and the example image is
 * stretched to nearly full screen width at twice that height.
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

public class ExamplesActivity extends BaseActivity2 {

	
	ImageView exampleImage;
	TextView titleText;
	ImageView backImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.examples_layout);
		exampleImage=(ImageView)findViewById(R.id.exam_img1);
		titleText=(TextView)findViewById(R.id.title);
		backImage=(ImageView)findViewById(R.id.back_left);
		titleText.setText("返货示例");
		backImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ExamplesActivity.this.finish();
			}
		});
		// The pixel width of the default display is the base for both dimensions, so a rotation
		// that recreates the activity resizes the image.
		int screenWidth=getWindowManager().getDefaultDisplay().getWidth();
		int mWidth=screenWidth-Util.dp2px(context, 10.0F);
		// The image is kept at a two-to-one tall aspect. For example, with a width of 720 px and a
		// dp2px result of 20, the image becomes 700 by 1400.
		int mHeight=2*mWidth;
		LinearLayout.LayoutParams layoutparam=new LinearLayout.LayoutParams(mWidth, mHeight);
		exampleImage.setLayoutParams(layoutparam);
	}
	
}
