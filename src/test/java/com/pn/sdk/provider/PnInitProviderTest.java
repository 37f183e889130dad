/*
 * Checks that starting the app through its manifest providers, via PnTestHost.start, brings the
 * SDK up. The application must be recorded, and the config.json text from the assets cached as-is.
 * It must also be parsed into configJSONObject and saved to the pn_shared preferences under
 * localConfigJson.
 */
package com.pn.sdk.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PnInitProviderTest {

    /** The manifest's PnInitProvider reads config.json and opens the pn_shared preferences. */
    @Test
    public void manifestProviderStartsTheSdk() throws Exception {
        // Clearing the parsed config first makes the comparison below prove that the provider
        // loaded it in this run, not that an earlier test left it behind.
        PnApplication.configJSONObject = null;
        PnTestHost.start();

        String configText = PnUtils.getAssetsJson("pnsdk/config.json");
        assertSame(RuntimeEnvironment.getApplication(), PnApplication.mPnApplication);
        assertEquals(configText, PnApplication.tempCache.get("config"));
        assertEquals(new JSONObject(configText).toString(), PnApplication.configJSONObject.toString());
        assertEquals(configText, RuntimeEnvironment.getApplication()
                .getSharedPreferences("pn_shared", Context.MODE_PRIVATE).getString("localConfigJson", null));
    }
}
