package org.microemu.cldc.sms;

/** Lets a test make the billing stand-in answer paid. */
public final class Billing {
    public static void setPaid(boolean paid) {
        Connection.paid = paid;
    }
}
