/*
 * A JUnit test that runs the app end to end with native graphics and leaves screenshots. It
 * follows the chain of started intents one activity at a time: it sets up each target from the
 * intent that started it, waits for that activity to start another, and saves what it drew before
 * moving on. The chain ends when an activity starts nothing, or at ten screens.
 */
package com.syvimex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.syvimex.app.framework.activity.Splash;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a device would (run with: mvn test -Dtest=StartApp): the backend replacement up, then the
 * launcher; each activity the app starts is started in turn until none follows, and a picture of each screen is
 * saved under target/screens/. At first launch the guide's button is tapped, as a person would.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {
	@Test
	public void run() throws Exception {
		File dir = new File("target/screens");
		dir.mkdirs();
		Intent intent = new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), Splash.class);
		// The ten-step cap stops the run even if screens keep starting each other in a cycle.
		for (int step = 1; intent != null && step <= 10; step++) {
			Activity a = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			Intent following = null;
			// The main looper is idled up to 100 times with 30 ms real pauses, about three
			// seconds, so starts that wait on loading or on delays are still caught.
			for (int i = 0; i < 100 && following == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				following = nextIntent();
				Thread.sleep(30);
			}
			save(a, new File(dir, step + "-" + a.getClass().getSimpleName() + ".png"));
			System.out.println("screen " + step + ": " + a.getClass().getSimpleName());
			// Only when the guide screen starts nothing by itself is its button tapped, and the
			// intent this produces continues the chain.
			if (following == null && a.findViewById(R.id.but) != null && a.getClass().getSimpleName().equals("LunBoActivity")) {
				a.findViewById(R.id.but).performClick();
				following = nextIntent();
			}
			intent = following;
		}
	}

	private static void save(Activity a, File file) throws Exception {
		View root = a.getWindow().getDecorView();
		// No real window sizes the views, so the decor view is measured and laid out at exactly
		// 480x800 before it is drawn into a bitmap of the same size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
