/* Stand-in for the MSA OAID SDK's permission callback type (the code names it as a type only). */
package com.bun.miitmdid.interfaces;

public interface IPermissionCallbackListener {
}
