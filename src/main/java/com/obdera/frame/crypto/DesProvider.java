/*
 * A named security Provider, version 1.0, that registers no algorithms itself.
 */
package com.obdera.frame.crypto;

import java.security.Provider;

/**
 * DES 提供者标记；算法由系统提供者实现
 */
public class DesProvider extends Provider {

	public DesProvider() {
		super("DesProvider", 1.0, "DES");
	}
}
