/*
 * Robolectric tests that take the demo user through address management and orders against the
 * local test server. They check what the screens show and, through api(), what the server stored.
 * nextCtl and back keep an ActivityController so that a list screen can be brought back after the
 * screen it opened closes; the list helpers read, tap and long-press rows the way a user would.
 * Several steps point Contacts.HOST at a closed port to produce the network-error toast. The
 * counts each test asserts (two addresses, two orders) describe the data it expects at the start.
 */
package com.syvimex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.syvimex.app.alipay.PayDemoActivity;
import com.syvimex.app.contant.Contacts;
import com.syvimex.app.framework.activity.ChoesAddressWindow;
import com.syvimex.app.framework.activity.MainActivity;
import com.syvimex.app.framework.activity.MyAddressActivity;
import com.syvimex.app.framework.activity.MyInformationActivity;
import com.syvimex.app.framework.activity.UiAddAddressActivity;
import com.syvimex.app.framework.activity.UiCommentActivity;
import com.syvimex.app.framework.activity.UiDownBuyActivity;
import com.syvimex.app.framework.activity.UiMyAddressActivity;
import com.syvimex.app.framework.activity.UiOrderActivity;
import com.syvimex.app.framework.activity.UiOrderDetailActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.Scanner;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Addresses (list, add / edit / delete, pickers, choice for an order) and orders (list, detail, cancel, comment). */
public class OrdersTest extends AppTestBase {

	/** Signed in as LoginClass.login leaves it after the demo account's login. */
	private static MainActivity signedIn() {
		// User id 1 is the account the api() queries below name as userId=1.
		loginAs("1", "13800000000");
		return start(MainActivity.class);
	}

	private static <T extends Activity> ActivityController<T> nextCtl(Class<T> type) {
		// Checks that the most recent started intent targets type, then sets up that activity from
		// the same intent, so its extras arrive. The controller is returned so that back() can
		// later replay the return to it.
		Intent i = nextIntent();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup();
	}

	/** The user comes back to this screen from the one it opened. */
	private static void back(ActivityController<?> c) {
		// This is the lifecycle sequence Android runs when a user comes back to an activity.
		// Screens that reload in these callbacks show fresh data afterwards, which the callers
		// wait for.
		c.pause().stop().restart().resume();
	}

	private static JSONArray api(String path) throws Exception {
		// Reads the server directly, bypassing the app; the \A delimiter makes Scanner return the
		// whole body as one token.
		try (Scanner s = new Scanner(new URL(server.url() + "/3Dprint-api/api/" + path).openStream(), "UTF-8")) {
			Object data = new JSONObject(s.useDelimiter("\\A").next()).get("data");
			// A single object under data is wrapped in a one-element array, so callers can use
			// length() and getJSONObject(0) in both cases.
			return data instanceof JSONArray ? (JSONArray) data : new JSONArray().put(data);
		}
	}

	private static String row(ListView lv, int i, int id) {
		// Builds a fresh row view from the adapter rather than reading a laid-out child, so a row
		// can be read even if it is not on screen.
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString();
	}

	private static void tap(ListView lv, int i) {
		// The row's position is passed as both position and id.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
	}

	/** A finger held on the row until the long press fires, then lifted. */
	private static void hold(ListView lv, int i) {
		// getChildAt needs laid-out rows, so callers first wait for getChildCount to be greater
		// than zero.
		View r = lv.getChildAt(i);
		float x = r.getWidth() / 2f, y = r.getTop() + r.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// One second of looper time passes while the finger is down, which lets the long-press
		// timeout fire before the lift.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The UP event keeps the DOWN's start time, so both belong to one gesture; callers then
		// check that no click opened a screen.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pick(Activity add, int chooser, int index, String name) {
		click(add, chooser);
		ChoesAddressWindow w = next(ChoesAddressWindow.class);
		ListView lv = (ListView) w.findViewById(R.id.choseaddress_list);
		waitFor(() -> lv.getAdapter() != null);
		// The name at index is checked before tapping, so a shifted list fails here instead of at
		// a later assertion.
		assertEquals(name, row(lv, index, R.id.choseaddress_text));
		tap(lv, index);
		// A tap on a row must close the picker and hand the choice back to the address screen.
		assertTrue(w.isFinishing());
	}

	private static ActivityController<UiOrderActivity> orders(int count) {
		MainActivity main = signedIn();
		click(main, R.id.my_layout);
		click(main, R.id.text_dingdan);
		ActivityController<UiOrderActivity> c = nextCtl(UiOrderActivity.class);
		LinearLayout list = (LinearLayout) c.get().findViewById(R.id.order_listview);
		// Order rows are children of a LinearLayout, not adapter items, so readiness is judged by
		// the child count reaching count.
		waitFor(() -> list.getChildCount() == count);
		return c;
	}

	private static UiOrderDetailActivity detail(UiOrderActivity list, int i, String topay) {
		((LinearLayout) list.findViewById(R.id.order_listview)).getChildAt(i).performClick();
		UiOrderDetailActivity d = next(UiOrderDetailActivity.class);
		// The amount to pay is filled in last, so reaching topay marks the detail as loaded.
		waitFor(() -> text(d, R.id.order_detail_topay).equals(topay));
		return d;
	}

	@Test
	public void addressAddedThroughPickersEditedAndDeletedFromProfileRefusingMissingParts() {
		MainActivity main = signedIn();
		click(main, R.id.my_layout);
		// The nickname shows only after the profile has loaded, so the wait keeps the later clicks
		// from reaching an empty screen.
		waitFor(() -> text(main, R.id.text_nickname).equals("演示用户")); // the profile opens on the loaded user
		click(main, R.id.img_head);
		click(next(MyInformationActivity.class), R.id.linearlyout_address);
		ActivityController<UiMyAddressActivity> c = nextCtl(UiMyAddressActivity.class);
		UiMyAddressActivity my = c.get();
		ListView lv = (ListView) my.findViewById(R.id.myaddress_list);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);

		click(my, R.id.myaddress_addimg);
		UiAddAddressActivity add = next(UiAddAddressActivity.class);
		assertEquals("新增地址", text(add, R.id.text));
		click(add, R.id.add_address_chosecity);
		// City before province is refused with a toast, and no picker opens; county before city is
		// refused the same way below.
		assertEquals("请先选择省份", toast());
		assertNull(nextIntent());
		pick(add, R.id.add_address_chosepro, 0, "北京市");
		click(add, R.id.add_address_chosearea);
		assertEquals("请先选择市", toast());
		assertNull(nextIntent());
		pick(add, R.id.add_address_chosecity, 0, "北京市");
		pick(add, R.id.add_address_chosearea, 3, "海淀区");
		pick(add, R.id.add_address_chosepro, 2, "广东省"); // a new province clears city and county
		assertEquals("", text(add, R.id.add_address_city) + text(add, R.id.add_address_area));
		assertEquals("广东省", text(add, R.id.add_address_pro));
		type(add, R.id.add_address_name, "王五");
		type(add, R.id.add_address_phone, "13700000000");
		type(add, R.id.add_address_address, "科技园1号");
		type(add, R.id.add_address_mail, "518000");
		click(add, R.id.add_address_commit);
		// The county was cleared along with the city, so the form counts as incomplete.
		assertEquals("请填写完整信息..", toast());
		pick(add, R.id.add_address_chosecity, 1, "深圳市");
		pick(add, R.id.add_address_chosearea, 1, "南山区");
		// An address of spaces only counts as missing.
		type(add, R.id.add_address_address, "   ");
		click(add, R.id.add_address_commit);
		assertEquals("请填写完整信息..", toast());
		assertFalse(add.isFinishing());
		type(add, R.id.add_address_address, "科技园1号");
		click(add, R.id.add_address_commit);
		waitFor(add::isFinishing);
		assertEquals("添加地址成功 ! ", toast());

		back(c);
		// Returning to the list reloads it: two addresses plus the new one make three, and the new
		// one is row 2.
		waitFor(() -> lv.getAdapter().getCount() == 3);
		assertEquals("王五", row(lv, 2, R.id.myaddress_item_name));
		// The profile list joins province, city, county and street with single spaces.
		assertEquals("广东省 深圳市 南山区 科技园1号", row(lv, 2, R.id.myaddress_item_address));

		tap(lv, 2);
		UiAddAddressActivity edit = next(UiAddAddressActivity.class);
		// Tapping a row opens the same form in edit mode, already filled from that address.
		assertEquals("修改地址", text(edit, R.id.text));
		assertEquals("王五", text(edit, R.id.add_address_name));
		assertEquals("南山区", text(edit, R.id.add_address_area));
		type(edit, R.id.add_address_phone, "");
		click(edit, R.id.add_address_commit);
		assertEquals("请填写完整信息..", toast());
		// After settling, the refused edit must still leave the form open.
		settle();
		assertFalse(edit.isFinishing());
		type(edit, R.id.add_address_phone, "13700000000");
		type(edit, R.id.add_address_address, "科技园2号");
		click(edit, R.id.add_address_commit);
		waitFor(edit::isFinishing);
		assertEquals("更新地址成功 ! ", toast());
		back(c);
		waitFor(() -> row(lv, 2, R.id.myaddress_item_address).endsWith("科技园2号"));

		// left is the number of addresses after each deletion, from 2 down to 0. Row 0 is deleted
		// every time, so the loop never needs a row that may be gone.
		for (int left = 2; left >= 0; left--) {
			waitFor(() -> lv.getChildCount() > 0);
			hold(lv, 0);
			// A long press must not also count as a tap on the row.
			assertNull(nextIntent()); // the long press does not also open the editor
			AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("确定删除这个地址?", shadowOf(confirm).getMessage().toString());
			confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// A copy of left is needed because the lambda can capture only an effectively final
			// variable.
			int n = left;
			// With none left, the list is hidden and the no-address view shown instead, so that
			// view's visibility is checked rather than a count of 0.
			waitFor(() -> n == 0 ? my.findViewById(R.id.myaddress_hasnoaddress).getVisibility() == View.VISIBLE
					: lv.getAdapter().getCount() == n);
			assertEquals("删除成功 ! ", toast());
		}
		assertEquals(View.GONE, my.findViewById(R.id.myaddress_hasaddress).getVisibility());
	}

	@Test
	public void addressChosenAtCheckoutGoesIntoTheOrder() throws Exception {
		MainActivity main = signedIn();
		click(main, R.id.buycar_layout);
		ListView cart = (ListView) main.findViewById(R.id.listView);
		waitFor(() -> cart.getAdapter() != null && cart.getAdapter().getCount() == 2);
		// Ticking select-all puts both cart rows into the order before checkout.
		click(main, R.id.cb_all);
		click(main, R.id.button1);
		ActivityController<UiDownBuyActivity> c = nextCtl(UiDownBuyActivity.class);
		UiDownBuyActivity buy = c.get();
		// Checkout is ready once both the default address and a print site name have loaded.
		waitFor(() -> text(buy, R.id.user_name).equals("张三") && !text(buy, R.id.text_print_name).isEmpty());

		String host = Contacts.HOST;
		Contacts.HOST = "http://127.0.0.1:1"; // network down: no order, no address list, and the user is told
		click(buy, R.id.button1);
		told("网络异常");
		// Clearing the toasts makes the second check see a new toast, not the one from the failed
		// order.
		ShadowToast.reset();
		click(buy, R.id.address);
		next(MyAddressActivity.class);
		told("网络异常");
		// The address screen opened while the network was down is left behind; the next tap opens
		// a fresh one.
		Contacts.HOST = host;

		click(buy, R.id.address);
		MyAddressActivity choose = next(MyAddressActivity.class);
		ListView lv = (ListView) choose.findViewById(R.id.myaddress_list);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		// The adapter count alone is not enough for hold, which needs the rows laid out.
		waitFor(() -> lv.getChildCount() == 2);
		hold(lv, 0); // a long press offers deletion and keeps the screen
		// The negative button cancels the deletion, so both addresses remain.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(choose.isFinishing());
		assertEquals("李四", row(lv, 1, R.id.myaddress_item_name));
		// On this screen a tap chooses the address and closes the screen instead of opening the
		// editor.
		tap(lv, 1);
		assertTrue(choose.isFinishing());
		back(c);
		settle();
		assertEquals("李四", text(buy, R.id.user_name));
		// Checkout shows the chosen address joined with commas, unlike the space-joined profile
		// list.
		assertEquals("上海市,上海市,徐汇区,漕溪北路18号", text(buy, R.id.user_address));

		click(buy, R.id.button1);
		waitFor(() -> shadowOf(buy.getApplication()).peekNextStartedActivity() != null);
		assertEquals(PayDemoActivity.class.getName(), nextIntent().getComponent().getClassName());
		// The two existing orders plus the new one make three, and the new one comes first.
		JSONArray orders = api("orderPrint/searchMyOrderList?userId=1");
		assertEquals(3, orders.length());
		assertEquals("李四", orders.getJSONObject(0).getJSONObject("deliveryAddress").getString("deliveryUserName"));
	}

	@Test
	public void ordersListShowsStatusAndDetailShowsAmountAfterPoints() {
		UiOrderActivity list = orders(2).get();
		LinearLayout rows = (LinearLayout) list.findViewById(R.id.order_listview);
		View first = rows.getChildAt(0), second = rows.getChildAt(1);
		assertEquals("订单号: 20240601120000001", ((TextView) first.findViewById(R.id.item_order_ordernum)).getText().toString());
		assertEquals("待付款", ((TextView) first.findViewById(R.id.item_order_state)).getText().toString());
		// The first order's total is the sum over its two goods rows.
		assertEquals("合计 : 11.98", ((TextView) first.findViewById(R.id.item_order_all)).getText().toString());
		assertEquals(2, ((LinearLayout) first.findViewById(R.id.item_order_goods)).getChildCount());
		assertEquals("打印中", ((TextView) second.findViewById(R.id.item_order_state)).getText().toString());

		// The amount to pay for row 1 is the total less the points: 17.28 - 10 = 7.28.
		UiOrderDetailActivity d = detail(list, 1, "￥7.28");
		assertEquals("订单号 : 20240520100000002", text(d, R.id.order_detail_ordernum));
		assertEquals("￥17.28", text(d, R.id.order_detail_allpay));
		assertEquals("10", text(d, R.id.order_detail_jifen));
		assertEquals("张三", text(d, R.id.order_detail_name));
		assertEquals(1, ((LinearLayout) d.findViewById(R.id.order_detail_goods)).getChildCount());
	}

	@Test
	public void unpaidOrderCancels() throws Exception {
		ActivityController<UiOrderActivity> c = orders(2);
		UiOrderDetailActivity d = detail(c.get(), 0, "￥11.98");
		click(d, R.id.order_detail_cansel);
		waitFor(d::isFinishing);
		assertEquals("订单已取消.", toast());
		// The cancelled order is gone on the server, leaving one for user 1.
		assertEquals(1, api("orderPrint/searchMyOrderList?userId=1").length());
		back(c);
		LinearLayout rows = (LinearLayout) c.get().findViewById(R.id.order_listview);
		waitFor(() -> rows.getChildCount() == 1);
		// With the host unreachable, coming back to the list makes its reload fail, and that
		// failure shows as the toast.
		Contacts.HOST = "http://127.0.0.1:1";
		back(c);
		told("网络异常");
	}

	@Test
	public void orderCommentWithPhotoAndBothRatingsReachesServer() throws Exception {
		UiOrderDetailActivity d = detail(orders(2).get(), 1, "￥7.28");
		click(d, R.id.order_detail_gocomment);
		UiCommentActivity cm = next(UiCommentActivity.class);
		// Counts product 6's comments first, so that exactly one new comment can be checked at the
		// end.
		int before = api("comment/findComment?productId=6&page=1&rows=50").length();
		// Submitting with no text is refused and keeps the screen open.
		click(cm, R.id.comment_btn);
		assertEquals("请填写您的评价！", toast());
		assertFalse(cm.isFinishing());

		((RatingBar) cm.findViewById(R.id.comment_mod)).setRating(4);
		((RatingBar) cm.findViewById(R.id.comment_shop)).setRating(2);
		// The picture button asks whether to use the camera or the gallery, or to cancel.
		click(cm, R.id.comment_pic);
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new String[] { "拍照", "从相册选择", "取消" },
				Arrays.stream(shadowOf(choose).getItems()).map(CharSequence::toString).toArray());
		File photo = new File(cm.getCacheDir(), "photo.jpg");
		// A real 40x32 JPEG is written, so the app has an actual image file behind the uri it gets
		// back.
		ImageIO.write(new BufferedImage(40, 32, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		// Registers the test's Media provider under the MediaStore authority, so the uris it
		// returns resolve through it.
		Media media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		// Item 1 is the gallery, which must start an ACTION_PICK for a result.
		shadowOf(choose).clickOnItem(1);
		Intent gallery = shadowOf(cm).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(cm).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(media.add(photo.getPath())));
		// The returned image fills the first slot and shows a second slot for another picture.
		assertEquals(View.VISIBLE, cm.findViewById(R.id.comment_pic2).getVisibility());
		click(cm, R.id.comment_pic2); // an image whose provider gives no file path fills no slot
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(cm).receiveResult(shadowOf(cm).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(media.add(null)));

		type(cm, R.id.comment_comment, "打印很精细");
		click(cm, R.id.comment_btn);
		waitFor(cm::isFinishing);
		assertEquals("评论成功！", toast());
		JSONArray comments = api("comment/findComment?productId=6&page=1&rows=50");
		assertEquals(before + 1, comments.length());
		JSONObject mine = comments.getJSONObject(0);
		assertEquals("打印很精细", mine.getString("content"));
		// The comment keeps the model rating set on comment_mod (4); the shop rating goes to the
		// print site instead.
		assertEquals(4, mine.getInt("level"));
		assertEquals(1, mine.getJSONArray("images").length());
		waitFor(() -> { // 海淀打印站 was rated 4 only; with 2 stars its level becomes 3
			try { return api("printSite/printSiteByName?printSiteName=%E6%B5%B7%E6%B7%80").getJSONObject(0).getInt("leve") == 3; }
			catch (Exception e) { throw new RuntimeException(e); }
		});
	}

	@Test
	public void orderDetailButtonsFollowStatusAndPayHandsOverTheOrder() throws Exception {
		// an unpaid order that spent points: cart row 2 (15) confirmed with the points box ticked, as UiDownBuyActivity sends it
		String code = api("orderPrint/confirmOrder?shoppingCartIds=2&userId=1&printSiteId=1&addressId=1&integral=1")
				.getJSONObject(0).getString("orderCode");
		// The order confirmed above makes a third row, and it sorts first.
		UiOrderActivity list = orders(3).get();
		UiOrderDetailActivity paid = detail(list, 2, "￥7.28");
		// A paid order offers neither cancel nor pay, only commenting.
		assertEquals(View.GONE, paid.findViewById(R.id.order_detail_cansel).getVisibility());
		assertEquals(View.GONE, paid.findViewById(R.id.order_detail_pay_or_zhuijia).getVisibility());
		assertEquals(View.VISIBLE, paid.findViewById(R.id.order_detail_gocomment).getVisibility());

		UiOrderDetailActivity unpaid = detail(list, 0, "￥0.01"); // 150 points exceed 15, so 0.01 is left to pay
		// The total is 15 and the points cover 14.99, so 15 - 14.99 = 0.01 is left to pay.
		assertEquals("￥15", text(unpaid, R.id.order_detail_allpay));
		assertEquals("14.99", text(unpaid, R.id.order_detail_jifen));
		assertEquals(View.VISIBLE, unpaid.findViewById(R.id.order_detail_cansel).getVisibility());
		assertEquals(View.GONE, unpaid.findViewById(R.id.order_detail_gocomment).getVisibility());
		click(unpaid, R.id.order_detail_pay_or_zhuijia);
		Intent pay = nextIntent();
		assertEquals(PayDemoActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("0.01", pay.getStringExtra("prise")); // the price after points, not before
		// The order id handed to payment is the code that confirmOrder returned, which proves row
		// 0 is the new order.
		assertEquals(code, pay.getStringExtra("orderid"));
	}
}
