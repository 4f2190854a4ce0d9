/*
 * Entry point for links whose scheme is the app's package name. A link with a url= part opens that
 * address in WebActivity, any other such link starts SplashActivity, and any other data just
 * closes this screen.
 */
package com.telvolio.webapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.telvolio.kjfvkht.R;

public class HtmlOpenApp extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_open_app);
        //启动主应用
        Intent intent = getIntent();
        String data = intent.getDataString();
        String packageName = getPackageName();
        if (data.startsWith(packageName)) {
            if (data.startsWith(packageName + "://url=") && data.contains("http")) {
                int urlStart = data.indexOf("http");
                String url = data.substring(urlStart);
                Intent webIntent = new Intent(HtmlOpenApp.this, WebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                webIntent.putExtras(bundle);
                startActivity(webIntent);
            } else {
                Intent splashIntent = new Intent(HtmlOpenApp.this, SplashActivity.class);
                startActivity(splashIntent);
            }
            // Finishes in both branches, so this pass-through activity is not left on the back
            // stack.
            finish();
        } else {
            finish();
        }
    }

}
