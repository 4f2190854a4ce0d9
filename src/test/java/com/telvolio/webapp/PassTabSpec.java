package com.telvolio.webapp;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Lets the framework's own TabHost.TabSpec run (see PassTabHost). */
@Implements(TabHost.TabSpec.class)
public class PassTabSpec {
}
