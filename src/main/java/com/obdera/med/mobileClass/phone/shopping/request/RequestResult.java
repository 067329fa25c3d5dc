package com.obdera.med.mobileClass.phone.shopping.request;

/**
 * A loaded request's result; each kind of result holds its own values.
 */
public interface RequestResult {
}
