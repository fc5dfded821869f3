/*
 * Robolectric tests for the cart tab, the order confirmation with its print-site pickers, and the
 * payment screen. Each user action is checked twice: on screen, and against the server through
 * plain HTTP reads of its JSON API. Most tests log in with loginAs before building the main
 * screen. A few shared steps then run in order: cartTab opens the tab and waits for the two
 * fixture rows, checkout selects rows and opens the confirmation, and submit places the order and
 * lands on the payment screen. Server state written by one step, such as cart rows, orders and
 * points, is what the next assertions read.
 */
package com.syvimex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.syvimex.app.alipay.PayDemoActivity;
import com.syvimex.app.framework.activity.ListMapActivity;
import com.syvimex.app.framework.activity.MainActivity;
import com.syvimex.app.framework.activity.MapActivity;
import com.syvimex.app.framework.activity.UiDownBuyActivity;
import com.syvimex.app.framework.fragment.BuyCar;
import com.syvimex.app.login.activity.LoginActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Cart, order confirmation with print sites, payment; counts, deletes, prices to the cent, points, print-site search, an emptied cart. */
public class CartTest extends AppTestBase {

	@After
	public void unpaid() {
		// Clears any payment result a test set on PayTask, so that the next test again starts from
		// the result used when none is set, which the submit test sees as "not completed".
		PayTask.setTestResultStatus(null);
	}

	private static JSONArray api(String path) throws Exception {
		// Issues a GET to the API path on the test server. The "\A" delimiter makes Scanner.next
		// return the whole body in one token.
		try (InputStream in = new URL(server.url() + "/3Dprint-api/api/" + path).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			Object data = new JSONObject(s.useDelimiter("\\A").next()).get("data");
			// A single object under "data" is wrapped in a one-element array, so callers can
			// always index into the result.
			return data instanceof JSONArray ? (JSONArray) data : new JSONArray().put(data);
		}
	}

	private static int cartCount(int cid) throws Exception {
		// Returns the printNum of the cart row whose id is cid for user 1, or -1 when no such row
		// exists, so -1 means the row was removed on the server.
		JSONArray a = api("shoppingCart/list?userId=1");
		for (int i = 0; i < a.length(); i++)
			if (a.getJSONObject(i).getInt("id") == cid) return a.getJSONObject(i).getInt("printNum");
		return -1;
	}

	private static String row(ListView lv, int row, int id) {
		// getChildAt counts the rows currently laid out, not adapter positions, so the row index
		// equals the position only while the list is not scrolled.
		return ((TextView) lv.getChildAt(row).findViewById(id)).getText().toString();
	}

	private static void tap(ListView lv, int row, int id) {
		View r = lv.getChildAt(row);
		(id == 0 ? r : r.findViewById(id)).performClick();
		settle();
	}

	private static ListView cartList(MainActivity main) {
		// Returns null when the cart fragment is not attached; callers only use it after the cart
		// tab has been shown.
		for (Fragment f : main.getFragmentManager().getFragments())
			if (f instanceof BuyCar) return (ListView) f.getView().findViewById(R.id.listView);
		return null;
	}

	/** The cart tab of the main screen, its two rows shown. */
	private static ListView cartTab(MainActivity main) {
		click(main, R.id.buycar_layout);
		ListView list = cartList(main);
		// Expects the two rows the fixture cart holds for user 1, so this is only usable before
		// any test step changes the row count.
		waitFor(() -> list.getChildCount() == 2);
		return list;
	}

	private static ActivityController<MainActivity> loggedInMain() {
		// Logging in before the activity is built means the main screen starts already logged in.
		// The controller is returned so a test can later drive the activity's lifecycle.
		loginAs("1", "13800000000");
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Checks out the given cart row (-1 = all rows) and waits for the confirmation's defaults. */
	private static UiDownBuyActivity checkout(MainActivity main, int row) {
		ListView lv = cartTab(main);
		// A negative row ticks select-all; otherwise only that row's checkbox is ticked.
		if (row < 0) click(main, R.id.cb_all);
		else tap(lv, row, R.id.cb_ischeck);
		click(main, R.id.button1);
		UiDownBuyActivity buy = next(UiDownBuyActivity.class);
		// The points line stays empty until the confirmation's defaults arrive, so it serves as
		// the loaded signal.
		waitFor(() -> !text(buy, R.id.text_view).isEmpty());
		return buy;
	}

	private static PayDemoActivity submit(UiDownBuyActivity buy) {
		click(buy, R.id.button1);
		// Placing the order is asynchronous, so the wait holds until the payment screen has been
		// started, and settle then lets it fill in.
		waitFor(() -> shadowOf(buy.getApplication()).peekNextStartedActivity() != null);
		PayDemoActivity pay = next(PayDemoActivity.class);
		settle();
		return pay;
	}

	@Test
	public void cartAfterLoginListsRowsChangesCountOnServerAndDeletesRows() throws Exception {
		MainActivity main = start(MainActivity.class);
		// The cart tab, opened while logged out, sends the user to login first.
		click(main, R.id.buycar_layout);
		LoginActivity login = next(LoginActivity.class);
		type(login, R.id.et_name, "13800000000");
		type(login, R.id.et_pass, "123456");
		click(login, R.id.login);
		waitFor(login::isFinishing);
		ListView lv = cartTab(main);
		assertEquals("张设计工作室", row(lv, 0, R.id.textView1));
		assertEquals("几何耳钉", row(lv, 0, R.id.text_shop_name));
		assertEquals("造物灯饰", row(lv, 1, R.id.textView1));
		assertEquals("月球灯", row(lv, 1, R.id.text_shop_name));
		assertEquals("15.0", row(lv, 1, R.id.text_shop_price));

		// Tapping text_bj and then btn_jia on row 0 raises its count from 2 to 3. The server read
		// afterwards confirms that the change was sent.
		tap(lv, 0, R.id.text_bj);
		tap(lv, 0, R.id.btn_jia);
		waitFor(() -> row(lv, 0, R.id.jj).equals("3"));
		assertEquals(3, cartCount(1)); // the new count reaches the server

		// Deleting the ticked row removes it both from the list and from the server.
		tap(lv, 0, R.id.cb_ischeck);
		click(main, R.id.button2);
		waitFor(() -> lv.getChildCount() == 1);
		assertEquals("删除成功！", toast());
		assertEquals(-1, cartCount(1));
		// the remaining row keeps its own count and price, not the deleted row's
		assertEquals("月球灯", row(lv, 0, R.id.text_shop_name));
		assertEquals("1", row(lv, 0, R.id.text_num_show));
		assertEquals("15.0", row(lv, 0, R.id.text_shop_price));
	}

	@Test
	public void cartPriceRuleCountBelowOneAndEmptySelectionsAreRefused() throws Exception {
		MainActivity main = loggedInMain().get();
		ListView lv = cartTab(main);
		// 2 pieces of 5*5*4 at density 1.2 and 2.4 a unit: 2 * 100 * 1.2 * 2.4 / 1000 = 0.576 to the cent
		assertEquals("0.58", row(lv, 0, R.id.text_shop_price));

		tap(lv, 1, R.id.text_bj);
		// At a count of 1, btn_jian is refused with a toast; the count on screen and on the server
		// both stay at 1.
		tap(lv, 1, R.id.btn_jian);
		assertEquals("商品数量不能小于1哦！", toast());
		assertEquals("1", row(lv, 1, R.id.jj));
		assertEquals(1, cartCount(2));

		// With nothing ticked, both checkout and delete are refused, no screen opens, and the
		// server keeps both rows.
		click(main, R.id.button1);
		assertEquals("请先选择要结算的商品！", toast());
		click(main, R.id.button2);
		assertEquals("请先选择要删除的选项！", toast());
		assertNull(nextIntent());
		assertEquals(2, api("shoppingCart/list?userId=1").length());
	}

	@Test
	public void confirmationShowsDefaultsAndPrintSitePickedOnMapOrBySearchGoesIntoTheOrder() throws Exception {
		UiDownBuyActivity buy = checkout(loggedInMain().get(), -1);
		// The confirmation fills the name, address and points line from the user's defaults; 3 is
		// the total piece count of both rows (2 + 1).
		assertEquals("张三", text(buy, R.id.user_name));
		assertEquals("北京市,北京市,朝阳区,建国路88号1号楼", text(buy, R.id.user_address));
		assertEquals("朝阳打印站", text(buy, R.id.text_print_name)); // site of the last order
		assertEquals("010-65000001", text(buy, R.id.text_print_phone));
		assertEquals("可用150点积分抵150元", text(buy, R.id.text_view));
		assertEquals("3", text(buy, R.id.text_num_all));

		click(buy, R.id.text_serach);
		MapActivity map = next(MapActivity.class);
		ListView sites = (ListView) map.findViewById(R.id.listView);
		waitFor(() -> sites.getChildCount() > 1);
		// The map view is the first child of the map container; its markers must include the
		// currently chosen site.
		MapView mv = (MapView) ((ViewGroup) map.findViewById(R.id.map)).getChildAt(0);
		List<String> titles = new ArrayList<String>();
		for (Marker m : mv.getMap().getMapScreenMarkers()) titles.add(m.getTitle());
		assertTrue(titles.toString(), titles.contains("朝阳打印站"));
		assertEquals("海淀打印站", row(sites, 1, R.id.dy_name));
		// Tapping a site row closes the map and writes the site into the confirmation at once.
		tap(sites, 1, 0);
		assertTrue(map.isFinishing());
		assertEquals("海淀打印站", text(buy, R.id.text_print_name));

		click(buy, R.id.text_serach);
		map = next(MapActivity.class);
		// The list icon on the map opens the searchable site list.
		click(map, R.id.img_liebiao);
		ListMapActivity list = next(ListMapActivity.class);
		ListView hits = (ListView) list.findViewById(R.id.list_map_view);
		click(list, R.id.img_search);
		assertEquals("您什么都没有输入！", toast());
		type(list, R.id.et_search, "东城");
		click(list, R.id.img_search);
		// After searching, the adapter holds only the matches; settle then lets the row be laid
		// out before getChildAt reads it.
		waitFor(() -> hits.getAdapter().getCount() == 1); // the hits alone
		settle();
		assertEquals("东城打印站", row(hits, 0, R.id.dy_name));
		tap(hits, 0, 0);
		assertTrue(list.isFinishing());
		assertEquals("东城打印站", text(buy, R.id.text_print_name));
		assertEquals("北京市东城区王府井大街138号", text(buy, R.id.text_print_address));

		submit(buy);
		// The submitted order stores the site picked last, not the default one.
		assertEquals(3, api("orderPrint/searchMyOrderList?userId=1").getJSONObject(0).getInt("printSiteId"));
	}

	@Test
	public void submittingMakesTheOrderAndPaymentReportsUnpaid() throws Exception {
		// 鹿角摆件 8*5*12 at density 1.2 and 15 a unit is 8.64, not 8.639999999999999, in the cart, the total and the payment
		api("shoppingCart/remove?cid=1");
		api("shoppingCart/joinShoopCart?productId=6&sizeId=601&textureId=601&printNum=1&userId=1");
		MainActivity main = loggedInMain().get();
		assertEquals("8.64", row(cartTab(main), 1, R.id.text_shop_price));
		// Only row 1, the new row, is checked out, so afterward row 3 leaves the cart on the
		// server and row 2 keeps its count.
		UiDownBuyActivity buy = checkout(main, 1);
		assertEquals("8.64", text(buy, R.id.textView1));
		PayDemoActivity pay = submit(buy);
		JSONObject order = api("orderPrint/searchMyOrderList?userId=1").getJSONObject(0);
		assertEquals(8.64, order.getDouble("price"), 1e-9);
		assertEquals(1, order.getJSONArray("shoppingCart").length());
		assertEquals(-1, cartCount(3));
		assertEquals(1, cartCount(2));
		assertEquals("鹿角摆件", text(pay, R.id.product_subject));
		assertEquals("8.64元", text(pay, R.id.product_price));

		// With no result set, payment reports not completed. After the test status is set to
		// "9000", the same button reports success.
		click(pay, R.id.pay);
		waitFor(() -> !text(pay, R.id.tip).equals("正在支付..."));
		assertEquals("支付未完成", text(pay, R.id.tip));
		PayTask.setTestResultStatus("9000");
		click(pay, R.id.pay);
		waitFor(() -> !text(pay, R.id.tip).equals("正在支付..."));
		assertEquals("支付成功", text(pay, R.id.tip));
	}

	@Test
	public void pointsLowerThePriceHandedToPaymentAndAreSpentAndTheEmptiedCartRefusesCheckout() throws Exception {
		ActivityController<MainActivity> main = loggedInMain();
		UiDownBuyActivity buy = checkout(main.get(), -1);
		// Both fixture rows are checked out, so the total covers every row.
		assertEquals("15.58", text(buy, R.id.textView1)); // sum of price * count to the cent, as the server's order
		// Ticking cb applies the points, and the order records isIntegral "1" and the reduced pay
		// price.
		click(buy, R.id.cb);
		PayDemoActivity pay = submit(buy);
		// 150 points exceed the total, so 0.01 is left to pay
		assertEquals("0.01元", text(pay, R.id.product_price));
		JSONObject order = api("orderPrint/searchMyOrderList?userId=1").getJSONObject(0);
		assertEquals(0.01, order.getDouble("payPrice"), 1e-9);
		assertEquals("1", order.getString("isIntegral"));
		// The server's user points must drop from 150 by the 16 the order consumed.
		assertEquals(150 - 16, api("shoppingCart/orderInfo?userId=1").getJSONObject(0).getInt("integral"));

		// back on the cart tab, the order took every row: the cart is empty and both buttons refuse
		main.pause().stop().restart().resume();
		ListView lv = cartList(main.get());
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 0);
		click(main.get(), R.id.button1);
		assertEquals("请先选择要结算的商品！", toast());
		click(main.get(), R.id.button2);
		assertEquals("请先选择要删除的选项！", toast());
		assertNull(nextIntent());
	}
}
