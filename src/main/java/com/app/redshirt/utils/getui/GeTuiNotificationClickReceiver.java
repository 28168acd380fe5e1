/*
 * A broadcast receiver whose onReceive only gets the application context from the incoming context
 * and takes no further action.
 */
package com.app.redshirt.utils.getui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GeTuiNotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Context applicationContext = context.getApplicationContext();
    }
}
