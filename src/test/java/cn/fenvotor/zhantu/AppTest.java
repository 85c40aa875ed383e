package cn.fenvotor.zhantu;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import backend.BackendServer;
import cn.fenvotor.zhantu.ui.MainActivity;
import cn.fenvotor.zhantu.ui.MainTabActivity;
import cn.fenvotor.zhantu.ui.WelcomeActivity;

/**
 * Base of the app's tests. The app runs under Robolectric against the backend stand-in
 * (backend.BackendServer), started once per sandbox and pointed at through the zhantu.url and
 * zhantu.image.url settings. AsyncTasks run on the calling thread; idle() then runs on the main
 * looper what they posted (their onPostExecute), as the host's main thread would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** The password of the users newUser() registers. */
	protected static final String PASSWORD = "123456";

	protected static BackendServer server;
	private static int users;

	@Before
	public void startBackend() throws IOException {
		if (server == null) {
			server = BackendServer.start(0);
		}
		System.setProperty("zhantu.url", server.baseUrl());
		System.setProperty("zhantu.image.url", server.baseUrl().substring(0, server.baseUrl().length() - 1));
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Runs what is queued on the main looper, and what that queues in turn. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen that the given one started last, created and shown as the host would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the app as the launcher does and lets the splash run; returns the screen it opens. */
	protected static <T extends Activity> T startApp() {
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return next(splash);
	}

	/** Taps the clickable view that shows the given text (a button without an id), under the given one. */
	protected static void click(View root, String text) {
		View view = find(root, text);
		assertNotNull("nothing shows \"" + text + "\"", view);
		view.performClick();
		idle();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && view.isClickable() && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Types the text into the EditText with the given id. */
	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Registers a new user, with a company of his own, through the backend's API as the register
	 * screens do (the security code read from the SMS stand-in); returns the phone, the login name.
	 */
	protected static String newUser(String name, String company) throws IOException {
		String phone = String.format("139%08d", ++users);
		post("api/Auth/GetPhoneSecurityCode", "{\"PhoneNumber\":\"" + phone + "\",\"Type\":0}");
		post("api/Auth/Register", "{\"PhoneNumber\":\"" + phone + "\",\"SecurityCode\":\"" + server.securityCode(phone, 0)
				+ "\",\"CompanyName\":\"" + company + "\",\"TrueName\":\"" + name + "\",\"Password\":\"" + PASSWORD + "\"}");
		return phone;
	}

	/** From the app's first start: the welcome screen, its Login button, the login form; returns the main tabs. */
	protected static MainTabActivity loginFromStart(String phone, String password) {
		WelcomeActivity welcome = startApp();
		welcome.findViewById(R.id.welcome_btn_login).performClick();
		Activity login = next(welcome);
		type(login, R.id.username_et, phone);
		type(login, R.id.password_et, password);
		click(login.getWindow().getDecorView(), "登录");
		return next(login);
	}

	private static String post(String path, String json) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		try (OutputStream out = c.getOutputStream()) {
			out.write(json.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			String reply = s.useDelimiter("\\A").next();
			if (!reply.contains("\"Code\":0")) {
				throw new IOException(path + ": " + reply);
			}
			return reply;
		}
	}
}
