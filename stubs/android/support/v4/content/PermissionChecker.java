/*
 * Stand-in for android.support.v4.content.PermissionChecker (Android support library). Not the
 * library: the answer is the framework's Context.checkSelfPermission.
 */
package android.support.v4.content;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PermissionChecker {

    public static final int PERMISSION_GRANTED = PackageManager.PERMISSION_GRANTED;
    public static final int PERMISSION_DENIED = PackageManager.PERMISSION_DENIED;

    private PermissionChecker() {
    }

    /**
     * Ignores app ops; the library can answer PERMISSION_DENIED_APP_OP.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
                ? PERMISSION_GRANTED : PERMISSION_DENIED;
    }
}
