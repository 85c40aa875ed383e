/*
 * Exercises the account flows through their screens: login checks and company choice, setting a
 * first password, registering with a code countdown, resetting a forgotten password, switching
 * company and logging out. Users are made with newUser and linked with invite, which calls the
 * HTTP API directly through api. api is also used to read server state that the screens do not
 * show. Stored login data is read back through PreferencesUtil, and press returns the toast a
 * click produced, with toasts reset before each click.
 */
package cn.fenvotor.zhantu.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.fenvotor.zhantu.AppTest;
import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.common.PreferencesUtil;
import cn.fenvotor.zhantu.ui.MainTabActivity;
import cn.fenvotor.zhantu.ui.WelcomeActivity;

/** Issue 5: the account jobs, each from the app's start against the backend stand-in. */
public class AccountTest extends AppTest {

	/**
	 * Static so it keeps counting across test instances, which JUnit makes anew for every test. It
	 * is formatted as eight digits after a three-digit prefix, so the first use gives 13700000001.
	 * The 137 and 136 numbers share this counter.
	 */
	private static int phones;
	private final PreferencesUtil prefs = new PreferencesUtil();

	@Test
	public void logIn() throws IOException {
		String phone = newUser("张三", "甲公司");
		// The second user's company invites the first user's phone, so that user belongs to two
		// companies.
		invite(newUser("李四", "乙公司"), phone);
		LoginActivity login = loginScreen();

		// The checks run in order: an empty name, an empty password, then a password the login
		// fails on.
		submit(login, "", PASSWORD);
		assertEquals("用户名不能为空！", ShadowToast.getTextOfLatestToast());
		submit(login, phone, "");
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		submit(login, phone, "wrong-password");
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());

		// Two companies: the choice list; the second one (乙公司, not yet active) is taken and activated.
		submit(login, phone, PASSWORD);
		// Two rows, one for each company.
		ListView companies = (ListView) login.findViewById(R.id.list_lv);
		assertEquals(2, companies.getCount());
		// Row 1 is the second company; 进入 enters with the tapped row.
		shadowOf(companies).performItemClick(1);
		click(login.getWindow().getDecorView(), "进入");
		MainTabActivity main = next(login);
		assertEquals("乙公司", prefs.getCompnayName(main));
		assertEquals(PASSWORD, prefs.getPassword(main));
		// The API reply listing the user's companies marks the chosen one as active.
		assertTrue(api(phone, PASSWORD, "api/MUser/GetCompanyByUid?userId=" + prefs.getUserId(main), null)
				.contains("乙公司\",\"IsUserActive\":true"));

		// The stored name and password log in by themselves: the next start skips the login screen,
		// and the login screen opened without "from" (as when the session has expired) logs in and
		// offers the companies again, the current one (乙公司) chosen.
		assertTrue(startApp() instanceof MainTabActivity);
		// Built with no intent extras, so it has no from value.
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		idle();
		click(login.getWindow().getDecorView(), "进入");
		assertTrue(next(login) instanceof MainTabActivity);
		// The current company stays chosen, so confirming keeps it.
		assertEquals("乙公司", prefs.getCompnayName(login));
	}

	@Test
	public void setFirstPassword() throws IOException {
		// Invited with no account: the SMS stand-in sends an initial password, the phone is not confirmed.
		String phone = String.format("137%08d", ++phones);
		invite(newUser("王五", "丙公司"), phone);
		LoginActivity login = loginScreen();
		// Logging in with the code issued for this phone opens the first-password screen instead
		// of the main tab.
		submit(login, phone, server.securityCode(phone, 2));
		LoginInitPWDActivity init = next(login);

		// press on an empty password field returns the prompt toast and the screen stays.
		assertEquals("请输入您的密码", press(init, R.id.user_login_initpwd_reset));
		type(init, R.id.user_login_initpwd_password, "654321");
		assertEquals("密码设置成功！", press(init, R.id.user_login_initpwd_reset));
		assertTrue(next(init) instanceof MainTabActivity);
		assertEquals("654321", prefs.getPassword(init));
		assertTrue(api(phone, "654321", "api/MUser/GetCompanyByUid?userId=" + prefs.getUserId(init), null)
				.contains("丙公司\",\"IsUserActive\":true"));

		// Built without an intent; skipping still goes to the main tab.
		LoginInitPWDActivity skip = Robolectric.buildActivity(LoginInitPWDActivity.class).setup().get();
		skip.findViewById(R.id.user_login_initpwd_skip).performClick();
		assertTrue(next(skip) instanceof MainTabActivity);
	}

	@Test
	public void register() throws InterruptedException {
		WelcomeActivity welcome = startApp();
		welcome.findViewById(R.id.welcome_btn_register).performClick();
		RegisterPhoneActivity phoneScreen = next(welcome);
		// The terms link opens the terms screen; the phone screen stays open for the steps below.
		phoneScreen.findViewById(R.id.user_register_term).performClick();
		assertTrue(next(phoneScreen) instanceof RegisterTermsActivity);

		// An empty number and a five-digit one are refused with different toasts before a valid
		// 11-digit number goes on.
		assertEquals("请输入手机号", press(phoneScreen, R.id.user_register_next));
		type(phoneScreen, R.id.user_register_phone, "12345");
		assertEquals("您输入的手机号不正确", press(phoneScreen, R.id.user_register_next));
		// The 136 prefix and the shared counter give a number that no other test here uses.
		String phone = String.format("136%08d", ++phones);
		type(phoneScreen, R.id.user_register_phone, phone);
		press(phoneScreen, R.id.user_register_next);

		RegisterCodeActivity code = next(phoneScreen);
		// The code screen names the phone the code went to.
		assertTrue(((TextView) code.findViewById(R.id.user_register_code_desc)).getText().toString().contains(phone));
		assertEquals("请输入验证码！", press(code, R.id.user_register_next));
		// A wrong code is refused.
		type(code, R.id.user_register_grid_pwd, "1");
		assertEquals("验证码错误", press(code, R.id.user_register_next));
		// The countdown's last tick (its timer stopped, so as not to wait a minute) lets the code be sent again.
		code.timer.cancel();
		idle();
		code.mTimerLeftSeconds = 0;
		code.timerHandler.sendEmptyMessage(1);
		idle();
		// Tapped twice before the answers come back: one countdown runs on, the other stopped.
		code.findViewById(R.id.user_register_resend).performClick();
		assertEquals("验证码已重新发送!", press(code, R.id.user_register_resend));
		code.timer.cancel();
		idle();
		// Reads the count left after stopping the current timer. If the other tap's timer still
		// ran, 1.5 seconds of sleep would lower the count and fail the check.
		int left = code.mTimerLeftSeconds;
		Thread.sleep(1500);
		idle();
		assertEquals(left, code.mTimerLeftSeconds);
		// The code issued for this phone lets registration go on.
		type(code, R.id.user_register_grid_pwd, server.securityCode(phone, 0));
		press(code, R.id.user_register_next);
		// Stops the countdown so it does not keep ticking after the screen is left.
		code.timer.cancel();

		RegisterInitActivity init = next(code);
		assertEquals("请输入公司名称", press(init, R.id.user_register_login));
		type(init, R.id.user_register_company, "丁公司");
		assertEquals("请输入密码", press(init, R.id.user_register_login));
		type(init, R.id.user_register_password, "12345");
		// Five characters is below the six-character minimum.
		assertEquals("为了您的安全，密码长度至少为6位", press(init, R.id.user_register_login));
		type(init, R.id.user_register_password, PASSWORD);
		assertEquals("注册成功！", press(init, R.id.user_register_login));
		// A successful registration stores the phone as the login name, along with the company
		// name.
		assertEquals(phone, prefs.getLoginName(init));
		assertEquals("丁公司", prefs.getCompnayName(init));

		RegisterCompleteActivity complete = next(init);
		// After the invite press, the first started activity is InviteActivity and the next is the
		// main tab; the skip press then starts the main tab.
		press(complete, R.id.user_register_invite);
		assertEquals(InviteActivity.class.getName(), shadowOf(complete).getNextStartedActivity().getComponent().getClassName());
		assertTrue(next(complete) instanceof MainTabActivity);
		press(complete, R.id.user_register_skip);
		assertTrue(next(complete) instanceof MainTabActivity);
	}

	@Test
	public void resetForgottenPassword() throws IOException {
		String phone = newUser("赵六", "戊公司");
		LoginActivity login = loginScreen();
		// The phone is typed only on the login screen; the forgot-password phone screen goes on
		// without it being typed again.
		type(login, R.id.username_et, phone);
		login.findViewById(R.id.login_forget_pwd).performClick();
		ForgetPWDPhoneActivity phoneScreen = next(login);
		press(phoneScreen, R.id.user_register_next);
		ForgetPWDCodeActivity code = next(phoneScreen);
		// The code issued for this phone's reset.
		type(code, R.id.user_register_grid_pwd, server.securityCode(phone, 1));
		press(code, R.id.user_register_next);
		// Stops the countdown left running on the code screen.
		code.timer.cancel();

		ForgetPWDResetActivity reset = next(code);
		assertEquals("请输入密码!", press(reset, R.id.user_register_login));
		type(reset, R.id.user_register_password, "654321");
		assertEquals("重置密码成功！", press(reset, R.id.user_register_login));
		// After the reset all three forgot-password screens close, leaving the login screen.
		assertTrue(phoneScreen.isFinishing() && code.isFinishing() && reset.isFinishing());

		// The new password now logs in.
		submit(login, phone, "654321");
		assertTrue(next(login) instanceof MainTabActivity);
	}

	@Test
	public void switchCompany() throws IOException {
		String phone = newUser("孙七", "己公司");
		invite(newUser("周八", "庚公司"), phone);
		// Eight companies in all: the user's own, the inviter's and six more.
		for (int i = 0; i < 6; i++) // more companies than the list shows at once
			invite(newUser("郑" + i, "公司" + i), phone);
		LoginActivity login = loginScreen();
		submit(login, phone, PASSWORD);
		// Entering without a tap keeps the user's own company, as the next check shows.
		click(login.getWindow().getDecorView(), "进入");
		MainTabActivity main = next(login);
		assertEquals("己公司", prefs.getCompnayName(main));
		SettingActivity setting = settings(main);
		setting.findViewById(R.id.setting_select_company).performClick();
		SelectCompanyActivity select = next(setting);
		ListView companies = (ListView) select.findViewById(R.id.list_lv);
		// Row 1 is the company named in the toast below.
		shadowOf(companies).performItemClick(1);
		// Scrolled to the end and back, the tapped row keeps the check mark.
		companies.setSelection(companies.getCount() - 1);
		idle();
		companies.setSelection(0);
		idle();
		// The check image in the row at position 1 is the c_check drawable.
		assertEquals(R.drawable.c_check, shadowOf(((ImageView) companies.getChildAt(1).findViewById(R.id.check_iv)).getDrawable()).getCreatedFromResId());
		click(select.getWindow().getDecorView(), "确定");
		assertEquals("切换公司成功，您当前公司为：庚公司", ShadowToast.getTextOfLatestToast());
		assertEquals("庚公司", prefs.getCompnayName(main));
		// The department name is set to the company name too.
		assertEquals("庚公司", prefs.getDepartmentName(main));
		// Switching starts a new main tab and finishes the old one.
		MainTabActivity restarted = next(select);
		assertTrue(main.isFinishing());

		// Confirming without a choice keeps the current company, the one checked.
		setting = settings(restarted);
		setting.findViewById(R.id.setting_select_company).performClick();
		select = next(setting);
		click(select.getWindow().getDecorView(), "确定");
		// With no tap, 确定 starts nothing and the company stays the same.
		assertNull(shadowOf(select).getNextStartedActivity());
		assertEquals("庚公司", prefs.getCompnayName(main));
	}

	@Test
	public void logOut() throws IOException {
		String phone = newUser("吴九", "辛公司");
		SettingActivity setting = settings(loginFromStart(phone, PASSWORD));
		setting.findViewById(R.id.exit_ly).performClick();
		// Logging out clears the stored password and the cookies string in CookiePrefsFile.
		assertEquals("", prefs.getPassword(setting));
		assertEquals("", setting.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE).getString("cookies", ""));

		LoginActivity login = next(setting);
		idle();
		// After a logout the login screen does not log in by itself, and it keeps the phone in the
		// name field.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(phone, ((TextView) login.findViewById(R.id.username_et)).getText().toString());
		// A new start now goes to the login screen, since no password is stored.
		assertTrue(startApp() instanceof LoginActivity);
	}

	/**
	 * Reached through the welcome screen's login button.
	 */
	private static LoginActivity loginScreen() {
		WelcomeActivity welcome = startApp();
		welcome.findViewById(R.id.welcome_btn_login).performClick();
		return next(welcome);
	}

	/**
	 * Types the name and password, then taps the button whose text is 登录.
	 */
	private static void submit(Activity login, String name, String password) {
		type(login, R.id.username_et, name);
		type(login, R.id.password_et, password);
		click(login.getWindow().getDecorView(), "登录");
	}

	/** Clicks the view and lets the request it makes come back; returns the toast shown last. */
	private static String press(Activity activity, int id) {
		// Clears earlier toasts so that a toast from a previous step is not returned for this
		// click.
		ShadowToast.reset();
		activity.findViewById(id).performClick();
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** The "me" tab's settings row. */
	private static SettingActivity settings(MainTabActivity main) {
		// Opens the 我 tab, then its settings row.
		main.findViewById(R.id.main_tab_mine).performClick();
		idle();
		main.findViewById(R.id.mine_setting).performClick();
		return next(main);
	}

	/** The inviter's company takes the friend in, as InviteActivity does. */
	private static void invite(String inviter, String friend) throws IOException {
		// api swaps {uid} for the inviter's current company uid; the friend's name is sent empty.
		api(inviter, PASSWORD, "api/MCompany/InviteFriends",
				"{\"companyUid\":\"{uid}\",\"Friends\":[{\"name\":\"\",\"phoneNumber\":\"" + friend + "\"}]}");
	}

	/** Logs the user in through the API, then makes the call ({uid}: his current company uid; no body: GET) in his session. */
	private static String api(String phone, String password, String path, String json) throws IOException {
		// Logs in over HTTP with a JSON body and keeps the session cookie, the name=value part
		// before the first ';'.
		HttpURLConnection auth = request("api/Auth/Auth", "{\"UserName\":\"" + phone + "\",\"Password\":\"" + password + "\"}", null);
		String cookie = auth.getHeaderField("Set-Cookie").split(";")[0];
		// Picks the digits after CurrentComanyUid out of the whole reply. The .* on both sides
		// only span a one-line reply, and if the pattern does not match, the reply comes back
		// unchanged.
		String uid = read(auth).replaceAll(".*\"CurrentComanyUid\":(\\d+).*", "$1");
		// Sends the call with that cookie; a null json gives a null body.
		return read(request(path, json == null ? null : json.replace("{uid}", uid), cookie));
	}
}
