/*
 * Catalog adds its handlers to the server's shared route table and reads and writes the server's
 * db tables (products, labels, users, shops, comments, printSites, activities, collects) through
 * find, list, need and nextId. Product lists keep a label's own products and its direct
 * children's, or every product for label "0", then order them with sorted, cut a page and turn
 * each row into a brief with its user, comment count and price from the first size and texture.
 * Missing rows and bad input end in a Refuse message. Comments, ratings and collections are
 * appended to or removed from the in-memory arrays, so they last only until the server's reset.
 */
package backend;

// Stands in for the backend's catalogue calls: banners, labels, products (lists, search, detail),
// designers and shops, comments, print sites, activities and collections.

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import backend.BackendServer.Handler;
import backend.BackendServer.Part;
import backend.BackendServer.Refuse;
import backend.BackendServer.Req;

class Catalog {
	private static final String API = "/3Dprint-api/api/";
	private final BackendServer s;

	Catalog(BackendServer s) { this.s = s; }

	void routes(Map<String, Handler> m) {
		m.put(API + "imageLoop/list", r -> BackendServer.json(s.list("banners", b -> b.optString("type").equals(r.p("type")))));
		m.put(API + "label/roots", r -> BackendServer.json(s.list("labels", l -> l.optInt("pid") == 0)));
		m.put(API + "label/children", r -> {
			s.need("labels", "id", r.p("rootId"), "分类不存在");
			return BackendServer.json(BackendServer.page(s.list("labels", l -> l.optString("pid").equals(r.p("rootId"))), r, 100));
		});
		m.put(API + "product/{labelId}", r -> {
			String label = r.path.substring((API + "product/").length());
			if (!label.equals("0")) s.need("labels", "id", label, "分类不存在");
			List<JSONObject> all = sorted(s.list("products", p -> inLabel(p, label)), r);
			if (r.p("stick").equals("1")) all.sort(Comparator.comparingInt(p -> -p.optInt("stick")));
			List<JSONObject> page = BackendServer.page(all, r, 10);
			if (page.isEmpty()) throw new Refuse("这已经是最后一页了");
			return briefs(page);
		});
		m.put(API + "product/findProductLable", r -> {
			s.need("labels", "id", r.p("typeId"), "分类不存在");
			return pageOrRefuse(sorted(s.list("products", p -> inLabel(p, r.p("typeId"))), r), r, "该分类下还没有作品");
		});
		m.put("/3Dprint-api/index/indexSearch", r -> {
			String q = r.p("searchInfo").toLowerCase();
			if (q.isEmpty()) throw new Refuse("请输入搜索内容");
			return pageOrRefuse(sorted(s.list("products", p -> p.optString("name").toLowerCase().contains(q)), r), r, "没有找到相关作品");
		});
		m.put(API + "product/productDetail", r -> {
			JSONObject p = product(r.p("id"));
			p.put("lookCount", p.optInt("lookCount") + 1);
			JSONObject d = brief(p).put("description", p.optString("description"));
			return d.put("textures", p.getJSONArray("textures")).put("sizes", p.getJSONArray("sizes")).put("labelId", p.opt("labelId"));
		});
		m.put(API + "userShop/findUserShop", r -> {
			JSONObject shop = s.need("shops", "userId", r.p("userId"), "店铺不存在");
			JSONObject u = s.find("users", "id", shop.get("userId"));
			return new JSONObject(shop.toString()).put("id", shop.get("userId")).put("user", new JSONObject().put("id", u.get("id"))
					.put("avatarSmall", u.optString("avatarSmall")).put("nickName", u.optString("nickName")).put("description", u.optString("description")));
		});
		m.put(API + "userShop/designerProMany", r -> {
			s.need("shops", "userId", r.p("userId"), "店铺不存在");
			return briefs(BackendServer.page(sorted(s.list("products", p -> p.optString("userId").equals(r.p("userId"))), r), r, 10));
		});
		m.put("/3Dprint-api/index/hotDesigner", r -> {
			List<JSONObject> designers = new ArrayList<>();
			for (JSONObject shop : s.list("shops", x -> true)) {
				JSONObject u = s.find("users", "id", shop.get("userId"));
				int sold = 0;
				for (JSONObject p : s.list("products", p -> p.optString("userId").equals(shop.optString("userId")))) sold += p.optInt("buyNum");
				designers.add(new JSONObject().put("id", u.get("id")).put("nickName", u.optString("nickName"))
						.put("avatarSmall", u.optString("avatarSmall")).put("buyNum", sold));
			}
			designers.sort(Comparator.comparingInt(d -> -d.optInt("buyNum")));
			return new JSONObject().put("list", BackendServer.json(BackendServer.page(designers, r, 10)));
		});
		m.put(API + "comment/findComment", r -> {
			product(r.p("productId"));
			List<JSONObject> out = new ArrayList<>();
			for (JSONObject c : BackendServer.page(comments(r.p("productId")), r, 10)) out.add(comment(c));
			return BackendServer.json(out);
		});
		m.put(API + "comment/comment", r -> {
			if (!r.p("type").equals("1")) throw new Refuse("不支持的评论类型");
			if (r.p("content").isEmpty()) throw new Refuse("评论内容不能为空");
			product(r.p("fId"));
			JSONObject u = s.find("users", "id", r.p("userId"));
			addComment(r.p("fId"), u == null ? 0 : u.getInt("id"), r.p("content"), 5, new JSONArray());
			return "评论成功";
		});
		m.put(API + "comment/commentOrder", r -> {
			JSONObject u = s.user(r);
			JSONObject o = s.need("orders", "id", r.p("fId"), "订单不存在");
			if (!o.optString("userId").equals(u.optString("id"))) throw new Refuse("订单不存在");
			if (o.optInt("status") == 1) throw new Refuse("订单未支付，不能评价");
			if (r.p("content").isEmpty()) throw new Refuse("评论内容不能为空");
			int level = r.i("level", 0); // 0: no stars given
			if (level < 0 || level > 5) throw new Refuse("评分应为0-5星");
			JSONArray images = new JSONArray();
			for (Part f : r.files) if (f.data.length > 0) images.put(s.store("comment", f));
			List<String> done = new ArrayList<>();
			JSONArray items = o.getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				String pid = items.getJSONObject(i).optString("productId");
				if (!done.contains(pid) && s.find("products", "id", pid) != null) addComment(pid, u.getInt("id"), r.p("content"), level, images);
				done.add(pid);
			}
			return "评价成功";
		});
		m.put(API + "printSite/saveComment", r -> {
			s.user(r);
			JSONObject o = s.need("orders", "id", r.p("fId"), "订单不存在");
			JSONObject site = s.need("printSites", "id", o.opt("printSiteId"), "打印点不存在");
			site.getJSONArray("ratings").put(level(r));
			return null;
		});
		m.put(API + "printSite/printSiteByName", r -> {
			List<JSONObject> out = new ArrayList<>();
			for (JSONObject p : s.list("printSites", p -> p.optString("name").contains(r.p("printSiteName")))) out.add(site(p));
			return BackendServer.json(out);
		});
		m.put(API + "activity/list", r -> {
			List<JSONObject> out = new ArrayList<>();
			for (JSONObject a : BackendServer.page(s.list("activities", a -> true), r, 10)) out.add(activity(a, r));
			return BackendServer.json(out);
		});
		m.put(API + "activity/info", r -> activity(s.need("activities", "id", r.p("id"), "活动不存在"), r));
		m.put(API + "collect/save", r -> {
			JSONObject u = collectUser(r);
			product(r.p("fId"));
			if (collect(u, r) != null) throw new Refuse("您已收藏过该作品");
			s.arr("collects").put(new JSONObject().put("id", s.nextId("collects")).put("userId", u.get("id")).put("type", 1).put("fId", Integer.parseInt(r.p("fId"))));
			return "收藏成功!";
		});
		m.put(API + "collect/del", r -> {
			JSONObject c = collect(collectUser(r), r);
			if (c == null) throw new Refuse("您还没有收藏该作品");
			s.delete("collects", c);
			return "取消收藏成功!";
		});
		m.put(API + "collect/isCollet", r -> collect(collectUser(r), r) != null ? "已收藏!" : "未收藏!");
		m.put(API + "collect/list", r -> {
			JSONObject u = s.user(r);
			List<JSONObject> all = s.list("collects", c -> c.optString("userId").equals(u.optString("id")));
			all.sort(Comparator.comparingInt(c -> -c.optInt("id")));
			List<JSONObject> out = new ArrayList<>();
			for (JSONObject c : BackendServer.page(all, r, 10)) {
				JSONObject p = s.find("products", "id", c.get("fId"));
				if (p == null) continue;
				JSONObject size = p.getJSONArray("sizes").getJSONObject(0), t = p.getJSONArray("textures").getJSONObject(0);
				out.add(new JSONObject().put("id", c.get("id")).put("product", new JSONObject().put("id", p.get("id")).put("name", p.optString("name"))
						.put("color", t.optString("color")).put("material", t.optString("material")).put("density", t.get("density"))
						.put("texturePrice", t.get("price")).put("textureImage", t.optString("image"))
						.put("length", size.get("length").toString()).put("width", size.get("width").toString()).put("height", size.get("height").toString())
						.put("tatoalPrice", total(p)).put("productImages", p.getJSONArray("productImages"))));
			}
			return BackendServer.json(out);
		});
	}

	// ---- products ----

	JSONObject product(Object id) throws Exception { return s.need("products", "id", id, "作品不存在"); }

	static JSONObject part(JSONObject p, String kind, Object id) throws Exception {
		JSONArray a = p.getJSONArray(kind);
		for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).optString("id").equals(String.valueOf(id))) return a.getJSONObject(i);
		throw new Refuse("作品规格不存在");
	}

	/** Price of one printed piece: length*width*height * density * texture price / 1000. */
	static double piece(JSONObject size, JSONObject texture) {
		return size.optDouble("length") * size.optDouble("width") * size.optDouble("height") * texture.optDouble("density") * texture.optDouble("price") / 1000;
	}

	static double total(JSONObject p) throws Exception {
		return BackendServer.cents(piece(p.getJSONArray("sizes").getJSONObject(0), p.getJSONArray("textures").getJSONObject(0)));
	}

	JSONObject brief(JSONObject p) throws Exception {
		JSONObject u = s.find("users", "id", p.get("userId"));
		return new JSONObject().put("id", p.get("id")).put("name", p.optString("name")).put("userId", p.get("userId"))
				.put("buyNum", p.optInt("buyNum")).put("lookCount", p.optInt("lookCount")).put("commentCount", comments(p.optString("id")).size())
				.put("createTime", p.optLong("createTime")).put("tatoalPrice", total(p))
				.put("user", new JSONObject().put("id", u.get("id")).put("nickName", u.optString("nickName")))
				.put("productImages", p.getJSONArray("productImages"));
	}

	private JSONArray briefs(List<JSONObject> l) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject p : l) a.put(brief(p));
		return a;
	}

	private boolean inLabel(JSONObject p, String label) {
		if (label.equals("0") || p.optString("labelId").equals(label)) return true;
		try {
			JSONObject l = s.find("labels", "id", p.opt("labelId"));
			return l != null && l.optString("pid").equals(label);
		} catch (Exception e) {
			return false;
		}
	}

	/** Sorted by the o… parameter present: oBuy, oComment, else oDate (newest first). */
	private List<JSONObject> sorted(List<JSONObject> l, Req r) {
		String key = r.params.containsKey("oBuy") ? "buyNum" : r.params.containsKey("oComment") ? "commentCount" : "createTime";
		l.sort(Comparator.comparingLong((JSONObject p) -> {
			try {
				return -(key.equals("commentCount") ? comments(p.optString("id")).size() : p.optLong(key));
			} catch (Exception e) {
				return 0;
			}
		}).thenComparingInt(p -> p.optInt("id")));
		return l;
	}

	private JSONArray pageOrRefuse(List<JSONObject> all, Req r, String none) throws Exception {
		if (all.isEmpty()) throw new Refuse(none);
		List<JSONObject> page = BackendServer.page(all, r, 10);
		if (page.isEmpty()) throw new Refuse("没有更多作品了");
		return briefs(page);
	}

	// ---- comments, print sites, activities, collections ----

	private List<JSONObject> comments(String productId) throws Exception {
		List<JSONObject> l = s.list("comments", c -> c.optInt("type") == 1 && c.optString("fId").equals(productId));
		l.sort(Comparator.comparingLong(c -> -c.optLong("createTime")));
		return l;
	}

	private void addComment(String productId, int userId, String content, int level, JSONArray images) throws Exception {
		s.arr("comments").put(new JSONObject().put("id", s.nextId("comments")).put("type", 1).put("fId", Integer.parseInt(productId))
				.put("userId", userId).put("content", content).put("level", level).put("createTime", System.currentTimeMillis()).put("images", images));
	}

	private JSONObject comment(JSONObject c) throws Exception {
		JSONObject u = s.find("users", "id", c.opt("userId")), user = new JSONObject();
		if (u != null) user.put("id", u.get("id")).put("nickName", u.optString("nickName")).put("avatarSmall", u.optString("avatarSmall"));
		return new JSONObject().put("id", c.get("id")).put("content", c.optString("content")).put("level", c.optInt("level"))
				.put("createTime", BackendServer.date(c.optLong("createTime"), "yyyy-MM-dd HH:mm")).put("images", c.optJSONArray("images"))
				.put("user", user);
	}

	private static int level(Req r) {
		int level = r.i("level", -1);
		if (level < 1 || level > 5) throw new Refuse("评分应为1-5星");
		return level;
	}

	JSONObject site(JSONObject p) throws Exception {
		JSONArray ratings = p.getJSONArray("ratings");
		double sum = 0;
		for (int i = 0; i < ratings.length(); i++) sum += ratings.getDouble(i);
		long leve = ratings.length() == 0 ? 0 : Math.round(sum / ratings.length());
		return new JSONObject().put("id", p.get("id")).put("name", p.optString("name")).put("address", p.optString("address"))
				.put("phone", p.optString("phone")).put("leve", leve).put("logo", p.optString("logo"))
				.put("lat", p.getDouble("lat")).put("lng", p.getDouble("lng"));
	}

	private JSONObject activity(JSONObject a, Req r) throws Exception {
		return new JSONObject(a.toString()).put("localurl", "http://" + r.host + a.optString("localurl"));
	}

	/** The web page an activity's localurl points at. */
	String activityPage(String id) throws Exception {
		synchronized (s) {
			JSONObject a = s.find("activities", "id", id);
			if (a == null) return "<html><head><meta charset=\"utf-8\"><title>活动不存在</title></head><body><p>活动不存在</p></body></html>";
			return "<html><head><meta charset=\"utf-8\"><title>" + a.optString("title") + "</title></head><body><h1>" + a.optString("title")
					+ "</h1><p>" + a.optString("content") + "</p><p>" + a.optString("startTime") + " ~ " + a.optString("endTime") + "</p></body></html>";
		}
	}

	private JSONObject collectUser(Req r) throws Exception {
		if (!r.p("type").equals("1")) throw new Refuse("不支持的收藏类型");
		return s.user(r);
	}

	private JSONObject collect(JSONObject u, Req r) throws Exception {
		List<JSONObject> l = s.list("collects", c -> c.optString("userId").equals(u.optString("id")) && c.optString("fId").equals(r.p("fId")));
		return l.isEmpty() ? null : l.get(0);
	}
}
