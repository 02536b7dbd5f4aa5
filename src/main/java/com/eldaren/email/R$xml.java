/*
 * Holds one integer resource ID per XML resource, for code to pass to the resource APIs that load
 * XML.
 */
package com.eldaren.email;

public final class R$xml {
    public static final int device_admin = 0x7f060000;
    public static final int providers = 0x7f060001;
    public static final int providers_product = 0x7f060002;
    public static final int senders = 0x7f060003;
    public static final int senders_product = 0x7f060004;
}
