/*
 * Launches the main activity against the local stub servers, lets background loads run for about
 * twenty seconds of wall time, then prints the window's shown texts and the closed drawer's texts.
 * It then renders the decor view into a PNG under target. Native graphics mode and the fixed
 * device qualifiers make the drawing real and its size fixed. settle has to run before any view is
 * read, because list contents come from background tasks that post to the main looper.
 */
package com.talsalor.main;

import com.talsalor.AppTestRunner;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the host's part only. Starts the local servers, launches ActivityMain as the launcher
 * does, lets its background work finish, prints the window's visible texts and writes
 * target/start.png. Run by the README's start command (it is not one of the tests).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		LocalServer.start(new File("stubs/data"));
		ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
		// 20000 ms of real time, run in 50 ms steps.
		settle(20000);

		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts, true);
		System.out.println("=== ActivityMain, visible texts ===\n" + texts);
		StringBuilder drawer = new StringBuilder();
		// The closed drawer's rows are not shown, so they are collected with shownOnly false,
		// which checks each view's own visibility flag only.
		ViewGroup rows = (ViewGroup) activity.findViewById(com.talsalor.movieroll.R.id.left_drawer);
		for (int i = 0; i < rows.getChildCount(); i++) {
			collectTexts(rows.getChildAt(i), drawer, false);
		}
		System.out.println("=== its drawer (closed) ===\n" + drawer);

		// The bitmap takes the root's laid-out size. At xhdpi, two pixels per dp, a full 411 by
		// 891 dp window gives 822 by 1782 pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("=== window written to " + png.getAbsolutePath() + " ===");
	}

	/** Runs the main looper, its clock going on, while background tasks post their results. */
	static void settle(long millis) throws InterruptedException {
		// Each pass moves the looper clock 50 ms and sleeps 50 ms of real time, so delayed posts
		// and real background threads both progress. The loop ends by wall clock, so 20000 gives
		// about 400 passes.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	private static void collectTexts(View view, StringBuilder texts, boolean shownOnly) {
		// With shownOnly a view counts only if isShown holds for it and its ancestors; otherwise
		// only its own flag counts. Either way a hidden view cuts off its whole subtree.
		if (shownOnly ? !view.isShown() : view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped so the printout has no blank lines.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts, shownOnly);
			}
		}
	}
}
