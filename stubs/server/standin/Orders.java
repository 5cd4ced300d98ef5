package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in server's messages for orders and payment (with the lottery's and auctions' payments).
 * A user's orders are under "orders" (OrderBean keys; "paid" is the wallet part paid at creation); status 0 unpaid,
 * 1 paid, 2 shipped, 3 received, 4 cancelled. An order is paid from the wallet or by a payment notice at its
 * notify path. Auctions won on the web page are catalogue "auctions"; freight by province is catalogue "freight";
 * WeChat's unified order keeps what it was asked for under "prepays".
 */
final class Orders {
	private static final String[] STATUS = {"待付款", "已付款", "已发货", "已完成", "已取消"};
	private static final DateTimeFormatter SECOND = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private Orders() {
	}

	static void register(ApiServer s) {
		s.on("getOrderDiscountMsg", req -> {
			BigDecimal total = BigDecimal.ZERO;
			Set<Integer> sorts = new HashSet<>();
			for (JsonObject line : ApiServer.items(req.getAsJsonArray("goods_list"))) {
				JsonObject g = s.goods(ApiServer.num(line, "goods_id"));
				total = total.add(money(g.get("price")).multiply(BigDecimal.valueOf(ApiServer.num(line, "goods_count"))));
				sorts.add(g.get("sort").getAsInt());
			}
			JsonArray coupons = new JsonArray();
			coupons(s.user(ApiServer.str(req, "userid")), sorts).forEach(coupons::add);
			JsonObject d = new JsonObject();
			d.addProperty("total_price", total);
			d.add("user_coupon", coupons);
			return d;
		});
		s.on("getOrderFreightMsg", req -> {
			JsonObject d = new JsonObject();
			d.addProperty("post_price", freight(s, ApiServer.num(req, "post_province")));
			return d;
		});
		s.on("getOrderCreateMsg", req -> {
			JsonObject ev = req.getAsJsonObject("order");
			JsonObject user = s.user(ApiServer.str(ev, "user_id"));
			JsonObject order = req.has("activity_id") ? drawOrder(s, req, ev) : goodsOrder(s, user, ev);
			int id = 0;
			for (JsonObject u : s.list("users"))
				for (JsonObject o : ApiServer.items(ApiServer.owned(u, "orders")))
					id = Math.max(id, o.get("order_id").getAsInt());
			String today = LocalDate.now().toString().replace("-", "");
			order.addProperty("order_id", id + 1);
			order.addProperty("order_num", (req.has("activity_id") ? "D" : "O") + today + String.format("%04d", id + 1));
			order.addProperty("order_status", 0);
			order.addProperty("order_date", LocalDateTime.now().format(SECOND));
			order.add("business_type", ev.get("business_type"));
			if (req.has("pay_way"))
				order.add("pay_way", req.get("pay_way"));
			if (ApiServer.num(ev, "post_way") == 1) {
				order.add("address", ev.get("order_addr"));
				order.add("address_username", ev.get("order_people"));
				order.add("address_phone", ev.get("order_phone"));
			}
			ApiServer.owned(user, "orders").add(order);
			if (money(order.get("paid")).signum() > 0)
				Wallet.record(user, false, 3, "消费", money(order.get("paid")));
			if (due(order).signum() == 0)
				paid(s, user, order);
			JsonObject d = new JsonObject();
			d.add("order_number", order.get("order_num"));
			return d;
		});
		s.on("getCreateQrMsg", req -> {
			// A ticket for each line of goods fetched at a shop (delivered goods have none).
			for (JsonObject q : ApiServer.items(req.getAsJsonArray("list"))) {
				JsonObject user = s.user(ApiServer.str(q, "userid")), order = own(user, ApiServer.str(q, "ordernum"));
				JsonObject g = s.goods(ApiServer.num(q, "ticketid"));
				JsonArray tickets = ApiServer.owned(user, "tickets");
				for (JsonObject line : ApiServer.items(order.getAsJsonArray("goods_list"))) {
					if (!g.get("id").equals(line.get("goods_id")) || g.get("ispost").getAsInt() == 1 || count(tickets,
							t -> t.get("ordernum").equals(order.get("order_num")) && t.get("ticketid").equals(g.get("id"))) > 0)
						continue;
					int id = 1;
					for (JsonObject t : ApiServer.items(tickets))
						id = Math.max(id, t.get("card_id").getAsInt() + 1);
					JsonObject t = line.deepCopy(), shop = new JsonObject();
					for (JsonObject sh : s.list("shops"))
						if (sh.get("shopid").getAsInt() == ApiServer.num(line, "get_addr_id"))
							shop = sh;
					t.addProperty("card_id", id);
					t.addProperty("orderdetailsid", order.get("order_num").getAsString() + "-" + id);
					t.add("ordernum", order.get("order_num"));
					t.add("card_name", g.get("name"));
					t.add("img", g.get("img"));
					t.add("ticketid", g.get("id"));
					t.add("valid_date", g.get("enddate"));
					t.addProperty("get_addr", ApiServer.str(shop, "shopname"));
					t.addProperty("get_shop_address", ApiServer.str(shop, "address"));
					t.addProperty("get_shop_logo", "img/shop" + ApiServer.str(shop, "shopid") + ".png");
					t.addProperty("create_date", LocalDateTime.now().format(SECOND).substring(0, 16));
					t.addProperty("code", String.format("%d%05d", g.get("id").getAsInt(), id));
					t.addProperty("need_pay", order.get("order_status").getAsInt() > 0 ? "0.00"
							: money(line.get("goods_price")).multiply(BigDecimal.valueOf(ApiServer.num(line, "goods_count"))).toPlainString());
					t.addProperty("termssvrvice", "");
					t.addProperty("card_status", "1");
					tickets.add(t);
				}
			}
			return null;
		});
		s.on("getOrderListMsg", req -> {
			int type = ApiServer.num(req, "type");
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject o : ApiServer.items(ApiServer.owned(s.user(ApiServer.str(req, "userid")), "orders"))) {
				int status = o.get("order_status").getAsInt();
				if (type == 4 || type == 1 && status == 0 || type == 2 && (status == 1 || status == 2) || type == 3 && status == 3)
					list.add(view(s, o));
			}
			list.sort(Comparator.comparingInt((JsonObject o) -> o.get("order_id").getAsInt()).reversed());
			JsonArray orders = new JsonArray();
			list.forEach(orders::add);
			JsonObject d = new JsonObject();
			d.add("order_list", orders);
			return d;
		});
		s.on("getOrderPayMsg", req -> view(s, find(s, ApiServer.str(req, "order_number"))[1]));
		s.on("getOrderCancelMsg", req -> {
			JsonObject user = s.user(ApiServer.str(req, "userid"));
			JsonObject order = own(user, ApiServer.str(req, "order_number"));
			if (order.get("order_status").getAsInt() != 0)
				throw new ApiServer.Refusal("订单不能取消");
			// The stock, the coupon and the wallet part go back; the order's tickets are void.
			for (JsonObject line : ApiServer.items(order.getAsJsonArray("goods_list")))
				if (line.has("goods_id")) {
					JsonObject g = s.goods(line.get("goods_id").getAsInt());
					JsonObject spec = spec(g, line.get("goods_spec").getAsString());
					spec.addProperty("kc", spec.get("kc").getAsInt() + line.get("goods_count").getAsInt());
					g.addProperty("sold", g.get("sold").getAsInt() - line.get("goods_count").getAsInt());
				}
			for (JsonObject c : ApiServer.items(ApiServer.owned(user, "coupons")))
				if (c.get("user_coupon_id").getAsString().equals(ApiServer.str(order, "user_coupon_ids")))
					c.addProperty("status", 1);
			if (money(order.get("paid")).signum() > 0)
				Wallet.record(user, true, 4, "退款", money(order.get("paid")));
			JsonArray tickets = ApiServer.owned(user, "tickets");
			for (JsonObject t : ApiServer.items(tickets))
				if (ApiServer.str(t, "ordernum").equals(order.get("order_num").getAsString()))
					tickets.remove(t);
			order.addProperty("order_status", 4);
			return null;
		});
		s.on("getAcceptGoods", req -> {
			JsonObject order = own(s.user(ApiServer.str(req, "userid")), ApiServer.str(req, "order_number"));
			if (order.get("order_status").getAsInt() != 2)
				throw new ApiServer.Refusal("订单未发货");
			order.addProperty("order_status", 3);
			return null;
		});
		s.on("getLogisticsMsg", req -> {
			for (JsonObject u : s.list("users"))
				for (JsonObject o : ApiServer.items(ApiServer.owned(u, "orders")))
					if (ApiServer.str(o, "post_comp").equals(ApiServer.str(req, "post_comp"))
							&& ApiServer.str(o, "post_num").equals(ApiServer.str(req, "post_num"))) {
						JsonObject d = new JsonObject();
						d.add("list", o.get("logistics"));
						return d;
					}
			throw new ApiServer.Refusal("暂无物流信息");
		});
		s.on("getPaymentMsg", req -> {
			JsonObject order = payable(find(s, ApiServer.str(req, "order_number"))[1], ApiServer.str(req, "amount"));
			order.add("pay_way", req.get("pay_way"));
			return null;
		});
		s.on("getWalletPayMsg", req -> {
			JsonObject user = s.user(ApiServer.str(req, "userid"));
			JsonObject[] found = find(s, ApiServer.str(req, "order_number"));
			if (found[0] != user)
				throw new ApiServer.Refusal("订单不存在");
			JsonObject order = payable(found[1], ApiServer.str(req, "amount"));
			if (Wallet.balance(user).compareTo(due(order)) < 0)
				throw new ApiServer.Refusal("余额不足");
			Wallet.record(user, false, 3, "消费", due(order));
			order.addProperty("pay_way", "TBMONEY");
			paid(s, user, order);
			return null;
		});
		for (String path : new String[]{"/payment/appCallback.action", "/PaymentService/appCallback.action",
				"/card_library_service/rechargeCallback.action"})
			s.serve(path, ex -> {
				// A payment notice: {no_order, money_order, result_pay}.
				JsonObject notice = JsonParser.parseString(new String(ApiServer.read(ex.getRequestBody()),
						StandardCharsets.UTF_8)).getAsJsonObject();
				if ("SUCCESS".equals(ApiServer.str(notice, "result_pay")))
					notice(s, ApiServer.str(notice, "no_order"), ApiServer.str(notice, "money_order"));
				ApiServer.send(ex, "application/json; charset=utf-8",
						"{\"ret_code\":\"0000\",\"ret_msg\":\"交易成功\"}".getBytes(StandardCharsets.UTF_8));
			});
		s.serve("/unifiedorder", ex -> {
			String xml = new String(ApiServer.read(ex.getRequestBody()), StandardCharsets.UTF_8);
			JsonObject prepay = new JsonObject();
			for (String k : new String[]{"out_trade_no", "total_fee", "body", "notify_url"}) {
				Matcher m = Pattern.compile("<" + k + ">(.*?)</" + k + ">").matcher(xml);
				prepay.addProperty(k, m.find() ? m.group(1) : "");
			}
			String reply;
			synchronized (s) {
				if (!s.seed.has("prepays"))
					s.seed.add("prepays", new JsonArray());
				prepay.addProperty("prepay_id", "wx" + (s.seed.getAsJsonArray("prepays").size() + 1));
				s.seed.getAsJsonArray("prepays").add(prepay);
				reply = "<xml><return_code>SUCCESS</return_code><result_code>SUCCESS</result_code><prepay_id>"
						+ prepay.get("prepay_id").getAsString() + "</prepay_id></xml>";
			}
			ApiServer.send(ex, "text/xml; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
		});
		s.serve("/unifiedorder/paid", ex -> {
			// The WeChat stand-in's word that a prepay id was paid: WeChat notifies the merchant of its order.
			String id = new String(ApiServer.read(ex.getRequestBody()), StandardCharsets.UTF_8);
			for (JsonObject p : s.seed.has("prepays") ? ApiServer.items(s.seed.getAsJsonArray("prepays")) : new ArrayList<JsonObject>())
				if (ApiServer.str(p, "prepay_id").equals(id))
					notice(s, ApiServer.str(p, "out_trade_no"), amount(ApiServer.str(p, "total_fee")).movePointLeft(2).toString());
			ApiServer.send(ex, "text/xml; charset=utf-8", "<xml><return_code>SUCCESS</return_code></xml>".getBytes(StandardCharsets.UTF_8));
		});

		s.on("getUnevalListMsg", req -> {
			JsonArray out = new JsonArray();
			for (JsonObject o : ApiServer.items(ApiServer.owned(s.user(ApiServer.str(req, "userid")), "orders")))
				if (o.get("order_status").getAsInt() == 3)
					for (JsonObject line : ApiServer.items(o.getAsJsonArray("goods_list")))
						if (!reviewed(s, line, o)) {
							JsonObject u = line.deepCopy();
							u.add("order_num", o.get("order_num"));
							u.add("ticket_id", line.get("goods_id"));
							u.addProperty("ticket_url", s.img(line.get("goods_url").getAsString()));
							u.add("ticket_name", line.get("goods_name"));
							out.add(u);
						}
			return out;
		});
		s.on("getAddEvalMsg", req -> {
			JsonObject user = s.user(ApiServer.str(req, "userid"));
			JsonObject order = own(user, ApiServer.str(req, "order_num"));
			String content = ApiServer.str(req, "content").trim();
			if (order.get("order_status").getAsInt() != 3)
				throw new ApiServer.Refusal("订单未完成");
			if (ApiServer.num(req, "score") < 1 || ApiServer.num(req, "score") > 5 || content.length() < 10)
				throw new ApiServer.Refusal("请评分并填写至少10个字的评价");
			for (JsonObject line : ApiServer.items(order.getAsJsonArray("goods_list")))
				if (ApiServer.num(line, "goods_id") == ApiServer.num(req, "ticket_id")) {
					if (reviewed(s, line, order))
						throw new ApiServer.Refusal("该商品已评价");
					JsonObject c = new JsonObject();
					c.add("username", user.get("username"));
					c.add("score", req.get("score"));
					c.addProperty("comment", content);
					c.addProperty("date", LocalDate.now().toString());
					c.add("userid", user.get("userinfoid"));
					c.add("order_num", order.get("order_num"));
					s.goods(ApiServer.num(line, "goods_id")).getAsJsonArray("comments").add(c);
					return null;
				}
			throw new ApiServer.Refusal("订单中没有该商品");
		});
		s.on("getEvalListMsg", req -> {
			JsonObject user = s.user(ApiServer.str(req, "userid"));
			List<JsonObject> evals = new ArrayList<>();
			for (JsonObject g : s.list("goods"))
				for (JsonObject c : ApiServer.items(g.getAsJsonArray("comments")))
					if (ApiServer.str(c, "userid").equals(user.get("userinfoid").getAsString())) {
						JsonObject e = new JsonObject();
						e.add("price", g.get("price"));
						for (JsonObject o : ApiServer.items(ApiServer.owned(user, "orders")))
							for (JsonObject line : ApiServer.items(o.getAsJsonArray("goods_list")))
								if (o.get("order_num").equals(c.get("order_num")) && g.get("id").equals(line.get("goods_id"))) {
									e.add("goodsSpec", line.get("goods_spec_name"));
									e.add("takeArae", line.get("get_addr"));
									e.add("takeTime", line.get("get_date"));
									e.add("price", line.get("goods_price"));
								}
						e.addProperty("ticket_url", s.img(g.get("img").getAsString()));
						e.add("ticket_name", g.get("name"));
						e.add("date", c.get("date"));
						e.add("comtent", c.get("comment"));
						e.add("score", c.get("score"));
						evals.add(e);
					}
			evals.sort(Comparator.comparing((JsonObject e) -> e.get("date").getAsString()).reversed());
			JsonArray out = new JsonArray();
			ApiServer.page(evals, Math.max(ApiServer.num(req, "page"), 1), 10).forEach(out::add);
			return out;
		});
	}

	/** An order of catalogue goods, checked against stock, limits, coupon, address, freight and total. */
	private static JsonObject goodsOrder(ApiServer s, JsonObject user, JsonObject ev) {
		BigDecimal real = BigDecimal.ZERO;
		Set<Integer> sorts = new HashSet<>();
		boolean post = false, free = true;
		JsonArray lines = new JsonArray();
		for (JsonObject line : ApiServer.items(ev.getAsJsonArray("goods_list"))) {
			JsonObject g = s.goods(ApiServer.num(line, "goods_id"));
			JsonObject spec = spec(g, ApiServer.str(line, "goods_spec"));
			int n = ApiServer.num(line, "goods_count"), limit = spec.get("limit").getAsInt();
			boolean dated = g.get("shaptype").getAsInt() == 0;
			if (n < 1 || n > spec.get("kc").getAsInt() || limit > 0 && n > limit || dated
					&& !(g.getAsJsonArray("dates").contains(line.get("get_date"))
					&& g.getAsJsonArray("shops").contains(new JsonPrimitive(ApiServer.num(line, "get_addr_id")))))
				throw new ApiServer.Refusal("库存不足或超出限购数量");
			real = real.add(money(g.get("price")).multiply(BigDecimal.valueOf(n)));
			sorts.add(g.get("sort").getAsInt());
			post |= g.get("ispost").getAsInt() == 1;
			free &= g.get("ispost").getAsInt() == 0 || g.get("isfreepost").getAsInt() == 1;
			JsonObject l = line.deepCopy();
			l.add("goods_name", g.get("name"));
			l.add("goods_spec_name", spec.get("name"));
			l.add("goods_url", g.get("img"));
			l.add("goods_price", g.get("price"));
			lines.add(l);
		}
		BigDecimal discount = BigDecimal.ZERO, freight = BigDecimal.ZERO;
		JsonObject coupon = null;
		for (JsonObject c : coupons(user, sorts))
			if (c.get("user_coupon_id").getAsString().equals(ApiServer.str(ev, "user_coupon_ids")))
				coupon = c;
		if (coupon == null && !ApiServer.str(ev, "user_coupon_ids").isEmpty())
			throw new ApiServer.Refusal("优惠券不可用");
		if (coupon != null)
			discount = money(coupon.get("coupon_price")).min(real);
		JsonObject address = null;
		for (JsonObject a : ApiServer.items(ApiServer.owned(user, "addresses")))
			if ((ApiServer.str(a, "province") + ApiServer.str(a, "city") + ApiServer.str(a, "area") + ApiServer.str(a, "post_address"))
					.equals(ApiServer.str(ev, "order_addr")) && ApiServer.str(a, "post_mobile").equals(ApiServer.str(ev, "order_phone")))
				address = a;
		if (post && address == null)
			throw new ApiServer.Refusal("请选择收货地址");
		if (post && !free)
			freight = freight(s, address.get("post_province").getAsInt());
		BigDecimal total = real.subtract(discount).add(freight), wallet = amount(ApiServer.str(ev, "pay_money"));
		if (amount(ApiServer.str(ev, "order_price")).compareTo(total) != 0)
			throw new ApiServer.Refusal("订单金额有误");
		if (wallet.signum() < 0 || wallet.compareTo(total) > 0 || wallet.compareTo(Wallet.balance(user)) > 0)
			throw new ApiServer.Refusal("余额不足");
		// All checked: take the stock, the cart rows and the coupon.
		for (JsonObject line : ApiServer.items(ev.getAsJsonArray("goods_list"))) {
			JsonObject g = s.goods(ApiServer.num(line, "goods_id"));
			JsonObject spec = spec(g, ApiServer.str(line, "goods_spec"));
			spec.addProperty("kc", spec.get("kc").getAsInt() - ApiServer.num(line, "goods_count"));
			g.addProperty("sold", g.get("sold").getAsInt() + ApiServer.num(line, "goods_count"));
			JsonArray cart = ApiServer.owned(user, "cart");
			for (JsonObject row : ApiServer.items(cart))
				if (row.get("cart_id").getAsInt() == ApiServer.num(line, "cart_id"))
					cart.remove(row);
		}
		if (coupon != null)
			coupon.addProperty("status", 0);
		JsonObject order = new JsonObject();
		order.add("goods_list", lines);
		order.addProperty("real_price", real);
		order.addProperty("dis_price", discount);
		order.addProperty("post_price", freight);
		order.addProperty("order_price", total);
		order.addProperty("paid", wallet);
		order.addProperty("user_coupon_ids", ApiServer.str(ev, "user_coupon_ids"));
		if (address != null) {
			order.addProperty("post_province_code", ApiServer.str(address, "post_province"));
			order.addProperty("post_city_code", ApiServer.str(address, "post_city"));
		}
		return order;
	}

	/** A lottery entry: the action's partake price for each share, while the action runs. */
	private static JsonObject drawOrder(ApiServer s, JsonObject req, JsonObject ev) {
		for (JsonObject a : s.list("draws"))
			if (a.get("activityId").getAsString().equals(ApiServer.str(req, "activity_id"))) {
				if (a.get("endDate").getAsString().compareTo(LocalDate.now().toString()) < 0)
					throw new ApiServer.Refusal("抽奖活动已结束");
				JsonObject line = ev.getAsJsonArray("goods_list").get(0).getAsJsonObject();
				int n = Math.max(ApiServer.num(line, "goods_count"), 1);
				BigDecimal total = money(a.get("partakePrice")).multiply(BigDecimal.valueOf(n));
				if (amount(ApiServer.str(ev, "order_price")).compareTo(total) != 0)
					throw new ApiServer.Refusal("订单金额有误");
				JsonObject l = new JsonObject();
				l.add("goods_name", a.get("acivityTitle"));
				l.add("goods_spec_name", a.get("goodsCodeDesc"));
				l.add("goods_url", a.get("goodsImg"));
				l.addProperty("goods_price", money(a.get("partakePrice")).toPlainString());
				l.addProperty("goods_count", n);
				JsonObject order = new JsonObject();
				order.add("activityId", a.get("activityId"));
				order.add("goods_list", new JsonArray());
				order.getAsJsonArray("goods_list").add(l);
				order.addProperty("real_price", total);
				order.addProperty("dis_price", 0);
				order.addProperty("post_price", 0);
				order.addProperty("order_price", total);
				order.addProperty("paid", 0);
				return order;
			}
		throw new ApiServer.Refusal("抽奖活动不存在");
	}

	/** A payment service's notice that an order was paid; an unknown, paid or other amount's changes nothing. */
	private static void notice(ApiServer s, String number, String money) {
		synchronized (s) {
			try {
				JsonObject[] found = find(s, number);
				paid(s, found[0], payable(found[1], money));
			} catch (ApiServer.Refusal ignored) {
			}
		}
	}

	/** Marks an order paid; a lottery entry gets its code and its participant. */
	private static void paid(ApiServer s, JsonObject user, JsonObject order) {
		order.addProperty("order_status", 1);
		order.addProperty("pay_date", LocalDateTime.now().format(SECOND));
		for (JsonObject t : ApiServer.items(ApiServer.owned(user, "tickets")))
			if (ApiServer.str(t, "ordernum").equals(order.get("order_num").getAsString()))
				t.addProperty("need_pay", "0.00");
		if (!order.has("activityId"))
			return;
		for (JsonObject a : s.list("draws"))
			if (a.get("activityId").equals(order.get("activityId"))) {
				JsonObject p = new JsonObject();
				p.add("phone", user.get("mobile"));
				p.addProperty("date", LocalDateTime.now().format(SECOND).substring(0, 16));
				a.getAsJsonArray("participants").add(p);
				JsonObject code = new JsonObject();
				code.add("activityId", a.get("activityId"));
				code.addProperty("expiryCode", a.get("activityId").getAsString()
						+ String.format("%04d", a.getAsJsonArray("participants").size()));
				code.add("order_number", order.get("order_num"));
				ApiServer.owned(user, "draw_codes").add(code);
			}
	}

	/** The order as OrderBean and OrderPay read it; an unpaid order's order_price is what is left to pay. */
	private static JsonObject view(ApiServer s, JsonObject o) {
		JsonObject v = o.deepCopy();
		v.remove("logistics");
		v.add("order_number", o.get("order_num"));
		v.add("freight", o.get("post_price"));
		v.addProperty("status_msg", STATUS[o.get("order_status").getAsInt()]);
		v.addProperty("order_price", o.get("order_status").getAsInt() == 0 ? due(o) : money(o.get("order_price")));
		boolean physical = false;
		for (JsonObject line : ApiServer.items(v.getAsJsonArray("goods_list"))) {
			line.addProperty("goods_url", s.img(line.get("goods_url").getAsString()));
			physical |= line.has("goods_id") && s.goods(line.get("goods_id").getAsInt()).get("ispost").getAsInt() == 1;
		}
		v.addProperty("order_goods_type", physical ? 1 : 0);
		return v;
	}

	/** An unpaid order (or won auction) and the amount asked, which must be what is left to pay. */
	private static JsonObject payable(JsonObject order, String amount) {
		int status = order.get("order_status").getAsInt();
		if (status != 0)
			throw new ApiServer.Refusal(status == 4 ? "订单已取消" : "订单已支付");
		if (amount(amount).compareTo(due(order)) != 0)
			throw new ApiServer.Refusal("支付金额有误");
		return order;
	}

	/** {user, order} for an order number: a user's order, or an auction with its winner. */
	private static JsonObject[] find(ApiServer s, String number) {
		for (JsonObject u : s.list("users"))
			for (JsonObject o : ApiServer.items(ApiServer.owned(u, "orders")))
				if (o.get("order_num").getAsString().equals(number))
					return new JsonObject[]{u, o};
		for (JsonObject a : s.list("auctions"))
			if (a.get("order_num").getAsString().equals(number))
				return new JsonObject[]{s.user(a.get("winner").getAsString()), a};
		throw new ApiServer.Refusal("订单不存在");
	}

	private static JsonObject own(JsonObject user, String number) {
		for (JsonObject o : ApiServer.items(ApiServer.owned(user, "orders")))
			if (o.get("order_num").getAsString().equals(number))
				return o;
		throw new ApiServer.Refusal("订单不存在");
	}

	/** The user's coupons that an order of goods of these categories can use: unused, in date, of a category. */
	private static List<JsonObject> coupons(JsonObject user, Set<Integer> sorts) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject c : ApiServer.items(ApiServer.owned(user, "coupons")))
			if (c.get("status").getAsInt() == 1 && c.get("overdue_time").getAsString().compareTo(LocalDate.now().toString()) >= 0
					&& sorts.contains(c.get("use_id").getAsInt()))
				list.add(c);
		return list;
	}

	private static BigDecimal freight(ApiServer s, int province) {
		for (JsonObject f : s.list("freight"))
			if (f.get("province").getAsInt() == province)
				return money(f.get("post_price"));
		throw new ApiServer.Refusal("该地区暂不配送");
	}

	private static JsonObject spec(JsonObject g, String code) {
		for (JsonObject t : ApiServer.items(g.getAsJsonArray("specs")))
			if (t.get("code").getAsString().equals(code))
				return t;
		throw new ApiServer.Refusal("商品规格不存在");
	}

	/** A goods line of an order is reviewed once its goods holds a review of that order. */
	private static boolean reviewed(ApiServer s, JsonObject line, JsonObject order) {
		return count(s.goods(ApiServer.num(line, "goods_id")).getAsJsonArray("comments"),
				c -> ApiServer.str(c, "order_num").equals(order.get("order_num").getAsString())) > 0;
	}

	private static BigDecimal due(JsonObject order) {
		return money(order.get("order_price")).subtract(money(order.get("paid")));
	}

	private static BigDecimal money(JsonElement e) {
		return e.getAsBigDecimal().setScale(2, RoundingMode.HALF_UP);
	}

	/** An amount the app sent (a double: 3.3000000000000003) to the fen. */
	private static BigDecimal amount(String text) {
		try {
			return new BigDecimal(text.isEmpty() ? "0" : text).setScale(2, RoundingMode.HALF_UP);
		} catch (NumberFormatException e) {
			throw new ApiServer.Refusal("金额有误");
		}
	}

	private static int count(JsonArray array, java.util.function.Predicate<JsonObject> test) {
		int n = 0;
		for (JsonObject o : ApiServer.items(array))
			if (test.test(o))
				n++;
		return n;
	}
}
