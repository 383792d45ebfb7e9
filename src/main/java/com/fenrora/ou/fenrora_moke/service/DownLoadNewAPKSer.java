/*
 * Downloads an APK from the URL given in the start intent into a local file, shows progress in a
 * notification, then opens the package installer. onStartCommand reads app_name and app_url,
 * creates the target file, posts the progress notification and starts a worker thread. The worker
 * runs downloadUpdateFile, which updates the shared contentView and notification as bytes arrive,
 * then posts one message to a Handler. The handler either opens the installer and posts a "tap to
 * install" notification, or posts a "tap to retry" notification that restarts this service with
 * the same extras. createNotification must run before createThread, because the download loop uses
 * the notification fields it sets.
 */
package com.fenrora.ou.fenrora_moke.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.fenrora.ou.fenrora_moke.R;
import com.fenrora.ou.fenrora_moke.activity.MainActivity;
import com.fenrora.ou.fenrora_moke.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @ClassName: DownLoadNewAPKSer
 * @Description: 下载更新的apk,安装,背后操作
 */
public class DownLoadNewAPKSer extends Service {

    /**
     * Message codes the worker thread sends to the handler in createThread.
     */
    private static final int DOWN_OK = 0x22;
    private static final int DOWN_ERROR = 0x33;

    /**
     * Shared by the progress and failure notifications, so each one replaces the last; the success
     * notification is posted under id 0 instead.
     */
    private static final int notification_id = 0x11;
    /**
     * Used as both the connect timeout and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT = 5 * 1000;//连接超时为5秒

    /**
     * Set in createNotification and changed from the worker thread in downloadUpdateFile.
     */
    private RemoteViews contentView;
    private NotificationManager notificationManager;
    private Notification notification;
    private PendingIntent pendingIntent;
    private File updateFile;

    private String app_name;//apk name
    private String app_url;//apk url
    private Intent updateIntent;

    /**
     * Returning null means the service can only be started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // get apk info
        app_name = intent.getStringExtra("app_name");
        app_url = intent.getStringExtra("app_url");
        Log.i("owen>>>>>>>>>>", "正在更新app...." + app_name);

        // file
        updateFile = FileUtil.createFile(app_name);

        // notification
        createNotification();

        // download
        createThread();
        // 被系统杀死后重启时重新传入原来的intent, 不会是null
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        Log.i("owen>>>>>>>>>>>", "服务被杀死");
        super.onDestroy();
    }

    /**
     * Writes the response body to the given path in 1024-byte chunks, overwriting any earlier
     * content, and returns the number of bytes written. Only a 404 is turned into an explicit
     * exception; other failures surface from the connection or stream calls.
     */
    public long downloadUpdateFile(String down_url, String file) throws Exception {
        int totalSize;// size
        int downloadCount = 0;
        int updateCount = 0;


        URL url = new URL(down_url);
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        httpURLConnection.setConnectTimeout(TIMEOUT);
        httpURLConnection.setReadTimeout(TIMEOUT);
        // Taken from Content-Length before the response code is checked; it is the denominator of
        // the percentage below.
        totalSize = httpURLConnection.getContentLength();

        if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
            throw new Exception("fail!");
        }

        InputStream inputStream = httpURLConnection.getInputStream();
        OutputStream outputStream = new FileOutputStream(file, false);//文件不存在会自动创建

        byte buffer[] = new byte[1024];
        int readsize = 0;

        int down_step = 5;//提示step
        while ((readsize = inputStream.read(buffer)) != -1) {

            outputStream.write(buffer, 0, readsize);
            // In the percentage check, the cast to long stops downloadCount * 100 from overflowing
            // int once more than about 21 MB has been read.
            downloadCount += readsize;
            // 为了防止频繁的通知导致应用吃紧，百分比增加5才通知
            if (updateCount == 0 || ((long) downloadCount * 100 / totalSize - down_step) >= updateCount) {
                // The first chunk always shows 5%. After that, the display advances by one 5% step
                // only when the real percentage is at least 5 above it. For example, with
                // totalSize 1000 and 120 bytes read, 12 - 5 = 7 >= 5, so the display goes to 10%.
                // The shown value moves at most one step per chunk.
                updateCount += down_step;
                // 改变通知栏
                // 显示的个数
                contentView.setTextViewText(R.id.downloading_count, updateCount + "%");
                // 进度条
                // 第二个参数传进来最大的值
                // 第三个参数传进来当前的值
                // 第四个参数表示是否为不确定进度
                contentView.setProgressBar(R.id.download_pro, 100, updateCount, false);
                // 把更改后的视图给通知
                notificationManager.notify(notification_id, notification);
            }
        }

        if (httpURLConnection != null)
            httpURLConnection.disconnect();

        inputStream.close();
        outputStream.close();

        return downloadCount;
    }


    /**
     * 创建通知栏提示
     */
    public void createNotification() {
        // notification manager
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Uses the legacy Notification fields, with the custom dialog_download layout as the
        // content view.
        notification = new Notification();

        notification.icon = R.drawable.mixmore;
        notification.tickerText = "开始下载";
        // notification view ,using RemoteViews
        contentView = new RemoteViews(getPackageName(), R.layout.dialog_download);
        contentView.setTextViewText(R.id.textView_down, "正在下载...");
        contentView.setTextViewText(R.id.downloading_count, "0%");
        contentView.setProgressBar(R.id.download_pro, 100, 0, false);
        notification.contentView = contentView;
        // set intent,update activity
        updateIntent = new Intent(this, MainActivity.class);
        //update
        updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Tapping the progress notification opens MainActivity; SINGLE_TOP reuses it if it is
        // already on top.
        pendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
        notification.contentIntent = pendingIntent;

        notificationManager.notify(notification_id, notification);
    }


    /**
     * create download thread
     */
    public void createThread() {
        // The no-argument Handler binds to the looper of the calling thread. That is the main
        // thread here, since onStartCommand runs there, so the notification and activity work
        // below runs off the worker thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case DOWN_OK:

                        // Builds an ACTION_VIEW intent on the downloaded file with the APK MIME
                        // type. The installer starts right away, and the same intent backs the
                        // notification's tap action.
                        Uri uri = Uri.fromFile(updateFile);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        startActivity(intent);

                        pendingIntent = PendingIntent.getActivity(DownLoadNewAPKSer.this, 0, intent, 0);

                        // notification, click to install
                        Notification.Builder builder = new Notification.Builder(DownLoadNewAPKSer.this)
                                .setAutoCancel(true)
                                .setContentTitle(app_name)
                                .setContentText("下载成功，点击安装")
                                .setContentIntent(pendingIntent)
                                .setSmallIcon(R.drawable.mixmore)
                                .setAutoCancel(true);
                        notification = builder.getNotification();
                        // Removes the progress notification before posting the completion one
                        // under id 0.
                        notificationManager.cancel(notification_id);
                        notificationManager.notify(0, notification);
                        stopSelf();
                        break;
                    case DOWN_ERROR:
                        // Points back at this service with the same extras, so tapping the failure
                        // notification calls onStartCommand again and restarts the download.
                        Intent errorIntent = new Intent(DownLoadNewAPKSer.this, DownLoadNewAPKSer.class);

                        // prevent crash
                        errorIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        errorIntent.putExtra("app_url", app_url);
                        errorIntent.putExtra("app_name", app_name);

                        // restart this service to download again
                        pendingIntent = PendingIntent.getService(DownLoadNewAPKSer.this, 0, errorIntent, 0);

                        Notification.Builder errorBuild = new Notification.Builder(DownLoadNewAPKSer.this)
                                .setAutoCancel(true)
                                .setContentTitle(app_name)
                                .setContentText("下载失败,点击重新下载")
                                .setContentIntent(pendingIntent)
                                .setSmallIcon(R.drawable.mixmore)
                                .setAutoCancel(true);
                        notification = errorBuild.getNotification();
                        notificationManager.notify(notification_id, notification);
                        stopSelf();
                        break;
                    default:
                        stopSelf();
                        break;
                }
            }
        };

        // One message per worker thread, sent at most once: on success or on exception.
        final Message message = new Message();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    long downloadSize = downloadUpdateFile(app_url, updateFile.toString());
                    // When zero bytes are written, neither message is sent, so the handler never
                    // runs and the service does not stop itself.
                    if (downloadSize > 0) {
                        // download success
                        message.what = DOWN_OK;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message.what = DOWN_ERROR;
                    handler.sendMessage(message);
                }
            }
        }).start();
    }
}
