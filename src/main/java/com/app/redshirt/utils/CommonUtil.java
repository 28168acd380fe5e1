/*
 * Stateless static helpers that the rest of the app calls for logging, unit conversion, picker
 * text and process state; nothing is kept between calls. The picker readers pass through each
 * view's current selection. The no-argument getMonth formats today through DateUtils, so its text
 * has the same shape the month picker writes and the two can be compared or swapped.
 */
package com.app.redshirt.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.app.redshirt.ApiUrls;
import com.app.redshirt.views.selectDate.DatePickerView;
import com.app.redshirt.views.selectDate.MonthDayView;
import com.app.redshirt.views.selectDate.MonthPickerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommonUtil {

    /**
     * Logs only while ApiUrls.debugLogEnabled is on.
     */
    public static void LogOut(String tag, String msg) {
        if (ApiUrls.debugLogEnabled) {
            Log.d(tag, msg);
        }
    }

    /**
     * Splits a comma-separated string. The result is an ArrayList, so callers may cast it for
     * putStringArrayListExtra.
     */
    public static List<String> StringToList(String str) {
        // split drops trailing empty pieces, so "a,b," gives [a, b], but "" gives one empty
        // element and a null string throws; copying into an ArrayList also makes the list
        // resizable, unlike Arrays.asList.
        return new ArrayList<>(Arrays.asList(str.split(",")));
    }

    public static int dip2px(Context context, int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 is
        // 27.5, plus 0.5 is 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The date the picker shows, "yyyy-MM-dd".
     */
    public static String getDateAndTime(DatePickerView datePickerView) {
        return datePickerView.getCurrentSelect();
    }

    /**
     * The current month as "yyyy年MM月", the text the month picker writes.
     */
    public static String getMonth() {
        return DateUtils.getCNMonth();
    }

    /**
     * The month the picker shows, "yyyy年MM月".
     */
    public static String getMonth(MonthPickerView monthPickerView) {
        return monthPickerView.getCurrentSelect();
    }

    /**
     * The month and day the picker shows, "MM-dd".
     */
    public static String getMonthAndDay(MonthDayView monthDayView) {
        return monthDayView.getCurrentSelect();
    }

    /**
     * True when no process of this app is in the foreground.
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only a process named exactly like the package decides the answer; a null process
                // list or no match is reported as background.
                if (process.processName.equals(context.getPackageName())) {
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return true;
    }
}
