// Stand-in for the accelerator framework: the tunnel library's answer to createTunnel (IPv4 addresses as ints, most significant byte first).
package com.tencent.mna.base.jni.entity;

public class TCallTunnelRet {
    public int tunnelErrno;
    public int masterIp;
    public int accessIp;
}
