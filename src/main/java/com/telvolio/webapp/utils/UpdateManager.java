/*
 * Checks a server for a newer app version, shows an update or message dialog based on the reply,
 * and downloads the APK to external storage and installs it. checkUpdate queries updateApiUrl
 * first; on a failure, a null body or code "200" it falls back to requestUpdate, and both paths
 * end in showUpdateInfo. The download methods store the URL, version and showProgress flag in
 * fields and call download only once storage permission is granted. With progress, download posts
 * a notification and hands progressHandler to ApkDownloader, and message 4 on that handler
 * installs the file at apkPath.
 */
package com.telvolio.webapp.utils;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.telvolio.kjfvkht.R;
import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.dialog.ConfirmDialog;
import com.telvolio.webapp.dialog.MessageDialog;
import com.telvolio.webapp.manager.ActivityStack;
import com.telvolio.webapp.modes.UpdateMode;

import java.io.File;
import java.util.Date;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * apk下载类
 */
public class UpdateManager {

	/**
	 * Created only in showDownloadNotification; the handler uses both, so it relies on that method
	 * having run before any message arrives.
	 */
	private NotificationManager notificationManager;
	private NotificationCompat.Builder notificationBuilder;

	/**
	 * Fixed in the constructor to update.apk at the external storage root; both download branches
	 * write here and message 4 installs from here.
	 */
	private String apkPath;
	private String downloadUrl;
	private String apkVersion;

	private Context context;
	private ConfirmDialog updateDialog = null;
	private MessageDialog messageDialog = null;
	/**
	 * Set by whichever public download method was called last; download() reads it to choose the
	 * notification path or the plain one.
	 */
	private boolean showProgress = true;

	// 1: 开始, 2: 进度, 3: 取消, 4: 完成
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Every case reuses notification id 0, so each notify replaces the one notification
			// from showDownloadNotification.
			case 1:

				notificationBuilder.setContentText("开始下载...");
				notificationManager.notify(0, notificationBuilder.build());

				break;
			case 2:

				// arg1 is read as a value on a 0–100 scale; for example arg1 = 45 draws the bar at
				// 45 of 100.
				int progress = msg.arg1;
				notificationBuilder.setProgress(100, progress, false);
				notificationBuilder.setContentText("正在下载...");
				notificationBuilder.setContentTitle("正在下载...");
				notificationManager.notify(0, notificationBuilder.build());
				break;
			case 3:
				notificationManager.cancel(0);

				break;
			case 4:

				// The notification is cancelled before installing the file written to apkPath.
				notificationManager.cancel(0);
				installApk(new File(apkPath));

				break;
			default:
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.context = context;
		apkPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "update.apk";
	}

	public void checkUpdate(String code) {
	 
		// When AppUtils.getNetworkType returns 0, no request is made and no dialog appears.
		if(AppUtils.getNetworkType(context) == 0){
			return;
		}
		
		Call<UpdateMode> updateModeCall = MainApplication.getServerAPI().checkUpdate(AppConfig.getInstance(context).updateApiUrl);
		// enqueue runs the call asynchronously; the dialogs are shown from the callbacks.
		updateModeCall.enqueue(new Callback<UpdateMode>() {
			@Override
			public void onFailure(Call<UpdateMode> call, Throwable t) {
				Log.d("tag",t.toString());
				requestUpdate(AppConfig.getInstance(context).updateUrl);
			}
			@Override
			public void onResponse(Call<UpdateMode> call, Response<UpdateMode> response) {
				 
				UpdateMode updateMode = response.body();
				
				// A null body and code "200" both fall back to the second endpoint; any other code
				// is shown straight from this reply.
				if (updateMode == null) {
					requestUpdate(AppConfig.getInstance(context).updateUrl); 
				} else if (updateMode != null && "200".equals(updateMode.getCode())) {
					requestUpdate(AppConfig.getInstance(context).updateUrl);  
				} else {
					showUpdateInfo(updateMode);
				}
				
			}
		});
	}
	 

	/**
	 * Sends updateUrl, the app key and the current version code as a string; both callers pass
	 * updateUrl as url too. Failures are only logged and a null body is ignored, so no dialog
	 * appears in those cases.
	 */
	private void requestUpdate(String url) {
		
		Call<UpdateMode> updateModeCall = MainApplication.getServerAPI().getUpdate(AppConfig.getInstance(context).updateUrl ,
				AppConfig.getInstance(context).appKey ,String.valueOf(AppUtils.getVersionCode(context)),
				url);
		updateModeCall.enqueue(new Callback<UpdateMode>() {
			@Override
			public void onFailure(Call<UpdateMode> call, Throwable t) {
				Log.d("tag",t.toString());
			}
			@Override
			public void onResponse(Call<UpdateMode> call, Response<UpdateMode> response) {
				 
				if(response.body()==null) return;
				UpdateMode updateMode = response.body();
				
				showUpdateInfo(updateMode);
				
			}
		}); 
	}

	/**
	 * Download without a notification; the fields are set before the permission check so a later
	 * call to download() can reuse them.
	 */
	public void downloadApk(String url, String version) {
		this.downloadUrl = url;
		this.apkVersion = version;
		this.showProgress = false;

		if (!checkStoragePermission()) {
			return;
		}

		download();

	}

	/**
	 * Same as downloadApk but with showProgress set, so download() shows the notification and
	 * passes progressHandler.
	 */
	public void downloadApkWithProgress(String url, String version) {
		this.downloadUrl = url;
		this.apkVersion = version;
		this.showProgress = true;

		if (!checkStoragePermission()) {
			return;
		}

		download();
	}

	/**
	 * Returns true only when write storage permission is already granted. On the first ask (empty
	 * stored state) or when a rationale should be shown, it stores "1" and requests the permission
	 * with code 120; otherwise it offers the app settings screen with request code 1200. Casting
	 * context to MainActivity requires the context to be that activity.
	 */
	private boolean checkStoragePermission() {
		if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

			String permissionStorageState = (String) PreferenceUtils.get(context, "permission_storage_key", "");
			if (TextUtils.isEmpty(permissionStorageState) || ActivityCompat.shouldShowRequestPermissionRationale((MainActivity) this.context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				if(TextUtils.isEmpty(permissionStorageState)){
					PreferenceUtils.put(context, "permission_storage_key", "1");
				}
				ActivityCompat.requestPermissions((MainActivity) this.context, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 120);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage("需要您开启存储权限!").setNegativeButton("取消", null).setPositiveButton("去开启", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
						intent.setData(Uri.fromParts("package", context.getPackageName(), null));
						((MainActivity) context).startActivityForResult(intent, 1200);
					}
				});
				builder.create().show();
			}
			return false;
		}
		return true;
	}

	public void download() {
 
		// The progress path runs only when external storage is mounted; otherwise nothing happens.
		// The plain path does not check the mount state or delete an old file.
		if (showProgress) {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File file = new File(apkPath);
				if (file.exists()) {
					file.delete();
				}
				showDownloadNotification();
				new ApkDownloader().start(context, downloadUrl, apkPath, apkVersion, progressHandler);
			}
		} else {
			new ApkDownloader().start(context, downloadUrl, apkPath, apkVersion);
		}
	}

	
	/**
	 * Clears the X5 browser cache with argument 0 before handing the file to AppUtils.installApk.
	 */
	private void installApk(
			File file) {
		
		X5Browser.clearCacheFolder(context, 0);
		AppUtils.installApk(context, file);
		
	}

	/**
	 * Ongoing and not auto-cancelled, so the notification stays until the handler cancels id 0.
	 * Tapping it opens MainActivity through a one-shot PendingIntent with request code 200; the
	 * bar starts at 0 of 100.
	 */
	private void showDownloadNotification(){
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationBuilder = new NotificationCompat.Builder(context);
		
		Intent activityIntent = new Intent(context, MainActivity.class);
		
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 200, activityIntent, PendingIntent.FLAG_ONE_SHOT);
		
		notificationBuilder.setContentIntent(pendingIntent)
		.setContentText("准备下载...")
		.setWhen(System.currentTimeMillis())
		.setPriority(Notification.PRIORITY_DEFAULT)
		.setOngoing(true) 
		.setAutoCancel(false) 	
		.setSmallIcon(R.mipmap.ic_launcher)
		.setProgress(100, 0, false); 
		
		Notification notification = notificationBuilder.build();
		
		notificationManager.notify(0, notification);
	}
	
	/**
	 * Nulls each field after dismissing it, so repeated calls do nothing.
	 */
	public void dismissDialogs() {
		if (updateDialog != null) {
			updateDialog.dismiss();
			updateDialog = null;
		}

		if (messageDialog != null) {
			messageDialog.dismiss();
			messageDialog = null;
		}
	}

	/**
	 * Stores the time of the first call, in milliseconds, under firstPostTime only once. An
	 * ERROR_CODE reply gets a message dialog; any other reply is compared against the installed
	 * version code.
	 */
	public void showUpdateInfo(final UpdateMode updateMode) {
		
		String firstPostTime = (String)PreferenceUtils.get(context, "firstPostTime", "");
		if(TextUtils.isEmpty(firstPostTime)){
			long currentTime = new Date().getTime();
			PreferenceUtils.put(context, "firstPostTime", currentTime+"");
		}
		
		if (TextUtils.equals(updateMode.getCode(), UpdateMode.ERROR_CODE)) {
			messageDialog = new MessageDialog(context, updateMode.getMsg(), new OnClickListener() {

				@Override
				public void onClick(View v) {
					messageDialog.hide(); 
					// Only force "1" together with close 1 finishes every activity in
					// ActivityStack; the force "0" branches take no action.
					if ("1".equals(updateMode.getDatas().getForce()) && 1 == updateMode.getDatas().getClose()) {
						ActivityStack.getInstance().finishAll();
					} else if ("0".equals(updateMode.getDatas().getForce())) {
						if (updateMode.getDatas().getClose() == 1) {

						} else {
						}
					}
				}
			});
			messageDialog.setCanceledOnTouchOutside(false);
			messageDialog.setup(updateMode.getDatas().getTitle(), updateMode.getMsg(), updateMode.getDatas().getSite(), updateMode.getDatas().getSign(), " 确定"); 
		} else {
			// Update only when the server v_no is greater than the local version code: with local
			// 12 and server 13 this branch runs, and with server 12 or lower the leftover APK is
			// deleted instead.
			if (AppUtils.getVersionCode(context) < updateMode.getDatas().getV_no()) {
				// For an empty force or force "2", the network type decides. A type other than 1
				// shows a dialog first; type 1 either offers the cached file or downloads it
				// without a dialog or notification.
				if (TextUtils.isEmpty(updateMode.getDatas().getForce()) || "2".equals(updateMode.getDatas().getForce())) { 
					if (AppUtils.getNetworkType(context) != 1) {

						updateDialog = new ConfirmDialog(context, "title", null, new OnClickListener() {

							@Override
							public void onClick(View v) {
								updateDialog.hide();
								File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/update.apk");
								// The cached file is reused only when the stored updateVersionCode
								// equals the server v_no as a string, for example "13"; otherwise
								// a new download with progress starts.
								if (file.exists() && (updateMode.getDatas().getV_no() + "").equals(PreferenceUtils.get(context, "updateVersionCode", ""))) {
									installApk(file);
								} else {
									downloadApkWithProgress(updateMode.getDatas().getPath(), updateMode.getDatas().getV_no() + ""); 
								}
							}
						});
						
						if (TextUtils.isEmpty(updateMode.getDatas().getForce()) || !"1".equals(updateMode.getDatas().getForce())) {
							updateDialog.setup("发现最新版本", "稍后再说", "马上更新", updateMode.getMsg());
						} else {
							updateDialog.setCanceledOnTouchOutside(false);
							updateDialog.setCancelable(false);
							updateDialog.setup(updateMode.getMsg());
						}
					} else { 
						final File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/update.apk");
						if (file.exists() && (updateMode.getDatas().getV_no() + "").equals(PreferenceUtils.get(context, "updateVersionCode", ""))) {
							updateDialog = new ConfirmDialog(context, "title", null, new OnClickListener() {
								@Override
								public void onClick(View v) {
									updateDialog.hide();
									installApk(file);
								}
							});

							if (!TextUtils.isEmpty(updateMode.getDatas().getForce()) && "1".equals(updateMode.getDatas().getForce())) {
								updateDialog.setCanceledOnTouchOutside(false);
								updateDialog.setCancelable(false);
								updateDialog.setup(updateMode.getMsg());
							} else {
								updateDialog.setup("发现最新版本", "稍后再说", "马上更新", updateMode.getMsg());
							}

						} else {
							downloadApk(updateMode.getDatas().getPath(), updateMode.getDatas().getV_no() + ""); 
						}
					}
				} else {

					// Any other force value, such as "0" or "1", always shows a dialog whose
					// button downloads with progress.
					updateDialog = new ConfirmDialog(context, "title", null, new OnClickListener() {

						@Override
						public void onClick(View v) {
							updateDialog.hide();
							downloadApkWithProgress(updateMode.getDatas().getPath(), updateMode.getDatas().getV_no() + ""); 
						}
					});
					// Force "1" locks the dialog so it cannot be dismissed by touch outside or
					// back, with a single-argument setup; other values get the later and
					// update-now buttons.
					if (!TextUtils.isEmpty(updateMode.getDatas().getForce()) && "1".equals(updateMode.getDatas().getForce())) {
						updateDialog.setCanceledOnTouchOutside(false);
						updateDialog.setCancelable(false);
						updateDialog.setup(updateMode.getMsg());
					} else {
						updateDialog.setup("发现最新版本", "稍后再说", "马上更新", updateMode.getMsg());
					}
				}
			} else {

				// The installed version is current, so a leftover update.apk is removed.
				final File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/update.apk");
				if (file.exists()) {
					file.delete();
				}
			}
		}
	}
 
}
