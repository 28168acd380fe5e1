/*
 * Shows an update prompt built from the desc, url and renew intent extras. On confirmation it
 * downloads the APK to a fixed path in external storage while a progress dialog and a notification
 * report progress. A downloaded file is installed only if its package name and signatures match
 * the running app; otherwise the activity shows a toast and finishes. Installation goes through
 * checkInstallPermission, which on Android 8.0 and later may send the user to the unknown-sources
 * settings screen first and runs again from onActivityResult when the user returns.
 */
package com.app.redshirt.activity.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.app.redshirt.R;
import com.app.redshirt.utils.OtherUtils;
import com.app.redshirt.utils.StringUtils;
import com.app.redshirt.utils.http.HBXHttpClient;
import com.app.redshirt.utils.xf.XFSpeechUtils;
import com.app.redshirt.views.CustomProgressDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.xutils.common.Callback;

public class UpdateActivity extends Activity implements View.OnClickListener {
    private Button cancelButton, confirmButton, forceUpdateButton;
    private TextView descText;
    private String description, downloadUrl, renewFlag;
    private File apkFile;
    private Dialog pd;
    NotificationCompat.Builder notificationBuilder;
    public NotificationManager notificationManager;
    /**
     * Every notify call uses this one id, so each progress update replaces the same notification
     * instead of adding a new one.
     */
    private int notificationId = 256;
    /**
     * Request code for the settings screen; onActivityResult does not check it and rechecks the
     * permission for any result.
     */
    private int installRequestCode = 66666;
    /**
     * Every download targets this same file path under the external storage Download folder.
     */
    private String apkPath = Environment.getExternalStorageDirectory()
            + "/Download/sampleapp.apk";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_app);
        // 初始化控件
        initViews();

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist from Android 8.0; there the builder must be created with the
        // id of a channel registered beforehand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "100";
            String channelName = "更新";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            notificationManager.createNotificationChannel(channel);
            notificationBuilder = new NotificationCompat.Builder(this, channelId);

        } else {
            notificationBuilder = new NotificationCompat.Builder(this);
        }


        // showNotification only configures the builder; nothing is posted until the download
        // starts.
        showNotification();
    }

    private void initViews() {
        pd = CustomProgressDialog.getProgressDialog(this, "正在下载，请稍后...");
        cancelButton = (Button) findViewById(R.id.update_cancel_btn);
        confirmButton = (Button) findViewById(R.id.update_confirm_btn);
        forceUpdateButton = (Button) findViewById(R.id.forceUpdate_btn);
        descText = (TextView) findViewById(R.id.update_desc_tv);
        LinearLayout ll1 = (LinearLayout) findViewById(R.id.update_ll1);
        LinearLayout ll2 = (LinearLayout) findViewById(R.id.update_ll2);
        description = getIntent().getStringExtra("desc");
        downloadUrl = getIntent().getStringExtra("url");
        renewFlag = getIntent().getStringExtra("renew");
        // A blank description keeps the text that the layout defines.
        if (!(StringUtils.isBlank(description))) {
            descText.setText(description);
        }

        // Only the exact value "0" makes the update optional; any other value, including a missing
        // extra, shows the force-update layout only.
        if ("0".equals(renewFlag)) {// 非强制更新
            ll2.setVisibility(View.GONE);
            ll1.setVisibility(View.VISIBLE);
        } else {// 强制更新，只允许更新，不能退出应用
            ll1.setVisibility(View.GONE);
            ll2.setVisibility(View.VISIBLE);
        }
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        forceUpdateButton.setOnClickListener(this);

    }

    /**
     * 显示通知
     */
    private void showNotification() {
        notificationBuilder
                .setWhen(System.currentTimeMillis())
                .setContentIntent(getDefalutIntent(0))
                .setContentTitle("下载")
                .setProgress(100, 0, false)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT) // 设置该通知优先级
                .setOngoing(false)
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(
                        BitmapFactory.decodeResource(this.getResources(),
                                R.drawable.ic_launcher));
    }

    /**
     * 点击通知时执行
     */
    public PendingIntent getDefalutIntent(int flags) {
        // Uses request code 1 and an empty Intent; called with flags 0, so tapping the
        // notification supplies an intent with no target.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1,
                new Intent(), flags);
        return pendingIntent;
    }

    /**
     * 下载APK
     */
    protected void downloadApk(String url) {
        HBXHttpClient.download(url, apkPath, new Callback.ProgressCallback<File>() {

            @Override
            public void onStarted() {
                // The first notify posts the bar at 0 of 100, as set in showNotification.
                pd.show();
                notificationManager.notify(notificationId, notificationBuilder.build());

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onError(Throwable ex, boolean arg1) {
                CustomProgressDialog.dismissDialog(pd);
                OtherUtils.showShortToastInAnyThread(UpdateActivity.this,
                        "下载未成功");
                UpdateActivity.this.finish();
            }

            @Override
            public void onLoading(long total, long current, boolean arg2) {
                // The byte counts become the bar's maximum and position; for example, total
                // 20,000,000 and current 5,000,000 fill a quarter of the bar.
                int i1 = (int) total;
                int i2 = (int) current;
                notificationBuilder.setProgress(i1, i2, false);
                notificationManager.notify(notificationId, notificationBuilder.build());
            }

            @Override
            public void onSuccess(File arg0) {
                // A missing file or a package or signature mismatch is handled the same way as a
                // download error.
                if (arg0 == null || !hasMatchingSignature(arg0)) {
                    CustomProgressDialog.dismissDialog(pd);
                    OtherUtils.showShortToastInAnyThread(UpdateActivity.this,
                            "下载未成功");
                    UpdateActivity.this.finish();
                    return;
                }
                notificationBuilder.setContentText("下载完成");
                notificationBuilder.setProgress(100, 100, false);
                notificationManager.notify(notificationId, notificationBuilder.build());
                String voiceMsg = "示例应用提醒您:更新已下载完毕,请点击安装!";
                XFSpeechUtils.speak(UpdateActivity.this, voiceMsg, "sampleapp-apk");
                // apkFile must be set before checkInstallPermission, because launchInstaller
                // builds its URI from it.
                apkFile = arg0;
                checkInstallPermission();//开启安装
            }

        });
    }

    /**
     * 校验安装包与当前应用的包名和签名一致
     */
    private boolean hasMatchingSignature(File file) {
        // Returns false when the archive cannot be parsed, carries no signatures, or the installed
        // app reports none, and also when the own package is not found. Arrays.equals compares the
        // Signature arrays element by element, so both must hold the same signatures in the same
        // order.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null) {
                return false;
            }
            return getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onClick(View arg0) {
        // Both confirm buttons start the same download of the URL from the intent; cancel only
        // exists in the optional layout.
        switch (arg0.getId()) {
            case R.id.update_cancel_btn://取消
                this.finish();
                break;
            case R.id.update_confirm_btn://确认，点击开始下载
                downloadApk(downloadUrl);
                break;
            case R.id.forceUpdate_btn://强制更新，点击开始下载
                downloadApk(downloadUrl);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The check runs again whatever the result: if the permission is now granted the installer
        // opens, otherwise the settings screen opens again.
        checkInstallPermission();
    }

    /**
     * 开始安装apk，先检查安装权限
     */
    private void checkInstallPermission() {
        // From Android 8.0 the user must allow this app to install packages; before that the
        // installer is launched directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean b = getPackageManager().canRequestPackageInstalls();
            if (b) {
                launchInstaller();
            } else {
                //让其打开设置中授予应用安装未知来源应用权限的页面
                Uri packageUri = Uri.parse("package:"+getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,packageUri);
                startActivityForResult(intent,installRequestCode);
            }

        } else {
            launchInstaller();
        }

    }

    /**
     * 启动安装APK程序
     */
    private void launchInstaller() {
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the intent is started from the application context.
        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        // Below API 24 a file URI is used. From API 24 a content URI from the FileProvider with
        // authority com.app.redshirt.provider is used, with a read grant for the receiver.
        if (Build.VERSION.SDK_INT < 24) {
            uri = Uri.fromFile(apkFile);
        } else {
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(UpdateActivity.this, "com.app.redshirt.provider", apkFile);
        }
        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Each activity that can handle the install intent gets read and write access to the URI
        // by package name.
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(installIntent, PackageManager.MATCH_DEFAULT_ONLY);
        //遍历允许访问此uri的所有应用的包名
        for (ResolveInfo resolveInfo : resInfoList) {
            grantUriPermission(resolveInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        getApplicationContext().startActivity(installIntent);

    }


}
