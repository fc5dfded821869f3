/*
 * Robolectric tests for the product detail screen and its spec popup, thumbnails, comment pages,
 * collect toggle, cart and store icons, and for the collection list. Images are checked by
 * comparing the top-left pixel of the shown bitmap with the pixel of the same path decoded
 * straight from the test server. The shows helper waits until they match, so it also covers images
 * that load asynchronously. The detail helper starts a detail and waits for its price text, and
 * back replays the callbacks of returning to the front. Server state is read or seeded through api
 * with a GET or POST, and one test edits the fixture through db before any request.
 */
package com.syvimex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvimex.app.Uzi.PullToRefreshLayout;
import com.syvimex.app.contant.Contacts;
import com.syvimex.app.framework.activity.CommentActivity;
import com.syvimex.app.framework.activity.GuigeActivity;
import com.syvimex.app.framework.activity.Main;
import com.syvimex.app.framework.activity.MainActivity;
import com.syvimex.app.framework.activity.MoreCommentActivity;
import com.syvimex.app.framework.activity.StoreActivity;
import com.syvimex.app.framework.activity.UIDetailActivity;
import com.syvimex.app.framework.activity.UiCollectionActivity;
import com.syvimex.app.framework.bean.Comment;
import com.syvimex.app.framework.bean.TopBean;
import com.syvimex.app.framework.fragment.BuyCar;
import com.syvimex.app.login.activity.LoginActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Product detail (spec popup, thumbnails, comments, collect, cart, store) and the collection. */
public class DetailTest extends AppTestBase {

	// ---- helpers ----

	private static ActivityController<UIDetailActivity> detail(String id) {
		// The product id is passed as a string extra; the price text becoming non-empty marks that
		// the detail reply has been applied.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), UIDetailActivity.class).putExtra("id", id);
		ActivityController<UIDetailActivity> c = Robolectric.buildActivity(UIDetailActivity.class, i).setup();
		waitFor(() -> text(c.get(), R.id.textView5).length() > 0);
		return c;
	}

	/** The detail comes back to the front (after login or a comment). */
	private static void back(ActivityController<UIDetailActivity> c) {
		// Replays the callbacks the system runs when a stopped activity returns to the front, so
		// work tied to restart, start or resume runs again after the login or comment screen
		// closes.
		c.pause().stop().restart().start().resume();
	}

	private static void login(LoginActivity a) {
		((EditText) a.findViewById(R.id.et_name)).setText("13800000000");
		((EditText) a.findViewById(R.id.et_pass)).setText("123456");
		click(a, R.id.login);
		// The login screen finishing is the signal that the login reply succeeded.
		waitFor(a::isFinishing);
	}

	/**
	 * Unlike the cart tests' helper, this one lets the caller choose the HTTP method and returns
	 * the whole JSON reply, not only its data.
	 */
	private static JSONObject api(String method, String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/3Dprint-api/api/" + path).openConnection();
		c.setRequestMethod(method);
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return new JSONObject(s.useDelimiter("\\A").next());
		}
	}

	private static int pixel(View v) {
		ImageView iv = (ImageView) v;
		// Gives 0 when the view holds no bitmap yet, as with a placeholder of another drawable
		// type, so a comparison only matches once a loaded bitmap is shown.
		return iv.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) iv.getDrawable()).getBitmap().getPixel(0, 0) : 0;
	}

	/** Colour of the image the server gives for this path (each path has its own colour). */
	private static int served(String path) throws Exception {
		try (InputStream in = new URL(server.url() + path).openStream()) {
			return BitmapFactory.decodeStream(in).getPixel(0, 0);
		}
	}

	private static void shows(View v, String path) throws Exception {
		int want = served(path);
		// The expected colour is read once, and the view is then awaited until its shown bitmap
		// has the same top-left pixel.
		waitFor(() -> pixel(v) == want);
	}

	private static void tapItem(AdapterView<?> g, String label) {
		// Matches items with equals against the label and clicks the first match with a null view;
		// the listener only gets the position.
		for (int i = 0; i < g.getCount(); i++)
			if (g.getItemAtPosition(i).equals(label)) {
				g.performItemClick(null, i, i);
				return;
			}
		throw new AssertionError("no item " + label);
	}

	private static Comment row(ListView l, int i) {
		return (Comment) l.getAdapter().getItem(i);
	}

	private static void swipe(View v, float dx) {
		// Down and up use the same timestamp, 200 + dx apart on the x axis. Here a positive dx
		// moves to the previous image and a negative one to the next.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200 + dx, 200, 0));
		settle();
	}

	// ---- product detail ----

	@Test
	public void productFromHomeGridShowsImagesTextsSpecPriceAndComments() throws Exception {
		MainActivity main = start(MainActivity.class);
		GridView grid = (GridView) main.findViewById(R.id.list_top);
		waitFor(() -> grid.getAdapter() != null && grid.getCount() > 0);
		int pos = -1;
		for (int i = 0; i < grid.getCount(); i++)
			if (((TopBean) grid.getItemAtPosition(i)).getName().equals("星辰戒指")) pos = i;
		// pos keeps the last matching row, and stays -1 when none is found.
		grid.performItemClick(null, pos, pos);
		UIDetailActivity d = next(UIDetailActivity.class);
		waitFor(() -> text(d, R.id.textView5).length() > 0);
		assertEquals("星辰戒指", text(d, R.id.detail_text_shopName));
		assertEquals("镂空星辰纹样的戒指", text(d, R.id.text_des));
		assertEquals("银色", text(d, R.id.text_color));
		assertEquals("纯银", text(d, R.id.textView2));
		assertEquals("2*2*1", text(d, R.id.textView4));
		assertEquals("1.26", text(d, R.id.textView5)); // 2*2*1 * 10.5 * 30 / 1000
		shows(d.findViewById(R.id.detail_img_big), "/images/product/1_1_b.jpg");
		shows(d.findViewById(R.id.imageview), "/images/texture/101.png");
		GridView thumbs = (GridView) d.findViewById(R.id.detail_gridView_small);
		assertEquals(2, thumbs.getCount());
		// Thumbnail items are the full image URLs, with the server address as their prefix.
		assertEquals(server.url() + "/images/product/1_2_s.jpg", thumbs.getItemAtPosition(1));
		ListView comments = (ListView) d.findViewById(R.id.detail_listview);
		waitFor(() -> comments.getAdapter() != null);
		assertEquals(3, comments.getCount());
		assertEquals("李造物", row(comments, 0).getName());
		// A comment without a user is shown under the guest name.
		assertEquals("游客", row(comments, 1).getName());
		assertEquals("颜色和图片一致", row(comments, 1).getContent());
	}

	@Test
	public void specPopupChangesTextureImageAndPrice() throws Exception {
		UIDetailActivity d = detail("1").get();
		click(d, R.id.linearLayout);
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(w.isShowing());
		View p = w.getContentView();
		// The popup opens showing the current spec's price and texture image.
		assertEquals("1.26", ((TextView) p.findViewById(R.id.textView_rmb)).getText().toString());
		shows(p.findViewById(R.id.img_show), "/images/texture/101.png");
		tapItem((GridView) p.findViewById(R.id.gv_1), "红色"); // no 纯银 texture in red: spec unchanged
		assertEquals("红色", text(d, R.id.text_color));
		assertEquals("1.26", text(d, R.id.textView5));
		tapItem((GridView) p.findViewById(R.id.gv_3), "光敏树脂"); // texture 102: 2*2*1 * 1.2 * 5
		assertEquals("光敏树脂", text(d, R.id.textView2));
		assertEquals("0.024", text(d, R.id.textView5));
		// A texture change updates the price in both the popup and the detail, and the images in
		// both as well.
		assertEquals("0.024", ((TextView) p.findViewById(R.id.textView_rmb)).getText().toString());
		shows(p.findViewById(R.id.img_show), "/images/texture/102.png");
		shows(d.findViewById(R.id.imageview), "/images/texture/102.png");
		tapItem((GridView) p.findViewById(R.id.gv_2), "3*3*1"); // 3*3*1 * 1.2 * 5
		assertEquals("3*3*1", text(d, R.id.textView4));
		assertEquals("0.054", text(d, R.id.textView5));
		assertEquals("0.054", ((TextView) p.findViewById(R.id.textView_rmb)).getText().toString());
	}

	@Test
	public void thumbnailsSwitchBigImageAndGuigePagesThroughThem() throws Exception {
		UIDetailActivity d = detail("1").get();
		GridView thumbs = (GridView) d.findViewById(R.id.detail_gridView_small);
		waitFor(() -> thumbs.getAdapter() != null);
		thumbs.performItemClick(null, 1, 1);
		shows(d.findViewById(R.id.detail_img_big), "/images/product/1_2_b.jpg");
		click(d, R.id.detail_img_big);
		GuigeActivity g = next(GuigeActivity.class);
		assertEquals("2/2", text(g, R.id.textView1));
		View img = g.findViewById(R.id.imgs);
		shows(img, "/images/product/1_2_b.jpg");
		swipe(img, 150);
		assertEquals("1/2", text(g, R.id.textView1));
		shows(img, "/images/product/1_1_b.jpg");
		swipe(img, -150);
		assertEquals("2/2", text(g, R.id.textView1));
		shows(img, "/images/product/1_2_b.jpg");
	}

	@Test
	public void cartAsksLoginThenPopupAddsChosenSpecAndSignedInCommentRefusesEmptyThenPostsAsUser() throws Exception {
		ActivityController<UIDetailActivity> c = detail("1");
		UIDetailActivity d = c.get();
		click(d, R.id.linearLayout);
		// The spec is chosen before logging in; the popup keeps these choices through the login.
		View p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		tapItem((GridView) p.findViewById(R.id.gv_1), "蓝色");
		tapItem((GridView) p.findViewById(R.id.gv_3), "光敏树脂");
		tapItem((GridView) p.findViewById(R.id.gv_2), "3*3*1");
		click(d, R.id.detail_vtn_add_shopcar);
		next(LoginActivity.class);
		// loginAs sets the logged-in user directly, so the popup's add button then succeeds on its
		// first press.
		loginAs("1", "13800000000");
		p.findViewById(R.id.butt_add).performClick();
		waitFor(() -> "已加入购物车".equals(toast()));
		JSONArray cart = api("GET", "shoppingCart/list?userId=1").getJSONArray("data");
		assertEquals(3, cart.length());
		// The new cart entry comes after the two fixture rows and carries the chosen texture and
		// size.
		JSONObject row = cart.getJSONObject(2);
		assertEquals("星辰戒指", row.getString("productName"));
		assertEquals("光敏树脂", row.getString("textureName"));
		assertEquals(3, row.getInt("length"));

		click(d, R.id.detail_img_pinglun);
		CommentActivity ca = next(CommentActivity.class);
		// An empty comment is refused with a toast, and the comment screen stays open.
		click(ca, R.id.button1);
		assertEquals("请写下您的评论！", toast());
		assertFalse(ca.isFinishing());
		((EditText) ca.findViewById(R.id.comment_edit)).setText("已下单");
		click(ca, R.id.button1);
		waitFor(ca::isFinishing);
		assertEquals("评论成功", toast());
		// Returning to the detail reloads its comments, with the new one first under the user's
		// name.
		back(c);
		ListView comments = (ListView) d.findViewById(R.id.detail_listview);
		waitFor(() -> comments.getCount() == 4);
		assertEquals("演示用户", row(comments, 0).getName());
		assertEquals("已下单", row(comments, 0).getContent());
	}

	@Test
	public void moreCommentsPageInTwoTabsWithRefreshAndLoadMore() throws Exception {
		// Nine extra comments on top of the three in the fixture make 12, which is one full page
		// of 10 plus a second page of 2.
		for (int i = 1; i <= 9; i++)
			api("POST", "comment/comment?type=1&fId=1&userId=1&userType=2&content=c" + i);
		click(detail("1").get(), R.id.text_more);
		MoreCommentActivity m = next(MoreCommentActivity.class);
		PullToRefreshLayout ptrl = (PullToRefreshLayout) m.findViewById(R.id.refresh_view);
		ListView list = (ListView) m.findViewById(R.id.content_view);
		waitFor(() -> list.getCount() == 10);
		list.setSelection(9);
		settle();
		// The selection puts the list's end in view, and the large negative drag loads the next
		// page.
		pull(ptrl, -2000);
		waitFor(() -> list.getCount() == 12); // page 2: 李造物's, a guest's and 演示用户's oldest
		assertEquals("游客", row(list, 10).getName());
		list.setSelection(11);
		settle();
		pull(ptrl, -2000);
		waitFor(() -> "这已经是最后一页了！".equals(toast()));
		assertEquals(12, list.getCount());
		list.setSelection(0);
		settle();
		// Refreshing from the top replaces the list with the first page only.
		pull(ptrl, 2000);
		waitFor(() -> list.getCount() == 10);

		android.widget.ListAdapter allTab = list.getAdapter();
		click(m, R.id.rb_2); // bought comments: guests left out
		// The bought tab installs a new adapter, so the wait requires a different adapter object
		// as well as the newest comment first.
		waitFor(() -> list.getAdapter() != allTab && list.getCount() == 10 && "c9".equals(row(list, 0).getContent()));
		list.setSelection(9);
		settle();
		pull(ptrl, -2000);
		waitFor(() -> list.getCount() == 11);
		assertEquals("演示用户", row(list, 10).getName());
	}

	@Test
	public void collectAsksLoginThenToggles() throws Exception {
		ActivityController<UIDetailActivity> c = detail("1"); // the demo user has collected it
		// The check sent while logged out must have answered before login, or its reply could
		// uncheck the box afterward.
		settle(); // the logged-out collect check answers before the login
		CheckBox cb = (CheckBox) c.get().findViewById(R.id.detail_cb_collect);
		cb.performClick();
		// Tapping collect while logged out leaves the box unchecked and opens the login screen.
		assertFalse(cb.isChecked());
		login(next(LoginActivity.class));
		back(c);
		waitFor(cb::isChecked);
		// Every collect check sent so far must have answered before the toggle, so that a late
		// reply cannot overwrite its result.
		settle(); // every collect check sent so far has answered
		cb.performClick();
		waitFor(() -> "取消收藏成功!".equals(toast()));
		assertFalse(cb.isChecked());
		assertEquals("未收藏!", api("GET", "collect/isCollet?type=1&fId=1&userId=1").getString("data"));
		cb.performClick();
		waitFor(() -> "收藏成功!".equals(toast()));
		assertEquals("已收藏!", api("GET", "collect/isCollet?type=1&fId=1&userId=1").getString("data"));
	}

	@Test
	public void refusedOrFailedRepliesCloseTheDialogAndTell() throws Exception {
		loginAs("1", "13800000000");
		UIDetailActivity d = detail("1").get();
		CheckBox cb = (CheckBox) d.findViewById(R.id.detail_cb_collect);
		waitFor(cb::isChecked);
		// The collection row is deleted behind the screen's back, so the uncollect tap meets a
		// refusal from the server and must tell the user.
		api("GET", "collect/del?type=1&fId=1&userId=1"); // removed meanwhile from the collection
		cb.performClick();
		told("您还没有收藏该作品");
		click(d, R.id.text_more);
		MoreCommentActivity m = next(MoreCommentActivity.class);
		waitFor(() -> ((ListView) m.findViewById(R.id.content_view)).getCount() == 3);
		Contacts.HOST = "http://127.0.0.1:1";
		click(m, R.id.rb_2);
		told("网络异常");
		// A second detail started with no network has no data, so tapping the spec area must not
		// open any popup.
		click(start(UIDetailActivity.class, new Intent(d, UIDetailActivity.class).putExtra("id", "1")), R.id.linearLayout); // no detail yet
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	@Test
	public void storeIconOpensStoreAndCartIconOpensMainOnCartTab() {
		UIDetailActivity d = detail("1").get();
		// The cart icon asks for login first, while the store icon works without it.
		click(d, R.id.detail_img_shopcar);
		next(LoginActivity.class);
		click(d, R.id.detail_img);
		StoreActivity s = next(StoreActivity.class);
		waitFor(() -> text(s, R.id.text_store_name).equals("张设计工作室"));
		loginAs("1", "13800000000");
		click(d, R.id.detail_img_shopcar);
		// Once logged in, the cart icon opens the main screen with the cart fragment shown.
		Main m = next(Main.class);
		assertEquals(BuyCar.class, shownFragment(m));
	}

	// ---- collection ----

	@Test
	public void collectionFromMyTabListsOpensAndRemoves() throws Exception {
		// the collected product's first size has a decimal length
		db().getJSONArray("products").getJSONObject(0).getJSONArray("sizes").getJSONObject(0).put("length", 2.5);
		loginAs("1", "13800000000");
		MainActivity main = start(MainActivity.class);
		click(main, R.id.my_layout);
		click(main, R.id.text_shoucang);
		UiCollectionActivity col = next(UiCollectionActivity.class);
		ListView list = (ListView) col.findViewById(R.id.content_view);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getCount());
		// The row is drawn by the adapter so its texts can be read without a layout pass.
		View r = list.getAdapter().getView(0, null, list);
		assertEquals("星辰戒指", ((TextView) r.findViewById(R.id.text_shop_name)).getText().toString());
		assertEquals("￥1.575", ((TextView) r.findViewById(R.id.text_price)).getText().toString()); // 2.5*2*1 at density 10.5 and 30 a unit
		list.performItemClick(null, 0, 0);
		UIDetailActivity d = next(UIDetailActivity.class);
		waitFor(() -> "星辰戒指".equals(text(d, R.id.detail_text_shopName)));
		CheckBox cb = (CheckBox) d.findViewById(R.id.detail_cb_collect);
		// The opened detail shows the product as collected.
		waitFor(cb::isChecked);

		// A long press asks for confirmation, and the dialog's positive button removes the entry
		// from both the list and the server.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getCount() == 0);
		assertEquals("取消收藏成功!", toast());
		assertEquals("未收藏!", api("GET", "collect/isCollet?type=1&fId=1&userId=1").getString("data"));
	}
}
