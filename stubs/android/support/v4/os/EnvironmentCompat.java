/*
 * Stand-in for android.support.v4.os.EnvironmentCompat (Android support library). Not the
 * library: the framework Environment answers.
 */
package android.support.v4.os;

import android.os.Environment;

import java.io.File;

public final class EnvironmentCompat {

    private EnvironmentCompat() {
    }

    public static String getStorageState(File path) {
        return Environment.getExternalStorageState(path);
    }
}
