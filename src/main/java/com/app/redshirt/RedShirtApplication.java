/*
 * Runs once per process before any screen opens, setting up each library in turn and keeping the
 * push client id in a static field that later screens read.
 */
package com.app.redshirt;

import android.app.Application;

import com.alibaba.security.rp.RPSDK;
import com.app.redshirt.utils.getui.MessageIntentService;
import com.app.redshirt.utils.getui.MessagePushService;
import com.iflytek.cloud.SpeechUtility;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.xutils.x;

/**
 * Starts the SDKs the screens rely on: xUtils, Universal Image Loader, GeTui push, the face
 * verification SDK and iFlytek speech.
 */
public class RedShirtApplication extends Application {

    /**
     * GeTui client id read at start; null until the push SDK has one, so the login screens fall
     * back to PushManager.getClientid.
     */
    public static String pushClientId;

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // The push service is initialized before the intent service is registered and before the
        // client id is read.
        PushManager.getInstance().initialize(this, MessagePushService.class);
        PushManager.getInstance().registerPushIntentService(this, MessageIntentService.class);
        // Read straight after registration, so it can still be null on a first start; nothing in
        // this class updates it later.
        pushClientId = PushManager.getInstance().getClientid(this);
        RPSDK.initialize(this);
        SpeechUtility.createUtility(this, "appid=YOUR_IFLYTEK_APP_ID");
    }
}
