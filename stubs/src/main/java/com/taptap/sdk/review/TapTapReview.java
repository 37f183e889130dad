// Stand-in for the TapTap SDK v4 review page (not served by Maven Central): a plain stand-in that
// counts the requests; there is no TapTap app on this host to open.
package com.taptap.sdk.review;

public class TapTapReview {
    private static int openCount;

    public static void openReview() {
        openCount++;
    }
}
