// Stand-in for the Aliyun number-authentication SDK (com.mobile.auth.gatewayauth): its result codes.
package com.mobile.auth.gatewayauth;

public class ResultCode {
    public static final String CODE_SUCCESS = "600000";
    public static final String CODE_START_AUTHPAGE_SUCCESS = "600001";
    public static final String CODE_ERROR_NO_SIM_FAIL = "600007";
    public static final String CODE_ERROR_NO_MOBILE_NETWORK_FAIL = "600008";
    public static final String CODE_ERROR_FUNCTION_TIME_OUT = "600015";
    public static final String CODE_ERROR_USER_CANCEL = "700000";
}
