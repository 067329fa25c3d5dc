/*
 * Cart screen. loadCart sends a CartRequest through the one DataLoader created in initData, with
 * DataLoadCallback as its listener. The static cartList is filled outside this class, and
 * refreshList, updateCartInfo and subjectIds all read it. CartState is marked shown whenever a
 * load starts, and onRestart reloads only if something has since marked it not shown.
 */
package com.obdera.med.mobileClass.phone.shopping.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.obdera.med.mobileClass.phone.R;
import com.obdera.med.mobileClass.phone.app.entity.PageExtra;
import com.obdera.med.mobileClass.phone.data.DataLoader;
import com.obdera.med.mobileClass.phone.shopping.request.CartRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 购物车: the user's cart from the backend, grouped by course and always expanded, with its
 * total. Checkout opens the order for all its subjects; the cart reloads when the user comes
 * back from the order screen.
 */
public class ShoppingActivity extends ShoppingBaseActivity {

	/**
	 * Each group map holds a "name" and a "subjects" list of maps with "name", "price" and
	 * "eduSubjectID"; it is null until a load fills it.
	 */
	static List<Map<String, Object>> cartList;

	private View backButton;
	private ExpandableListView cartView;
	private TextView cartInfoView;
	private View orderButton;
	private View aboutButton;
	private DataLoader dataLoader;

	@Override
	protected void initViews() {
		titleLayout.findViewById(R.id.purchase_title_pay).setVisibility(View.VISIBLE);
		middleLayout.findViewById(R.id.purchase_middle_cart).setVisibility(View.VISIBLE);
		bottomLayout.findViewById(R.id.purchase_bottom_cart).setVisibility(View.VISIBLE);
		backButton = titleLayout.findViewById(R.id.purchase_title_pay_back);
		cartView = (ExpandableListView) middleLayout.findViewById(R.id.purchase_middle_cart);
		cartInfoView = (TextView) bottomLayout.findViewById(R.id.purchase_bottom_cart_info);
		orderButton = bottomLayout.findViewById(R.id.purchase_bottom_cart_order);
		aboutButton = bottomLayout.findViewById(R.id.purchase_bottom_cart_about);
	}

	@Override
	protected void initListeners() {
		initTitleButton(backButton);
		backButton.setOnClickListener(this);
		orderButton.setOnClickListener(this);
		aboutButton.setOnClickListener(this);
		cartView.setOnGroupClickListener(new GroupClickBlocker(this));
	}

	@Override
	protected void initData() {
		// Created once and reused by every loadCart call, including reloads from onRestart.
		dataLoader = new DataLoader(getApplicationContext(), new ShoppingHandler(this));
		loadCart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (!CartState.isShown()) {
			loadCart();
		}
	}

	private void loadCart() {
		// Marking the cart shown before the request means only another screen resetting it makes
		// onRestart reload.
		CartState.setShown(true);
		showProgress(getString(R.string.purchase_loading));
		CartRequest cartRequest = new CartRequest(getApplicationContext(), dataLoader);
		cartRequest.setListener(new DataLoadCallback(this));
		cartRequest.load(PageExtra.getUid());
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> subjects(Map<String, Object> group) {
		return (List<Map<String, Object>>) group.get("subjects");
	}

	void refreshList() {
		// children must line up with cartList by index, one subject list per group, as
		// SimpleExpandableListAdapter expects.
		List<List<Map<String, Object>>> children = new ArrayList<List<Map<String, Object>>>();
		for (Map<String, Object> group : cartList) {
			children.add(subjects(group));
		}
		cartView.setAdapter(new SimpleExpandableListAdapter(this, cartList,
				android.R.layout.simple_expandable_list_item_1, new String[] { "name" },
				new int[] { android.R.id.text1 }, children,
				android.R.layout.simple_expandable_list_item_2, new String[] { "name", "price" },
				new int[] { android.R.id.text1, android.R.id.text2 }));
		// Group taps are blocked (GroupClickBlocker), so every group is opened here.
		for (int i = 0; i < cartList.size(); i++) {
			cartView.expandGroup(i);
		}
		middleLayout.setVisibility(View.VISIBLE);
	}

	void updateCartInfo() {
		int count = 0;
		double total = 0;
		for (Map<String, Object> group : cartList) {
			for (Map<String, Object> subject : subjects(group)) {
				count++;
				// Prices arrive as strings and are parsed as doubles, so a missing or non-numeric
				// price throws. Example: "12.5" and "30" give a count of 2 and a total of 42.5.
				total += Double.parseDouble((String) subject.get("price"));
			}
		}
		// The string resource is formatted with the subject count and the total, in that order.
		cartInfoView.setText(getString(R.string.purchase_cart_info, count, total));
	}

	/** The cart's eduSubjectIDs, comma-joined. */
	private String subjectIds() {
		StringBuilder ids = new StringBuilder();
		for (Map<String, Object> group : cartList) {
			for (Map<String, Object> subject : subjects(group)) {
				// A comma goes before every id but the first, so ids 7 and 9 give "7,9".
				ids.append(ids.length() == 0 ? "" : ",").append(subject.get("eduSubjectID"));
			}
		}
		return ids.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.purchase_title_pay_back:
			finish();
			break;
		case R.id.purchase_bottom_cart_order:
			// An unloaded or empty cart has nothing to order.
			String ids = cartList == null ? "" : subjectIds();
			if (ids.length() > 0) {
				startActivity(new Intent(this, ShoppingOrderActivity.class).putExtra("eduSubjectIDs", ids));
			}
			break;
		case R.id.purchase_bottom_cart_about:
			startActivity(new Intent(this, ShoppingAboutActivity.class));
			break;
		default:
			break;
		}
	}
}
