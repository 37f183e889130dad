// Stand-in for HMS IAP's com.huawei.hms.iap.entity.IsEnvReadyResult (library not served here).
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
    private final String carrierId;

    public IsEnvReadyResult(String carrierId) {
        this.carrierId = carrierId;
    }

    public String getCarrierId() {
        return carrierId;
    }
}
