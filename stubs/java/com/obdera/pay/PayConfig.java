package com.obdera.pay;

/**
 * Billing stand-in: the payment SDK's settings base. The app's pay configs extend it; the
 * stand-ins read nothing from it.
 */
public abstract class PayConfig {
}
