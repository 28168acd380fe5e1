// Stand-in for the GeTui push SDK's GTIntentService (com.igexin.sdk), which no Maven registry
// serves. Each start hands what the Intent carries to the subclass callbacks: a GTTransmitMessage
// under EXTRA_MESSAGE goes to onReceiveMessageData, a client id under EXTRA_CLIENT_ID to
// onReceiveClientId. PushManager.deliverMessage sends such Intents.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {
    public static final String EXTRA_MESSAGE = "com.igexin.sdk.transmit_message";
    public static final String EXTRA_CLIENT_ID = "com.igexin.sdk.client_id";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            GTTransmitMessage message = (GTTransmitMessage) intent.getSerializableExtra(EXTRA_MESSAGE);
            if (message != null) {
                onReceiveMessageData(this, message);
            }
            String clientId = intent.getStringExtra(EXTRA_CLIENT_ID);
            if (clientId != null) {
                onReceiveClientId(this, clientId);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);
}
