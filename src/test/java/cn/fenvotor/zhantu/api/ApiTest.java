package cn.fenvotor.zhantu.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.fenvotor.zhantu.AppTest;
import cn.fenvotor.zhantu.common.App;
import cn.fenvotor.zhantu.common.PreferencesUtil;
import cn.fenvotor.zhantu.models.CompanyViewModel;
import cn.fenvotor.zhantu.models.StatisticsMobileViewModel;
import cn.fenvotor.zhantu.ui.MainTabActivity;
import cn.fenvotor.zhantu.ui.me.LoginActivity;

/**
 * The API layer and the backend stand-in, through the services as the screens call them.
 */
public class ApiTest extends AppTest {

	/** A listener that keeps what it was handed. */
	static class Result<T> implements OnAPIResultListener<T> {
		/**
		 * A Boolean stays null until the listener is called, so an unanswered call fails the
		 * assertions.
		 */
		Boolean ok;
		T data;

		@Override
		public void onResult(boolean result, T data) {
			ok = result;
			this.data = data;
		}
	}

	@Test
	public void theSessionOutlivesTheAppAndItsLossOpensTheLoginScreen() throws IOException {
		String phone = newUser("孙七", "七星公司");
		loginFromStart(phone, PASSWORD);

		// A new process: the App is created again and reads its cookie store back.
		App app = (App) RuntimeEnvironment.getApplication();
		// Calling onCreate again stands in for a new process. The App reads its cookie store back
		// from storage.
		app.onCreate();
		// The stored session takes the start straight to the main tabs, past the welcome and login
		// screens.
		MainTabActivity tabs = startApp();
		Result<List<CompanyViewModel>> companies = new Result<>();
		new CompanyService(tabs).searchCompanies(new PreferencesUtil().getUserId(tabs), companies);
		idle();
		assertTrue(companies.ok);
		assertEquals("七星公司", companies.data.get(0).Name);

		// Without the session a silent call stays silent; any other opens the login screen.
		app.getPersistentCookieStore().clear();
		Result<StatisticsMobileViewModel> statistics = new Result<>();
		// The statistics call is the silent kind: without a session it reports failure but opens
		// nothing.
		new NotificationService(tabs).getStatisticsNotifications(new PreferencesUtil().getCurCompanyId(tabs), statistics);
		idle();
		assertFalse(statistics.ok);
		assertNull(shadowOf(tabs).getNextStartedActivity());
		// The same listener is reused, and its fields are overwritten by this second call.
		new CompanyService(tabs).searchCompanies(new PreferencesUtil().getUserId(tabs), companies);
		idle();
		assertFalse(companies.ok);
		assertEquals(LoginActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
	}
}
