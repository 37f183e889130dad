// Stand-in for the INTL SDK host's login result (what INTLSDK.Auth.getAuthResult() returns).
package com.fenvitix.api;

public class INTLAuthResult extends INTLResult {
    public String openid_;
}
