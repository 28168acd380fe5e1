/*
 * Activity for the video layout that builds a video-only recording configuration as soon as it is
 * created and starts capture through the album library. It passes itself as the listener. The
 * provider authority and relative path it uses are the two fields below.
 */
package com.app.redshirt.activity.order;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.app.redshirt.R;
import com.app.redshirt.activity.base.BaseActivity;
import com.sharry.lib.album.af;
import com.sharry.lib.album.ah;
import com.sharry.lib.album.ai;
import com.sharry.lib.album.s;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.video_layout)

public class VideoActivity extends BaseActivity implements af {

    private String authority = "com.app.redshirt.provider";
    private String relativePath = "SAlbum";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The record limits are written as seconds times 1000, giving 15000 and 3000. The
        // resolution is passed as the single product 1920 * 1080 = 2073600.
        ah mediaConfig = ah.Builder()
                .setAuthority(authority)
                .setRelativePath(relativePath)
                .setPreviewAspect(995)
                .setFullScreen(true)
                .setVideoRecord(true)
                .setJustVideoRecord(true)
                .setMaxRecordDuration(15 * 1000)
                .setMinRecordDuration(3 * 1000)
                .setRecordResolution(1920 * 1080)
                .setPictureQuality(80)
                .build();
        // The activity passes itself, as its af implementation, to take.
        ai.with(context).setConfig(mediaConfig).take(this);
    }

    @Override
    public void onTakeFailed() {

    }

    @Override
    public void onCameraTakeComplete(@NonNull s galleryData) {
        String path = galleryData.getContentUri().getPath();
    }
}
