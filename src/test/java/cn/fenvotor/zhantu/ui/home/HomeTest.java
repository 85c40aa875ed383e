/*
 * Checks the home tab's features from a logged-in start: the banner's daily counts, the
 * nearby-customers count and map, sign-in, the smart guide chat and the add shortcuts. Customers
 * and leads are made through the app's services with await, which turns each callback call into a
 * blocking one. The app is then started again with startApp, so the home screen loads what was
 * added. Tests that need a position set the zhantu.location system property before login through
 * homeWithCustomers, and clearLocation removes it after every test.
 */
package cn.fenvotor.zhantu.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;

import java.net.URLEncoder;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.fenvotor.utils.ListData;
import cn.fenvotor.zhantu.AppTest;
import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.api.CRMCustomersService;
import cn.fenvotor.zhantu.api.FollowupRecordService;
import cn.fenvotor.zhantu.api.OnAPIResultListener;
import cn.fenvotor.zhantu.api.SalesLeadsService;
import cn.fenvotor.zhantu.models.crm.CRMCustomer;
import cn.fenvotor.zhantu.models.crm.FollowupRecord;
import cn.fenvotor.zhantu.models.crm.SalesLeads;
import cn.fenvotor.zhantu.models.crm.SalesLeadsAddress;
import cn.fenvotor.zhantu.ui.MainTabActivity;
import cn.fenvotor.zhantu.ui.MapRoutePlanActivity;
import cn.fenvotor.zhantu.ui.contact.CRMContactEditActivity;
import cn.fenvotor.zhantu.ui.crm.CRMCustomerEditActivity;
import cn.fenvotor.zhantu.ui.crm.FollowUpAddActivity;
import cn.fenvotor.zhantu.ui.crm.SalesLeadsEditActivity;

/**
 * The home tab's jobs, each from the app's start, logged in, against the backend stand-in. The
 * device stands in Shenzhen's Nanshan district (the zhantu.location setting); two customers are
 * a few hundred metres away, one is in Beijing.
 */
public class HomeTest extends AppTest {

	/**
	 * Latitude first, then longitude, the same order as the coordinate pairs passed to
	 * addCustomer.
	 */
	private static final String HERE = "22.5400,113.9400";

	@After
	public void clearLocation() {
		// System properties last for the whole JVM; without this, a later test such as the
		// no-nearby one would still see the position.
		System.clearProperty("zhantu.location");
	}

	/** Logs a new user in, adds the customers, then starts the app again: its home tab. */
	private static MainTabActivity homeWithCustomers() throws Exception {
		// Set before login so the app has the position from its first start.
		System.setProperty("zhantu.location", HERE);
		MainTabActivity main = loginFromStart(newUser("张三", "南山贸易"), PASSWORD);
		CRMCustomersService customers = new CRMCustomersService(main);
		addCustomer(customers, "近客户", "13800000001", 22.5410, 113.9410);
		addCustomer(customers, "远一点客户", "13800000002", 22.5440, 113.9440);
		addCustomer(customers, "北京客户", "13800000003", 39.9100, 116.4000);
		// Started again because the first home screen loaded before the customers existed.
		main = startApp();
		idle();
		return main;
	}

	private static void addCustomer(CRMCustomersService service, String name, String phone, double lat, double lng) {
		CRMCustomer c = new CRMCustomer();
		// Both name fields get the same text; the screens below show it as 近客户 or 远一点客户.
		c.Name = c.CustomerName = name;
		c.Telphone = phone;
		c.SaleAddress = new SalesLeadsAddress(0, "广东省", "深圳市", "科技路1号", lat, lng);
		// The type witness gives await its T, since the lambda alone does not fix it; the create's
		// data is not used.
		HomeTest.<Void>await(l -> service.create(c, l));
	}

	@SuppressWarnings("unchecked")
	private static <T> T await(Consumer<OnAPIResultListener<T>> call) {
		Object[] got = new Object[1];
		call.accept((ok, data) -> {
			assertTrue(ok);
			got[0] = data;
		});
		idle();
		return (T) got[0];
	}

	/** The address the reply bubble links to. */
	private static String link(View bubble) {
		// Takes the first URLSpan in the bubble's chat_text; a bubble with no link throws
		// ArrayIndexOutOfBoundsException here.
		Spanned text = (Spanned) ((TextView) bubble.findViewById(R.id.chat_text)).getText();
		return text.getSpans(0, text.length(), URLSpan.class)[0].getURL();
	}

	@Test
	public void bannerShowsTodaysCountsAndItsSecondPageOpensTheGuide() throws Exception {
		MainTabActivity main = loginFromStart(newUser("李四", "统计公司"), PASSWORD);
		CRMCustomersService customers = new CRMCustomersService(main);
		// Two customers, one lead and three follow-ups give the banner counts 2, 1 and 3 checked
		// below.
		addCustomer(customers, "甲", "13900000001", 22.54, 113.94);
		addCustomer(customers, "乙", "13900000002", 22.54, 113.94);
		SalesLeads lead = new SalesLeads();
		lead.Name = "丙";
		HomeTest.<Void>await(l -> new SalesLeadsService(main).create(lead, l));
		// Finds the customers at that point so the follow-ups can be tied to the first one's Id.
		ListData<CRMCustomer> near = await(l -> customers.around(22.54, 113.94, 100, l));
		for (String comment : new String[] { "一", "二", "三" }) {
			FollowupRecord f = new FollowupRecord();
			f.ESalesLeadsId = near.get(0).Id;
			f.Comment = comment;
			HomeTest.<FollowupRecord>await(l -> new FollowupRecordService(main).create(f, l));
		}

		// A new start, so the banner reads its counts after all the data above exists.
		MainTabActivity home = startApp();
		idle();
		assertEquals("1", text(home, R.id.home_banner_new_salesleads_count));
		assertEquals("2", text(home, R.id.home_banner_new_customer_count));
		assertEquals("3", text(home, R.id.home_banner_new_follow_count));

		home.findViewById(R.id.home_guide_info).performClick();
		assertEquals(SmartGuideActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeCountsTheCustomersNearbyAndTheAddScreensDefaultToTheArea() throws Exception {
		MainTabActivity main = homeWithCustomers();
		// Two of the three customers are near; the Beijing one is left out.
		assertEquals("有2个客户就在附近", text(main, R.id.home_item_custom_around_desc));

		menu(main.findViewById(R.id.actionbar_add), R.id.menu_home_new_customer);
		Activity add = next(main);
		// The district text appears in none of the added addresses, so the editor's default comes
		// from the set position.
		assertTrue(shows(add.getWindow().getDecorView(), "广东省 深圳市 南山区"));
	}

	@Test
	public void customersAroundShowOnTheMapWithRouteAndCall() throws Exception {
		MainTabActivity main = homeWithCustomers();
		main.findViewById(R.id.home_custmer_around).performClick();
		CustomersAroundActivity around = next(main);
		idle();
		ListView list = (ListView) around.findViewById(R.id.map_around_listview);
		// Only the two nearby customers become rows, and the empty-state view stays hidden.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(View.GONE, around.findViewById(R.id.map_around_no_info).getVisibility());

		// a row opens its customer's window, a marker its own
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("近客户", text(around, R.id.overlay_pop_title));
		// Finds the marker view whose Marker tag has z-index 1 and taps it. The window that
		// follows shows the second customer, so that marker is that customer's.
		for (int i = 0; i < around.mMapView.getChildCount(); i++) {
			View child = around.mMapView.getChildAt(i);
			if (child.getTag() instanceof Marker && ((Marker) child.getTag()).getZIndex() == 1)
				child.performClick();
		}
		assertEquals("远一点客户", text(around, R.id.overlay_pop_title));

		// The call button dials the phone of the customer now in the window, the second customer's
		// number.
		around.findViewById(R.id.overlay_pop_btn_call).performClick();
		Intent dial = shadowOf(around).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000002", dial.getDataString());

		around.findViewById(R.id.overlay_pop_btn_nav).performClick();
		MapRoutePlanActivity route = next(around);
		idle();
		assertEquals("远一点客户", text(route, R.id.map_route_plan_name));
		// The route screen shows the distance as 距离, then digits, then 米.
		assertTrue(text(route, R.id.map_route_plan_distance).matches("距离\\d+米"));
	}

	@Test
	public void withNoCustomersNearbyTheMapSaysSo() throws Exception {
		// No position is set and the user has no customers, so the list is empty.
		MainTabActivity main = loginFromStart(newUser("孙七", "空白公司"), PASSWORD);
		main.findViewById(R.id.home_custmer_around).performClick();
		CustomersAroundActivity around = next(main);
		idle();
		assertEquals(View.VISIBLE, around.findViewById(R.id.map_around_no_info).getVisibility());
	}

	@Test
	public void signInNeedsAPickedCustomerAndOpensItsFollowUp() throws Exception {
		MainTabActivity main = homeWithCustomers();
		main.findViewById(R.id.home_visit).performClick();
		CustomersSignActivity sign = next(main);
		idle();

		// Without a picked row, the button only shows a toast and starts nothing.
		sign.findViewById(R.id.customer_sign_btn).performClick();
		assertEquals("请选择签到的客户！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(sign).getNextStartedActivity());

		ListView list = (ListView) sign.findViewById(R.id.map_around_listview);
		// Row 1 here is the customer whose name the follow-up screen then shows.
		list.performItemClick(list.getChildAt(1), 1, 1);
		sign.findViewById(R.id.customer_sign_btn).performClick();
		FollowUpAddActivity follow = next(sign);
		assertEquals("客户：远一点客户", text(follow, R.id.crm_followup_name));
	}

	@Test
	public void smartGuideRepliesToEachQuestionAndIgnoresEmptyInput() throws Exception {
		MainTabActivity main = loginFromStart(newUser("王五", "问答公司"), PASSWORD);
		main.findViewById(R.id.actionbar_guide).performClick();
		SmartGuideActivity guide = next(main);
		idle();
		ViewGroup content = (ViewGroup) guide.findViewById(R.id.home_smart_guide_content_layout);
		// The content starts with a single bubble before anything is asked.
		assertEquals(1, content.getChildCount());

		// Sending empty input adds no bubble.
		guide.findViewById(R.id.home_smart_guide_send_btn).performClick();
		idle();
		assertEquals(1, content.getChildCount());

		type(guide, R.id.home_smart_guide_send_input, "打开www.example.com");
		guide.findViewById(R.id.home_smart_guide_send_btn).performClick();
		idle();
		type(guide, R.id.home_smart_guide_send_input, "附近的餐厅");
		guide.findViewById(R.id.home_smart_guide_send_btn).performClick();
		idle();
		// Each answered question adds two bubbles, the question and its reply: 1 + 2 × 2 = 5, with
		// the replies at indices 2 and 4.
		assertEquals(5, content.getChildCount());
		// Text after 打开 becomes an http link; other text becomes a Baidu search link with the
		// query URL-encoded as UTF-8.
		assertEquals("http://www.example.com", link(content.getChildAt(2)));
		assertEquals("http://www.baidu.com/s?wd=" + URLEncoder.encode("附近的餐厅", "UTF-8"), link(content.getChildAt(4)));

		// a second question while the first is still being understood: the second is answered
		type(guide, R.id.home_smart_guide_send_input, "天气");
		guide.findViewById(R.id.home_smart_guide_send_btn).performClick();
		type(guide, R.id.home_smart_guide_send_input, "新闻");
		guide.findViewById(R.id.home_smart_guide_send_btn).performClick();
		idle();
		// 5 + two question bubbles + one reply = 8; the reply at index 7 is the search for the
		// second question.
		assertEquals(8, content.getChildCount());
		assertEquals("http://www.baidu.com/s?wd=" + URLEncoder.encode("新闻", "UTF-8"), link(content.getChildAt(7)));
	}

	@Test
	public void shortcutsOpenTheEditorsInAddMode() throws Exception {
		MainTabActivity main = loginFromStart(newUser("赵六", "捷径公司"), PASSWORD);
		int[] items = { R.id.menu_home_new_salesleads, R.id.menu_home_new_customer, R.id.menu_home_new_contact };
		Class<?>[] editors = { SalesLeadsEditActivity.class, CRMCustomerEditActivity.class, CRMContactEditActivity.class };
		// Each shortcut item opens its matching editor, started with no extras at all.
		for (int i = 0; i < items.length; i++) {
			menu(main.findViewById(R.id.actionbar_add), items[i]);
			Intent opened = shadowOf(main).getNextStartedActivity();
			assertEquals(editors[i].getName(), opened.getComponent().getClassName());
			assertNull(opened.getExtras());
		}
	}
}
