/*
 * Drives a re-request countdown on a TextView. Each tick greys the view, blocks clicks and shows
 * the remaining whole seconds after the label; on finish it restores the red style and enables
 * clicks again. Both callbacks return early when no TextView was given, so a timer built with the
 * two-argument constructor has no visible effect.
 */
package com.app.redshirt.utils.other;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.app.redshirt.R;

/**
 *描述：一个倒计时的类，倒计时期间按钮不可点击，结束后可重新获取
 */
public class Timer extends CountDownTimer {

    private TextView textView;

    @Override
    public void onFinish() {
        if (textView == null) {
            return;
        }
        textView.setText("重新获取");
        textView.setClickable(true);
        textView.setEnabled(true);
        textView.setBackgroundResource(R.drawable.shape_corner_5_red);
        textView.setTextColor(Color.parseColor("#ff0000"));
    }

    @Override
    public void onTick(long time) {
        if (textView == null) {
            return;
        }
        textView.setClickable(false);
        // Seconds are truncated, so 59999 ms remaining shows 重新获取59.
        textView.setText("重新获取" + (time / 1000));
        textView.setBackgroundResource(R.drawable.shape_corner_5_gray);
        textView.setTextColor(Color.parseColor("#999999"));
    }

    /**
     *  millisInFuture : 倒计时总时长（毫秒）
     *  countDownInterval :每隔多少时间刷新一次
     */
    public Timer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public Timer(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
    }

}
