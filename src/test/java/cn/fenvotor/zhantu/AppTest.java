package cn.fenvotor.zhantu;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract.Data;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import backend.BackendServer;
import cn.fenvotor.widget.EditItemLayout;
import cn.fenvotor.widget.LoadMoreListView;
import cn.fenvotor.zhantu.api.CompanyService;
import cn.fenvotor.zhantu.common.PreferencesUtil;
import cn.fenvotor.zhantu.models.InviteFriendsRequest;
import cn.fenvotor.zhantu.models.ui.CRMSelectItemModel;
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

	/**
	 * These are static so one backend serves every test in the sandbox. The users counter keeps
	 * numbering across tests, so no two registered phones collide.
	 */
	protected static BackendServer server;
	private static int users;

	@Before
	public void startBackend() throws IOException {
		// Port 0 lets the system choose a free port. The server starts once, and later tests reuse
		// it.
		if (server == null) {
			server = BackendServer.start(0);
		}
		// The app reads both properties as its server addresses, so they are set before each test.
		System.setProperty("zhantu.url", server.baseUrl());
		// This is the base URL minus its last character, the slash that request() relies on when
		// it appends paths.
		System.setProperty("zhantu.image.url", server.baseUrl().substring(0, server.baseUrl().length() - 1));
		// Background work of AsyncTasks runs on the calling thread. Their onPostExecute still
		// waits for idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Runs what is queued on the main looper, and what that queues in turn. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen that the given one started last, created and shown as the host would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from) {
		// Taking the intent removes it from the queue, so each started screen can be built once.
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
		// One second of looper time lets the splash's delayed start fire.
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

	/** The clickable view that shows the given text under the given one; null if none. */
	protected static View find(View view, String text) {
		// Only clickable TextViews, buttons included, can match, and the whole text must be equal,
		// not merely contained.
		if (view instanceof TextView && view.isClickable() && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			// The search is depth-first, so the first match in child order wins.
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

	/** A user's scroll to the list's last row, which asks for the next page (as its own scroll listener hears it). */
	protected static void scrollToEnd(LoadMoreListView list) {
		// The drag state is sent before the scroll itself, in the order a user's drag sends them.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		// First visible 0, with the visible count equal to the total, puts the last row in view.
		// For 20 rows this is onScroll(list, 0, 20, 20).
		list.onScroll(list, 0, list.getCount(), list.getCount());
		idle();
	}

	/** Pulls the list in the swipe-refresh layout down far enough to refresh it, as the user does. */
	protected static void pull(View swipe) {
		long t = SystemClock.uptimeMillis();
		// Down at y 10, a move to y 1000 after 100 ms, and up at 200 ms: a pull of 990 px,
		// straight down.
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 1000, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 1000, 0));
		idle();
	}

	/** Types the key into the search box with the given id and presses its search key. */
	protected static void search(Activity activity, int id, String key) {
		type(activity, id, key);
		((TextView) activity.findViewById(id)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
	}

	/** The text of the TextView with the given id under the view. */
	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Whether a TextView shown under the view has the text in its own. */
	protected static boolean shows(View view, String text) {
		// A hidden view hides its whole subtree, so the search stops there. Unlike find(), text
		// only has to be contained and no click is needed.
		if (!view.isShown()) {
			return false;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The row (its EditItemLayout) under the key in the screen's list of rows with the given id. */
	protected static EditItemLayout row(Activity screen, int rowsId, String key) {
		// Rows are tagged with their key, and the EditItemLayout sits inside the tagged row.
		View row = screen.findViewById(rowsId).findViewWithTag(key);
		assertNotNull("no row " + key, row);
		return (EditItemLayout) row.findViewById(R.id.crm_salesleads_list_item_setting);
	}

	/** An editor's row under the key (the CRM editors keep their rows in crm_salesleads_edit_layout). */
	protected static EditItemLayout row(Activity editor, String key) {
		return row(editor, R.id.crm_salesleads_edit_layout, key);
	}

	/** Types the text into an editor's row. */
	protected static void typeRow(Activity editor, String key, String text) {
		row(editor, key).setEditValue(text);
	}

	/** Picks the row with the given name in the select dialog shown last. */
	protected static void pick(String name) {
		// Idling first lets the dialog opened by the previous click be shown.
		idle();
		ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_crm_select_list);
		for (int i = 0; i < rows.getCount(); i++) {
			// Items are CRMSelectItemModel, and the name must match exactly.
			if (name.equals(((CRMSelectItemModel) rows.getItemAtPosition(i)).Name)) {
				shadowOf(rows).performItemClick(i);
				idle();
				return;
			}
		}
		fail("no row " + name + " to pick");
	}

	/** Taps the item with the given id in the popup menu that the anchor opens. */
	protected static void menu(View anchor, int itemId) {
		// The anchor's click opens the popup. The item is then handed straight to the menu's
		// listener.
		anchor.performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
		idle();
	}

	/** What the popup window shown last holds (the lists' range, sort and filter popups). */
	protected static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Hands the closed screen's result back to the screen that started it, as the host does. */
	protected static void back(Activity closed, Activity caller) {
		// Only a finishing screen hands back a result. Its own intent is the request that started
		// it.
		assertTrue(closed.getClass().getSimpleName() + " still open", closed.isFinishing());
		shadowOf(caller).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
		idle();
	}

	/**
	 * Waits for what another thread (Picasso's, an image loader's) hands to the main looper, running
	 * the looper meanwhile (Picasso batches its results for 200 ms of the looper clock).
	 */
	protected static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
		// Up to 100 rounds of 50 ms real time and 250 ms of looper time. That is about 5 s and 25
		// s at most, and each round outlasts Picasso's 200 ms batch.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		}
		assertTrue(what, done.getAsBoolean());
	}

	/** The phone's contacts, as the contacts provider gives them to LocalContactsManager's query. */
	protected static void phoneContacts(Object[]... rows) {
		RoboCursor cursor = new RoboCursor();
		// Rows passed to phoneContacts must give their values in this column order.
		cursor.setColumnNames(Arrays.asList(Data.CONTACT_ID, Data.DISPLAY_NAME, Data.MIMETYPE, Data.DATA1, Data.DATA2));
		cursor.setResults(rows);
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(Data.CONTENT_URI, cursor);
	}

	/** The company the user works in takes in the friend, as the invite screen asks it to. */
	protected static void invite(Activity host, String name, String phone) {
		InviteFriendsRequest invite = new InviteFriendsRequest();
		// The invite goes out under the company user id that the login stored.
		invite.companyUid = new PreferencesUtil().getCurCompanyUserId(host);
		invite.addFriend(name, phone);
		// There is no listener, so the result of the invite is not checked.
		new CompanyService(host).inviteFriends(invite, null);
		idle();
	}

	/**
	 * Registers a new user, with a company of his own, through the backend's API as the register
	 * screens do (the security code read from the SMS stand-in); returns the phone, the login name.
	 */
	protected static String newUser(String name, String company) throws IOException {
		// The counter gives 13900000001, 13900000002 and so on. %08d pads it so every phone has
		// eleven digits.
		String phone = String.format("139%08d", ++users);
		// Type 0 here must match the type passed to server.securityCode below.
		post("api/Auth/GetPhoneSecurityCode", "{\"PhoneNumber\":\"" + phone + "\",\"Type\":0}");
		// Values go into the JSON unescaped, so names and companies must hold no quotes or
		// backslashes.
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
		// The login button has no id, so it is found by its text.
		click(login.getWindow().getDecorView(), "登录");
		return next(login);
	}

	private static void post(String path, String json) throws IOException {
		String reply = read(request(path, json, null));
		// The backend marks success with "Code":0 in the reply. Anything else stops the
		// registration with the reply in the message.
		if (!reply.contains("\"Code\":0")) {
			throw new IOException(path + ": " + reply);
		}
	}

	/** A request to the backend's path (with a JSON body: a POST), in the session of the cookie if one is given. */
	protected static HttpURLConnection request(String path, String json, String cookie) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		if (json != null) {
			// Enabling output turns the request into a POST. Without a body it stays a GET.
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			try (OutputStream out = c.getOutputStream()) {
				out.write(json.getBytes(StandardCharsets.UTF_8));
			}
		}
		return c;
	}

	/** The body of the reply. */
	protected static String read(URLConnection c) throws IOException {
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// With "\A" as the delimiter the whole body is one token. An empty body makes next()
			// throw.
			return s.useDelimiter("\\A").next();
		}
	}
}
