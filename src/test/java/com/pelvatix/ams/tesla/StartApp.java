package com.pelvatix.ams.tesla;

import static com.pelvatix.ams.tesla.Harness.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app: the local server, then the manifest's launcher activity under Robolectric.
 * Prints the texts on the screen and writes target/screen.png. Run by the README's start
 * command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/** A WebView shows nothing on this host: name the page it holds. */
	private static void printPages(View view) {
		if (view instanceof WebView && view.getVisibility() == View.VISIBLE)
			System.out.println("[page " + shadowOf((WebView) view).getLastLoadedUrl() + "]");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printPages(((ViewGroup) view).getChildAt(i));
	}

	@Test
	public void start() throws Exception {
		server();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app().getPackageName());
		Activity activity = launch(launcher);
		waitFor(() -> false, 3000);
		View screen = activity.getWindow().getDecorView();
		System.out.println("=== " + activity.getClass().getName() + " ===");
		System.out.print(texts(screen));
		printPages(screen);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/screen.png");
	}
}
