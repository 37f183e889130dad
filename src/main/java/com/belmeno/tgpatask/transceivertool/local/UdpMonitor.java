/*
 * Runs a repeating UDP round-trip probe against one host and port on a background thread and hands
 * per-round statistics to a callback. start validates the task parameters into the singleton's
 * fields through checkParam, stops any earlier probe, then launches an UdpDetectRtt runnable; stop
 * signals and interrupts it. Each round sends mCount packets spaced by mInterval, times each
 * reply, builds min, max, average and loss figures into JSON for VmpCallback.notifySystemInfo,
 * then sleeps mFreq ms. The runnable rereads the outer fields on every round, so a later start
 * rewrites settings an old thread may still read. When the thread ends, one summary goes out
 * through ReportBase.report.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.NetUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class UdpMonitor {
    private static final String TAG = ConfigConsts.LOG_TAG + "_UdpMonitor";
    String mHost;
    String mLocalIP;
    int mPort = 80;
    int mLocalPort = 0;
    int mCount = 2;
    /**
     * Payload sent unchanged in every packet of every round, built by checkParam from the content
     * parameter.
     */
    private byte[] contentBytes;
    /**
     * Receive timeout in ms: checkParam uses the given value inside 10..2999, uses 1500 outside
     * it, and keeps the previous value when timeout is absent or not a number.
     */
    private int mTimeout = 600;
    /**
     * Pause in ms between rounds; only values 100..5000 replace it, otherwise the previous value
     * stays.
     */
    private int mFreq = 1000;
    /**
     * Pause in ms before each packet in a round; only values 2..1000 replace it.
     */
    private int mInterval = 10;
    private VmpCallback mCallback;
    private UdpDetectRtt mUdpRttRunable = null;
    private Thread mUdpMonitorThread = null;

    private UdpMonitor() {
    }

    /**
     * The holder class creates INSTANCE when first used, so every caller shares one monitor and
     * its settings.
     */
    public static UdpMonitor getInstance() {
        return UdpMonitorInstance.INSTANCE;
    }

    /**
     * Bad parameters return checkParam's code before the callback is checked, and nothing running
     * is touched on either error path.
     */
    public int start(LocalTaskParam rawData, VmpCallback callback) {
        int ret = checkParam(rawData.param);
        if (ret != ErrorCode.SUCCESS.getKey()) {
            return ret;
        }

        if (callback == null) {
            LogUtil.e(TAG, "callback is null ");
            return ErrorCode.NO_CALLBACK.getKey();
        }
        mCallback = callback;

        //检查 udpdetect 线程，如果正在运行，则通知其停止 ，启动新的udpdetect线程
        if (mUdpRttRunable != null) {
            // The flag ends the old loop at its next check, and the interrupt wakes the old thread
            // from Thread.sleep early; both old references are then overwritten so only the new
            // thread is tracked.
            mUdpRttRunable.mIsRunning = false;
        }
        if (mUdpMonitorThread != null) {
            LogUtil.e(TAG, "udp monitor is running, now stop the old thread first!");
            mUdpMonitorThread.interrupt();
        }

        //用默认的配置或者参数中程序的监测数据，检测udp包的rtt
        //根据 count 次数 发出 count 个数据包，统计rtt
        mUdpRttRunable = new UdpDetectRtt(rawData);
        mUdpMonitorThread = new Thread(mUdpRttRunable);
        mUdpMonitorThread.start();

        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * With nothing running it does nothing and still returns 0; clearing both references lets a
     * later start build fresh ones.
     */
    public int stop() {
        if (mUdpRttRunable != null) {
            mUdpRttRunable.mIsRunning = false;
            mUdpRttRunable = null;
        }

        if (mUdpMonitorThread != null) {
            mUdpMonitorThread.interrupt();
            mUdpMonitorThread = null;
        }
        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Checks run in order init state, host, port, count, freq, timeout, interval, content, and
     * each accepted value is written into the shared fields at once, so an earlier field stays
     * updated when a later check returns an error. Only host, port, count and content failures are
     * errors; freq, timeout and interval fall back silently.
     */
    private int checkParam(HashMap<String, String> param) {
        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e(TAG, "please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        // A host needs at least 4 characters.
        if (param.get("host") == null || ((param.get("host")).length() < 4)) {
            LogUtil.e(TAG, "invalid host");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        mHost = param.get("host");

        try {
            String portStr = param.get("port");
            // A missing port makes parseInt throw NumberFormatException, so absence is reported as
            // an invalid port.
            int port = Integer.parseInt(portStr);
            if (port > 65535 || port < 1) {
                LogUtil.e(TAG, "invalid port");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }
            mPort = port;
        } catch (Exception e) {
            LogUtil.e(TAG, "invalid port");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        try {
            String countStr;
            if (!param.containsKey("count")) {
                // A missing count is written back into the caller's map as "1", changing
                // rawData.param itself.
                param.put("count", "1");
            }
            countStr = param.get("count");
            int count = Integer.parseInt(countStr);
            if (count > 200 || count < 1) {
                LogUtil.e(TAG, "invalid count");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }
            mCount = count;
        } catch (Exception e) {
            LogUtil.e(TAG, "invalid count");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        try {
            String freqStr;
            if (!param.containsKey("freq")) {
                param.put("freq", "1000");
            }
            freqStr = param.get("freq");
            int freq = Integer.parseInt(freqStr);
            if (freq > 5000 || freq < 100) {
                // 括号内只是默认配置，不必强求
            } else {
                mFreq = freq;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "invalid freq");
            e.printStackTrace();
        }

        try {
            String timeoutStr = param.get("timeout");
            int timeout = Integer.parseInt(timeoutStr);
            // Example: timeout "5000" gives 1500, "200" gives 200, and "abc" leaves the earlier
            // value.
            if (timeout >= 3000 || timeout < 10) {
                mTimeout = 1500;
            } else {
                mTimeout = timeout;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String intervalStr = param.get("interval");
            int interval = Integer.parseInt(intervalStr);
            if (interval > 1000 || interval <= 1) {
                // 括号内只是默认配置，不必强求
            } else {
                mInterval = interval;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String content = param.get("content");
            // Content must be 2..60000 characters.
            if ((content == null) || (content.length() < 2) || (content.length() > 60000)) {
                LogUtil.e(TAG, "invalid content");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }

            // When the string carries this prefix with more after it, only the remainder goes
            // through NetUtil.generateBytesFromString; otherwise the whole string becomes bytes in
            // the platform default charset.
            if (content.startsWith("*#9527#")
                    && content.length() > "*#9527#".length()) {
                contentBytes = NetUtil.generateBytesFromString(
                        content.substring("*#9527#".length()));
            } else {
                contentBytes = content.getBytes();
            }
        } catch (Exception e) {
            // A conversion failure is only logged and success is still returned, with contentBytes
            // left as it was.
            e.printStackTrace();
        }
        return ErrorCode.SUCCESS.getKey();
    }

    private static class UdpMonitorInstance {
        private static final UdpMonitor INSTANCE = new UdpMonitor();
    }


    /**
     * Holds one probe's result code and message, which run sets on exit and reportData2Cloud
     * sends; the three JSON objects are reused and overwritten each round.
     */
    private class UdpDetectRtt implements Runnable {
        /**
         * Written by start and stop on another thread and read before every round.
         */
        public volatile boolean mIsRunning = true;
        JSONObject mJsonData = new JSONObject();
        JSONObject mDetailData = new JSONObject();
        JSONObject mCallbackData = new JSONObject();
        int resCode = ErrorCode.SUCCESS.getKey();
        String resMsg = "ok";
        private LocalTaskParam rawData;
        private long mStartTime;


        public UdpDetectRtt(LocalTaskParam rawData) {
            this.rawData = rawData;
        }

        @Override
        public void run() {
            mStartTime = System.currentTimeMillis();

            DatagramSocket dataSocket = null;
            DatagramPacket sendPacket = null;
            DatagramPacket recePacket = null;
            InetSocketAddress socketAddress = null;
            try {
                // Packet, buffer, socket and target are built once for all rounds; a reply longer
                // than 1024 bytes is cut to the buffer.
                sendPacket = new DatagramPacket(contentBytes, contentBytes.length);
                byte[] receBuf = new byte[1024];
                recePacket = new DatagramPacket(receBuf, receBuf.length);
                dataSocket = new DatagramSocket();
                socketAddress = new InetSocketAddress(mHost, mPort);

                // The timeout is read once here, so later changes to mTimeout do not reach this
                // thread; a timed-out receive throws SocketTimeoutException, an IOException.
                dataSocket.setSoTimeout(mTimeout);

                while (mIsRunning && !Thread.currentThread().isInterrupted()) {
                    String localIp = null;
                    String localPort = null;
                    //每轮初始化
                    int roundCount = mCount;
                    // Slots left at 0 mark packets without a reply, which the statistics count as
                    // lost.
                    long[] aRoundRtt = new long[roundCount];    //保存一轮中的每次的rtt，用于统计
                    int i = 0;
                    StringBuilder allRttBuf = new StringBuilder();
                    int minRtt = 0;
                    int maxRtt = 0;
                    int receOriPkg = 0;
                    float rttSum = 0.0f;
                    //开始一轮 count（次数）个 包的发送和接收
                    try {
                        if (!dataSocket.isConnected()) {
                            // Connecting fixes the peer, so send goes to socketAddress without it
                            // being set on the packet, and receive accepts datagrams only from
                            // that peer.
                            dataSocket.connect(socketAddress);
                        }

                        for (i = 0; i < roundCount; ++i) {
                            //rtt在每次发送前做一个 mInterval 的间隔， mInterval 必须在1～1000ms之间
                            Thread.sleep(mInterval);

                            dataSocket.send(sendPacket);
                            // Timing starts after send returns and stops after the reply arrives,
                            // rounded up to whole milliseconds, so an answered packet never reads 0.
                            long sendTime = System.nanoTime();
                            dataSocket.receive(recePacket);

                            byte[] receCont = recePacket.getData();
                            // The first two colon-separated fields of the reply text become
                            // local_ip and local_port; shorter replies keep the previous packet's
                            // values or null.
                            String[] parse = new String(receCont, 0, recePacket.getLength()).split(":");
                            if (parse.length >= 2) {
                                localIp = parse[0];
                                localPort = parse[1];
                            }
                            // A timeout throws before this line, leaving the slot 0 and ending the
                            // round's sends: count 5 with a timeout on packet 3 yields "12 14 0 0
                            // 0".
                            aRoundRtt[i] = (System.nanoTime() - sendTime + 999999) / 1000000;
                        }
                    } catch (InterruptedException ex) {
                        // stop or a new start: end the thread through the outer handler
                        throw ex;
                    } catch (IOException ex) {
                        LogUtil.e(TAG, "send/receive IO ERROR:" + ex.toString());
                    } catch (Throwable ex) {
                        LogUtil.e(TAG, "send/receive ERROR:" + ex.toString());
                    }

                    try {
                        //解析 一轮测试的每次rtt数据
                        boolean first = true;
                        for (i = 0; i < roundCount; ++i) {
                            int rtt = (int) aRoundRtt[i];
                            if (first) {
                                allRttBuf.append(rtt);
                                first = false;
                            } else {
                                allRttBuf.append(" ").append(rtt);
                            }

                            // 收到相应包，接收包数目加1
                            if (rtt != 0) {
                                ++receOriPkg;
                            }

                            //最小rtt统计
                            if ((minRtt > rtt) || (minRtt == 0)) {
                                minRtt = rtt;
                            }

                            //最大rtt统计
                            if (maxRtt < rtt) {
                                maxRtt = rtt;
                            }

                            rttSum += rtt;
                        }

                        //一轮测试后的数据统计和更新
                        float avgRtt = .0f;
                        int pkgLossRate = 0;   //丢包率
                        if (receOriPkg != 0) {
                            // Only answered packets enter the average: "12 0 15" gives 27 / 2 =
                            // 13.5.
                            avgRtt = rttSum / receOriPkg;
                        }

                        if (roundCount != 0) {
                            // Integer percentage of unanswered packets: for "12 0 15", (3 - 2) *
                            // 100 / 3 = 33.
                            pkgLossRate = ((roundCount - receOriPkg) * 100 / roundCount);
                        }

                        //回调返回数据
                        if (mCallback != null) {
                            mCallbackData.put("ip", mHost);
                            mCallbackData.put("raw_info", allRttBuf.toString());
                            mCallbackData.put("local_ip", localIp);
                            mCallbackData.put("local_port", localPort);
                            mCallbackData.put("min_rtt", String.valueOf(minRtt));
                            mCallbackData.put("max_rtt", String.valueOf(maxRtt));
                            // Locale.ENGLISH keeps a dot as the decimal separator, giving
                            // "13.500".
                            mCallbackData.put("avg_rtt", String.format(Locale.ENGLISH, "%.3f", avgRtt));
                            mCallbackData.put("pkg_loss_rate", String.valueOf(pkgLossRate));
                            mCallbackData.put("send_pkg", String.valueOf(roundCount));
                            mCallbackData.put("rece_pkg", String.valueOf(receOriPkg));

                            mDetailData.put("code", resCode);
                            mDetailData.put("msg", resMsg);
                            mDetailData.put("data", mCallbackData);
                            mDetailData.put("param", LocalTaskParam.generateJsonStr(this.rawData));
                            mDetailData.put("cmd", this.rawData.cmd);
                            mDetailData.put("type", this.rawData.type);
                            mJsonData.put("localTaskApi", mDetailData);
                            // The callback receives {"localTaskApi": {code, msg, data, param, cmd,
                            // type}} with the statistics under data.
                            mCallback.notifySystemInfo(mJsonData.toString());
                        }
                    } catch (Exception e) {
                        LogUtil.e(TAG, "callback data parse ERROR:" + e.toString());
                    }
                    // This sleep lies outside the round's catch blocks, so an interrupt here
                    // reaches the outer InterruptedException handler and ends the thread.
                    Thread.sleep(mFreq);
                }
            } catch (InterruptedException e) {
                // An interrupt is treated as a normal end and reported with the success code.
                resCode = ErrorCode.SUCCESS.getKey();
                resMsg = "Game stop udp detect, interrupt the monitor!";
                LogUtil.e(TAG, String.format("Exception:%s , %s", e.toString(), resMsg));
            } catch (Throwable ex) {
                LogUtil.e(TAG, String.format("Exception:%s", ex.toString()));

                // Any other failure outside a round, such as creating the socket, ends the probe
                // and reports ERROR_TASK_FAIL_UNKNOWN with the exception text.
                resCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                resMsg = ex.toString();
            } finally {
                // Runs once however the loop ends, reporting before the socket is closed.
                reportData2Cloud();
                if (null != dataSocket) {
                    dataSocket.close();
                }
            }

        }

        /**
         * Sends one summary through ReportBase.report with the exit code and the elapsed time;
         * invokeCode is left empty and any failure is only logged.
         */
        private void reportData2Cloud() {
            try {
                JSONObject jsonDataReport = new JSONObject();
                JSONObject detailResultReport = new JSONObject();
                detailResultReport.put("code", resCode);
                detailResultReport.put("msg", resMsg);
                jsonDataReport.put("localTaskApi", detailResultReport);

                // Covers the whole probe from run's start, across every round, to its end: a
                // thread stopped 30 seconds after starting reports about 30000.
                long costTime = System.currentTimeMillis() - mStartTime;

                HashMap<String, String> map = new HashMap<>();
                map.put("type", "localMonitor");
                map.put("cmd", rawData.cmd);
                map.put("name", rawData.name);
                map.put("param", LocalTaskParam.generateJsonStr(rawData));
                map.put("invokeCode", "");
                map.put("executeCode", String.valueOf(resCode));
                map.put("executeTime", String.valueOf(costTime));
                ReportBase.report("localTaskApi", map);
            } catch (Exception ex) {
                LogUtil.e(ConfigConsts.LOG_TAG, String.format("Exception:%s", ex.toString()));
                ex.printStackTrace();
            }
        }
    }

}
