/*
 * Downloads files named by URL in a started service and shows their progress in a notification.
 * Each start command puts one task per URL on a single-thread executor, so downloads run one after
 * another. Each task streams the file to disk and sends progress to the main-thread handler as
 * Message objects, which drive the notification. Each task posts a success or failure event to the
 * EventBus. The shared counter pendingTasks is raised before each enqueue and lowered when a task
 * ends; at zero the executor is shut down, and the next enqueue creates a new one.
 */
package com.telvolio.webapp.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.telvolio.kjfvkht.R;
import com.telvolio.webapp.modes.EventBusMessage;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.NotificationHelper;
import com.telvolio.webapp.utils.ResourceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

public class DownloadFileExcutorService extends Service {

    int notificationIcon;
    private NotificationHelper notifier;
    private int taskCounter;
    /**
     * Seeded from uptime so the PendingIntent for the notification gets a request code that
     * differs between service instances.
     */
    private int requestCode = (int) SystemClock.uptimeMillis();
    /**
     * Counts queued and running tasks. It is incremented on the caller's thread before the task is
     * queued, so it cannot reach zero between enqueue and run.
     */
    AtomicInteger pendingTasks = new AtomicInteger();
    private ExecutorService executor;
    /**
     * Runs on the thread that created the service and dispatches on arg1, not on what: 0 opens the
     * notification, 1 updates progress from arg2, and 2 marks it finished.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 0:
                    // The start message never sets arg2, so id here is 0.
                    int id = msg.arg2;
                    String msgValue = (String) msg.obj;
                    if (TextUtils.isEmpty(msgValue)) {
                        return;
                    }
                    // The text before the first comma is the display name and the rest is the
                    // directory. A comma inside the file name would move that split.
                    String[] parts = msgValue.split(",");
                    String fileName = parts[0];
                    // Long names are shortened to their first 30 characters, then "....." and the
                    // extension. For example, a 50-character name ending in ".pdf" becomes 30 + 5
                    // + 4 = 39 characters.
                    if (fileName.length() > 40) {
                        int index = fileName.lastIndexOf(".");
                        fileName = fileName.substring(0, 30) + "....." + (index < 0 ? "" : fileName.substring(index));
                    }
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.setDataAndType(Uri.parse(parts[1]), "*/*");
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), requestCode, i,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    notifier.showNotification(intent, notificationIcon, "您有一条新通知", fileName, "正在下载中", false, false, false, id);
                    break;
                case 1:
                    int progress = msg.arg2;
                    notifier.updateProgress(100, progress, false);
                    break;
                case 2:
                    notifier.showFinished("下载完成");
                    break;
            }
        }
    };

    public DownloadFileExcutorService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        int icon = ResourceUtils.getImageResId(this, "jpush_notification_icon");
        if (icon > 0)
            notificationIcon = icon;
        else
            notificationIcon = R.mipmap.ic_launcher;
        notifier = new NotificationHelper(this, taskCounter);
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {// 进程被杀后系统重启服务时 intent 为空
            // Sticky compatibility mode asks the system to restart the service after its process
            // is killed. The restart delivers a null intent, so there is nothing to enqueue.
            return START_STICKY_COMPATIBILITY;
        }
        Bundle extras = intent.getExtras();
        int type = extras.getInt("type");
        switch (type) {
            case 1:
                ArrayList<String> urls = extras.getStringArrayList("urls");
                for (String url : urls) {
                    pendingTasks.addAndGet(1);
                    enqueueDownloadToAppDir(url);
                }
                break;
            case 2:
                ArrayList<String> urls1 = extras.getStringArrayList("urls");
                String path = extras.getString("path");
                // Type 2 resolves the caller's path against the external storage root.
                String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + path;
                boolean insideStorage = isInsideExternalStorage(dirPath);
                for (String url : urls1) {
                    // When the resolved path leaves the storage root, each URL is reported as a
                    // failure (0) and nothing is queued or counted.
                    if (!insideStorage) {
                        postDownloadEvent(0, url);
                        continue;
                    }
                    pendingTasks.addAndGet(1);
                    enqueueDownloadTo(url, dirPath);
                }
                break;
        }
        return START_STICKY_COMPATIBILITY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        executor.shutdownNow();
    }

    /**
     *  通过线程池将网络资源下载到设备的指定目录下
     * @param url 资源url
     * @param path 目录
     * @param fileName 保存的文件名
     */
    private synchronized void enqueueDownload(String url, String path, String fileName) {
        taskCounter++;
        DownloadTask task = new DownloadTask(url, path, fileName, taskCounter);
        if (executor.isShutdown()){// 如果线程池被shutdown；则新建一个线程池
            executor=Executors.newSingleThreadExecutor();
        }
        executor.execute(task);
    }

    private void enqueueDownloadTo(String url, String path) {
        String fileName = url.substring(url.lastIndexOf("/"));
        enqueueDownload(url, path, fileName);
    }

    private boolean isInsideExternalStorage(String dirPath) {
        try {
            String base = Environment.getExternalStorageDirectory().getCanonicalPath();
            String target = new File(dirPath).getCanonicalPath();
            // Appending the separator stops a sibling such as "/storage/emulated/0x" from matching
            // base "/storage/emulated/0". Canonicalizing first turns "../" segments into real
            // paths before the comparison.
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void enqueueDownloadToAppDir(String url) {
        String fileName = url.substring(url.lastIndexOf("/"));
        // Type 1 always saves under a directory named after the package at the storage root.
        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getPackageName();
        enqueueDownload(url, dirPath, fileName);
    }

    private void postDownloadEvent(int success, String url) {
        EventBusMessage eventBusMessage = new EventBusMessage();
        eventBusMessage.type = "js_download";
        eventBusMessage.arg = success;
        eventBusMessage.setObject(url);
        EventBus.getDefault().post(eventBusMessage);
    }

    class DownloadTask implements Runnable {

        String url;
        String dir;
        String fileName;
        int taskId;

        public DownloadTask(String url, String dir, String fileName, int taskId) {
            this.url = url;
            this.dir = dir;
            this.fileName = fileName;
            this.taskId = taskId;
        }

        @Override
        public void run() {
            int i;
            int progress = 0;
            InputStream is = null;
            HttpURLConnection conn = null;
            FileOutputStream fos = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("GET");
                // Connecting may take up to 10 seconds, and each read may stall up to 5 seconds
                // before an IOException ends the task.
                conn.setConnectTimeout(10 * 1000);
                conn.setReadTimeout(5 * 1000);
                int code = conn.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    is = conn.getInputStream();
                    int contentLength = conn.getContentLength();
                    File directory = new File(dir);
                    if (!directory.exists()) {
                        directory.mkdirs();
                    }
                    File file = new File(directory, fileName);
                    fos = new FileOutputStream(file);
                    Message startMsg = handler.obtainMessage();
                    startMsg.arg1 = 0;
                    // Packs the name and the directory into the comma-separated form that handler
                    // case 0 splits.
                    startMsg.obj = "正在下载-" + fileName + "," + directory;
                    handler.sendMessage(startMsg);
                    int downloadLength = 0;
                    int percent = 0;
                    byte[] bytes = new byte[10 * 1024];
                    while ((i = is.read(bytes)) != -1) {
                        fos.write(bytes, 0, i);
                        downloadLength = downloadLength + i;
                        // 进度增加或达到100时更新通知
                        progress = (int) (((float) downloadLength / contentLength) * 100);
                        if (progress > percent || progress == 100) {
                            // Here what is 0, arg1 is 1 (progress) and arg2 is the percent.
                            Message msg = handler.obtainMessage(0, 1, progress);
                            handler.sendMessage(msg);
                            percent = progress;
                        }
                    }
                    fos.flush();
                    Message msg = handler.obtainMessage();
                    msg.arg1 = 2;
                    try {
                        // The short pause happens before the installer is started and before the
                        // finished message is sent.
                        Thread.sleep(400);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    String filePath = file.getAbsoluteFile().getAbsolutePath();
                    // 判断文件格式
                    if (filePath.endsWith(".apk")) {
                        // 如果是安装包;自动安装
                        AppUtils.installApk(DownloadFileExcutorService.this, file);
                    }
                    // The finished message goes out only after the installer call returns for .apk
                    // files.
                    handler.sendMessage(msg);
                    postDownloadEvent(1, url);
                } else {
                    postDownloadEvent(0, url);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                postDownloadEvent(0, url);
            } catch (IOException e) {
                e.printStackTrace();
                // Every message this class sends uses what 0. So this drops any start or progress
                // messages still queued, and a stale update cannot follow the finished state sent
                // next.
                handler.removeMessages(0);
                Message msg = handler.obtainMessage();
                msg.arg1 = 2;
                handler.sendMessage(msg);
                postDownloadEvent(0, url);
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Decremented for every outcome, success or failure, because it runs in finally
                // after the streams and the connection are closed.
                pendingTasks.addAndGet(-1);
                synchronized (DownloadFileExcutorService.this) {
                    if (pendingTasks.get() == 0) {// 当所有的任务处理完成后关闭线程关闭线程池
                        // shutdown lets nothing new start on this executor. enqueueDownload sees
                        // isShutdown and builds a new one for later requests.
                        executor.shutdown();
                    }
                }
            }
        }
    }
}
