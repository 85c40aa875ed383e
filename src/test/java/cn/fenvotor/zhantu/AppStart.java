package cn.fenvotor.zhantu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): launches the app as the host does, against the backend stand-in. The
 * launcher activity named in the manifest starts, the splash runs, and the screen then shown is
 * drawn to target/start.png and named on the console. Not a test (no "Test" in its name): run it
 * with mvn -B -q test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTest {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher class is taken from the manifest's launch intent, so a change of launcher
		// needs no change here.
		Activity splash = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// One second of looper time lets the splash's delayed start run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// A finishing splash has started the next screen, which is then built and captured.
		// Otherwise the splash itself is captured.
		Activity shown = splash.isFinishing() ? next(splash) : splash;

		View screen = shown.getWindow().getDecorView();
		// The size follows the qualifiers in @Config. 360x640 dp at xhdpi (2x) gives a 720x1280 px
		// bitmap.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The target directory must already exist; under Maven it does by the time tests run.
		try (OutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Backend stand-in: " + server.baseUrl());
		System.out.println("Showing: " + shown.getClass().getName() + " (screenshot target/start.png)");
	}
}
