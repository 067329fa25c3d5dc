package com.obdera.med.mobileClass.phone.shopping.bean;

import com.obdera.med.mobileClass.phone.shopping.request.RequestResult;

import java.util.Map;

/**
 * The order answer's top-level values ("map" is the order itself).
 */
public class OrderResult implements RequestResult {

	private final Map<String, Object> values;

	public OrderResult(Map<String, Object> values) {
		this.values = values;
	}

	/**
	 * A missing key gives null. The map is kept as passed, so changes to it show here.
	 */
	public Object getValue(String key) {
		return values.get(key);
	}
}
