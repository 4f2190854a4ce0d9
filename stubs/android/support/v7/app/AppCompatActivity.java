/*
 * Stand-in for android.support.v7.app.AppCompatActivity (Android support library). Not the
 * library: a framework Activity whose support FragmentManager wraps the framework one.
 */
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

public class AppCompatActivity extends Activity {

    private FragmentManager mSupportFragmentManager;

    public FragmentManager getSupportFragmentManager() {
        if (mSupportFragmentManager == null) {
            mSupportFragmentManager = FragmentManager.wrap(getFragmentManager());
        }
        return mSupportFragmentManager;
    }
}
