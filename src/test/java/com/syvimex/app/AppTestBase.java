/*
 * Gives every test class one BackendServer on a free port, resets it before each test, and
 * provides helpers that drive Robolectric activities. The app's HTTP answers arrive from worker
 * threads and are posted to the main looper, so waitFor and settle keep idling that looper while
 * they poll. click idles once, so work posted by the click has run when it returns. next takes
 * started activities off the application's queue and builds them with their own intents, and db()
 * opens the server's private data so tests can seed or check data that no API exposes.
 */
package com.syvimex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import com.syvimex.app.Uzi.PullToRefreshLayout;
import com.syvimex.app.application.BaseApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Shared set-up: the backend replacement on a free port, the app pointed at it by the api.host setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static BackendServer server;

	@BeforeClass
	public static void startServer() {
		// Port 0 lets the system pick a free port, and the property is set before any activity
		// runs.
		server = BackendServer.start(0);
		System.setProperty("api.host", server.url());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void resetServer() {
		// Runs before every test so that data changed by one test does not reach the next.
		server.reset();
	}

	/** Runs the main looper until the condition holds (HTTP answers arrive from worker threads). */
	protected static void waitFor(BooleanSupplier condition) {
		// Each round idles the main looper and then checks the condition. If it does not hold
		// within 20 s, the test fails with an AssertionError.
		long deadline = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > deadline) throw new AssertionError("condition not met in time");
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	/**
	 * Idles for about 300 ms without a condition, for checks that nothing happened.
	 */
	protected static void settle() {
		long end = System.currentTimeMillis() + 300;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() runs the activity through create, start and resume and makes it visible, so it
		// is ready for clicks.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The next activity the app started, built from the intent it sent. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Class<T> type) {
		// Each started activity is taken from the queue once, so two next calls need two starts.
		Intent intent = nextIntent();
		// No intent, or one for another class, fails the test and names what was started instead.
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName()))
			throw new AssertionError("expected " + type.getSimpleName() + " but got " + intent);
		return start(type, intent);
	}

	protected static Intent nextIntent() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** A progress dialog still shows. */
	protected static boolean loading() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing();
	}

	/** The loading dialog has closed and the user was told msg. */
	protected static void told(String msg) {
		// The toast alone is not enough; the loading dialog must also be closed. The reset lets
		// the same message be awaited again.
		waitFor(() -> msg.equals(toast()) && !loading());
		ShadowToast.reset();
	}

	/** Drags the pull-to-refresh layout by dy pixels (down > 0 refreshes, up < 0 loads more). */
	protected static void pull(PullToRefreshLayout p, float dy) {
		// All events share the timestamp t. The ten MOVE steps go evenly to the end point, so dy =
		// 300 moves 30 px per step from the centre to 300 px below it.
		long t = SystemClock.uptimeMillis();
		float x = p.getWidth() / 2f, y = p.getHeight() / 2f;
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** The backend replacement's live data, for data no API call can make. */
	protected static JSONObject db() throws Exception {
		// Reads the private field "db" by reflection; the returned object is live, so puts change
		// the server's later answers.
		Field f = BackendServer.class.getDeclaredField("db");
		f.setAccessible(true);
		return (JSONObject) f.get(server);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		// Idling here lets toasts and runnables posted by the click take effect before the caller
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What LoginClass.login and LoginActivity do after the server accepted the user. */
	protected static void loginAs(String id, String mobile) {
		// The token becomes "token" + id, so user 1 gets "token1", and no request is made.
		BaseApplication.id = id;
		BaseApplication.token = "token" + id;
		BaseApplication.mobile = mobile;
		BaseApplication.getInstance().setLoginStatus(true);
	}

	protected static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** The fragment MainActivity or Main shows now. */
	protected static Class<?> shownFragment(Activity a) {
		// Returns the first fragment that is not hidden, or null when there are none or all are
		// hidden.
		for (Fragment f : a.getFragmentManager().getFragments())
			if (!f.isHidden()) return f.getClass();
		return null;
	}

	/** The device's media store as the profile screen meets it: it scans the camera's output file and gives a picked image's path. */
	public static class Media extends ContentProvider {
		/**
		 * Paths in the order they were added; a uri's id is its 1-based position in this list.
		 */
		final List<String> files = new ArrayList<>();
		Uri add(String path) {
			files.add(path);
			// The first file gets id 1, and path(uri) subtracts 1 to find it again.
			return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size());
		}
		String path(Uri uri) { return files.get((int) ContentUris.parseId(uri) - 1); }
		@Override public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, add(arg)); // MediaStore.scanFile passes the file path
			return out;
		}
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Whatever projection is asked for, the cursor has one DATA row with the path for the
			// uri's id.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path(uri) });
			return c;
		}
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		/**
		 * Inserts, deletes and updates store nothing.
		 */
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
}
