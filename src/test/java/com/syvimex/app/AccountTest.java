/*
 * Drives the account screens end to end with Robolectric against the BackendServer started by
 * AppTestBase, and checks both what the screens show and what the server stored. Helpers open the
 * My tab, the login screen or the profile screen, fetch verification codes, and look users up in
 * db(). Each test begins from a reset server, so the tests rely on user 1 having mobile
 * 13800000000, password 123456 and nickname 演示用户. mainCtl always holds the latest main screen, and
 * tests restart it to make the My tab reload.
 */
package com.syvimex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.syvimex.app.application.BaseApplication;
import com.syvimex.app.contant.Contacts;
import com.syvimex.app.framework.activity.MainActivity;
import com.syvimex.app.framework.activity.MyInformationActivity;
import com.syvimex.app.framework.activity.UiAboutUsActivity;
import com.syvimex.app.framework.activity.UiFeedbackActivity;
import com.syvimex.app.framework.activity.UiIntegralActivity;
import com.syvimex.app.framework.activity.UiNicnameActivity;
import com.syvimex.app.framework.activity.UiOrderActivity;
import com.syvimex.app.framework.activity.UiSetPassActivity;
import com.syvimex.app.framework.activity.UiSettingActivity;
import com.syvimex.app.login.activity.ForgetPassActivity;
import com.syvimex.app.login.activity.LoginActivity;
import com.syvimex.app.login.activity.RegisActivity;
import com.syvimex.app.login.bean.UserInfo;
import com.tencent.android.tpush.XGPushConfig;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My tab, login / register / password, profile, points, feedback, about, settings. */
public class AccountTest extends AppTestBase {
	/**
	 * Tests call pause().stop().restart().start().resume() on this controller to make the My tab
	 * run its resume work again.
	 */
	private ActivityController<MainActivity> mainCtl;

	@After
	public void noThirdPartyAccount() {
		// Platform.setTestAccount is static; without this reset, a test that set an account would
		// make QQ login succeed in later tests.
		Platform.setTestAccount(null, null);
	}

	/** The app's start screen with its My tab shown. */
	private MainActivity myTab() {
		// Every call builds a new MainActivity and replaces mainCtl, so earlier controllers are no
		// longer driven.
		mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
		click(mainCtl.get(), R.id.my_layout);
		return mainCtl.get();
	}

	private LoginActivity loginScreen() {
		// R.id.t is the logged-out prompt on the My tab, and clicking it must start LoginActivity,
		// which next() then builds.
		click(myTab(), R.id.t);
		return next(LoginActivity.class);
	}

	private MyInformationActivity profile() {
		// Logs in directly only when nobody is logged in, so a session made through the login
		// screen is kept. The nickname wait makes sure the profile has loaded before the avatar is
		// clicked.
		if (!BaseApplication.getInstance().isLogin()) loginAs("1", "13800000000");
		MainActivity main = myTab();
		waitFor(() -> text(main, R.id.text_nickname).equals("演示用户"));
		click(main, R.id.img_head);
		return next(MyInformationActivity.class);
	}

	/** Asks for a code on a register / forgot-password screen and types the one the server sent. */
	private static void fetchCode(Activity a, String phone) {
		type(a, R.id.et_name, phone);
		click(a, R.id.btn_yzm);
		// The code is read from the server rather than from an SMS, and the wait covers the worker
		// thread that sends the request.
		waitFor(() -> server.lastCode(phone) != null);
		type(a, R.id.et_yzm, server.lastCode(phone));
	}

	/** Presses the confirm button once the screen holds the fetched code (until then it says to fetch one). */
	private static void submit(Activity a) {
		// Resetting before each click makes toast() reflect only what this click showed.
		waitFor(() -> {
			ShadowToast.reset();
			click(a, R.id.btn_yes);
			return !"请先获取验证码！".equals(toast());
		});
	}

	private static void logIn(LoginActivity login, String name, String pass) {
		type(login, R.id.et_name, name);
		type(login, R.id.et_pass, pass);
		click(login, R.id.login);
	}

	private static void waitToast(String text) {
		// Nothing is reset here, so an earlier toast with the same text satisfies the wait at
		// once, and callers reset first when that matters.
		waitFor(() -> text.equals(toast()));
	}

	private static JSONObject user(String key, String value) throws Exception {
		// Scans the server's users array. optString gives "" for a missing key, so such a user
		// never matches a non-empty value, and null means no user matched.
		JSONArray users = db().getJSONArray("users");
		for (int i = 0; i < users.length(); i++)
			if (users.getJSONObject(i).optString(key).equals(value)) return users.getJSONObject(i);
		return null;
	}

	private static byte[] fetch(String url) throws Exception {
		// Reads the whole resource, and try-with-resources closes the stream even when reading
		// fails.
		try (InputStream in = new URL(url).openStream()) { return in.readAllBytes(); }
	}

	@Test
	public void myTabShowsPromptLoggedOutThenNicknameAndAvatar() {
		MainActivity main = myTab();
		assertEquals(View.VISIBLE, main.findViewById(R.id.t).getVisibility());
		ImageView head = (ImageView) main.findViewById(R.id.img_head);
		// Before login the head shows its placeholder, which is not a BitmapDrawable, while the
		// downloaded avatar is one.
		assertFalse(head.getDrawable() instanceof BitmapDrawable);
		// While logged out the orders entry leads to the login screen, but feedback opens without
		// login.
		click(main, R.id.text_dingdan);
		next(LoginActivity.class);
		click(main, R.id.text_yijian);
		next(UiFeedbackActivity.class);

		loginAs("1", "13800000000");
		// The restart makes the tab reread the login state and request the profile.
		mainCtl.pause().stop().restart().start().resume();
		assertEquals(View.GONE, main.findViewById(R.id.t).getVisibility());
		waitFor(() -> text(main, R.id.text_nickname).equals("演示用户") && head.getDrawable() instanceof BitmapDrawable);
		click(main, R.id.text_dingdan);
		// Only the intent is checked, so the orders screen is never built.
		assertEquals(UiOrderActivity.class.getName(), nextIntent().getComponent().getClassName());
	}

	@Test
	public void registerWithFetchedCodeThenLogInAndCredentialsAreRemembered() {
		LoginActivity login = loginScreen();
		click(login, R.id.register);
		RegisActivity reg = next(RegisActivity.class);
		type(reg, R.id.et_pass, "abc123def456");
		type(reg, R.id.et_pass_new, "abc123def456");
		// The passwords are typed first because fetchCode ends by typing the code.
		fetchCode(reg, "13712345678");
		submit(reg);
		waitToast("注册成功");
		assertTrue(reg.isFinishing());

		type(login, R.id.et_name, "13712345678");
		type(login, R.id.et_pass, "abc123def456");
		click(login, R.id.login);
		// The login screen finishes only after the server accepted the account.
		waitFor(login::isFinishing);
		assertEquals("登录成功！", toast());
		assertTrue(BaseApplication.getInstance().isLogin());
		assertEquals("13712345678", BaseApplication.mobile);

		// A new login screen comes up filled from the saved account, which shows that both mobile
		// and password were kept after success.
		LoginActivity again = start(LoginActivity.class);
		assertEquals("13712345678", text(again, R.id.et_name));
		assertEquals("abc123def456", text(again, R.id.et_pass));
	}

	@Test
	public void forgotPasswordSetsNewOneAndUnknownUserIsRefused() throws Exception {
		LoginActivity login = loginScreen();
		click(login, R.id.forget_password);
		ForgetPassActivity unknown = next(ForgetPassActivity.class);
		// The code request succeeds for an unregistered number, but the server refuses the reset.
		type(unknown, R.id.et_pass, "654321");
		fetchCode(unknown, "13712340000");
		submit(unknown);
		waitToast("用户不存在，请直接注册！");

		click(login, R.id.forget_password);
		ForgetPassActivity forget = next(ForgetPassActivity.class);
		type(forget, R.id.et_pass, "12345");
		fetchCode(forget, "13800000000");
		submit(forget);
		// "12345" has five characters, below the 6 to 16 range, so the screen refuses it without a
		// request and the toast is read with no wait.
		assertEquals("密码长度要求6-16位，请输入正确的密码", toast());
		type(forget, R.id.et_pass, "654321");
		String code = text(forget, R.id.et_yzm);
		// Appending a digit makes the code wrong, and the stored password must stay 123456
		// afterwards.
		type(forget, R.id.et_yzm, code + "9");
		click(forget, R.id.btn_yes);
		waitToast("验证码错误"); // the server's answer
		assertEquals("123456", user("id", "1").getString("password"));
		type(forget, R.id.et_yzm, code);
		click(forget, R.id.btn_yes);
		waitFor(forget::isFinishing);
		assertEquals("密码设置成功。可以去登录了！", toast());
		assertEquals("654321", user("id", "1").getString("password"));
	}

	@Test
	public void thirdPartyLoginGoesThroughAccessLogin() throws Exception {
		LoginActivity login = loginScreen();
		// With no test account set, the QQ login yields nothing, so after settle() the user is
		// still logged out and the screen stays open.
		click(login, R.id.login_qq);
		settle();
		assertFalse(BaseApplication.getInstance().isLogin());
		assertFalse(login.isFinishing());

		Platform.setTestAccount("qq-openid-7", "QQ小友");
		click(login, R.id.login_qq);
		waitFor(login::isFinishing);
		assertEquals("登录成功！", toast());
		assertTrue(BaseApplication.getInstance().isLogin());
		JSONObject u = user("id", BaseApplication.id);
		assertEquals("qq-openid-7", u.getString("accessToken"));
		// The server keeps the platform as accessType, and QQ arrives as "2".
		assertEquals("2", u.getString("accessType"));
		assertEquals("QQ小友", u.getString("nickName"));
	}

	@Test
	public void sexAndNicknameReachServer() throws Exception {
		MyInformationActivity info = profile();
		click(info, R.id.linearlayout_sex);
		// Picks the 女 row of the sex dialog; the label is awaited because it changes only after
		// the server answered.
		ShadowDialog.getLatestDialog().findViewById(R.id.title_nv).performClick();
		waitFor(() -> text(info, R.id.textView_sex).equals("女"));
		assertEquals("女", user("id", "1").getString("sex"));

		click(info, R.id.linearLayout_nicheng);
		UiNicnameActivity nick = next(UiNicnameActivity.class);
		type(nick, R.id.et_nicname, "  ");
		// A nickname of spaces is refused on the screen itself, so the toast is read without
		// waiting.
		click(nick, R.id.login_btn);
		assertEquals("昵称不能为空", toast());
		type(nick, R.id.et_nicname, "小明");
		click(nick, R.id.login_btn);
		waitFor(nick::isFinishing);
		assertEquals("小明", user("id", "1").getString("nickName"));
		// The profile screen shows the new name when it comes back, without being rebuilt.
		assertEquals("小明", text(info, R.id.textView_nicheng));
	}

	private static String avatar() throws Exception {
		// Asks the server for user 1's profile directly; avatarSmall is a path relative to the
		// server root.
		String personal = new String(fetch(server.url() + "/3Dprint-api/api/users/personal?userId=1"), StandardCharsets.UTF_8);
		return new JSONObject(personal).getJSONObject("data").getString("avatarSmall");
	}

	/** Picks one row of the avatar dialog and returns the activity it asked for. */
	private static Intent avatarFrom(MyInformationActivity info, int row) {
		click(info, R.id.linearlayout_touxiang);
		ShadowDialog.getLatestDialog().findViewById(row).performClick();
		// getNextStartedActivityForResult takes the request off the queue, so each call returns
		// what the row just clicked asked for.
		return shadowOf(info).getNextStartedActivityForResult().intent;
	}

	@Test
	public void cameraOrGalleryPhotoIsUploadedAsAvatar() throws Exception {
		// Registering Media under the MediaStore authority routes the profile screen's media scans
		// and queries to it.
		Media media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		MyInformationActivity info = profile();
		byte[] photo = fetch(server.url() + "/camera/shot.png");
		Intent camera = avatarFrom(info, R.id.title_photo);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera's output uri was made by Media, so path() gives its file, and the photo is
		// written there before RESULT_OK comes back, as a camera app would do.
		Files.write(Paths.get(media.path((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))), photo);
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		waitToast("上传成功！");
		// The avatar the server now serves must equal the uploaded bytes exactly.
		assertArrayEquals(photo, fetch(server.url() + "/" + avatar()));

		ShadowToast.reset();
		File picked = new File(info.getCacheDir(), "picked.png");
		byte[] image = fetch(server.url() + "/gallery/picked.png");
		Files.write(picked.toPath(), image);
		Intent gallery = avatarFrom(info, R.id.title_image);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// media.add returns a content uri whose query gives back the picked file's path.
		shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(media.add(picked.getPath())));
		waitToast("上传成功！");
		assertArrayEquals(image, fetch(server.url() + "/" + avatar()));

		ShadowToast.reset(); // a picker answering with a file outside the media store
		Files.write(picked.toPath(), photo);
		shadowOf(info).receiveResult(avatarFrom(info, R.id.title_image), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		waitToast("上传成功！");
		assertArrayEquals(photo, fetch(server.url() + "/" + avatar()));
	}

	@Test
	public void passwordChangeReachesServer() throws Exception {
		LoginActivity login = loginScreen();
		// Logging in through the screen first means profile() skips loginAs.
		logIn(login, "13800000000", "123456");
		waitFor(login::isFinishing);
		MyInformationActivity info = profile();
		click(info, R.id.linearlayout_updataPassword);
		UiSetPassActivity pass = next(UiSetPassActivity.class);
		click(pass, R.id.btn_yes);
		assertEquals("密码不能为空！", toast());
		// The password holds & and #, which split parameters or start a fragment when sent raw, so
		// the stored value shows that it arrived whole.
		type(pass, R.id.et_pass, "ab&c12#");
		type(pass, R.id.et_newpass, "ab&c12#x");
		click(pass, R.id.btn_yes);
		waitToast("两次输入的密码不一致");
		type(pass, R.id.et_newpass, "ab&c12#");
		click(pass, R.id.btn_yes);
		waitFor(pass::isFinishing);
		assertEquals("修改密码成功", toast());
		assertEquals("ab&c12#", user("id", "1").getString("password"));

		LoginActivity again = start(LoginActivity.class);
		// The new password is accepted at the next login.
		logIn(again, "13800000000", "ab&c12#");
		waitFor(again::isFinishing);
		assertEquals("登录成功！", toast());
	}

	@Test
	public void logoutReturnsToFreshMainScreen() throws Exception {
		MyInformationActivity info = profile();
		MainActivity old = mainCtl.get();
		UserInfo shown = BaseApplication.user;
		synchronized (server) { // the My tab asks for the profile again; the server holds the reply
			mainCtl.pause().stop().restart().start().resume();
		}
		// The loop gives up after 500 × 20 ms, which is 10 s.
		for (int i = 0; i < 500 && BaseApplication.user == shown; i++) Thread.sleep(20); // reply read, not yet handled
		// Logging out between the reading and the handling of the profile reply checks that a late
		// reply cannot bring the logged-out user back.
		info.findViewById(R.id.btn_yes).performClick();
		assertFalse(BaseApplication.getInstance().isLogin());
		assertEquals("", BaseApplication.id);
		// Logout finishes both the profile screen and the old main screen, and starts a new
		// MainActivity.
		assertTrue(info.isFinishing() && old.isFinishing());
		mainCtl.destroy(); // the reply reaches the old My tab only now
		MainActivity fresh = next(MainActivity.class);
		click(fresh, R.id.my_layout);
		assertEquals(View.VISIBLE, fresh.findViewById(R.id.t).getVisibility());
		assertEquals("", text(fresh, R.id.text_nickname));
	}

	@Test
	public void pointsListShowsServerRecordsOrSaysThereAreNone() {
		loginAs("1", "13800000000");
		MainActivity main = myTab();
		click(main, R.id.text_jifen);
		ListView list = (ListView) next(UiIntegralActivity.class).findViewById(R.id.jifen_listview);
		waitFor(() -> list.getAdapter() != null);
		// User 1 has three point records, and the first row shows the action and the signed
		// amount.
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("评价奖励", ((TextView) row.findViewById(R.id.text_action)).getText().toString());
		assertEquals("+60", ((TextView) row.findViewById(R.id.text_integeral2)).getText().toString());

		// Switching user with no restart: reopening the points list loads user 2's records, of
		// which there are none.
		loginAs("2", "13900000001");
		click(main, R.id.text_jifen);
		ListView empty = (ListView) next(UiIntegralActivity.class).findViewById(R.id.jifen_listview);
		waitToast("您还没有积分记录！");
		// With no records the list gets no adapter, and only the toast appears.
		assertNull(empty.getAdapter());
	}

	@Test
	public void feedbackIsSentWithUserOrAnonymously() throws Exception {
		loginAs("1", "13800000000");
		MainActivity main = myTab();
		click(main, R.id.text_yijian);
		UiFeedbackActivity fb = next(UiFeedbackActivity.class);
		click(fb, R.id.button1);
		assertEquals("意见不能为空！", toast());
		// The & in the text checks that the feedback reaches the server without being split.
		type(fb, R.id.et_freeback, "希望多些材质 & 颜色");
		click(fb, R.id.button1);
		waitFor(fb::isFinishing);
		assertEquals("提交成功！", toast());

		click(main, R.id.text_yijian);
		UiFeedbackActivity anon = next(UiFeedbackActivity.class);
		// cb_all sends the feedback anonymously, and it is stored with an empty userId.
		click(anon, R.id.cb_all);
		type(anon, R.id.et_freeback, "匿名建议");
		click(anon, R.id.button1);
		waitFor(anon::isFinishing);
		// Both suggestions are stored in the order they were sent.
		JSONArray sent = db().getJSONArray("suggestions");
		assertEquals(2, sent.length());
		assertEquals("希望多些材质 & 颜色", sent.getJSONObject(0).getString("info"));
		assertEquals("1", sent.getJSONObject(0).getString("userId"));
		assertEquals("匿名建议", sent.getJSONObject(1).getString("info"));
		assertEquals("", sent.getJSONObject(1).getString("userId"));
	}

	@Test
	public void aboutShowsAppVersion() {
		MainActivity main = myTab();
		click(main, R.id.text_aboutus);
		// The shown text is built from the app's versionName, 1.0.
		assertEquals("当前版本：V1.0", text(next(UiAboutUsActivity.class), R.id.text_versionCode));
	}

	@Test
	public void settingsShowServerVersionAndTogglePush() throws Exception {
		// db() is the server's live data, so this changes what findSetting returns.
		db().put("version", "2.1");
		loginAs("1", "13800000000");
		MainActivity main = myTab();
		click(main, R.id.text_setting);
		UiSettingActivity set = next(UiSettingActivity.class);
		click(set, R.id.rela);
		waitFor(() -> text(set, R.id.textView1).equals("版本号2.1"));

		CheckBox push = (CheckBox) set.findViewById(R.id.tb);
		assertTrue(push.isChecked());
		click(set, R.id.tb);
		assertEquals("消息不提醒", toast());
		// Turning push off leaves XGPushConfig without a token, and turning it on again restores
		// one.
		assertNull(XGPushConfig.getToken(set));
		click(set, R.id.tb);
		assertEquals("消息已开启", toast());
		assertNotNull(XGPushConfig.getToken(set));
	}

	// ---- rules ----

	@Test
	public void registerRefusesMissingOrWrongCodeBadPasswordsAndExistingPhone() throws Exception {
		click(loginScreen(), R.id.register);
		RegisActivity reg = next(RegisActivity.class);
		// A code typed by hand is refused before any code has been fetched.
		type(reg, R.id.et_name, "13800000000");
		type(reg, R.id.et_yzm, "123456");
		click(reg, R.id.btn_yes);
		assertEquals("请先获取验证码！", toast());

		fetchCode(reg, "13800000000");
		String code = text(reg, R.id.et_yzm);
		String rule = "密码长短要求6-20的数字与字母组合！请重新输入";
		// The bad passwords are five characters, letters only, digits only, and 21 characters.
		for (String bad : new String[] { "abc12", "abcdefgh", "12345678", "abcdefghij1234567890x" }) {
			type(reg, R.id.et_pass, bad);
			submit(reg);
			assertEquals(bad, rule, toast());
		}
		// 20 characters pass the rule; a repeat that differs is cleared
		type(reg, R.id.et_pass, "abcdefghij1234567890");
		type(reg, R.id.et_pass_new, "abcdefghij123456789");
		click(reg, R.id.btn_yes);
		assertEquals("两次输出的密码不一致！", toast());
		// A repeat that does not match also empties the repeat field.
		assertEquals("", text(reg, R.id.et_pass_new));
		type(reg, R.id.et_pass_new, "abcdefghij1234567890");
		click(reg, R.id.btn_yes);
		// With a valid code the server still refuses a number that is already registered.
		waitToast("用户已存在！");
		assertFalse(reg.isFinishing());

		// the server checks the code: a wrong one, or the one sent to another number, registers nothing
		type(reg, R.id.et_name, "13712345678");
		// code + "9" is wrong, and the code itself was sent to 13800000000, so the server rejects
		// both for 13712345678.
		for (String yzm : new String[] { code + "9", code }) {
			ShadowToast.reset();
			type(reg, R.id.et_yzm, yzm);
			click(reg, R.id.btn_yes);
			waitToast("验证码错误");
		}
		assertNull(user("mobile", "13712345678"));
		assertFalse(reg.isFinishing());
	}

	@Test
	public void networkFailureIsToldOnLoginAndMyTab() {
		LoginActivity login = loginScreen();
		// Nothing listens on port 1 of the loopback address, so every request fails with a
		// connection error.
		Contacts.HOST = "http://127.0.0.1:1";
		logIn(login, "13800000000", "123456");
		waitToast("网络异常");
		assertFalse(login.isFinishing());
		ShadowToast.reset();
		// loginAs makes no request, so only the My tab's profile request meets the failure.
		loginAs("1", "13800000000");
		mainCtl.pause().stop().restart().start().resume(); // back on the My tab
		waitToast("网络异常");
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPasswordAndClearButtonsWork() {
		LoginActivity login = loginScreen();
		// An empty name, or a name with an empty password, is refused before any request.
		click(login, R.id.login);
		assertEquals("请输入账号或者密码！", toast());
		type(login, R.id.et_name, "13800000000");
		click(login, R.id.login);
		assertEquals("请输入账号或者密码！", toast());

		type(login, R.id.et_pass, "654321");
		click(login, R.id.login);
		waitToast("账号或密码错误！");
		assertFalse(BaseApplication.getInstance().isLogin());
		assertFalse(login.isFinishing());

		// Each clear button empties only its own field.
		click(login, R.id.btn_clear_pass);
		assertEquals("", text(login, R.id.et_pass));
		assertEquals("13800000000", text(login, R.id.et_name));
		click(login, R.id.btn_clear_name);
		assertEquals("", text(login, R.id.et_name));
	}
}
