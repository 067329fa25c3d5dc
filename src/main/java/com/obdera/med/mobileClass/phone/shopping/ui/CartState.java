package com.obdera.med.mobileClass.phone.shopping.ui;

/**
 * Whether the cart on screen is current; the order screen marks it stale, so the cart reloads
 * when the user comes back.
 */
final class CartState {
	/**
	 * Static, so every screen shares it; false until ShoppingActivity starts a load.
	 */
	private static boolean shown;

	static void setShown(boolean shown) {
		CartState.shown = shown;
	}

	static boolean isShown() {
		return shown;
	}
}
