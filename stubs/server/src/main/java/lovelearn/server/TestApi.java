/*
 * Part of the LoveLearn backend replacement (stubs/server): test-only calls that the app never
 * makes. A test sets a user's bean balance, adds a recharge card or a bought item with them (the
 * purchase gates stay in force otherwise: no beans, cards or bought items are seeded).
 */
package lovelearn.server;

import com.alibaba.fastjson.JSONObject;

public class TestApi extends ApiBase {

	public TestApi(Store store) {
		super(store);
	}

	/** TestSetRmb: fields account (or the usergid of the query) and rmb; sets the user's beans. */
	public Object TestSetRmb(Req r) {
		JSONObject u = store.find("users", "account", r.str("account"));
		if (u == null) {
			u = r.user();
		}
		u.put("rmb", r.need("rmb", "rmb?"));
		return userReply(r, u);
	}

	/** TestAddCard: fields cardno and rmb; a recharge card that BuyRMB accepts once. */
	public Object TestAddCard(Req r) {
		JSONObject card = new JSONObject(true);
		card.put("cardno", r.need("cardno", "cardno?"));
		card.put("rmb", r.need("rmb", "rmb?"));
		card.put("used", "0");
		store.list("cards").add(card);
		return "ok";
	}

	/**
	 * TestAddPurchase: fields account (or the query's usergid), kind (unit, book or nursery) and
	 * gid (for nursery: the grade); the user owns the item.
	 */
	public Object TestAddPurchase(Req r) {
		JSONObject u = store.find("users", "account", r.str("account"));
		if (u == null) {
			u = r.user();
		}
		JSONObject p = new JSONObject(true);
		p.put("usergid", u.getString("gid"));
		p.put("kind", r.need("kind", "kind?"));
		p.put("gid", r.need("gid", "gid?"));
		p.put("addtime", Store.now());
		store.list("purchases").add(p);
		return "ok";
	}
}
