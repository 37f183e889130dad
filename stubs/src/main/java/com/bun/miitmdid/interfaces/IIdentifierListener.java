/* Stand-in for the MSA OAID SDK's callback that receives the device-identifier supplier. */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}
