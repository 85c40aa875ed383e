package cn.fenvotor.zhantu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import org.junit.Test;

import cn.fenvotor.zhantu.AppTest;
import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.ui.me.LoginActivity;

/** Issue 2: the app's first start reaches the welcome pages, whose Login button opens the login screen. */
public class StartTest extends AppTest {

	@Test
	public void firstStartShowsWelcomeThenLogin() {
		WelcomeActivity welcome = startApp();
		// The welcome pager holds four pages.
		assertEquals(4, ((ViewPager) welcome.findViewById(R.id.welcome_pager)).getAdapter().getCount());

		welcome.findViewById(R.id.welcome_btn_login).performClick();
		// The welcome screen closes as the login opens, so going back from login does not return
		// to it.
		assertTrue(welcome.isFinishing());
		LoginActivity login = next(welcome);
		assertTrue(login.findViewById(R.id.login_ly).isShown());
	}
}
