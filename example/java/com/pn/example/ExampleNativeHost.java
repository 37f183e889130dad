/*
 * Exercises three native-facing entry points in one Robolectric test. A dynamic listener is
 * created and called, and the call that ShadowPxNative records is printed. The accelerator is then
 * configured through static settings and asked to start twice. Last, a local UDP echo thread
 * serves as the target of a UdpMonitor task, whose rounds and final reports are printed. The echo
 * socket must be bound before the task is built, because the task takes the socket's port.
 */
package com.pn.example;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.local.UdpMonitor;
import com.pelronix.ShadowPxNative;
import com.pelronix.pxextjava.PxDynamicListenerMgr;
import com.tencent.mna.base.config.MnaConfig;
import com.tencent.mna.common.MnaConstants;
import com.tencent.mna.core.accel.Accelerator;
import com.tencent.mna.tcall.AcceleratorProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Plays the native side's hosts: the game engine asking for a Java listener (its native library
 * played by ShadowPxNative), the accelerator framework starting the TCall plug-in, and the task
 * framework running UdpMonitor against a UDP echo on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPxNative.class)
public class ExampleNativeHost {

    @Test
    public void run() throws Exception {
        // The returned proxy implements the named interface; run() goes to the native side under
        // "onTick", played here by ShadowPxNative, which keeps the object name, function name and
        // parameters.
        Runnable listener = (Runnable) PxDynamicListenerMgr.NewDynamicListener("java.lang.Runnable", "onTick");
        listener.run();
        System.out.println("engine got " + ShadowPxNative.objName + "." + ShadowPxNative.funName + "(" + ShadowPxNative.params + ")");
        PxDynamicListenerMgr.RemoveDxDynamicObj(listener);

        MnaConstants.secretKey = "key";
        MnaConfig.init("198.51.100.9", 8000, "s1");
        Accelerator accelerator = new AcceleratorProvider().getAccelerator();
        System.out.println("startSpeed -> " + accelerator.startSpeed("198.51.100.7", "10086", 1001)
                + ", access ip " + accelerator.getAccessIp() + ", same area " + accelerator.getConfig().areaInfo.isSameArea);
        // The same call with a non-numeric account, to print how startSpeed answers it.
        System.out.println("startSpeed with account \"abc\" -> " + accelerator.startSpeed("198.51.100.7", "abc", 1001));

        // Port 0 lets the system pick a free port on the loopback address; the task reads it back
        // through getLocalPort.
        DatagramSocket echo = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            byte[] buf = new byte[2048];
            try {
                while (true) {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    echo.receive(packet);
                    // Sends the received bytes back to their sender; reusing buf works because
                    // each send completes before the next receive.
                    echo.send(new DatagramPacket(packet.getData(), packet.getLength(), packet.getSocketAddress()));
                }
            } catch (Exception closed) {
                // the echo ends when its socket closes
            }
        }).start();
        // The task framework is set up with the application before any task starts, as a host
        // would do.
        TransceiverManager.getInstance().init(RuntimeEnvironment.getApplication());
        LocalTaskParam task = new LocalTaskParam();
        task.cmd = "udpMonitor";
        task.name = "probe";
        task.type = "localMonitor";
        task.param.put("host", "127.0.0.1");
        task.param.put("port", String.valueOf(echo.getLocalPort()));
        task.param.put("count", "4");
        task.param.put("freq", "200");
        task.param.put("content", "ping");
        // The lambda is called with each round's JSON; start's own return value is printed as
        // well.
        System.out.println("UdpMonitor.start -> " + UdpMonitor.getInstance().start(task, json -> System.out.println("round " + json)));
        Thread.sleep(500);
        // Stops the monitor after 500 ms; the 300 ms pause that follows gives a final report time
        // to reach the manager before reports is printed.
        UdpMonitor.getInstance().stop();
        Thread.sleep(300);
        System.out.println("final report " + TransceiverManager.getInstance().reports);
        echo.close();
    }
}
