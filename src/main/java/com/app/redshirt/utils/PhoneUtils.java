/*
 * Answers whether a number appears in the device call log through a content-provider query.
 */
package com.app.redshirt.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

public class PhoneUtils {

    /**
     * True when the call log holds a call with this number. Needs READ_CALL_LOG.
     */
    public static boolean getCallLogState(Context context, String phone) {
        Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls.NUMBER}, CallLog.Calls.NUMBER + " = ?", new String[]{phone}, null);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }
}
