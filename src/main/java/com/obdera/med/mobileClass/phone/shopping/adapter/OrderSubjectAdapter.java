/*
 * Shows each map in the list as one two-line row, with its "name" value above its "price" value,
 * using Android's built-in two-line list item layout.
 */
package com.obdera.med.mobileClass.phone.shopping.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.ArrayList;

/**
 * The order's subjects, one row each: name and price.
 */
public class OrderSubjectAdapter extends SimpleAdapter {

	@SuppressWarnings("unchecked")
	public OrderSubjectAdapter(Context context, ArrayList subjects) {
		super(context, subjects, android.R.layout.simple_list_item_2,
				new String[] { "name", "price" },
				new int[] { android.R.id.text1, android.R.id.text2 });
	}
}
