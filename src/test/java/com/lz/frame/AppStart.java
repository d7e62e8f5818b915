/*
 * Plays through one whole app start under Robolectric with native graphics. Each hop to the next
 * screen is taken from the intent the current activity started, using AppTestCase's next. Once the
 * looper has passed the delayed work, the texts are printed and the decor view is rendered to a
 * PNG.
 */
package com.lz.frame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lz.frame.activity.GuideActivity;
import com.lz.frame.activity.SplashActivity;
import com.lz.frame.moqie.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start (not a test; `mvn test` leaves it out): Robolectric is the host. It launches the launcher
 * activity as Android would, follows the app through the guide (or the splash) to the main screen, prints
 * the texts on it and saves a screenshot.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestCase {

	@Test
	public void start() throws Exception {
		// MAIN and LAUNCHER make this the same intent a home-screen tap delivers, so GuideActivity
		// starts as it would on a device.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.lz.frame.moqie", GuideActivity.class.getName());
		Activity a = Robolectric.buildActivity(GuideActivity.class, launcher).setup().get();
		idle();
		ViewPager guide = (ViewPager) a.findViewById(R.id.viewpager);
		if (!a.isFinishing()) { // first start: the user pages through the guide and taps the last page
			guide.setCurrentItem(guide.getAdapter().getCount() - 1);
			idle();
			guide.getChildAt(guide.getChildCount() - 1).performClick();
			a = next(a, MainActivity.class);
		} else {
			a = next(a, SplashActivity.class);
			// Moving the main looper's clock on five seconds lets the splash's delayed tasks run
			// before next looks for MainActivity.
			ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
			a = next(a, MainActivity.class);
		}
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Thread.sleep(1000); // the location fix and the weather reply
		idle();
		System.out.println("---- " + a.getClass().getSimpleName() + " ----\n" + screen(a) + "----");
		View root = a.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, and NATIVE graphics mode makes draw put
		// real pixels into it.
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File out = new File("target/screenshots/start.png");
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		System.out.println("screenshot: " + out.getAbsolutePath());
	}
}
