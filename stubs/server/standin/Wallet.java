package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The stand-in server's messages for the wallet, bank cards and coupons. A user's balance, records,
 * cards, withdrawals, coupons and recharge orders live in the user's object. A recharge order (payCard) is
 * paid only when LianLian's notification for it arrives at the order's notify path; then its money goes to
 * the balance and the records, and a bind-card recharge leaves an agreement that getAddBankcardMsg binds.
 */
final class Wallet {
	private Wallet() {
	}

	/** Withdrawal fee: 1% of the amount. */
	private static final BigDecimal FEE = new BigDecimal("0.01");

	static void register(ApiServer s) {
		s.on("getBalanceMsg", req -> {
			JsonObject money = new JsonObject();
			money.addProperty("money", balance(s.user(ApiServer.str(req, "userid"))).toPlainString());
			return money;
		});
		s.on("getBalanceDetailMsg", req -> ApiServer.owned(s.user(ApiServer.str(req, "userid")), "records"));
		s.on("getHelp", req -> {
			// The last withdrawal: "2" while it is on its way to the card, "1" from the next day on.
			JsonArray all = ApiServer.owned(s.user(ApiServer.str(req, "userid")), "withdrawals");
			JsonObject help = new JsonObject();
			if (all.size() > 0) {
				JsonObject last = all.get(all.size() - 1).getAsJsonObject();
				help.addProperty("status", last.get("date").getAsString().substring(0, 10)
						.compareTo(now().substring(0, 10)) < 0 ? "1" : "2");
				help.addProperty("money", cents(last, "money"));
				help.addProperty("poundage", cents(last, "poundage"));
			}
			return help;
		});
		s.on("getBankcardMsg", req -> {
			JsonArray cards = new JsonArray();
			for (JsonElement c : ApiServer.owned(s.user(ApiServer.str(req, "userid")), "cards")) {
				JsonObject card = c.getAsJsonObject().deepCopy();
				card.addProperty("bankImg", s.img(card.get("bankImg").getAsString()));
				cards.add(card);
			}
			return cards;
		});
		s.on("cancelBindBankcard", req -> {
			JsonArray cards = ApiServer.owned(s.user(ApiServer.str(req, "userid")), "cards");
			for (int i = 0; i < cards.size(); i++)
				if (cards.get(i).getAsJsonObject().get("id").getAsString().equals(ApiServer.str(req, "user_bank_id"))) {
					cards.remove(i);
					return null;
				}
			throw new ApiServer.Refusal("银行卡不存在");
		});
		s.on("payCard", req -> {
			// A recharge order (type "1" a top-up, "3" the 0.01 that checks a new card), unpaid until LianLian says so.
			JsonObject user = s.user(ApiServer.str(req, "userid"));
			BigDecimal money = amount(req);
			JsonArray orders = ApiServer.owned(user, "recharges");
			JsonObject order = new JsonObject();
			order.addProperty("rechargeNum", "R" + ApiServer.str(req, "userid") + "-" + (orders.size() + 1));
			order.addProperty("type", ApiServer.str(req, "type"));
			order.addProperty("money", money);
			order.addProperty("paid", false);
			orders.add(order);
			JsonObject reply = new JsonObject();
			reply.add("rechargeNum", order.get("rechargeNum"));
			return reply;
		});
		s.serve("/ticket_card_library_service/rechargeCallback.action", ex -> {
			// LianLian's notification of a payment: {no_order, money_order, result_pay, agreementno}.
			JsonObject paid = JsonParser.parseString(new String(ApiServer.read(ex.getRequestBody()),
					StandardCharsets.UTF_8)).getAsJsonObject();
			synchronized (s) {
				for (JsonObject user : s.list("users"))
					for (JsonElement o : ApiServer.owned(user, "recharges")) {
						JsonObject order = o.getAsJsonObject();
						if (order.get("rechargeNum").getAsString().equals(paid.get("no_order").getAsString())
								&& !order.get("paid").getAsBoolean() && "SUCCESS".equals(paid.get("result_pay").getAsString())
								&& order.get("money").getAsBigDecimal().compareTo(paid.get("money_order").getAsBigDecimal()) == 0) {
							order.addProperty("paid", true);
							order.add("agreementno", paid.get("agreementno"));
							record(user, true, 1, "充值", order.get("money").getAsBigDecimal());
						}
					}
			}
			ApiServer.send(ex, "application/json; charset=utf-8",
					"{\"ret_code\":\"0000\",\"ret_msg\":\"交易成功\"}".getBytes(StandardCharsets.UTF_8));
		});
		s.on("getAddBankcardMsg", req -> {
			JsonObject user = s.user(ApiServer.str(req, "userid"));
			JsonObject check = null;
			for (JsonElement o : ApiServer.owned(user, "recharges"))
				if ("3".equals(o.getAsJsonObject().get("type").getAsString()) && o.getAsJsonObject().has("agreementno")
						&& o.getAsJsonObject().get("agreementno").getAsString().equals(ApiServer.str(req, "agreeno")))
					check = o.getAsJsonObject();
			if (check == null)
				throw new ApiServer.Refusal("银行卡验证未通过");
			String cardno = ApiServer.str(req, "cardno");
			JsonObject bank = null;
			for (JsonObject b : s.list("banks"))
				if (cardno.startsWith(b.get("bin").getAsString()))
					bank = b;
			if (bank == null)
				throw new ApiServer.Refusal("暂不支持该银行的卡");
			JsonArray cards = ApiServer.owned(user, "cards");
			int id = 0;
			for (JsonElement c : cards)
				id = Math.max(id, c.getAsJsonObject().get("id").getAsInt());
			JsonObject card = new JsonObject();
			card.addProperty("id", id + 1);
			card.add("bankName", bank.get("bankName"));
			card.addProperty("bankCardEndFour", cardno.substring(cardno.length() - 4));
			card.add("attr", bank.get("attr"));
			card.add("bankImg", bank.get("bankImg"));
			card.addProperty("idCard", ApiServer.str(req, "idcard"));
			card.addProperty("userName", ApiServer.str(req, "name"));
			card.addProperty("agreNum", ApiServer.str(req, "agreeno"));
			cards.add(card);
			check.remove("agreementno");
			return null;
		});
		s.on("getWithdrawalMsg", req -> {
			// The amount leaves the balance; the card receives it less the fee.
			JsonObject user = s.user(ApiServer.str(req, "userid"));
			BigDecimal money = amount(req);
			if (ApiServer.owned(user, "cards").size() == 0)
				throw new ApiServer.Refusal("请先绑定银行卡");
			if (money.compareTo(balance(user)) > 0)
				throw new ApiServer.Refusal("余额不足");
			JsonObject withdrawal = new JsonObject();
			withdrawal.addProperty("money", money);
			withdrawal.addProperty("poundage", money.multiply(FEE).setScale(2, RoundingMode.HALF_UP));
			withdrawal.add("card", ApiServer.owned(user, "cards").get(0).getAsJsonObject().get("id"));
			withdrawal.addProperty("date", now());
			ApiServer.owned(user, "withdrawals").add(withdrawal);
			record(user, false, 2, "提现", money);
			JsonObject reply = new JsonObject();
			reply.addProperty("money", cents(withdrawal, "money"));
			reply.addProperty("poundage", cents(withdrawal, "poundage"));
			return reply;
		});
		s.on("getMyCoupon", req -> {
			// Stored status: 1 unused, 0 used; an unused coupon past its overdue_time is expired (2).
			JsonArray coupons = new JsonArray();
			String today = now().substring(0, 10);
			for (JsonElement c : ApiServer.owned(s.user(ApiServer.str(req, "userid")), "coupons")) {
				JsonObject coupon = c.getAsJsonObject().deepCopy();
				if (coupon.get("status").getAsInt() == 1 && coupon.get("overdue_time").getAsString().compareTo(today) < 0)
					coupon.addProperty("status", 2);
				coupons.add(coupon);
			}
			return coupons;
		});
	}

	static BigDecimal balance(JsonObject user) {
		return user.has("balance") ? user.get("balance").getAsBigDecimal().setScale(2, RoundingMode.HALF_UP)
				: new BigDecimal("0.00");
	}

	/** An amount as the app shows it, e.g. "0.50" (a JSON number would reach it as 0.5). */
	private static String cents(JsonObject o, String key) {
		return o.get(key).getAsBigDecimal().setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static BigDecimal amount(JsonObject req) {
		BigDecimal money;
		try {
			money = new BigDecimal(ApiServer.str(req, "money")).setScale(2, RoundingMode.HALF_UP);
		} catch (NumberFormatException e) {
			throw new ApiServer.Refusal("金额有误");
		}
		if (money.signum() <= 0)
			throw new ApiServer.Refusal("金额有误");
		return money;
	}

	/** Moves money into (income) or out of the balance and writes the record, newest first. */
	static void record(JsonObject user, boolean income, int type, String desc, BigDecimal money) {
		BigDecimal after = income ? balance(user).add(money) : balance(user).subtract(money);
		user.addProperty("balance", after);
		JsonArray records = ApiServer.owned(user, "records");
		JsonObject r = new JsonObject();
		r.addProperty("TB_TICKET_MONEY_RECORD_ID", records.size() + 1);
		r.add("MEMBER_ID", user.get("userinfoid"));
		r.addProperty("IS_INCOME", income ? 1 : 0);
		r.addProperty("MONEY", money);
		r.addProperty("ALL_MONEY", after);
		r.addProperty("RECORD_TYPE", type);
		r.addProperty("RECORD_TYPE_DESC", desc);
		r.addProperty("RECORD_DATE_FULL", now());
		JsonArray newest = new JsonArray();
		newest.add(r);
		newest.addAll(records);
		user.add("records", newest);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
