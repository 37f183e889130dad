/*
 * Checks the accelerator obtained through AcceleratorProvider and a directly built
 * TCallAccelerator. startSpeed returns a result code and records it in getConfig, which also holds
 * the access IP and area info. Sessions echo what they send and feed the counters that
 * getSpeedInfo reports. setUp sets MnaConstants.secretKey and the MnaConfig proxy before each test
 * because startSpeed depends on that configuration, as the last case shows.
 */
package com.tencent.mna.tcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.tencent.mna.base.config.MnaConfig;
import com.tencent.mna.base.utils.NetUtils;
import com.tencent.mna.common.MnaConstants;
import com.tencent.mna.core.accel.AccelerateSession;
import com.tencent.mna.core.accel.Accelerator;
import com.tencent.mna.core.accel.SpeedInfo;
import com.tencent.mna.core.accel.config.AcceleratorConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TCallAcceleratorTest {
    // Documentation addresses (RFC 5737); the tunnel stand-in contacts nothing.
    private static final String TARGET_IP = "198.51.100.7";

    @Before
    public void setUp() {
        MnaConstants.secretKey = "key";
        MnaConfig.init("198.51.100.9", 8000, "s1");
    }

    @Test
    public void startSpeedSessionAndInfo() {
        AcceleratorProvider provider = new AcceleratorProvider();
        Accelerator accelerator = provider.getAccelerator();
        // The provider returns the same Accelerator on every call.
        assertSame(accelerator, provider.getAccelerator());

        assertEquals(0, accelerator.startSpeed(TARGET_IP, "10086", 1001));
        AcceleratorConfig config = accelerator.getConfig();
        assertEquals(0, config.resultCode);
        assertEquals("127.0.0.1", config.accessIp);
        assertEquals("127.0.0.1", accelerator.getAccessIp());
        assertEquals(1, config.areaInfo.isSameArea);
        // No session has run yet, so there is no speed info.
        assertNull(accelerator.getSpeedInfo());

        AccelerateSession session = accelerator.createSession("1.0", 1000, 3, null);
        // connect takes the target as the numeric IPv4 value from NetUtils.stringToIp.
        assertEquals(0, session.connect(0, NetUtils.stringToIp(TARGET_IP), 9000, 1000, 3));
        assertEquals(0, session.sendMessage(1, 1000, 3, 0, 0, "hello"));
        assertEquals("hello", session.getResult());
        SpeedInfo info = accelerator.getSpeedInfo();
        assertEquals(1, info.sendPackets);
        // One message of "hello" counts one sent packet and five proxy bytes received, the length
        // of the text.
        assertEquals(5, info.proxyRecvBytes);
        assertEquals(0, session.disconnect(1000, 3, 0));
        assertEquals("disconnected", session.getResult());
    }

    @Test
    public void resultCodeMapping() {
        TCallAccelerator accelerator = new TCallAccelerator();
        // No account id: no tunnel at all.
        assertEquals(70001, accelerator.startSpeed(TARGET_IP, "", 1001));
        // The tunnel's errno -1 (account id not digits).
        assertEquals(61001, accelerator.startSpeed(TARGET_IP, "abc", 1001));
        // A failed start stores its code in the config too. Tunnel errnos map to 61000 minus
        // errno: -1 gives 61001 and -5 gives 61005, while 70001 comes before any tunnel.
        assertEquals(61001, accelerator.getConfig().resultCode);
        // The first route is set up to the target: a target that is no IPv4 address fails it (-5).
        assertEquals(61005, accelerator.startSpeed("not-an-ip", "10086", 1001));
        // So does a proxy address that is none, on the second route.
        MnaConfig.init("", 8000, "s1");
        assertEquals(61005, accelerator.startSpeed(TARGET_IP, "10086", 1001));
    }
}
