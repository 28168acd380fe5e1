// Stand-in for SAlbum's TakerManager, under the obfuscated name the app imports
// (com.sharry.lib.album.ai); no Maven registry serves SAlbum. take() starts the device's camera app
// (MediaStore.ACTION_VIDEO_CAPTURE or ACTION_IMAGE_CAPTURE) with an output Uri from the config's
// FileProvider authority, and hands the taken file to the callback. The camera's result comes back
// to a headless Fragment added to the calling Activity.
package com.sharry.lib.album;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ai {
    private final Context context;
    private ah config;

    private ai(Context context) {
        this.context = context;
    }

    /** context must be an Activity: the camera's result comes back to it. */
    public static ai with(Context context) {
        return new ai(context);
    }

    public ai setConfig(ah config) {
        this.config = config;
        return this;
    }

    public void take(af callback) {
        Activity activity = (Activity) context;
        boolean video = config.videoRecord || config.justVideoRecord;
        File dir = new File(activity.getExternalFilesDir(null), config.relativePath);
        dir.mkdirs();
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(dir, (video ? "VID_" + name + ".mp4" : "IMG_" + name + ".jpg"));
        Uri uri = FileProvider.getUriForFile(activity, config.authority, file);

        Intent intent = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (video) {
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, (int) (config.maxRecordDuration / 1000));
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, config.recordResolution >= 1280 * 720 ? 1 : 0);
        }

        TakeFragment fragment = new TakeFragment();
        fragment.config = config;
        fragment.callback = callback;
        fragment.file = file;
        fragment.uri = uri;
        fragment.video = video;
        activity.getFragmentManager().beginTransaction().add(fragment, TakeFragment.TAG).commitAllowingStateLoss();
        activity.getFragmentManager().executePendingTransactions();
        try {
            fragment.startActivityForResult(intent, TakeFragment.REQUEST_TAKE);
        } catch (ActivityNotFoundException e) {
            fragment.finish(false);
        }
    }

    /** Receives the camera app's result for one take, then removes itself. */
    public static class TakeFragment extends Fragment {
        static final String TAG = "com.sharry.lib.album.take";
        static final int REQUEST_TAKE = 995;

        ah config;
        af callback;
        File file;
        Uri uri;
        boolean video;

        public TakeFragment() {
            setRetainInstance(true);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == REQUEST_TAKE) {
                finish(resultCode == Activity.RESULT_OK && file.length() > 0 && meetsConfig());
            }
        }

        /** Videos must last at least the minimum duration; photos are saved at the set quality. */
        private boolean meetsConfig() {
            if (video) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(file.getPath());
                    String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    return duration == null || Long.parseLong(duration) >= config.minRecordDuration;
                } finally {
                    try {
                        retriever.release();
                    } catch (IOException ignored) {
                    }
                }
            }
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap == null) {
                return false;
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, config.pictureQuality, out);
            } catch (IOException e) {
                return false;
            }
        }

        void finish(boolean taken) {
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (taken) {
                callback.onCameraTakeComplete(new s(uri, file.getPath()));
            } else {
                file.delete();
                callback.onTakeFailed();
            }
        }
    }
}
