/*
 * Sets up process-wide state before any activity runs. It decrypts and parses the bundled XML
 * config into the AppConfig singleton, opens the IP database, starts crash reporting and builds
 * the Retrofit ServerApi, which other code reaches through getServerAPI and ipDao. The config is
 * loaded first because initX5 reads its webEngine value, and the cache path is chosen last. Both
 * static fields are set only in onCreate, so they are null until the Application has been created.
 */
package com.telvolio.webapp;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.widget.Toast;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.telvolio.kjfvkht.R;
import com.telvolio.webapp.api.ServerApi;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.constants.AppConstants;
import com.telvolio.webapp.db.IpDatabase;
import com.telvolio.webapp.db.IpModelDao;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.CryptoUtil;
import com.telvolio.webapp.utils.HandlerHolder;
import com.telvolio.webapp.utils.Logger;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.IOException;
import java.io.InputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class MainApplication extends Application {

    /**
     * Built once in onCreate and returned by getServerAPI; null until then.
     */
    private static ServerApi serverApi;

    /**
     * DAO over the writable ip.db session opened in initDatabase, shared by every caller for the
     * life of the process.
     */
    public static IpModelDao ipDao;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, before onCreate, so that classes in secondary dex files can be loaded
        // once onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before initX5, which reads AppConfig.webEngine; passing false selects the
        // encrypted app_config.xml.
        loadAppConfig(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        initDatabase();
        initCrashReport();
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // 只在可调试的版本中记录请求和响应内容
        httpLoggingInterceptor.setLevel(AppUtils.isDebuggable(this)
                ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        // Host names are checked by delegating to the platform's default verifier.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                })
                .addInterceptor(httpLoggingInterceptor)
                .build();
        // Lenient parsing lets Gson accept JSON that strict mode would reject, such as unquoted
        // names.
        Gson gson =
                new GsonBuilder()
                        .setLenient()
                        .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://www.service.example")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient)
                .callbackExecutor(HandlerHolder.getHandler()::post) // 回调在主线程 (更新对话框)
                .build();
        // Stored statically so any component can reach it through getServerAPI.
        serverApi = retrofit.create(ServerApi.class);
        initX5();
        // Prefers the external cache dir. If that is unavailable (null) or its path is empty, it
        // falls back to the internal cache dir.
        AppConstants.cachePath = getExternalCacheDir() == null ?
                null : getExternalCacheDir().getAbsolutePath();
        if (TextUtils.isEmpty(AppConstants.cachePath)) {
            AppConstants.cachePath = getCacheDir().getAbsolutePath();
        }
    }

    private void loadAppConfig(boolean isDebug) {
        // Stays null if opening the asset fails. In the release path the decrypt call then fails
        // inside its try block and shows the decryption toast.
        StringBuffer buffer = null;
        try {
            // The debug file holds plain XML; the release file holds text that CryptoUtil.decrypt
            // turns into XML.
            String fileName = isDebug ? "_app_config.xml" : "app_config.xml";
            InputStream in = getAssets().open(fileName);
            buffer = new StringBuffer();
            int len;
            byte[] bytes = new byte[1024];
            // Reads in 1024-byte chunks, decoding each chunk with the platform default charset.
            while ((len = in.read(bytes)) != -1) {
                buffer.append(new String(bytes, 0, len));
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "资源文件错误", Toast.LENGTH_SHORT).show();
        }
        StringBuffer result = new StringBuffer();
        if (!isDebug) {
            try {
                result.append(CryptoUtil.decrypt(buffer.toString())); // 解密
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "解密错误！", Toast.LENGTH_SHORT).show();
            }
        } else {
            result.append(buffer.toString());
        }
        try {
            XStream xstream = new XStream(new DomDriver());
            AppConfig appConfig = AppConfig.getInstance(this);
            xstream.processAnnotations(appConfig.getClass());
            // Annotations are read from AppConfig's class and also autodetected, and unknown XML
            // elements are skipped instead of failing the parse.
            xstream.autodetectAnnotations(true);
            xstream.ignoreUnknownElements();
            // fromXML builds a new AppConfig rather than filling the existing one. The ad field is
            // copied over from the instance already held, then the new object is initialised and
            // made the singleton. Any failure leaves the old instance in place and shows a toast.
            AppConfig loadedConfig = (AppConfig) xstream.fromXML(result.toString());
            loadedConfig.ad = appConfig.ad;
            loadedConfig.init(this);
            AppConfig.setInstance(loadedConfig);
        } catch (Exception e) {
            Toast.makeText(this, "解密后xml文件错误！", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private void initX5() {
        // Relies on loadAppConfig having already replaced the singleton.
        AppConfig appConfig = AppConfig.getInstance(this);
        String webEngine = appConfig.webEngine;
        // A missing engine setting counts as "0", so only an explicit "1" starts the X5 setup, and
        // only when its core is not yet initialised.
        if (TextUtils.isEmpty(webEngine)) {
            webEngine = "0";
        }
        if ("1".equals(webEngine) && !QbSdk.isTbsCoreInited()) {
            // These callbacks and the TbsListener below only log progress; nothing waits on them.
            QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
                @Override
                public void onCoreInitFinished() {
                    Logger.log("onCoreInitFinished");
                }

                @Override
                public void onViewInitFinished(boolean b) {
                    Logger.log("onViewInitFinished");
                }
            });
            QbSdk.setTbsListener(new TbsListener() {
                @Override
                public void onDownloadFinish(int i) {
                    Logger.log("onDownloadFinish");
                }

                @Override
                public void onInstallFinish(int i) {
                    Logger.log("onInstallFinish");
                }

                @Override
                public void onDownloadProgress(int i) {
                    Logger.log("onDownloadProgress");
                }
            });
        }
    }

    private void initCrashReport() {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
        // Reports the inside_version_code string resource as the app version.
        strategy.setAppVersion(getResources().getString(R.string.inside_version_code));
        strategy.setAppPackageName(getPackageName());
        // 初始化Bugly
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);
    }

    public static ServerApi getServerAPI() {
        return serverApi;
    }

    private void initDatabase() {
        // Opens or creates ip.db synchronously on the main thread during startup.
        IpDatabase.IpDatabaseHelper databaseHelper = new IpDatabase.IpDatabaseHelper(this, "ip.db");
        SQLiteDatabase writableDatabase = databaseHelper.getWritableDatabase();
        ipDao = new IpDatabase(writableDatabase).newSession().getIpModelDao();
    }
}
