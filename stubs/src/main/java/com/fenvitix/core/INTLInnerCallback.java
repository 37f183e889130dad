// Stand-in for the INTL SDK host's callback of an asynchronous query: a value (onNotify) or a result (onResult).
package com.fenvitix.core;

import com.fenvitix.api.INTLResult;

public interface INTLInnerCallback<T> {
    void onNotify(T value);

    void onResult(INTLResult result);
}
