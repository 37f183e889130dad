// Stand-in for HMS Tasks' com.huawei.hmf.tasks.OnSuccessListener (library not served here).
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
