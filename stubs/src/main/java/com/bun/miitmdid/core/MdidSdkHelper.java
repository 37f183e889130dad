/*
 * Stand-in for the MSA OAID SDK (vendor AAR, not on a public registry). InitCert accepts a PEM
 * X.509 certificate that parses and is currently valid. InitSdk answers with the SDK's result
 * codes: 1008616 while no valid certificate was given, otherwise 1008611 (unsupported
 * manufacturer), because this host has no vendor identifier service to ask.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IPermissionCallbackListener;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class MdidSdkHelper {
    public static final int SDK_VERSION_CODE = 20240310;
    private static final int INIT_ERROR_CERT_ERROR = 1008616;
    private static final int INIT_ERROR_MANUFACTURER_NOSUPPORT = 1008611;

    private static boolean certValid;
    private static long globalTimeout;

    public static boolean InitCert(Context context, String cert) {
        try {
            X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(cert.getBytes(StandardCharsets.US_ASCII)));
            certificate.checkValidity();
            certValid = true;
        } catch (Exception e) {
            certValid = false;
        }
        return certValid;
    }

    public static void setGlobalTimeout(long timeoutMillis) {
        globalTimeout = timeoutMillis;
    }

    public static int InitSdk(Context context, boolean isSDKLogOn, boolean isGetOAID, boolean isGetVAID,
                              boolean isGetAAID, IIdentifierListener listener) {
        if (!certValid) {
            return INIT_ERROR_CERT_ERROR;
        }
        return INIT_ERROR_MANUFACTURER_NOSUPPORT;
    }

    public static void requestOAIDPermission(Context context, IPermissionCallbackListener listener) {
        // No vendor identifier service on this host, so there is no OAID permission to ask for.
    }
}
