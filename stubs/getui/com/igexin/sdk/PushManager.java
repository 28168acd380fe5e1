// Stand-in for the GeTui push SDK's PushManager (com.igexin.sdk), which no Maven registry serves.
// There is no push server behind it: the client id is generated once per install and kept in
// SharedPreferences, the service classes are recorded, and deliverMessage hands a payload to the
// registered GTIntentService the way the SDK would, so tests and the app can drive it.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.igexin.sdk.message.GTTransmitMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PushManager {
    private static final String PREFS = "getui_push";
    private static PushManager instance;

    private Class<?> pushServiceClass;
    private Class<? extends GTIntentService> intentServiceClass;
    private final List<String> feedbacks = new ArrayList<>();

    public static PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void initialize(Context context, Class<?> userPushService) {
        pushServiceClass = userPushService;
        getClientid(context);
    }

    /** Records the service that receives messages and reports the client id to it. */
    public void registerPushIntentService(Context context, Class<? extends GTIntentService> userIntentService) {
        intentServiceClass = userIntentService;
        context.startService(new Intent(context, userIntentService)
                .putExtra(GTIntentService.EXTRA_CLIENT_ID, getClientid(context)));
    }

    public Class<?> getPushServiceClass() {
        return pushServiceClass;
    }

    /** The install's client id: 32 hex characters, made on first use. */
    public String getClientid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String clientId = prefs.getString("clientid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", clientId).apply();
        }
        return clientId;
    }

    /** Records the receipt "taskId,messageId,actionId"; getFeedbacks() lists them. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        feedbacks.add(taskId + "," + messageId + "," + actionId);
        return true;
    }

    public List<String> getFeedbacks() {
        return feedbacks;
    }

    /**
     * Delivers a pass-through message to the registered GTIntentService, as the SDK does when one
     * arrives. Returns false when no intent service has been registered.
     */
    public static boolean deliverMessage(Context context, String taskId, String messageId, byte[] payload) {
        Class<? extends GTIntentService> service = getInstance().intentServiceClass;
        if (service == null) {
            return false;
        }
        context.startService(new Intent(context, service)
                .putExtra(GTIntentService.EXTRA_MESSAGE, new GTTransmitMessage(taskId, messageId, payload)));
        return true;
    }
}
