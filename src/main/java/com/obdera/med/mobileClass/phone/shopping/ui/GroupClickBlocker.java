/*
 * Group click listener for an ExpandableListView owned by ShoppingActivity.
 */
package com.obdera.med.mobileClass.phone.shopping.ui;

import android.view.View;
import android.widget.ExpandableListView;

class GroupClickBlocker implements ExpandableListView.OnGroupClickListener {
	final ShoppingActivity activity;

	GroupClickBlocker(ShoppingActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Returning true marks every group click as handled, so tapping a group header never
		// expands or collapses it.
		return true;
	}
}
