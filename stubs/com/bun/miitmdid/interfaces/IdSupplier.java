package com.bun.miitmdid.interfaces;

/**
 * Stand-in for the OAID SDK's id supplier (the SDK isn't served here): the device ids handed to
 * an IIdentifierListener.
 */
public interface IdSupplier {

    boolean isSupported();

    boolean isLimited();

    String getOAID();

    String getVAID();

    String getAAID();
}
