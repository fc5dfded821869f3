package backend;

// Stands in for the backend's shopping calls: cart, checkout defaults, orders (points: 1 point = 1 yuan),
// regions, delivery addresses and the points list.

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import backend.BackendServer.Handler;
import backend.BackendServer.Refuse;
import backend.BackendServer.Req;

class Orders {
	private static final String API = "/3Dprint-api/api/";
	private final BackendServer s;

	Orders(BackendServer s) { this.s = s; }

	void routes(Map<String, Handler> m) {
		m.put(API + "shoppingCart/joinShoopCart", r -> {
			try {
				JSONObject u = s.user(r), p = s.catalog.product(r.p("productId"));
				Catalog.part(p, "sizes", r.p("sizeId"));
				Catalog.part(p, "textures", r.p("textureId"));
				int num = r.i("printNum", 0);
				if (num < 1) throw new Refuse("商品数量不能小于1");
				for (JSONObject c : cart(u)) {
					if (c.optString("productId").equals(r.p("productId")) && c.optString("sizeId").equals(r.p("sizeId")) && c.optString("textureId").equals(r.p("textureId"))) {
						c.put("printNum", c.optInt("printNum") + num);
						return "已加入购物车";
					}
				}
				s.arr("cart").put(new JSONObject().put("id", s.nextId("cart")).put("userId", u.get("id")).put("productId", p.get("id"))
						.put("sizeId", Integer.parseInt(r.p("sizeId"))).put("textureId", Integer.parseInt(r.p("textureId"))).put("printNum", num));
				return "已加入购物车";
			} catch (Refuse e) {
				e.data = e.getMessage();
				throw e;
			}
		});
		m.put(API + "shoppingCart/list", r -> {
			JSONArray a = new JSONArray();
			for (JSONObject c : cart(s.user(r))) {
				JSONObject p = s.catalog.product(c.get("productId")), size = Catalog.part(p, "sizes", c.get("sizeId")), t = Catalog.part(p, "textures", c.get("textureId"));
				JSONObject shop = s.find("shops", "userId", p.get("userId"));
				a.put(new JSONObject().put("id", c.get("id")).put("productId", p.get("id")).put("productName", p.optString("name"))
						.put("printNum", c.optInt("printNum")).put("sizeId", size.get("id")).put("textureId", t.get("id"))
						.put("price", t.get("price")).put("density", t.get("density")).put("length", size.getInt("length"))
						.put("width", size.getInt("width")).put("height", size.getInt("height")).put("color", t.optString("color"))
						.put("textureName", t.optString("material")).put("realPrice", BackendServer.cents(Catalog.piece(size, t) * c.optInt("printNum")))
						.put("productImages", p.getJSONArray("productImages"))
						.put("useShop", new JSONObject().put("id", p.get("userId")).put("name", shop == null ? "" : shop.optString("name"))));
			}
			return a;
		});
		m.put(API + "shoppingCart/editNum", r -> {
			JSONObject c = s.need("cart", "id", r.p("cid"), "购物车商品不存在");
			int num = r.i("num", 0);
			if (num < 1) throw new Refuse("商品数量不能小于1");
			c.put("printNum", num);
			return null;
		});
		m.put(API + "shoppingCart/remove", r -> {
			if (r.all("cid").isEmpty()) throw new Refuse("请选择要删除的商品");
			List<JSONObject> rows = new ArrayList<>();
			for (String cid : r.all("cid")) rows.add(s.need("cart", "id", cid.trim(), "购物车商品不存在"));
			for (JSONObject c : rows) s.delete("cart", c);
			return null;
		});
		m.put(API + "shoppingCart/orderInfo", r -> {
			JSONObject u = s.user(r);
			List<JSONObject> def = s.list("addresses", a -> a.optString("userId").equals(u.optString("id")) && a.optString("ifDefault").equals("1"));
			JSONObject site = null;
			for (JSONObject o : orders(u)) if ((site = s.find("printSites", "id", o.opt("printSiteId"))) != null) break;
			if (site == null) {
				double lat = r.d("lat", 0), lng = r.d("lng", 0);
				if (lat == 0 && lng == 0) { lat = 39.9; lng = 116.4; }
				double la = lat, ln = lng;
				List<JSONObject> sites = s.list("printSites", x -> true);
				sites.sort(Comparator.comparingDouble(x -> Math.pow(x.optDouble("lat") - la, 2) + Math.pow((x.optDouble("lng") - ln) * Math.cos(Math.toRadians(la)), 2)));
				site = sites.get(0);
			}
			return new JSONObject().put("deliveryAddress", def.isEmpty() ? new JSONObject() : address(def.get(0))).put("integral", u.optInt("points"))
					.put("printSiteHistory", new JSONObject().put("printSite", s.catalog.site(site)));
		});
		m.put(API + "orderPrint/confirmOrder", r -> {
			JSONObject u = s.user(r);
			List<String> ids = new ArrayList<>();
			for (String v : r.all("shoppingCartIds")) for (String id : v.split(",")) if (!id.trim().isEmpty()) ids.add(id.trim());
			if (ids.isEmpty()) throw new Refuse("请选择要结算的商品");
			List<JSONObject> rows = new ArrayList<>();
			for (String id : ids) {
				JSONObject c = s.find("cart", "id", id);
				if (c == null || !c.optString("userId").equals(u.optString("id"))) throw new Refuse("购物车商品不存在");
				if (!rows.contains(c)) rows.add(c);
			}
			JSONObject site = s.need("printSites", "id", r.p("printSiteId"), "请选择打印点");
			JSONObject addr = s.need("addresses", "id", r.p("addressId"), "请选择收货地址");
			if (!addr.optString("userId").equals(u.optString("id"))) throw new Refuse("请选择收货地址");
			int id = s.nextId("orders"), itemId = 1;
			for (JSONObject o : s.list("orders", x -> true)) itemId += o.getJSONArray("items").length();
			JSONArray items = new JSONArray();
			for (JSONObject c : rows) {
				items.put(new JSONObject().put("id", itemId++).put("productId", c.get("productId")).put("sizeId", c.get("sizeId"))
						.put("textureId", c.get("textureId")).put("printNum", c.optInt("printNum")));
			}
			JSONObject o = new JSONObject().put("id", id).put("orderCode", BackendServer.date(System.currentTimeMillis(), "yyyyMMddHHmmss") + String.format("%03d", id))
					.put("userId", u.get("id")).put("status", 1).put("createTime", System.currentTimeMillis()).put("printSiteId", site.get("id"))
					.put("addressId", addr.get("id")).put("deliveryAddress", address(addr)).put("items", items);
			fill(o);
			// 1 point = 1 yuan; at least 0.01 stays to pay; whole points are spent (rounded up)
			double price = o.getDouble("price"), off = 0;
			int spent = 0;
			if (r.p("integral").equals("1") && u.optInt("points") > 0) {
				off = BackendServer.cents(Math.max(0, Math.min(u.optInt("points"), price - 0.01)));
				spent = (int) Math.ceil(off - 1e-9);
			}
			o.put("isIntegral", spent > 0 ? "1" : "0").put("integral", off).put("usesIntegral", spent).put("payPrice", BackendServer.cents(price - off));
			if (spent > 0) points(u, -spent, "订单抵扣");
			s.arr("orders").put(o);
			for (JSONObject c : rows) {
				JSONObject p = s.catalog.product(c.get("productId"));
				p.put("buyNum", p.optInt("buyNum") + c.optInt("printNum"));
				s.delete("cart", c);
			}
			return new JSONObject().put("id", id).put("orderCode", o.getString("orderCode")).put("price", price).put("payPrice", o.getDouble("payPrice"));
		});
		m.put(API + "orderPrint/searchMyOrderList", r -> {
			JSONArray a = new JSONArray();
			for (JSONObject o : orders(s.user(r))) a.put(order(o));
			return a;
		});
		m.put(API + "orderPrint/orderInfo", r -> order(s.need("orders", "id", r.p("orderId"), "订单不存在")));
		m.put(API + "orderPrint/removeOrder", r -> {
			JSONObject o = s.need("orders", "id", r.p("orderId"), "订单不存在");
			if (o.optInt("status") != 1) throw new Refuse("只能取消未支付的订单");
			JSONObject u = s.find("users", "id", o.opt("userId"));
			if (u != null && o.optInt("usesIntegral") > 0) points(u, o.optInt("usesIntegral"), "取消订单退回");
			s.delete("orders", o);
			return null;
		});
		m.put(API + "deliveryAddress/province", r -> regions("0"));
		m.put(API + "deliveryAddress/city", r -> regions(s.need("regions", "code", r.p("code"), "地区不存在").getString("code")));
		m.put(API + "deliveryAddress/address", r -> regions(s.need("regions", "code", r.p("code"), "地区不存在").getString("code")));
		m.put(API + "deliveryAddress/userAddressList", r -> {
			JSONObject u = s.user(r);
			List<JSONObject> all = s.list("addresses", a -> a.optString("userId").equals(u.optString("id")));
			all.sort(Comparator.comparingInt((JSONObject a) -> -a.optInt("ifDefault")).thenComparingInt(a -> a.optInt("id")));
			JSONArray out = new JSONArray();
			for (JSONObject a : BackendServer.page(all, r, 10)) out.put(address(a));
			return out;
		});
		m.put(API + "deliveryAddress/save", r -> {
			JSONObject u = s.user(r);
			JSONObject a = new JSONObject().put("id", s.nextId("addresses")).put("userId", u.get("id"));
			boolean first = s.list("addresses", x -> x.optString("userId").equals(u.optString("id"))).isEmpty();
			write(a, r, first);
			s.arr("addresses").put(a);
			return null;
		});
		m.put(API + "deliveryAddress/updateAddress", r -> {
			write(s.need("addresses", "id", r.p("id"), "地址不存在"), r, false);
			return null;
		});
		m.put(API + "deliveryAddress/remove", r -> {
			s.delete("addresses", s.need("addresses", "id", r.p("id"), "地址不存在"));
			return null;
		});
		m.put(API + "integral/list", r -> {
			JSONObject u = s.user(r);
			List<JSONObject> all = s.list("integrals", i -> i.optString("userId").equals(u.optString("id")));
			all.sort(Comparator.comparingLong((JSONObject i) -> -i.optLong("createTime")).thenComparingInt(i -> -i.optInt("id")));
			JSONArray out = new JSONArray();
			for (JSONObject i : BackendServer.page(all, r, 10)) {
				out.put(new JSONObject().put("id", i.get("id")).put("action", i.optString("action")).put("createTime", i.optLong("createTime"))
						.put("integral", i.optInt("integral")).put("type", i.optString("type")));
			}
			return out;
		});
	}

	private List<JSONObject> cart(JSONObject u) throws Exception {
		return s.list("cart", c -> c.optString("userId").equals(u.optString("id")));
	}

	/** The user's orders, newest first. */
	private List<JSONObject> orders(JSONObject u) throws Exception {
		List<JSONObject> l = s.list("orders", o -> o.optString("userId").equals(u.optString("id")));
		l.sort(Comparator.comparingLong(o -> -o.optLong("createTime")));
		return l;
	}

	/** Adds item prices (piece price * printNum), the order price and the address snapshot where missing. */
	private void fill(JSONObject o) throws Exception {
		double sum = 0;
		JSONArray items = o.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject it = items.getJSONObject(i);
			if (!it.has("realPrice")) {
				JSONObject p = s.catalog.product(it.get("productId"));
				it.put("realPrice", BackendServer.cents(Catalog.piece(Catalog.part(p, "sizes", it.get("sizeId")), Catalog.part(p, "textures", it.get("textureId"))) * it.optInt("printNum")));
			}
			sum += it.getDouble("realPrice");
		}
		if (!o.has("price")) o.put("price", BackendServer.cents(sum));
		if (!o.has("payPrice")) o.put("payPrice", BackendServer.cents(o.getDouble("price") - o.optDouble("integral", 0)));
		if (!o.has("deliveryAddress")) {
			JSONObject a = s.find("addresses", "id", o.opt("addressId"));
			o.put("deliveryAddress", a != null ? address(a) : new JSONObject().put("deliveryUserName", "").put("phone", "").put("address", ""));
		}
	}

	private JSONObject order(JSONObject o) throws Exception {
		fill(o);
		JSONObject v = new JSONObject();
		for (String k : Arrays.asList("id", "orderCode", "createTime", "price", "payPrice", "status", "userId", "printSiteId", "isIntegral", "integral", "usesIntegral", "deliveryAddress"))
			v.put(k, o.opt(k));
		JSONObject site = s.find("printSites", "id", o.opt("printSiteId"));
		if (site != null) v.put("printSite", s.catalog.site(site));
		JSONArray goods = new JSONArray(), items = o.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject it = items.getJSONObject(i), p = s.catalog.product(it.get("productId"));
			JSONObject size = Catalog.part(p, "sizes", it.get("sizeId")), t = Catalog.part(p, "textures", it.get("textureId"));
			goods.put(new JSONObject().put("id", it.get("id")).put("printNum", it.optInt("printNum")).put("realPrice", it.getDouble("realPrice"))
					.put("length", size.getInt("length")).put("width", size.getInt("width")).put("height", size.getInt("height"))
					.put("texture", new JSONObject().put("id", t.get("id")).put("color", t.optString("color")).put("material", t.optString("material")))
					.put("product", new JSONObject().put("id", p.get("id")).put("name", p.optString("name")).put("productImages", p.getJSONArray("productImages"))));
		}
		return v.put("shoppingCart", goods);
	}

	private void points(JSONObject u, int change, String action) throws Exception {
		u.put("points", u.optInt("points") + change);
		s.arr("integrals").put(new JSONObject().put("id", s.nextId("integrals")).put("userId", u.get("id")).put("action", action)
				.put("integral", Math.abs(change)).put("type", change > 0 ? "1" : "2").put("createTime", System.currentTimeMillis()));
	}

	private JSONArray regions(String parent) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject g : s.list("regions", g -> g.optString("pcode").equals(parent))) a.put(new JSONObject().put("code", g.get("code")).put("name", g.get("name")));
		return a;
	}

	private String region(String code, String parent) throws Exception {
		JSONObject g = s.find("regions", "code", code);
		if (code.isEmpty() || g == null || !g.optString("pcode").equals(parent)) throw new Refuse("请选择正确的省市区");
		return g.getString("name");
	}

	/** The address as the client reads it, with province/city/county names. */
	private JSONObject address(JSONObject a) throws Exception {
		JSONObject v = new JSONObject(a.toString());
		JSONObject p = s.find("regions", "code", a.optString("provinceCode")), c = s.find("regions", "code", a.optString("cityCode")), t = s.find("regions", "code", a.optString("countyCode"));
		return v.put("provinceValue", p == null ? "" : p.getString("name")).put("cityValue", c == null ? "" : c.getString("name"))
				.put("countyvalue", t == null ? "" : t.getString("name")).put("postCode", a.optString("postCode"));
	}

	/** Checks and writes the posted address fields; ifDefault "1" takes the default from the user's other addresses. */
	private void write(JSONObject a, Req r, boolean first) throws Exception {
		for (String k : new String[] { "deliveryUserName", "phone", "address" }) if (r.p(k).isEmpty()) throw new Refuse("请填写完整信息");
		if (!r.p("phone").matches("[0-9+\\- ]{5,20}")) throw new Refuse("电话号码不正确");
		region(r.p("provinceCode"), "0");
		region(r.p("cityCode"), r.p("provinceCode"));
		region(r.p("countyCode"), r.p("cityCode"));
		for (String k : new String[] { "deliveryUserName", "phone", "address", "postCode", "provinceCode", "cityCode", "countyCode" }) a.put(k, r.p(k));
		String def = first || r.p("ifDefault").equals("1") ? "1" : "0";
		if (def.equals("1"))
			for (JSONObject o : s.list("addresses", x -> x.optString("userId").equals(a.optString("userId")))) o.put("ifDefault", "0");
		a.put("ifDefault", def);
	}
}
