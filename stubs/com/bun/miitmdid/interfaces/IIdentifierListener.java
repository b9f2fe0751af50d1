package com.bun.miitmdid.interfaces;

/**
 * Stand-in for the OAID SDK's callback (the SDK isn't served here): receives the id supplier once
 * the SDK has started.
 */
public interface IIdentifierListener {

    void onSupport(IdSupplier supplier);
}
