// Stand-in for HMS IAP's com.huawei.hms.iap.entity.IsSandboxActivatedReq (library not served here).
package com.huawei.hms.iap.entity;

public class IsSandboxActivatedReq {
}
