package cn.fenvotor.zhantu.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.fenvotor.network.LoginRequest;
import cn.fenvotor.zhantu.AppTest;
import cn.fenvotor.zhantu.common.App;
import cn.fenvotor.zhantu.common.PreferencesUtil;
import cn.fenvotor.zhantu.models.CompanyViewModel;
import cn.fenvotor.zhantu.models.MobileUser;
import cn.fenvotor.zhantu.models.StatisticsMobileViewModel;
import cn.fenvotor.zhantu.models.crm.CRMCustomer;
import cn.fenvotor.zhantu.models.crm.CRMCustomerSearchCondition;
import cn.fenvotor.zhantu.ui.MainTabActivity;
import cn.fenvotor.zhantu.ui.me.LoginActivity;

/**
 * The API layer and the backend stand-in, through the services as the screens call them.
 */
public class ApiTest extends AppTest {

	/** A listener that keeps what it was handed. */
	static class Result<T> implements OnAPIResultListener<T> {
		Boolean ok;
		T data;

		@Override
		public void onResult(boolean result, T data) {
			ok = result;
			this.data = data;
		}
	}

	@Test
	public void authHandsDataOnSuccessAndShowsTheServersMessageOnFailure() throws IOException {
		String phone = newUser("李四", "四方公司");
		AuthService auth = new AuthService(Robolectric.buildActivity(Activity.class).setup().get());

		Result<MobileUser> wrong = new Result<>();
		auth.login(login(phone, "654321"), wrong);
		idle();
		assertFalse(wrong.ok);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());

		Result<MobileUser> right = new Result<>();
		auth.login(login(phone, PASSWORD), right);
		idle();
		assertTrue(right.ok);
		assertEquals("李四", right.data.TrueName);
		assertEquals("四方公司", right.data.CompanyName);

		String other = "13800000001";
		auth.getSecurityCode(other, 0, null);
		idle();
		String code = server.securityCode(other, 0);
		String wrongCode = code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0');
		Result<MobileUser> registered = new Result<>();
		auth.register(other, wrongCode, "公司", "王五", PASSWORD, registered);
		idle();
		assertFalse(registered.ok);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void customersAreCreatedFetchedFilteredAndPaged() throws IOException {
		MainTabActivity tabs = loginFromStart(newUser("赵六", "六合公司"), PASSWORD);
		CRMCustomersService service = new CRMCustomersService(tabs);
		for (int status : new int[] { 1, 0, 1 }) {
			CRMCustomer customer = new CRMCustomer();
			customer.Name = customer.CustomerName = "客户" + status + System.nanoTime();
			customer.FStatus = status;
			service.create(customer, null);
			idle();
		}

		CRMCustomerSearchCondition condition = new CRMCustomerSearchCondition();
		condition.FStatus = 1;
		condition.PageSize = 1;
		Result<List<CRMCustomer>> first = new Result<>();
		service.search(condition, first);
		idle();
		condition.PageIndex = 2;
		Result<List<CRMCustomer>> second = new Result<>();
		service.search(condition, second);
		idle();
		condition.PageIndex = 3;
		Result<List<CRMCustomer>> third = new Result<>();
		service.search(condition, third);
		idle();
		assertEquals(1, first.data.size());
		assertEquals(1, second.data.size());
		assertEquals(1, second.data.get(0).FStatus);
		assertNotEquals(first.data.get(0).Id, second.data.get(0).Id);
		assertTrue(third.data.isEmpty());

		Result<CRMCustomer> detail = new Result<>();
		service.detail(first.data.get(0).Id, detail);
		idle();
		assertEquals(first.data.get(0).Name, detail.data.Name);
	}

	@Test
	public void theSessionOutlivesTheAppAndItsLossOpensTheLoginScreen() throws IOException {
		String phone = newUser("孙七", "七星公司");
		loginFromStart(phone, PASSWORD);

		// A new process: the App is created again and reads its cookie store back.
		App app = (App) RuntimeEnvironment.getApplication();
		app.onCreate();
		MainTabActivity tabs = startApp();
		Result<List<CompanyViewModel>> companies = new Result<>();
		new CompanyService(tabs).searchCompanies(new PreferencesUtil().getUserId(tabs), companies);
		idle();
		assertTrue(companies.ok);
		assertEquals("七星公司", companies.data.get(0).Name);

		// Without the session a silent call stays silent; any other opens the login screen.
		app.getPersistentCookieStore().clear();
		Result<StatisticsMobileViewModel> statistics = new Result<>();
		new NotificationService(tabs).getStatisticsNotifications(new PreferencesUtil().getCurCompanyId(tabs), statistics);
		idle();
		assertFalse(statistics.ok);
		assertNull(shadowOf(tabs).getNextStartedActivity());
		new CompanyService(tabs).searchCompanies(new PreferencesUtil().getUserId(tabs), companies);
		idle();
		assertFalse(companies.ok);
		assertEquals(LoginActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
	}

	private static LoginRequest login(String name, String password) {
		LoginRequest request = new LoginRequest();
		request.UserName = name;
		request.Password = password;
		return request;
	}
}
