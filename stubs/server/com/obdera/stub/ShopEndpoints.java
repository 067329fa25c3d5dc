package com.obdera.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the backend's shopping endpoints (under the courseapi path), computed from
 * data/shop/subjects.txt (the catalogue) and data/shop/users.txt (each user's cart, bought
 * subjects, balances and discount card):
 * - courseapi + SHOPPING_CART_INTERFACE?uid=: {"cartList":[{"name":course,"subjects":[{eduSubjectID,name,price}]}]},
 *   the cart's subjects not yet bought, grouped by course; 404 for an unknown uid;
 * - courseapi + SHOPPING_ORDER_INTERFACE?uid=&eduSubjectIDs=a,b: {"map":{...}} pricing the requested subjects
 *   that are in the catalogue and not bought: cousesMoney = sum, discountMoney = sum x agio / 10
 *   (zk "1") or the sum (zk "0", no card), payMoney = discountMoney - account - cardbalance, at
 *   least 0; 404 for an unknown uid;
 * - courseapi + /Shop/NAME.html (SHOPPING_ABOUT_URL is one): a page of the purchase information.
 */
class ShopEndpoints {

	private static final String DIR = "shop/";

	static void register(StubServer stub) {
		String course = URI.create(stub.settings.getProperty("courseapi")).getPath();
		stub.handle(course + stub.settings.getProperty("SHOPPING_CART_INTERFACE"), ShopEndpoints::sendCart);
		stub.handle(course + stub.settings.getProperty("SHOPPING_ORDER_INTERFACE"), ShopEndpoints::sendOrder);
		stub.handle(course + "/Shop/", ex -> {
			String name = new File(ex.getRequestURI().getPath()).getName();
			if (!name.endsWith(".html") || !new File(StubServer.DATA, DIR + name).isFile()) {
				StubServer.send(ex, 404, "");
				return;
			}
			ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			StubServer.send(ex, 200, StubServer.data(DIR + name));
		});
	}

	private static void sendCart(HttpExchange ex) throws IOException {
		String[] user = user(CwareEndpoints.query(ex).get("uid"));
		if (user == null) {
			StubServer.send(ex, 404, "{}");
			return;
		}
		Map<String, List<String>> groups = new LinkedHashMap<>();
		for (String[] s : subjects(user[1], user[2])) {
			groups.computeIfAbsent(s[1], k -> new ArrayList<>()).add(subject(s));
		}
		List<String> cart = new ArrayList<>();
		groups.forEach((course, items) -> cart.add("{\"name\":" + NoteEndpoints.json(course) + ",\"subjects\":" + items + "}"));
		StubServer.send(ex, 200, "{\"cartList\":" + cart + "}");
	}

	private static void sendOrder(HttpExchange ex) throws IOException {
		Map<String, String> q = CwareEndpoints.query(ex);
		String[] user = user(q.get("uid"));
		if (user == null) {
			StubServer.send(ex, 404, "{}");
			return;
		}
		List<String> items = new ArrayList<>();
		BigDecimal total = BigDecimal.ZERO;
		for (String[] s : subjects(String.valueOf(q.get("eduSubjectIDs")), user[2])) {
			items.add(subject(s));
			total = total.add(new BigDecimal(s[3]));
		}
		boolean card = !user[5].isEmpty();
		BigDecimal discount = card ? total.multiply(new BigDecimal(user[5])).divide(BigDecimal.TEN) : total;
		BigDecimal pay = discount.subtract(new BigDecimal(user[3])).subtract(new BigDecimal(user[6]))
				.max(BigDecimal.ZERO);
		StubServer.send(ex, 200, "{\"map\":{\"subjects\":" + items
				+ ",\"cousesMoney\":" + money(total)
				+ ",\"zk\":" + NoteEndpoints.json(card ? "1" : "0")
				+ ",\"agio\":" + NoteEndpoints.json(user[5])
				+ ",\"cardName\":" + NoteEndpoints.json(user[4])
				+ ",\"discountMoney\":" + money(discount)
				+ ",\"account\":" + money(new BigDecimal(user[3]))
				+ ",\"cardbalance\":" + money(new BigDecimal(user[6]))
				+ ",\"payMoney\":" + money(pay) + "}}");
	}

	/** The catalogue rows of these ids (comma-separated), leaving out the bought ones. */
	private static List<String[]> subjects(String ids, String bought) throws IOException {
		List<String> boughtIds = Arrays.asList(bought.split(","));
		List<String[]> rows = new ArrayList<>();
		for (String id : ids.split(",")) {
			for (String[] s : AppEndpoints.rows(DIR + "subjects.txt")) {
				if (s[0].equals(id.trim()) && !boughtIds.contains(s[0])) {
					rows.add(s);
				}
			}
		}
		return rows;
	}

	private static String[] user(String uid) throws IOException {
		for (String[] u : AppEndpoints.rows(DIR + "users.txt")) {
			if (u[0].equals(uid)) {
				return u;
			}
		}
		return null;
	}

	private static String subject(String[] s) {
		return "{\"eduSubjectID\":" + NoteEndpoints.json(s[0]) + ",\"name\":" + NoteEndpoints.json(s[2])
				+ ",\"price\":" + NoteEndpoints.json(s[3]) + "}";
	}

	private static String money(BigDecimal value) {
		return NoteEndpoints.json(value.setScale(2, RoundingMode.HALF_UP).toPlainString());
	}
}
