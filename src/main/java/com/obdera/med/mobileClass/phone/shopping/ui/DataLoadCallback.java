/*
 * Receives cart load results for ShoppingActivity. On success it stores the list in the static
 * ShoppingActivity.cartList, refreshes the list and the cart summary, and hides progress. On
 * failure it hides progress and shows a toast.
 */
package com.obdera.med.mobileClass.phone.shopping.ui;

import com.obdera.lib.widget.MyToast;
import com.obdera.med.mobileClass.phone.shopping.request.CartRequest;

import java.util.List;

class DataLoadCallback implements CartRequest.OnCartListener {
	final ShoppingActivity activity;

	DataLoadCallback(ShoppingActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDataLoaded(Object data) {

		// This is an unchecked cast. The shared static list must be replaced before refreshList
		// and updateCartInfo read it.
		ShoppingActivity.cartList = (List) data;

		activity.refreshList();
		activity.updateCartInfo();
		activity.hideProgress();

	}

	@Override
	public void onDataFailed(Object data) {
		activity.hideProgress();

		MyToast.showToast(activity, "\u64cd\u4f5c\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8fde\u63a5");
	}
}
