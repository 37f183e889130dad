// Stand-in for HMS Tasks' com.huawei.hmf.tasks.OnCompleteListener (library not served here).
package com.huawei.hmf.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
