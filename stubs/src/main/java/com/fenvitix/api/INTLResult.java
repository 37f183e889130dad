// Stand-in for the INTL SDK host's result object that plug-ins hand back through IT.onPluginRetCallback.
package com.fenvitix.api;

import com.fenvitix.tools.IT;

public class INTLResult {
    public int method_id_;
    public int ret_code_;
    public String ret_msg_;
    public int third_code_;
    public String third_msg_;

    public INTLResult() {
    }

    public INTLResult(int methodId, int retCode) {
        this(methodId, retCode, IT.getRetMsg(retCode));
    }

    public INTLResult(int methodId, int retCode, String retMsg) {
        method_id_ = methodId;
        ret_code_ = retCode;
        ret_msg_ = retMsg;
    }

    public INTLResult(int methodId, int retCode, int thirdCode, String thirdMsg) {
        this(methodId, retCode);
        third_code_ = thirdCode;
        third_msg_ = thirdMsg;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{method_id_=" + method_id_ + ", ret_code_=" + ret_code_
                + ", ret_msg_='" + ret_msg_ + "', third_code_=" + third_code_ + ", third_msg_='" + third_msg_ + "'}";
    }
}
