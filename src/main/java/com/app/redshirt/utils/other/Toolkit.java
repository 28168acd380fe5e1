/*
 * Reads device and carrier facts through Build and TelephonyManager for the login report.
 * getTelephonyInfo stores the network type in a static field instead of returning it. That field
 * therefore holds 0 until the method has run, and afterwards keeps the last reading for every
 * reader.
 */
package com.app.redshirt.utils.other;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Device facts sent with a login (phoneInfo).
 */
public class Toolkit {

    /**
     * Filled by getTelephonyInfo.
     */
    public static class TelephonyManagerInfo {
        /**
         * TelephonyManager network type, e.g. 13 for LTE.
         */
        public static int NetworkType;
    }

    /**
     * Reads the telephony state into TelephonyManagerInfo. Needs READ_PHONE_STATE.
     */
    public static void getTelephonyInfo(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        TelephonyManagerInfo.NetworkType = telephonyManager.getNetworkType();
    }

    /**
     * The SIM's carrier: 中国移动, 中国联通 or 中国电信 by operator code, otherwise the SIM's own
     * operator name.
     */
    public static String getProvidersName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getSimOperator gives the SIM's MCC plus MNC as one string, and an empty string when no
        // SIM is ready, which falls through to the name lookup.
        String operator = telephonyManager.getSimOperator();
        if ("46000".equals(operator) || "46002".equals(operator) || "46004".equals(operator) || "46007".equals(operator)) {
            return "中国移动";
        } else if ("46001".equals(operator) || "46006".equals(operator) || "46009".equals(operator)) {
            return "中国联通";
        } else if ("46003".equals(operator) || "46005".equals(operator) || "46011".equals(operator)) {
            return "中国电信";
        }
        // Codes outside the three lists return the name the SIM itself reports, which may be
        // empty.
        return telephonyManager.getSimOperatorName();
    }

    /**
     * The system build's display id.
     */
    public static String getOsDisplay() {
        return Build.DISPLAY;
    }

    /**
     * The phone model.
     */
    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * The Android release, e.g. "10".
     */
    public static String getVersion() {
        return Build.VERSION.RELEASE;
    }
}
