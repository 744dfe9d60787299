/*
 * Downloads an APK from the URL given in the start intent into the update folder, shows progress
 * in a notification, and then opens the system installer. onCreate builds one notification from a
 * custom layout. From API 26 it also runs the service in the foreground under id 10, the id that
 * all later notification updates reuse. onStartCommand validates the extras and the target path,
 * then either installs an already present package or starts UpdateRunnable on a new thread. That
 * thread streams the file through downloadUpdateFile, updating progress as it goes, and reports
 * success or failure to updateHandler, which shows the result and stops the service.
 */
package cn.zenrerio.padbotphone.androidservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.zenrerio.padbotlib.service.UpdateService;
import cn.zenrerio.padbotlib.util.LogUtil;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotlib.util.UriUtils;

import com.zenrerio.module.padbot.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载应用服务类
 */
public class DownloadAppService extends Service {
    private static final String TAG = DownloadAppService.class.getSimpleName();

    /**
     * 下载完成
     */
    private static final int DOWNLOAD_COMPLETE = 0;
    /**
     * 获取文件失败
     */
    private static final int DOWNLOAD_FAIL = 1;

    /**
     * From API 26 every notification must belong to a channel; this id ties the one created in
     * onCreate to the builder.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "channel_id_downloadAppService";
    /** 包名 */
    private String packageName;
    /**
     * 应用下载路径
     */
    private String downloadUrl;
    /**
     * 下载更新目录
     */
    private File updateDir = null;
    /**
     * 下载更新的发布包
     */
    private File updateFile = null;
    /**
     * 下载更新通知栏
     */
    private NotificationManager updateNotificationManager = null;
    /**
     * 下载更新通知对象
     */
    private Notification notification = null;
    /**
     * 是否在加载下载更新包中
     */
    private boolean isLoading = false;

    @Override
    public void onCreate() {
        super.onCreate();

        updateNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_update_app);
        // The channel must exist before the builder uses its id. startForeground uses id 10, the
        // same id notify uses later, so progress updates replace this notification instead of
        // adding another one.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            updateNotificationManager.createNotificationChannel(mChannel);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID).setContent(contentView);
            // Only the first posting alerts, so the frequent progress re-posts stay silent.
            builder.setOnlyAlertOnce(true);
            notification = builder.build();
            startForeground(10, notification);
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setContent(contentView);
            builder.setOnlyAlertOnce(true);
            notification = builder.build();
        }
        String contentText = getResources().getString(R.string.common_start_downloading);
        String tickerText = getResources().getString(R.string.common_downloading);

        // Icon, ticker and text are set directly on the built Notification, and the later update
        // methods edit its contentView RemoteViews in place.
        notification.icon = cn.zenrerio.padbotlib.R.drawable.ic_launcher;
        notification.tickerText = contentText + "";
        notification.contentView.setTextViewText(R.id.update_app_noti_textview, tickerText);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            packageName = intent.getStringExtra("packageName");
            downloadUrl = intent.getStringExtra("downloadUrl");
        }
        // Both extras are required. A restart with a null intent keeps the fields from the
        // previous start, so within the same instance the earlier package and URL are used again.
        if (StringUtils.isEmpty(packageName) || StringUtils.isEmpty(downloadUrl)) {
            stopSelf();
        } else {
            // updateDir and updateFile are set here only when external storage is mounted; the
            // file is named after the package inside the folder that UpdateService provides.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                updateDir = new File(UpdateService.getInstance().getDownloadPackageFolderPath(this));
                updateFile = new File(updateDir.getPath(), packageName);
                // Rejects a package name that resolves outside the update folder, for example one
                // containing ../ segments.
                if (!isInsideFolder(updateDir, updateFile)) {
                    stopSelf();
                    return super.onStartCommand(intent, flags, startId);
                }
            }

            // A non-null apkInfo result for the package name is taken to mean the file is already
            // in place, so the install step runs at once without a download.
            boolean isInstalledApk = UpdateService.getInstance().apkInfo(this, packageName) != null;
            if (isInstalledApk) {
                successDownloadNotification();
                stopSelf();
            } else {
                // isLoading is set before the thread starts and is reset only by the success and
                // failure methods, so repeated start commands during a download do not start a
                // second thread.
                if (!isLoading) {
                    isLoading = true;
                    showOrUpdateNotification(0);
                    new Thread(new UpdateRunnable()).start();
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Compares canonical paths, which resolve .. segments and symbolic links. Example: folder
     * /a/dl and file /a/dl/../x give /a/x, which does not start with /a/dl/, so the result is
     * false. The separator appended to the folder keeps /a/dlx from passing as inside /a/dl. Any
     * IOException while resolving a path counts as outside.
     */
    private boolean isInsideFolder(File folder, File file) {
        try {
            String folderPath = folder.getCanonicalPath();
            if (!folderPath.endsWith(File.separator)) {
                folderPath = folderPath + File.separator;
            }
            return file.getCanonicalPath().startsWith(folderPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 显示或更新下载更新通知栏
     * 
     * @param progress 进度
     */
    private void showOrUpdateNotification(int progress) {
        // Clamps the value to 0..100. A negative value occurs when the server sends no content
        // length: getContentLength then returns -1, so the computed ratio goes negative and 0% is
        // shown.
        if (progress > 100) {
            progress = 100;
        } else if (progress < 0) {
            progress = 0;
        }
        notification.contentView.setTextViewText(R.id.update_app_noti_progress, progress + "%");
        notification.contentView.setProgressBar(R.id.update_app_noti_progress_bar, 100, progress, false);
        // Re-posting under id 10 replaces the shown notification with the edited views.
        updateNotificationManager.notify(10, notification);
    }

    /**
     * 下载更新失败
     */
    private void failedDownloadNotification() {
        // Clearing the flag allows a later start command to begin a new download.
        isLoading = false;
        String contentText = getResources().getString(R.string.common_download_failed);

        // Blanks the percentage label and swaps the status text for the failure message; the
        // progress bar stays where it stopped.
        notification.contentView.setTextViewText(R.id.update_app_noti_progress, "");
        notification.contentView.setTextViewText(R.id.update_app_noti_textview, contentText);
        updateNotificationManager.notify(10, notification);
    }

    /**
     * 下载更新成功
     */
    private void successDownloadNotification() {
        isLoading = false;
        if (notification != null) {
            String contentText = getResources().getString(R.string.common_download_complete_install);

            notification.tickerText = packageName + contentText;
            notification.defaults = Notification.DEFAULT_SOUND;
            notification.contentView.setTextViewText(R.id.update_app_noti_progress, "100%");
            notification.contentView.setProgressBar(R.id.update_app_noti_progress_bar, 100, 100, false);
            notification.contentView.setTextViewText(R.id.update_app_noti_textview, contentText);
            // Auto-cancel removes the notification once the user taps it to open the installer.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            Uri data = UriUtils.getUri(this, updateFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(data, "application/vnd.android.package-archive");

            // Tapping the notification starts the same ACTION_VIEW intent with the APK mime type
            // that openFile starts directly.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
            notification.contentIntent = pendingIntent;
            // Cancelling before notify makes this a new posting rather than an update, so the
            // default sound can play despite setOnlyAlertOnce.
            updateNotificationManager.cancel(10);
            updateNotificationManager.notify(10, notification);
        }

        // From API 26 the app needs the install-unknown-apps permission. Without it the settings
        // screen opens instead, and the installer is not launched afterwards from here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (isHasInstallPermissionWithO(this)) {
                openFile(updateFile);
            } else {
                startInstallPermissionSettingActivity(this);
            }
        } else {
            openFile(updateFile);
        }
    }

    /**
     * 判断8.0安装权限
     *
     * @param context
     * @return
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private boolean isHasInstallPermissionWithO(Context context) {
        if (context == null) {
            return false;
        }
        // canRequestPackageInstalls reflects the per-app unknown-sources permission that the user
        // grants in system settings.
        return context.getPackageManager().canRequestPackageInstalls();
    }

    /**
     * 开启设置安装未知来源应用权限界面
     *
     * @param context
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity(Context context) {
        if (context == null) {
            return;
        }
        //注意这个是8.0新API
        Intent intent = new Intent();
        // The package: URI opens the settings screen directly on this app's entry.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        if (Build.VERSION.SDK_INT >= 26) {
            intent.setAction(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
            // A Service context has no task of its own, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.setAction(Settings.ACTION_SECURITY_SETTINGS);
        }
        context.startActivity(intent);
        Toast.makeText(DownloadAppService.this, "请打开未知应用安装权限", Toast.LENGTH_SHORT).show();
    }

    private void openFile(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required because this activity is started from a Service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 授予安装程序临时读取该文件的权限

        }
        // The installer receives the URI that UriUtils.getUri builds for the updateFile field set
        // in onStartCommand.
        Uri data = UriUtils.getUri(this, updateFile);
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * 更新应用线程
     */
    class UpdateRunnable implements Runnable {
        /**
         * The Message is obtained when the runnable is constructed, on the thread that runs
         * onStartCommand, and is sent from run with what set to the outcome.
         */
        Message message = updateHandler.obtainMessage();

        @Override
        public void run() {
            // Success is assumed up front and switched to DOWNLOAD_FAIL when no bytes arrive or
            // any exception is thrown, so the handler gets a result on every path.
            message.what = DOWNLOAD_COMPLETE;
            try {
                if (!updateDir.exists()) {
                    updateDir.mkdirs();
                }
                // An empty file is created first; downloadUpdateFile then opens it without append,
                // so any older content is overwritten.
                if (!updateFile.exists()) {
                    updateFile.createNewFile();
                }
                long downloadSize = downloadUpdateFile(downloadUrl, updateFile);
                if (downloadSize > 0) {
                    updateHandler.sendMessage(message);
                } else {
                    message.what = DOWNLOAD_FAIL;
                    updateHandler.sendMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                message.what = DOWNLOAD_FAIL;
                updateHandler.sendMessage(message);
            }
        }
    };

    /**
     * 下载应用更新包文件
     * 
     * @param downloadUrl
     *            下载路径
     * @param saveFile
     *            存放文件
     * @return
     * @throws Exception
     */
    public long downloadUpdateFile(String downloadUrl, File saveFile) throws Exception {

        // totalSize counts the bytes written and is the return value; updateTotalSize holds the
        // server's Content-Length, which is -1 when unknown.
        long totalSize = 0;
        int updateTotalSize = 0;

        HttpURLConnection httpConnection = null;
        InputStream is = null;
        FileOutputStream fos = null;

        try {
            URL url = new URL(downloadUrl);
            httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
            httpConnection.setConnectTimeout(10000); // 10 s
            httpConnection.setReadTimeout(20000);// 20s
            updateTotalSize = httpConnection.getContentLength();
            // A 404 response throws, and UpdateRunnable reports that as DOWNLOAD_FAIL.
            if (httpConnection.getResponseCode() == 404) {
                throw new Exception("fail!");
            }
            is = httpConnection.getInputStream();
            fos = new FileOutputStream(saveFile, false);
            byte buffer[] = new byte[2048];
            int readSize = 0;
            int mProgress = 0;
            while ((readSize = is.read(buffer)) > 0) {
                fos.write(buffer, 0, readSize);
                // 累计总下载数
                totalSize += readSize;

                // Percent done. Example: with 1,000,000 bytes expected, 2048 bytes give 204800 /
                // 1000000 = 0 and 10240 bytes give 1.
                int newProgress = (int) (totalSize * 100 / updateTotalSize);
                // 如果下载的进度比上次进度增加了至少1%,就更新显示
                // 如果是第一次那么一次更新显示
                if (mProgress == 0 || (newProgress - mProgress) >= 1) {
                    mProgress = newProgress;
                    showOrUpdateNotification(mProgress);
                }
            }
        } finally {
            // The connection and both streams are released whether the loop ends normally or an
            // exception propagates to the caller.
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
        // A return of zero bytes makes UpdateRunnable report failure.
        return totalSize;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * 下载结果处理Handler
     */
    private Handler updateHandler = new Handler() {
        // The handler is created by the field initializer on the service's main thread, so result
        // handling, including starting the installer and calling stopSelf, runs there rather than
        // on the download thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_COMPLETE:
                    successDownloadNotification();
                    // The service stops after success and failure alike.
                    stopSelf();
                    break;
                case DOWNLOAD_FAIL:
                    LogUtil.e(TAG, "App DOWNLOAD FAIL");
                    failedDownloadNotification();

                    stopSelf();
                    break;

                default:
                    stopSelf();
                    break;
            }
        }
    };
}
