// Stand-in for AppUpdate's DownloadManager (com.azhon.appupdate, not served here): only the members
// this app calls.
package com.azhon.appupdate.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.azhon.appupdate.config.UpdateConfiguration;
import com.yanzhenjie.kalle.Kalle;
import com.yanzhenjie.kalle.download.Callback;

import java.io.File;

/**
 * Shows the new version's description; its button downloads the apk into the app's cache and
 * opens it with an install intent. A forced upgrade can't be cancelled.
 */
public class DownloadManager {

    private final Context context;
    private String apkName;
    private String apkUrl;
    private int smallIcon;
    private int apkVersionCode;
    private String apkDescription;
    private UpdateConfiguration configuration = new UpdateConfiguration();

    private DownloadManager(Context context) {
        this.context = context;
    }

    /**
     * Each call returns a new manager here, whereas AppUpdate's getInstance keeps one shared
     * instance.
     */
    public static DownloadManager getInstance(Context context) {
        return new DownloadManager(context);
    }

    public DownloadManager setApkName(String apkName) {
        this.apkName = apkName;
        return this;
    }

    public DownloadManager setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public DownloadManager setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    public DownloadManager setApkVersionCode(int apkVersionCode) {
        this.apkVersionCode = apkVersionCode;
        return this;
    }

    public DownloadManager setConfiguration(UpdateConfiguration configuration) {
        this.configuration = configuration;
        return this;
    }

    public DownloadManager setApkDescription(String apkDescription) {
        this.apkDescription = apkDescription;
        return this;
    }

    /**
     * AppUpdate downloads in its own service and shows progress in a notification using smallIcon.
     * This stub instead shows an AlertDialog, uses smallIcon as that dialog's icon, fetches
     * through Kalle, ignores apkVersionCode and does nothing on failure.
     */
    public void download() {
        new AlertDialog.Builder(context)
                .setIcon(smallIcon)
                .setTitle("发现新版本")
                .setMessage(apkDescription)
                .setCancelable(!configuration.isForcedUpgrade())
                .setPositiveButton("立即更新", (dialog, which) -> Kalle.Download.get(apkUrl)
                        .directory(context.getCacheDir().getAbsolutePath())
                        .fileName(apkName)
                        .perform(new Callback() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onFinish(String path) {
                                Intent install = new Intent(Intent.ACTION_VIEW)
                                        .setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive")
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(install);
                            }

                            @Override
                            public void onException(Exception e) {
                            }

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onEnd() {
                            }
                        }))
                .show();
    }
}
