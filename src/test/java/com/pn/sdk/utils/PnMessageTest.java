/*
 * Tests that PnMessage.showMessageTranslate hands each message to its toast PnWebView as page
 * data. A key alone becomes {"msg": key}, and a key with a parameter becomes {"key", "param"}. The
 * main looper is idled after each call so the page update runs before the check. toastPage reads
 * the private static mPnWebView by reflection.
 */
package com.pn.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pn.sdk.provider.PnTestHost;
import com.pn.sdk.wrappWebview.PnWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PnMessageTest {

    @Test
    public void everyTranslatedMessageReachesTheToastPage() throws Exception {
        PnTestHost.start();
        PnMessage.showMessageTranslate("BYE");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"msg\":\"BYE\"}", toastPage().getPageData());

        PnMessage.showMessageTranslate("ERROR_INFO", "15");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"key\":\"ERROR_INFO\",\"param\":\"15\"}", toastPage().getPageData());

        PnMessage.showMessageTranslate("ERROR_INFO_RETRY", "08");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"key\":\"ERROR_INFO_RETRY\",\"param\":\"08\"}", toastPage().getPageData());
        // The toast page is loaded from the bundled asset path.
        assertEquals("file:///android_asset/pnsdk/ui/assets/html/pages/toast.html",
                shadowOf(toastPage()).getLastLoadedUrl());
    }

    private static PnWebView toastPage() throws Exception {
        // The field is private static, so it is made accessible and read with a null receiver.
        Field field = PnMessage.class.getDeclaredField("mPnWebView");
        field.setAccessible(true);
        return (PnWebView) field.get(null);
    }
}
