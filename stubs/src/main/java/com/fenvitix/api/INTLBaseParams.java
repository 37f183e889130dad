// Stand-in for the INTL SDK host's call parameters handed to a plug-in (sequence id and method id).
package com.fenvitix.api;

public class INTLBaseParams {
    public String seq_id_;
    public int method_id_;

    public INTLBaseParams(String seqId, int methodId) {
        seq_id_ = seqId;
        method_id_ = methodId;
    }
}
