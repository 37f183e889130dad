/*
 * Robolectric tests of the UdpMonitor singleton against a UDP echo server on the loopback. Before
 * each test, setUp initializes the TransceiverManager singleton with the test application and
 * starts the echo. One test runs a monitor task, reads two round reports from the callback, and
 * then checks the report that stop leaves in TransceiverManager.reports. The other test checks the
 * error codes that start returns for bad tasks. tearDown stops the monitor and closes the echo
 * socket, which also ends the echo thread.
 */
package com.belmeno.tgpatask.transceivertool.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UdpMonitorTest {
    private DatagramSocket echo;

    @Before
    public void setUp() throws Exception {
        TransceiverManager.getInstance().init(RuntimeEnvironment.getApplication());
        // A UDP echo on the loopback: its replies come back within the millisecond.
        echo = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        // Each datagram is sent back to its sender unchanged. Closing the socket makes receive
        // throw, and the thread then returns.
        Thread thread = new Thread(() -> {
            byte[] buf = new byte[2048];
            while (!echo.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    echo.receive(packet);
                    echo.send(new DatagramPacket(packet.getData(), packet.getLength(), packet.getSocketAddress()));
                } catch (Exception e) {
                    return;
                }
            }
        });
        // A daemon thread cannot keep the test JVM alive while it is still blocked in receive.
        thread.setDaemon(true);
        thread.start();
    }

    @After
    public void tearDown() {
        UdpMonitor.getInstance().stop();
        echo.close();
    }

    private LocalTaskParam task(String port, String content) {
        LocalTaskParam task = new LocalTaskParam();
        task.cmd = "udpMonitor";
        task.name = "probe";
        task.type = "localMonitor";
        task.param.put("host", "127.0.0.1");
        if (port != null) task.param.put("port", port);
        task.param.put("count", "3");
        task.param.put("freq", "100");
        task.param.put("timeout", "500");
        task.param.put("interval", "2");
        task.param.put("content", content);
        return task;
    }

    @Test
    public void roundsReportRttAndStopReports() throws Exception {
        LinkedBlockingQueue<String> rounds = new LinkedBlockingQueue<>();
        // Cleared so that reports.get(0) below is the report from this test's stop.
        TransceiverManager.getInstance().reports.clear();
        // "*#9527#" marks hex content: the bytes of "hello".
        assertEquals(0, UdpMonitor.getInstance().start(task(String.valueOf(echo.getLocalPort()), "*#9527#68656c6c6f"), rounds::add));
        for (int i = 0; i < 2; i++) {
            // poll gives null after 10 seconds without a round, and the JSON parse then fails the
            // test.
            String json = rounds.poll(10, TimeUnit.SECONDS);
            JSONObject api = new JSONObject(json).getJSONObject("localTaskApi");
            assertEquals(0, api.getInt("code"));
            JSONObject data = api.getJSONObject("data");
            assertEquals("127.0.0.1", data.getString("ip"));
            assertEquals("3", data.getString("send_pkg"));
            assertEquals("3", data.getString("rece_pkg"));
            // The echo answers all 3 packets, so nothing is lost and raw_info holds three
            // space-separated entries.
            assertEquals("0", data.getString("pkg_loss_rate"));
            assertTrue(Integer.parseInt(data.getString("min_rtt")) > 0);
            assertTrue(Integer.parseInt(data.getString("max_rtt")) >= Integer.parseInt(data.getString("min_rtt")));
            assertEquals(3, data.getString("raw_info").split(" ").length);
        }

        assertEquals(0, UdpMonitor.getInstance().stop());
        // The stop report may be added after stop returns, so the test waits up to 100 × 50 ms = 5
        // seconds for it.
        for (int i = 0; i < 100 && TransceiverManager.getInstance().reports.isEmpty(); i++) Thread.sleep(50);
        HashMap<String, String> report = TransceiverManager.getInstance().reports.get(0);
        assertEquals("localTaskApi", report.get("event"));
        assertEquals("localMonitor", report.get("type"));
        assertEquals("udpMonitor", report.get("cmd"));
        assertEquals("0", report.get("executeCode"));
    }

    @Test
    public void parameterChecks() {
        int invalid = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        UdpMonitor monitor = UdpMonitor.getInstance();
        // Each rejected task differs from a port-9 "hello" task in one field: a port above 65535,
        // no port, one-character content, a three-character host, or a count of 201.
        assertEquals(invalid, monitor.start(task("70000", "hello"), json -> { }));
        assertEquals(invalid, monitor.start(task(null, "hello"), json -> { }));
        assertEquals(invalid, monitor.start(task("9", "x"), json -> { }));
        LocalTaskParam shortHost = task("9", "hello");
        shortHost.param.put("host", "a.b");
        assertEquals(invalid, monitor.start(shortHost, json -> { }));
        LocalTaskParam tooMany = task("9", "hello");
        tooMany.param.put("count", "201");
        assertEquals(invalid, monitor.start(tooMany, json -> { }));
        // Without a callback, start returns NO_CALLBACK instead of a parameter error.
        assertEquals(ErrorCode.NO_CALLBACK.getKey(), monitor.start(task("9", "hello"), null));

        // Kept last because it leaves TransceiverManager without a context; setUp initializes it
        // again before the next test.
        TransceiverManager.getInstance().init(null);
        assertEquals(ErrorCode.ERROR_DATA_INIT_INVALID.getKey(), monitor.start(task("9", "hello"), json -> { }));
    }
}
