/*
 * Part of the LoveLearn backend replacement (stubs/server): it stands for the app's backend and
 * for the payment providers' notification. Beans (the user's rmb) pay for units and books;
 * beans come only from a recharge card (BuyRMB) or a paid recharge order (OrderAdd, then the
 * provider's notification PayNotify). Orders, recharges, vouchers.
 */
package lovelearn.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PayApi extends BookApi {

	public PayApi(Store store) {
		super(store);
	}

	protected static BigDecimal num(String s) {
		try {
			return new BigDecimal(s == null || s.length() == 0 ? "0" : s);
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	/** Spends beans on a unit or book; refused when the balance is short. */
	protected String buy(JSONObject user, String kind, String gid, String name, String price) {
		if (!store.filter("purchases", "usergid", user.getString("gid"), "kind", kind, "gid", gid).isEmpty()) {
			throw ApiError.fail("您已购买过了");
		}
		BigDecimal balance = num(user.getString("rmb"));
		BigDecimal cost = num(price);
		if (balance.compareTo(cost) < 0) {
			throw ApiError.fail("学习豆不足，请先充值");
		}
		user.put("rmb", balance.subtract(cost).stripTrailingZeros().toPlainString());
		JSONObject p = new JSONObject(true);
		p.put("usergid", user.getString("gid"));
		p.put("kind", kind);
		p.put("gid", gid);
		p.put("addtime", Store.now());
		store.list("purchases").add(p);
		JSONObject order = newOrder(user, gid, name, price);
		order.put("pay_status", 1);
		order.put("pay_type", "学习豆");
		order.put("pay_time", Store.now());
		return "购买成功";
	}

	protected JSONObject newOrder(JSONObject user, String buygid, String name, String price) {
		JSONObject o = new JSONObject(true);
		o.put("gid", store.newGid("od"));
		o.put("order_no", store.newGid("NO"));
		o.put("usergid", user.getString("gid"));
		o.put("buygid", buygid);
		o.put("name", name);
		o.put("amount", "1");
		o.put("price", price);
		o.put("pay_amount", price);
		o.put("pay_status", 0);
		o.put("pay_type", "");
		o.put("pay_time", "");
		o.put("trade_no", "");
		o.put("remarks", "");
		o.put("coupon_number", "");
		o.put("coupon_price", "0");
		o.put("user_cash", user.getString("rmb"));
		o.put("lsystem", "android");
		o.put("addtime", Store.now());
		store.list("orders").add(o);
		return o;
	}

	/** Buys a unit with beans: a unit gid, or [{"unitgid":gid}, ...]. */
	public Object BuyUnit(Req r) {
		JSONObject user = r.user();
		String value = r.need("unitgid", "缺少单元");
		List<String> gids = new ArrayList<String>();
		if (value.startsWith("[")) {
			for (Object o : JSON.parseArray(value)) {
				gids.add(((JSONObject) o).getString("unitgid"));
			}
		} else {
			gids.add(value);
		}
		BigDecimal total = BigDecimal.ZERO;
		for (String gid : gids) {
			JSONObject unit = store.find("units", "gid", gid);
			if (unit == null) {
				throw ApiError.fail("单元不存在");
			}
			total = total.add(num(unit.getString("rmb")));
		}
		if (num(user.getString("rmb")).compareTo(total) < 0) {
			throw ApiError.fail("学习豆不足，请先充值");
		}
		String msg = "";
		for (String gid : gids) {
			JSONObject unit = store.find("units", "gid", gid);
			msg = buy(user, "unit", gid, unit.getString("name") + " " + unit.getString("title"), unit.getString("rmb"));
		}
		return msg;
	}

	/** Buys a book with beans. */
	public Object BuyBook(Req r) {
		JSONObject user = r.user();
		JSONObject book = store.find("books", "gid", r.str("gid"));
		if (book == null) {
			throw ApiError.fail("绘本不存在");
		}
		return buy(user, "book", book.getString("gid"), book.getString("name"), book.getString("rmb"));
	}

	/** Redeems a recharge card: answers the beans added. Unknown or used cards are refused. */
	public Object BuyRMB(Req r) {
		JSONObject user = r.user();
		JSONObject card = store.find("cards", "cardno", r.need("cardno", "请输入序列号"));
		if (card == null) {
			throw ApiError.fail("序列号无效");
		}
		if ("1".equals(card.getString("used"))) {
			throw ApiError.fail("该卡已使用");
		}
		card.put("used", "1");
		credit(user, card.getString("rmb"), "学习卡充值");
		return card.getString("rmb");
	}

	protected void credit(JSONObject user, String beans, String remark) {
		BigDecimal now = num(user.getString("rmb")).add(num(beans));
		user.put("rmb", now.stripTrailingZeros().toPlainString());
		JSONObject rec = new JSONObject(true);
		rec.put("usergid", user.getString("gid"));
		rec.put("rechargermb", beans);
		rec.put("newrmb", user.getString("rmb"));
		rec.put("rechargeTime", Store.now());
		rec.put("remark", remark);
		store.list("recharges").add(rec);
	}

	/** Bean packages: {list:[PayVoucherInfo]}. */
	public Object ProductGet(Req r) {
		JSONArray list = new JSONArray();
		for (Object o : store.list("products")) {
			JSONObject p = copy((JSONObject) o);
			p.put("picture", abs(r, p.getString("picture")));
			list.add(p);
		}
		return listReply(list);
	}

	/**
	 * A recharge order for a bean package (unpaid until the provider's notification): PayInfo
	 * {order_no, pay_amount, url (the notification address), pay:{dic, sign}}.
	 */
	public Object OrderAdd(Req r) {
		JSONObject user = r.user();
		JSONObject product = store.find("products", "gid", r.str("gid"));
		if (product == null) {
			throw ApiError.fail("商品不存在");
		}
		String price = product.getString("price");
		JSONObject voucher = null;
		if (r.str("couponno").length() > 0) {
			voucher = store.find("vouchers", "quanhao", r.str("couponno"));
			if (voucher == null || voucher.getIntValue("zt") != 2
					|| !user.getString("gid").equals(voucher.getString("usergid"))) {
				throw ApiError.fail("优惠券不可用");
			}
		}
		JSONObject order = newOrder(user, product.getString("gid"), product.getString("name"), price);
		order.put("pay_type", "2".equals(r.str("paytype")) ? "微信" : "支付宝");
		order.put("beans", product.getString("rmb"));
		if (voucher != null) {
			BigDecimal off = voucher.getIntValue("yhqlx") == 1
					? num(price).multiply(BigDecimal.ONE.subtract(num(voucher.getString("jiage")).movePointLeft(2)))
					: num(voucher.getString("jiage"));
			BigDecimal pay = num(price).subtract(off).max(BigDecimal.ZERO).setScale(2, BigDecimal.ROUND_HALF_UP);
			order.put("coupon_number", voucher.getString("quanhao"));
			order.put("coupon_price", off.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
			order.put("pay_amount", pay.toPlainString());
		}
		JSONObject info = new JSONObject(true);
		info.put("order_no", order.getString("order_no"));
		info.put("pay_amount", order.getString("pay_amount"));
		info.put("url", r.url("api.ashx?apiname=PayNotify&usergid="));
		JSONObject dic = new JSONObject(true);
		dic.put("total_fee", num(order.getString("pay_amount")).movePointRight(2).intValue() + "");
		dic.put("nonce_str", store.newGid("n"));
		dic.put("trade_type", "APP");
		dic.put("spbill_create_ip", "127.0.0.1");
		dic.put("appid", "YOUR_WECHAT_APP_ID");
		dic.put("mch_id", "0000000000");
		JSONObject pay = new JSONObject(true);
		pay.put("dic", dic);
		pay.put("api_key", "");
		pay.put("sign", "stand-in");
		info.put("pay", pay);
		info.put("dic", dic);
		return info;
	}

	/**
	 * Stand-in for the payment provider's notification (the "url" of OrderAdd): the order of
	 * order_no is paid, and its beans are added once.
	 */
	public Object PayNotify(Req r) {
		JSONObject order = store.find("orders", "order_no", r.need("order_no", "order_no?"));
		if (order == null) {
			throw ApiError.fail("订单不存在");
		}
		if (order.getIntValue("pay_status") != 1) {
			order.put("pay_status", 1);
			order.put("pay_time", Store.now());
			order.put("trade_no", store.newGid("T"));
			JSONObject user = store.find("users", "gid", order.getString("usergid"));
			credit(user, order.getString("beans"), order.getString("pay_type") + "充值");
			JSONObject voucher = store.find("vouchers", "quanhao", order.getString("coupon_number"));
			if (voucher != null) {
				voucher.put("zt", 1);
			}
		}
		return "success";
	}

	/** The user's orders, newest first, paged: {list:[OrderInfo]}. */
	public Object OrderGet(Req r) {
		JSONObject user = r.user();
		List<JSONObject> rows = new ArrayList<JSONObject>(store.filter("orders", "usergid", user.getString("gid")));
		Collections.reverse(rows);
		return listReply(page(r, rows));
	}

	/** The user's recharges, newest first: [RechargeInfo]. */
	public Object getRechargeList(Req r) {
		JSONObject user = r.user();
		List<JSONObject> rows = new ArrayList<JSONObject>(store.filter("recharges", "usergid", user.getString("gid")));
		Collections.reverse(rows);
		JSONArray out = new JSONArray();
		out.addAll(rows);
		return out;
	}

	/** The user's vouchers, paged: {list:[VoucherInfo]}. */
	public Object getyhq(Req r) {
		JSONObject user = r.user();
		return listReply(page(r, store.filter("vouchers", "usergid", user.getString("gid"))));
	}
}
