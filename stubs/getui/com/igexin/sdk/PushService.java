// Stand-in for the GeTui push SDK's PushService (com.igexin.sdk), which no Maven registry serves.
// The SDK keeps its push connection in this service; the stand-in has no connection, so it is a
// plain started service that the app subclasses.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
