// Stand-in for iFlytek's speech SDK (com.iflytek.cloud.SpeechUtility), which no Maven registry
// serves. The SDK logs in to iFlytek's cloud here; the stand-in only keeps the application context
// and the init parameters ("appid=...").
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;

    private final Context context;
    private final String params;

    private SpeechUtility(Context context, String params) {
        this.context = context;
        this.params = params;
    }

    public static SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(context.getApplicationContext(), params);
        return utility;
    }
}
