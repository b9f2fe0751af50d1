package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.UUID;

/**
 * Stand-in for the OAID SDK (a device-id service that isn't served here). InitCert accepts a PEM
 * certificate; InitSdk refuses with 1008616 until one was accepted, else hands the listener this
 * device's id: a random UUID made on first use and kept in the app's data, as an advertising id is.
 */
public class MdidSdkHelper {

    public static final int CERT_ERROR = 1008616;

    public static boolean certInitialized;

    public static boolean InitCert(Context context, String cert) {
        certInitialized = cert != null && cert.contains("-----BEGIN CERTIFICATE-----");
        return certInitialized;
    }

    public static int InitSdk(Context context, boolean logOn, IIdentifierListener listener) {
        if (!certInitialized) {
            return CERT_ERROR;
        }
        SharedPreferences prefs = context.getSharedPreferences("miitmdid", Context.MODE_PRIVATE);
        String id = prefs.getString("oaid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("oaid", id).apply();
        }
        final String oaid = id;
        listener.onSupport(new IdSupplier() {
            @Override
            public boolean isSupported() {
                return true;
            }

            @Override
            public boolean isLimited() {
                return false;
            }

            @Override
            public String getOAID() {
                return oaid;
            }

            @Override
            public String getVAID() {
                return "";
            }

            @Override
            public String getAAID() {
                return "";
            }
        });
        return 0;
    }
}
