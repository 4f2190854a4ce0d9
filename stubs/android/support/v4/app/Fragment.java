/*
 * Stand-in for android.support.v4.app.Fragment (Android support library). Not the library: a
 * framework fragment does all the work.
 *
 * The framework declares getFragmentManager() and getChildFragmentManager() final, so they cannot
 * be overridden here and return android.app.FragmentManager; FragmentManager.wrap(..) gives the
 * support type where a caller needs it. The lifecycle methods are the framework's.
 */
package android.support.v4.app;

public class Fragment extends android.app.Fragment {

    public Fragment() {
    }
}
