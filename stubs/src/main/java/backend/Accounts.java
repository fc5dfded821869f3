/*
 * Registers the account endpoints in the shared path-to-handler map. Each handler reads parameters
 * through r.p and keeps users as JSON objects in s's users array, with pending codes in s.codes;
 * bad input is rejected by throwing Refuse with the message to show. getCode must come before reg
 * or updatePwd for the same mobile, because spendCode accepts only the stored code and then
 * removes it. login and accessLogin store a fresh token on the user, which updatePassword later
 * compares.
 */
package backend;

// Stands in for the backend's account calls: codes, register, login, third-party login, profile,
// passwords, avatar upload, settings and feedback.

import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

import backend.BackendServer.Handler;
import backend.BackendServer.Part;
import backend.BackendServer.Refuse;
import backend.BackendServer.Req;

class Accounts {
	private static final String USERS = "/3Dprint-api/api/users/";
	private final BackendServer s;
	private final Random random = new Random();

	Accounts(BackendServer s) { this.s = s; }

	void routes(Map<String, Handler> m) {
		m.put(USERS + "getCode", r -> {
			String mobile = mobile(r);
			String code = String.format("%06d", random.nextInt(1000000));
			s.codes.put(mobile, code);
			System.out.println("SMS code " + code + " sent to " + mobile); // the SMS a person would get
			return "验证码已发送"; // the code itself reaches the user by SMS only
		});
		m.put(USERS + "reg", r -> {
			String mobile = mobile(r);
			if (s.find("users", "mobile", mobile) != null) throw new Refuse("该手机号已注册");
			String pwd = password(r.p("userPwd"), r.p("confirmPwd"));
			spendCode(mobile, r.p("code"));
			JSONObject u = new JSONObject().put("id", s.nextId("users")).put("mobile", mobile).put("password", pwd)
					.put("nickName", "用户" + mobile.substring(7)).put("sex", "").put("avatarSmall", "/images/avatar/default.png")
					.put("description", "").put("points", 0);
			s.arr("users").put(u);
			return null;
		});
		m.put(USERS + "login", r -> {
			JSONObject u = s.find("users", "mobile", r.p("userName"));
			if (u == null || r.p("userPwd").isEmpty() || !r.p("userPwd").equals(u.optString("password"))) throw new Refuse("账号或密码错误");
			return session(u);
		});
		m.put(USERS + "valiPhone", r -> {
			if (s.find("users", "mobile", mobile(r)) != null) throw new Refuse("该手机号已注册");
			return "该手机号未注册";
		});
		m.put(USERS + "updatePwd", r -> {
			JSONObject u = s.need("users", "mobile", r.p("mobile"), "该用户不存在");
			String pwd = password(r.p("userPwd"), r.p("userPwd"));
			spendCode(r.p("mobile"), r.p("code"));
			u.put("password", pwd);
			return null;
		});
		m.put(USERS + "accessLogin", r -> {
			String token = r.p("accessToken"), type = r.p("accessType");
			if (token.isEmpty()) throw new Refuse("第三方账号无效");
			for (JSONObject u : s.list("users", u -> token.equals(u.optString("accessToken")) && type.equals(u.optString("accessType"))))
				return session(u);
			String nick = r.p("nickName").isEmpty() ? "第三方用户" : r.p("nickName");
			JSONObject u = new JSONObject().put("id", s.nextId("users")).put("mobile", "").put("password", "")
					.put("accessToken", token).put("accessType", type).put("nickName", nick).put("sex", "")
					.put("avatarSmall", "/images/avatar/default.png").put("description", "").put("points", 0);
			s.arr("users").put(u);
			return session(u);
		});
		m.put("/3Dprint-api/index/loginOut", r -> null);
		m.put(USERS + "updateSex", r -> {
			String sex = r.p("sex");
			if (!sex.equals("男") && !sex.equals("女")) throw new Refuse("性别只能是男或女");
			s.user(r).put("sex", sex);
			return null;
		});
		m.put(USERS + "updateNickName", r -> {
			if (r.p("nickName").isEmpty()) throw new Refuse("昵称不能为空");
			s.user(r).put("nickName", r.p("nickName"));
			return null;
		});
		m.put(USERS + "personal", r -> {
			JSONObject u = s.need("users", "id", r.p("userId"), "用户不存在");
			return new JSONObject().put("id", u.get("id")).put("nickName", u.optString("nickName"))
					.put("sex", u.optString("sex")).put("avatarSmall", u.optString("avatarSmall")).put("mobile", u.optString("mobile"));
		});
		m.put(USERS + "updatePassword", r -> {
			JSONObject u = s.user(r);
			if (r.p("token").isEmpty() || !r.p("token").equals(u.optString("token"))) throw new Refuse("登录已失效，请重新登录");
			u.put("password", password(r.p("pwd"), r.p("confirmPwd")));
			return null;
		});
		m.put(USERS + "updateAvatar", r -> {
			JSONObject u = s.user(r);
			if (r.files.isEmpty()) throw new Refuse("请选择头像图片");
			Part f = r.files.get(0);
			if (f.data.length == 0) throw new Refuse("头像图片为空");
			u.put("avatarSmall", s.store("avatar", f));
			return u.getString("avatarSmall");
		});
		m.put(USERS + "findSetting", r -> new JSONObject().put("version", s.db.getString("version")));
		m.put("/3Dprint-api/index/suggestions", r -> {
			if (r.p("info").isEmpty()) throw new Refuse("意见不能为空");
			String uid = s.find("users", "id", r.p("userId")) != null ? r.p("userId") : "";
			s.arr("suggestions").put(new JSONObject().put("id", s.nextId("suggestions")).put("info", r.p("info"))
					.put("userId", uid).put("createTime", System.currentTimeMillis()));
			return "提交成功";
		});
	}

	private static String mobile(Req r) {
		String m = r.p("mobile");
		if (!m.matches("1\\d{10}")) throw new Refuse("手机号格式不正确");
		return m;
	}

	/** Accepts only the code last sent to this mobile, and only once. */
	private void spendCode(String mobile, String code) {
		if (code.isEmpty() || !code.equals(s.codes.get(mobile))) throw new Refuse("验证码错误");
		s.codes.remove(mobile);
	}

	private static String password(String pwd, String confirm) {
		if (pwd.isEmpty()) throw new Refuse("密码不能为空");
		if (!pwd.equals(confirm)) throw new Refuse("两次输入的密码不一致");
		if (pwd.length() < 6 || pwd.length() > 20) throw new Refuse("密码长度应为6-20位");
		return pwd;
	}

	private static JSONObject session(JSONObject u) throws Exception {
		u.put("token", UUID.randomUUID().toString().replace("-", ""));
		return new JSONObject().put("id", u.get("id").toString()).put("token", u.getString("token")).put("mobile", u.optString("mobile"));
	}
}
