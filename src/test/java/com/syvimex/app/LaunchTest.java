/*
 * Robolectric tests that follow the app from its launcher through the guide pages to the tabbed
 * main screen. They use AppTestBase helpers to start an activity, check which activity was started
 * next and wait for work that finishes later. The first test adds guide images to the test
 * database before it launches, so the screens it expects depend on that data. The other tests
 * start GuideActivity or MainActivity directly.
 */
package com.syvimex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.syvimex.app.framework.activity.Main;
import com.syvimex.app.framework.activity.MainActivity;
import com.syvimex.app.framework.activity.Splash;
import com.syvimex.app.framework.fragment.BuyCar;
import com.syvimex.app.framework.fragment.FirstPage;
import com.syvimex.app.framework.fragment.Sort;
import com.syvimex.app.login.activity.GuideActivity;
import com.syvimex.app.login.activity.LoginActivity;
import com.syvimex.app.login.activity.LunBoActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Launch, guide pages, main screen. */
public class LaunchTest extends AppTestBase {

	@Test
	public void firstLaunchShowsServerGuideThenMainAndSecondLaunchSkipsIt() throws Exception {
		JSONArray banners = db().getJSONArray("banners");
		// Adds three entries with ids 9 to 11 whose paths end 4.jpg to 6.jpg; the wait below
		// expects six pager pages in total.
		for (int i = 4; i <= 6; i++) // six guide images, one more than the dots
			banners.put(new JSONObject().put("id", 5 + i).put("type", 2).put("gotoUrl", "/images/guide/" + i + ".jpg"));
		start(Splash.class);
		LunBoActivity lunbo = next(LunBoActivity.class);
		ViewPager vp = (ViewPager) lunbo.findViewById(R.id.vp);
		// The adapter is attached and filled only after loading, so the page count is read only
		// once it exists.
		waitFor(() -> vp.getAdapter() != null && vp.getAdapter().getCount() == 6);
		// Index 5 is the last of the six pages, where the user reaches the button.
		vp.setCurrentItem(5);
		click(lunbo, R.id.but);
		next(Splash.class);
		// From Splash, MainActivity is started only later, so the test waits for a started intent
		// before it checks its target.
		waitFor(() -> shadowOf(lunbo.getApplication()).peekNextStartedActivity() != null);
		next(MainActivity.class);

		// The second launch runs with the state the first one left, and it must reach MainActivity
		// without the guide.
		start(Splash.class);
		waitFor(() -> shadowOf(lunbo.getApplication()).peekNextStartedActivity() != null);
		next(MainActivity.class);
	}

	@Test
	public void guideButtonOnLastPageOpensLogin() {
		GuideActivity<?> guide = start(GuideActivity.class);
		ViewPager vp = (ViewPager) guide.findViewById(R.id.myViewPager);
		// The button is pressed on the last page, the one a user reaches by swiping to the end.
		vp.setCurrentItem(vp.getAdapter().getCount() - 1);
		settle();
		click(guide, R.id.mybutton);
		next(LoginActivity.class);
	}

	@Test
	public void mainTabsSwitchCartNeedsLoginAndBackAsksToQuit() {
		MainActivity main = start(MainActivity.class);
		assertEquals(FirstPage.class, shownFragment(main));
		click(main, R.id.sort_layout);
		assertEquals(Sort.class, shownFragment(main));
		click(main, R.id.buycar_layout);
		// Without a login, the cart tab opens LoginActivity instead of switching, so Sort stays
		// the shown fragment.
		next(LoginActivity.class);
		assertEquals(Sort.class, shownFragment(main));

		// The back key is sent straight to onKeyDown; it must raise the quit confirmation, and its
		// positive button finishes the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull(dialog);
		assertEquals("是否退出应用", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(main.isFinishing());
	}
}
