package com.pn.sdk.activitys;

import com.pn.sdk.application.PnApplication;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * PnApplication.exitApp ends the process (System.exit), which would end the test run: the tests
 * count the exits instead.
 */
@Implements(PnApplication.class)
public class ExitShadow {
    public static int exits;

    @Implementation
    protected static void exitApp() {
        exits++;
    }
}
