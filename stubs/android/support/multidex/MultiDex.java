/*
 * Stand-in for android.support.multidex.MultiDex (Android support library). Not the library: this
 * runtime loads every class itself, so there is nothing to install.
 */
package android.support.multidex;

import android.content.Context;

public final class MultiDex {

    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
