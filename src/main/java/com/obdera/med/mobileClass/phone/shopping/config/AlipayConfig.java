/*
 * Empty PayConfig subclass; it adds no fields or behavior of its own.
 */
package com.obdera.med.mobileClass.phone.shopping.config;

import com.obdera.pay.PayConfig;

public class AlipayConfig extends PayConfig {
}
