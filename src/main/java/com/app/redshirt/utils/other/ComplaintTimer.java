/*
 * Counts down to an automatic complaint confirmation. Each tick rewrites the given TextView with
 * the remaining hours, minutes and seconds in red and keeps it unclickable; finishing does
 * nothing.
 */
package com.app.redshirt.utils.other;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.TextView;

public class ComplaintTimer extends CountDownTimer {


    private TextView textView;

    @Override
    public void onFinish() {

    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setClickable(false);
        // Example: 3725000 ms gives hour 1, then minute 125000/60000 = 2, then second 5000/1000 =
        // 5, so the text reads 1小时2分5秒; hours are not capped at 24.
        long hour = (millisUntilFinished) / (1000 * 60 * 60);
        long minute = (millisUntilFinished - hour * (1000 * 60 * 60)) / (1000 * 60);
        long second = ((millisUntilFinished - hour * (1000 * 60 * 60)) - minute * (1000 * 60)) / 1000;
        String time = hour + "小时" + minute + "分" + second + "秒";
        textView.setText("* 系统将于" + time + "自动确认投诉");
        textView.setTextColor(Color.parseColor("#FFF83737"));
    }

    public ComplaintTimer(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
    }

}
