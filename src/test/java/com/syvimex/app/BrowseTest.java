/*
 * Robolectric tests that drive the browsing screens (home tab, categories and search, designer
 * stores, activities and pushed messages) against the test server and check what the adapters,
 * toasts and started intents show. The helpers share one pattern. A tab or list is located through
 * the fragment manager or the root view. Rows are read by letting the adapter draw them, and after
 * each tap or drag the main looper is idled, so that posted work runs before the next assertion.
 * Every test that checks failure paths ends by pointing Contacts.HOST at an unreachable local
 * address, after which each screen is expected to show its own error toast.
 */
package com.syvimex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvimex.app.Uzi.PullToRefreshLayout;
import com.syvimex.app.contant.Contacts;
import com.syvimex.app.framework.activity.ActivityDetail;
import com.syvimex.app.framework.activity.FragmentActivityDetatil;
import com.syvimex.app.framework.activity.MainActivity;
import com.syvimex.app.framework.activity.StoreActivity;
import com.syvimex.app.framework.activity.StoreMoreActivity;
import com.syvimex.app.framework.activity.UIDetailActivity;
import com.syvimex.app.framework.activity.WorkListActivity;
import com.syvimex.app.framework.activity.ZuoPActivity;
import com.syvimex.app.framework.bean.TopBean;
import com.syvimex.app.framework.fragment.Activities;
import com.syvimex.app.framework.fragment.FirstPage;
import com.syvimex.app.framework.fragment.Sort;
import com.syvimex.app.gogoing.FirstClass;
import com.tencent.android.tpush.XGPushManager;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Home, categories and search, stores, activities, push; paging ends, prices to the cent and taps after loading more. */
public class BrowseTest extends AppTestBase {

	/**
	 * Clicks the tab first so its fragment is attached, then returns the root view of the first
	 * fragment of the given type. An AssertionError names the type when none is found, so a wrong
	 * tab id fails here rather than as a null view later.
	 */
	private static View tab(MainActivity main, int tabId, Class<? extends Fragment> type) {
		click(main, tabId);
		for (Fragment f : main.getFragmentManager().getFragments())
			if (type.isInstance(f)) return f.getView();
		throw new AssertionError(type.getSimpleName() + " not shown");
	}

	/** The texts (view textId) of all rows, as the adapter draws them. */
	private static String rows(AdapterView<?> v, int textId) {
		// Calls getView(i, null, v) for every position, so rows that are off screen are drawn too
		// and no recycled view can leak old text. Rows are joined by commas with no trailing one:
		// three rows A, B, C give "A,B,C", and an empty adapter gives "".
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < v.getCount(); i++)
			s.append(i == 0 ? "" : ",").append(((TextView) v.getAdapter().getView(i, null, v).findViewById(textId)).getText());
		return s.toString();
	}

	/**
	 * Clicks with a freshly drawn row and the adapter's own id for that position, then idles the
	 * main looper so an activity start or handler message posted by the listener has happened
	 * before the caller asserts.
	 */
	private static void tap(AdapterView<?> v, int position) {
		v.performItemClick(v.getAdapter().getView(position, null, v), position, v.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Advances the main looper clock by 100 ms, so the layout pass and short delayed posts caused
	 * by setSelection run before a drag begins.
	 */
	private static void layout() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Scrolls to the last row and drags the content up past the footer, as a finger would. */
	private static void pullUp(View root, AbsListView list) {
		// Selecting the last row scrolls the list to its end, which the drag needs to reach the
		// footer. The negative distance drags the content upward. The layout is found through the
		// root view, not through the list's parent.
		list.setSelection(list.getCount() - 1);
		layout();
		pull((PullToRefreshLayout) root.findViewById(R.id.refresh_view), -400);
	}

	/** Drags the list's PullToRefreshLayout down from the top; the refresh starts and nothing is idled after. */
	private static void pullDown(AbsListView list) {
		list.setSelection(0);
		layout();
		// The list's direct parent must be the PullToRefreshLayout, or this cast fails. The
		// positive distance drags down from the top row.
		pull((PullToRefreshLayout) list.getParent(), 400);
	}

	/**
	 * Takes the next started-activity intent and checks its target class, returning it so callers
	 * can read extras. If nothing was started, getComponent throws on the null intent.
	 */
	private static Intent opened(Class<?> type) {
		Intent i = nextIntent();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * Stays null until the WebView has been asked to load something, which is why callers wait for
	 * a non-null value before checking the URL.
	 */
	private static String loadedUrl(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	@Test
	public void homeShowsServerBannerProductsAndActivities() throws Exception {
		MainActivity main = start(MainActivity.class);
		View home = tab(main, R.id.firstpage_layout, FirstPage.class);
		ViewPager banner = (ViewPager) home.findViewById(R.id.myViewPager);
		// The banner adapter is only set once the server reply arrives, so its presence is the
		// signal that loading has finished.
		waitFor(() -> banner.getAdapter() != null);
		assertEquals(2, banner.getAdapter().getCount());
		// One indicator dot is expected for each banner page.
		assertEquals(2, ((LinearLayout) home.findViewById(R.id.ll_point)).getChildCount());

		AdapterView<?> works = (AdapterView<?>) home.findViewById(R.id.list_top);
		waitFor(() -> works.getCount() == 12);
		assertTrue(rows(works, R.id.top_text_name).startsWith("机甲手办,月球灯,几何耳钉,星辰戒指,齿轮积木"));
		assertEquals(0.29, ((TopBean) works.getAdapter().getItem(2)).getPrice(), 0); // 几何耳钉: rounded to the cent
		// Row 1 is the second product in the home order, and its detail is opened with the product
		// id as a string extra.
		tap(works, 1);
		assertEquals("4", opened(UIDetailActivity.class).getStringExtra("id"));

		// product/{labelId}: page 2 of 100 rows is past the end of the 12 products
		boolean[] done = { false }, listed = { false };
		new FirstClass(main, new Handler(Looper.getMainLooper(), msg -> {
			if (msg.what == 0) done[0] = true; else listed[0] = true;
			return true;
		})).getFirstList("0", 2, "1", 1);
		waitFor(() -> done[0]);
		assertEquals("这已经是最后一页了！", toast());
		// Past the last page, only the done message and the last-page toast may arrive; no list
		// may be handed over.
		assertFalse(listed[0]);

		// rb_3 switches the home page to its activities list, which lives inside the same home
		// view.
		click(main, R.id.rb_3);
		AbsListView events = (AbsListView) home.findViewById(R.id.content_view);
		waitFor(() -> events.getCount() == 10);
		tap(events, 1);
		assertEquals("设计师招募", opened(ActivityDetail.class).getStringExtra("name"));
		// From here on every request fails. The real 300 ms sleep lets the refresh's request get
		// under way without idling the looper, so the tap below lands while the refresh is still
		// running.
		Contacts.HOST = "http://127.0.0.1:1";
		pullDown(events); // a tap while the refresh runs opens the row shown
		Thread.sleep(300);
		tap(events, 1);
		assertEquals("设计师招募", opened(ActivityDetail.class).getStringExtra("name"));
		// A fresh main screen with no network must still dismiss its loading dialog after the
		// failed request.
		start(MainActivity.class); // home with no network: the loading dialog closes
		waitFor(() -> !loading());
	}

	@Test
	public void categoriesLeadToLabelWorksSortedThreeWaysAndSearchListsMatches() {
		MainActivity main = start(MainActivity.class);
		View sort = tab(main, R.id.sort_layout, Sort.class);
		AdapterView<?> roots = (AdapterView<?>) sort.findViewById(R.id.list_one_sort);
		AdapterView<?> children = (AdapterView<?>) sort.findViewById(R.id.grid_two_sort);
		// The child grid gets its adapter only after the first category's children arrive, so the
		// root rows are readable by then too.
		waitFor(() -> children.getAdapter() != null);
		assertEquals("饰品,家居,玩具模型", rows(roots, R.id.text_one_sort));
		// Row 0 is the selected root. Passing its view back as the convertView for row 1 checks
		// that the adapter clears the highlight background when it reuses a view for an unselected
		// row.
		View selected = roots.getAdapter().getView(0, null, roots); // recycled for an unselected row
		assertNull(roots.getAdapter().getView(1, selected, roots).findViewById(R.id.text_one_sort).getBackground());
		assertEquals("戒指,吊坠,耳饰", rows(children, R.id.grid_two_sort_text));
		tap(roots, 1);
		// Tapping another root reloads the child grid, so the check waits for the new names rather
		// than for a count.
		waitFor(() -> rows(children, R.id.grid_two_sort_text).equals("灯具,摆件,收纳"));
		tap(children, 0);

		ZuoPActivity works = next(ZuoPActivity.class);
		// The works screen is titled with the tapped child category's name.
		assertEquals("灯具", text(works, R.id.text));
		AdapterView<?> grid = (AdapterView<?>) works.findViewById(R.id.grid_zuopin);
		waitFor(() -> grid.getCount() == 2);
		assertEquals("镂空台灯,月球灯", rows(grid, R.id.sd_name)); // newest first
		click(works, R.id.rb_2);
		waitFor(() -> grid.getCount() == 2);
		assertEquals("月球灯,镂空台灯", rows(grid, R.id.sd_name)); // most bought first
		click(works, R.id.rb_1);
		// Both sort orders hold two rows, so a count alone cannot show that the reload has
		// happened. The wait also requires the new first row.
		waitFor(() -> grid.getCount() == 2 && rows(grid, R.id.sd_name).startsWith("镂空台灯"));
		click(works, R.id.rb_3);
		waitFor(() -> grid.getCount() == 2);
		assertEquals("月球灯,镂空台灯", rows(grid, R.id.sd_name)); // most commented first
		tap(grid, 1);
		assertEquals("5", opened(UIDetailActivity.class).getStringExtra("id"));

		click(main, R.id.img_search);
		assertEquals("您还没有输入任何信息！", toast());
		// An empty search must not open any screen, only the toast.
		assertNull(nextIntent());
		((EditText) sort.findViewById(R.id.et_search)).setText("灯");
		click(main, R.id.img_search);
		WorkListActivity found = next(WorkListActivity.class);
		AdapterView<?> hits = (AdapterView<?>) found.findViewById(R.id.grid_zuopin);
		waitFor(() -> hits.getCount() == 2);
		assertEquals("镂空台灯,月球灯", rows(hits, R.id.sd_name));
		((EditText) sort.findViewById(R.id.et_search)).setText("灯&x"); // searched whole: no work is named so
		click(main, R.id.img_search);
		WorkListActivity none = next(WorkListActivity.class);
		told("没有找到相关作品");
		assertEquals(0, ((AdapterView<?>) none.findViewById(R.id.grid_zuopin)).getCount());
		// With the host unreachable, each screen that reloads on a tab or row tap reports the
		// failure. The category list uses a message that ends in a full-width exclamation mark.
		Contacts.HOST = "http://127.0.0.1:1";
		click(works, R.id.rb_2);
		told("网络异常");
		click(found, R.id.rb_2);
		told("网络异常");
		tap(roots, 2);
		told("网络异常！");
	}

	@Test
	public void designerOpensStoreWithWorksAndMoreSortedByTabs() {
		MainActivity main = start(MainActivity.class);
		View home = tab(main, R.id.firstpage_layout, FirstPage.class);
		// rb_2 switches the home page to the designer grid.
		click(main, R.id.rb_2);
		AbsListView designers = (AbsListView) home.findViewById(R.id.gridView_designer);
		waitFor(() -> designers.getCount() == 3);
		assertEquals("张设计,王模型,李造物", rows(designers, R.id.designer_text));
		// Pulling up past the last designer must only toast; the three rows stay and no duplicates
		// are appended.
		pullUp(home, designers);
		waitFor(() -> "当前已经是最后一页！".equals(toast()));
		assertEquals(3, designers.getCount());
		tap(designers, 0);

		StoreActivity store = next(StoreActivity.class);
		AdapterView<?> works = (AdapterView<?>) store.findViewById(R.id.grid_zuopin);
		AdapterView<?> hearts = (AdapterView<?>) store.findViewById(R.id.gridView);
		// The works grid and the second grid are filled independently, so the wait covers both
		// before any text is read.
		waitFor(() -> works.getCount() == 4 && hearts.getCount() == 5);
		assertEquals("张设计工作室", text(store, R.id.text_store_name));
		assertEquals("张设计", text(store, R.id.text_des_name));
		assertEquals("12", text(store, R.id.text_1moon));
		assertEquals("齿轮积木,几何耳钉,流线吊坠,星辰戒指", rows(works, R.id.sd_name));
		// Prices are drawn with a currency sign and two decimals, matching the 0.29 held by the
		// home list bean.
		assertEquals("￥0.29", ((TextView) works.getAdapter().getView(1, null, works).findViewById(R.id.sd_price)).getText());
		tap(works, 0);
		assertEquals("12", opened(UIDetailActivity.class).getStringExtra("id"));

		click(store, R.id.text_more);
		StoreMoreActivity more = next(StoreMoreActivity.class);
		AdapterView<?> grid = (AdapterView<?>) more.findViewById(R.id.grid_zuopin);
		waitFor(() -> grid.getCount() == 4);
		// The more-works screen opens in the same order as the store's grid; view_rb_back2 and
		// view_rb_back3 each reload it in another order.
		assertEquals("齿轮积木,几何耳钉,流线吊坠,星辰戒指", rows(grid, R.id.sd_name));
		click(more, R.id.view_rb_back2);
		waitFor(() -> grid.getCount() == 4);
		assertEquals("几何耳钉,星辰戒指,流线吊坠,齿轮积木", rows(grid, R.id.sd_name));
		click(more, R.id.view_rb_back3);
		waitFor(() -> grid.getCount() == 4);
		assertEquals("星辰戒指,几何耳钉,流线吊坠,齿轮积木", rows(grid, R.id.sd_name));
		Contacts.HOST = "http://127.0.0.1:1";
		// The designer grid on the home tab is still alive behind the store screens, and
		// refreshing it with no network is checked here.
		pullDown(designers); // the refresh empties the grid, then fails
		assertEquals("", rows(designers, R.id.designer_text));
		told("网络异常");
		// Resetting the toast count makes the count of 2 below refer only to the store started
		// next.
		ShadowToast.reset();
		start(StoreActivity.class); // both the header and the works tell
		waitFor(() -> ShadowToast.shownToastCount() == 2 && !loading());
		assertEquals("网络异常", toast());
	}

	@Test
	public void activitiesPageAndOpenTheTappedActivityWhichShares() {
		MainActivity main = start(MainActivity.class);
		View tab = tab(main, R.id.activities_layout, Activities.class);
		AbsListView list = (AbsListView) tab.findViewById(R.id.content_view);
		waitFor(() -> list.getCount() == 10);
		pullUp(tab, list);
		// The first page holds 10 activities; loading more appends the remaining 2.
		waitFor(() -> list.getCount() == 12);
		pullUp(tab, list);
		waitFor(() -> "这已经是最后一页了！".equals(toast()));
		// After the last-page toast, settle lets any late list update run, so the count check sees
		// the final state.
		settle();
		assertEquals(12, list.getCount());
		// Tapping row 0 after more rows were appended checks that positions still map to the first
		// page's items.
		tap(list, 0); // a row of the first page after loading more
		assertEquals("夏季新品上线", opened(ActivityDetail.class).getStringExtra("name"));
		tap(list, 11);

		ActivityDetail detail = next(ActivityDetail.class);
		waitFor(() -> loadedUrl(detail) != null);
		// The detail loads the activity page whose path ends in the tapped activity's id.
		assertTrue(loadedUrl(detail).endsWith("/3Dprint-api/page/activity/12"));
		assertEquals("年终盛典", detail.getIntent().getStringExtra("name"));
		click(detail, R.id.shareModel);
		// Sharing goes through a chooser whose EXTRA_INTENT is a plain-text ACTION_SEND carrying
		// the page URL.
		Intent chooser = nextIntent();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/3Dprint-api/page/activity/12"));
	}

	@Test
	public void pushedMessageIsShownAndItsClickOpensThePushedActivity() {
		MainActivity main = start(MainActivity.class);
		// The broadcast carries the push library's message action, a title, a content and custom
		// JSON naming the activity id that the notification should open.
		main.sendBroadcast(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").putExtra("title", "新活动")
				.putExtra("content", "首单立减开始了").putExtra(XGPushManager.EXTRA_CUSTOM_CONTENT, "{\"activityId\":\"3\"}"));
		// Idling delivers the broadcast to the receiver, which posts the notification.
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("新活动", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("首单立减开始了", n.extras.getString(Notification.EXTRA_TEXT));

		// The test starts the detail with the intent saved inside the notification's
		// PendingIntent, which is the same intent a tap on the notification would fire.
		FragmentActivityDetatil detail = start(FragmentActivityDetatil.class, shadowOf(n.contentIntent).getSavedIntent());
		waitFor(() -> loadedUrl(detail) != null);
		assertEquals("首单立减", text(detail, R.id.activity_name));
		assertTrue(loadedUrl(detail).endsWith("/3Dprint-api/page/activity/3"));
		// An id the server has no activity for must end in the feedback toast with the loading
		// dialog closed, not in an endless spinner.
		start(FragmentActivityDetatil.class, new Intent(main, FragmentActivityDetatil.class)
				.putExtra(XGPushManager.EXTRA_CUSTOM_CONTENT, "{\"activityId\":\"99\"}")); // no longer on the server
		waitFor(() -> "服务器没有给活动地址。请反馈".equals(toast()));
		assertFalse(loading());
	}
}
