/*
 * Counts down the quote window. Each tick shows the remaining hours, minutes and seconds in white
 * on the TextView and keeps it unclickable; finishing does nothing.
 */
package com.app.redshirt.utils.other;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.TextView;

public class QuoteTimer extends CountDownTimer {

    private TextView textView;

    @Override
    public void onFinish() {

    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setClickable(false);
        // The modulo steps split the time the same way as subtraction: 5430000 ms gives 1 hour,
        // and the remainder of 1830000 gives 30 minutes and 30 seconds.
        textView.setText("距离报价结束：" + millisUntilFinished / (1000 * 60 * 60) + "小时" + (millisUntilFinished % (1000 * 60 * 60)) / (1000 * 60)
                + "分" + (millisUntilFinished % (1000 * 60 * 60)) % (1000 * 60) / 1000 + "秒");
        textView.setTextColor(Color.parseColor("#FFFFFF"));
    }

    public QuoteTimer(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
    }

}
