/*
 * Drives the CRM customer screens through their UI from a fresh login. Each test gets the CRM tab
 * from crmTab and seeds customers through CRMCustomersService with createCustomer. It then opens
 * CRMCustomersActivity from the tab and clicks, picks and scrolls, reading rows, toasts, dialogs
 * and started intents, with idle() called after each action before its effects are asserted.
 * Screens chain list to detail to edit, and the tests come back along the same chain with back and
 * backToList, so each screen gets the result the one above it set. Lists are read through
 * listView, rows and name, which count only customer rows and read CustomerName.
 */
package cn.fenvotor.zhantu.ui.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.fenvotor.widget.LoadMoreListView;
import cn.fenvotor.zhantu.AppTest;
import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.api.CRMContactsService;
import cn.fenvotor.zhantu.api.CRMCustomersService;
import cn.fenvotor.zhantu.api.FollowupRecordService;
import cn.fenvotor.zhantu.models.crm.CRMContact;
import cn.fenvotor.zhantu.models.crm.CRMCustomer;
import cn.fenvotor.zhantu.models.crm.FollowupRecord;
import cn.fenvotor.zhantu.models.ui.MapAddressItemModel;
import cn.fenvotor.zhantu.ui.MainTabActivity;
import cn.fenvotor.zhantu.ui.MapRoutePlanActivity;
import cn.fenvotor.zhantu.ui.home.CustomersAroundActivity;

/** Issue 9: the CRM tab and the customer screens, from the app's start against the backend stand-in. */
public class CRMCustomersTest extends AppTest {

	@Test
	public void customerListPagesRefreshesFiltersSortsAndOpensAround() throws Exception {
		MainTabActivity tab = crmTab();
		// 客户01..客户21: odd ones 需求确认 (FStatus 1), every third 重点客户 (Type 1)
		for (int i = 1; i <= 21; i++) {
			// i % 2 gives FStatus 1 to the 11 odd numbers and 0 to the 10 even ones; i % 3 == 0
			// gives Type 1 to 3, 6, 9, 12, 15, 18 and 21.
			createCustomer(tab, String.format("客户%02d", i), i % 2, i % 3 == 0 ? 1 : 0, null, null, null);
		}
		CRMCustomersActivity list = customers(tab);
		LoadMoreListView lv = listView(list);
		// There are 21 customers but only 20 rows: the first load fills one page of 20, and the
		// 21st comes with the next page.
		assertEquals(20, rows(lv));
		assertEquals("客户21", name(lv, 0)); // default order: last changed first

		scrollToEnd(lv);
		// The second page holds the single remaining customer.
		assertEquals(21, rows(lv));
		scrollToEnd(lv); // an empty page turns load-more off
		scrollToEnd(lv);
		assertEquals(21, rows(lv));
		// Page 1 (20 rows), page 2 (1 row) and page 3 (empty) were requested; the last scroll
		// requests nothing more, so PageIndex stays at 3.
		assertEquals(3, list.mCondition.PageIndex);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.findViewById(R.id.crm_salesleads_swipe_container);
		// Pulling to refresh reloads from the first page, so the list drops back to 20 rows and
		// the spinner must have stopped.
		pull(swipe);
		assertEquals(20, rows(lv));
		assertFalse(swipe.isRefreshing());

		filter(list, null, "需求确认");
		// Only FStatus 1 shows: the 11 odd customers, which all fit on one page.
		assertEquals(11, rows(lv));
		filter(list, "客户类型", "重点客户");
		// Both conditions apply together; the odd multiples of 3 are 3, 9, 15 and 21, so 4 rows.
		assertEquals(4, rows(lv));
		for (int i = 0; i < 4; i++) {
			CRMCustomer c = (CRMCustomer) lv.getItemAtPosition(i);
			assertTrue(c.FStatus == 1 && c.Type == 1);
		}
		assertEquals(View.GONE, list.findViewById(R.id.list_no_info).getVisibility());
		filter(list, "跟进状态", "已流失");
		// No customer has the 已流失 status, so the empty list shows the no-info view in place of
		// rows.
		assertEquals(0, rows(lv));
		assertEquals(View.VISIBLE, list.findViewById(R.id.list_no_info).getVisibility());
		// Both conditions are cleared so that the sort check below runs over all 21 customers.
		filter(list, null, "全部跟进状态");
		filter(list, "客户类型", "全部类型");

		list.findViewById(R.id.crm_salesleads_sort_select).performClick();
		click(popup(), "按名称排序");
		assertEquals("按名称排序", ((TextView) list.findViewById(R.id.crm_salesleads_sort_text)).getText().toString());
		// Sorting by name puts 客户01 first, and the sort reloads from page 1, so there are again 20
		// rows.
		assertEquals("客户01", name(lv, 0));
		assertEquals(20, rows(lv));

		list.findViewById(R.id.actionbar_location).performClick();
		assertEquals(CustomersAroundActivity.class, next(list).getClass());
	}

	@Test
	public void customerDetailShowsTabsCallsRoutesAndChangesStatus() throws Exception {
		MainTabActivity tab = crmTab();
		// A mobile number makes createCustomer also set the landline 02155550000, so the phone and
		// message pickers below have both numbers to choose from.
		createCustomer(tab, "华东贸易", 0, 1, "13900001111", 31.23, 121.47);
		CRMCustomersActivity list = customers(tab);
		CRMCustomer customer = (CRMCustomer) listView(list).getItemAtPosition(0);
		CRMContact contact = new CRMContact();
		contact.Name = "李经理";
		// The contact and follow-up are tied to the customer through its Id, read back from the
		// list because create is called with a null callback.
		contact.ECRMCustomerId = customer.Id;
		new CRMContactsService(list).create(contact, null);
		FollowupRecord follow = new FollowupRecord();
		// ESalesLeadsId carries the customer's Id, which puts this record in the customer's
		// activity tab.
		follow.ESalesLeadsId = customer.Id;
		follow.Comment = "电话沟通需求";
		new FollowupRecordService(list).create(follow, null);
		idle();

		CRMCustomerDetailActivity detail = openDetail(list, 0);
		assertEquals("华东贸易", text(detail, R.id.crm_salesleads_top_name));
		assertEquals("重点客户", row(detail, R.id.crm_salesleads_detail_info_layout, "Type").getEditValue());
		assertEquals("02155550000", row(detail, R.id.crm_salesleads_detail_info_layout, "Telphone").getEditValue());
		// The centre switch shows the contacts tab; the left one shows activities, with the chat
		// bar at the bottom.
		detail.findViewById(R.id.widget_switchbar_center_layout).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.crm_salesleads_detail_contact_layout).getVisibility());
		assertTrue(shows(detail.findViewById(R.id.crm_salesleads_detail_contact_layout), "李经理"));
		detail.findViewById(R.id.widget_switchbar_left_layout).performClick();
		assertTrue(shows(detail.findViewById(R.id.crm_salesleads_detail_activity_layout), "电话沟通需求"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.crm_sales_leads_bottom_chat).getVisibility());

		detail.findViewById(R.id.crm_salesleads_top_phone).performClick();
		pick("13900001111");
		assertEquals("tel:13900001111", shadowOf(detail).getNextStartedActivity().getDataString());
		detail.findViewById(R.id.crm_salesleads_top_message).performClick();
		// Messaging with the picked landline starts an ACTION_SENDTO with an smsto: URI.
		pick("02155550000");
		Intent sms = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:02155550000", sms.getDataString());

		detail.findViewById(R.id.crm_salesleads_top_position).performClick();
		Activity route = next(detail);
		assertEquals(MapRoutePlanActivity.class, route.getClass());
		// The route screen gets the customer's position as a Gson-serialized MapAddressItemModel,
		// whose Latitude and Longitude must match the coordinates passed to createCustomer.
		MapAddressItemModel to = new Gson().fromJson(route.getIntent().getStringExtra("crm_map_address_model"), MapAddressItemModel.class);
		assertEquals(31.23, to.Latitude, 1e-6);
		assertEquals(121.47, to.Longitude, 1e-6);

		detail.findViewById(R.id.crm_salesleads_top_status_select).performClick();
		// 商务谈判 is the status the list later reads back as FStatus 2.
		pick("商务谈判");
		assertEquals("跟进状态修改成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("商务谈判", text(detail, R.id.crm_salesleads_top_status_select));
		// The detail stays open after a status change, so backToList presses back to return its
		// result, and the list reloads with the new status.
		backToList(list, detail);
		assertEquals(2, ((CRMCustomer) listView(list).getItemAtPosition(0)).FStatus);
	}

	@Test
	public void createAndEditCustomer() throws Exception {
		CRMCustomersActivity list = customers(crmTab());
		// The account starts with no customers, so the list shows the no-info view.
		assertEquals(View.VISIBLE, list.findViewById(R.id.list_no_info).getVisibility());
		list.findViewById(R.id.actionbar_add).performClick();
		CRMCustomerEditActivity edit = next(list);
		edit.findViewById(R.id.actionbar_save).performClick();
		idle();
		assertEquals("名称不能为空！", ShadowToast.getTextOfLatestToast());
		// Saving with no name is refused with a toast, and the edit screen stays open.
		assertFalse(edit.isFinishing());

		typeRow(edit, "Name", "华东贸易");
		typeRow(edit, "ESalesLeadsAddress.Address", "南京路1号");
		row(edit, "Type").performClick();
		pick("重点客户");
		// The area row opens a region dialog; confirming its default choice gives the area 中国 北京市
		// 北京市 东城区 that is checked later.
		row(edit, "ESalesLeadsAddress.Area").performClick();
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		edit.findViewById(R.id.actionbar_save).performClick();
		idle();
		assertEquals("客户信息保存成功！", ShadowToast.getTextOfLatestToast());
		back(edit, list);
		// The saved customer replaces the no-info view and is first in the list.
		assertEquals(View.GONE, list.findViewById(R.id.list_no_info).getVisibility());
		assertEquals("华东贸易", name(listView(list), 0));

		CRMCustomerDetailActivity detail = openDetail(list, 0);
		assertEquals("重点客户", row(detail, R.id.crm_salesleads_detail_info_layout, "Type").getEditValue());
		assertEquals("中国 北京市 北京市 东城区", row(detail, R.id.crm_salesleads_detail_info_layout, "ESalesLeadsAddress.Area").getEditValue());
		detail.findViewById(R.id.crm_salesleads_top_phone).performClick();
		// This customer has neither a mobile nor a landline, so calling only shows a toast.
		assertEquals("当前客户没有通讯号码", ShadowToast.getTextOfLatestToast());

		detail.findViewById(R.id.crm_sales_leads_bottom_edit).performClick();
		CRMCustomerEditActivity edit2 = next(detail);
		// The edit screen opened from the detail is filled with the stored address.
		assertEquals("南京路1号", row(edit2, "ESalesLeadsAddress.Address").getEditValue());
		typeRow(edit2, "Name", "华东贸易集团");
		edit2.findViewById(R.id.actionbar_save).performClick();
		idle();
		back(edit2, detail);
		// The rename shows in the detail's header and CustomerName row as soon as the edit screen
		// returns, and in the list after backToList.
		assertEquals("华东贸易集团", text(detail, R.id.crm_salesleads_top_name));
		assertEquals("华东贸易集团", row(detail, R.id.crm_salesleads_detail_info_layout, "CustomerName").getEditValue());
		backToList(list, detail);
		assertEquals("华东贸易集团", name(listView(list), 0));
	}

	@Test
	public void transferToTheOneColleagueNarrowsTheRangesThenDelete() throws Exception {
		String colleague = newUser("李四", "李四的公司");
		MainTabActivity tab = crmTab();
		// The colleague is invited by name from the tab so that the transfer picker can list 李四.
		invite(tab, "李四", colleague);
		createCustomer(tab, "甲公司", 0, 0, null, null, null);
		createCustomer(tab, "乙公司", 0, 0, null, null, null);
		CRMCustomersActivity list = customers(tab);

		// The default order is last changed first, so position 0 is 乙公司, the one created later.
		CRMCustomerDetailActivity detail = openDetail(list, 0);
		menu(detail.findViewById(R.id.actionbar_more), R.id.menu_customer_transfer);
		pick("李四");
		assertEquals("转移成功！", ShadowToast.getTextOfLatestToast());
		backToList(list, detail);
		// After the transfer both customers still show in the full range.
		assertEquals(2, rows(listView(list)));
		// 我的客户 keeps only 甲公司 and 下属的客户 shows the transferred 乙公司; picking a range also sets the
		// action bar title.
		range(list, "我的客户");
		assertEquals(1, rows(listView(list)));
		assertEquals("甲公司", name(listView(list), 0));
		range(list, "下属的客户");
		assertEquals(1, rows(listView(list)));
		assertEquals("乙公司", name(listView(list), 0));
		assertEquals("下属的客户", text(list, R.id.actionbar_title));

		range(list, "全部客户");
		// With both customers back in view, position 1 is 甲公司; deleting it leaves only 乙公司.
		detail = openDetail(list, 1);
		menu(detail.findViewById(R.id.actionbar_more), R.id.menu_customer_delete);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("您确定要删除当前的客户？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("删除客户成功！", ShadowToast.getTextOfLatestToast());
		backToList(list, detail);
		assertEquals(1, rows(listView(list)));
		assertEquals("乙公司", name(listView(list), 0));
	}

	// ------------------------------------------------------------------ helpers

	private static MainTabActivity crmTab() throws Exception {
		// Every test logs in afresh through here, which is why createAndEditCustomer finds an
		// empty list.
		MainTabActivity tab = loginFromStart(newUser("张三", "示例公司"), PASSWORD);
		tab.findViewById(R.id.main_tab_crm).performClick();
		idle();
		return tab;
	}

	private static CRMCustomersActivity customers(MainTabActivity tab) {
		tab.findViewById(R.id.crm_customer).performClick();
		idle();
		// The list screen is the next activity the tab starts; idle() runs again before its rows
		// are read.
		CRMCustomersActivity list = next(tab);
		idle();
		return list;
	}

	private static void createCustomer(Activity host, String name, int status, int type, String mobile, Double lat, Double lng) {
		CRMCustomer c = new CRMCustomer();
		// Name and CustomerName both carry the name; the name helper reads CustomerName.
		c.Name = c.CustomerName = name;
		c.FStatus = status;
		c.Type = type;
		c.MobilePhone = mobile;
		// Telphone is set only together with a mobile, so a customer without a mobile has no
		// number at all.
		if (mobile != null) {
			c.Telphone = "02155550000";
		}
		// lat and lng may be null, which leaves the customer without a position.
		c.SaleAddress.latitude = lat;
		c.SaleAddress.longtitude = lng;
		// The result is not checked here, since the callback is null; idle() follows before the
		// next customer or screen.
		new CRMCustomersService(host).create(c, null);
		idle();
	}

	private static CRMCustomerDetailActivity openDetail(CRMCustomersActivity list, int position) {
		ListView lv = listView(list);
		// No row view is passed, and the position doubles as the item id.
		lv.performItemClick(null, position, position);
		CRMCustomerDetailActivity detail = next(list);
		idle();
		return detail;
	}

	/** Back from a detail: the list gets what the detail set as its result. */
	private static void backToList(CRMCustomersActivity list, Activity detail) {
		// Only a detail that is still open gets a back press; one already finishing goes straight
		// to back().
		if (!detail.isFinishing()) {
			detail.onBackPressed();
		}
		back(detail, list);
	}

	private static void range(CRMCustomersActivity list, String title) {
		// The action bar title opens a popup of ranges; the one clicked filters the list and
		// becomes the title.
		list.findViewById(R.id.actionbar_title).performClick();
		click(popup(), title);
	}

	/** In the filter popup: the condition type (null: the one shown), its value, then confirm. */
	private static void filter(CRMCustomersActivity list, String type, String value) {
		list.findViewById(R.id.crm_salesleads_condition_select).performClick();
		View popup = popup();
		// The type is clicked before the value, so the value comes from that type's choices.
		for (String choice : new String[] { type, value }) {
			View view = choice == null ? null : find(popup, choice);
			if (view != null) { // the shown type and the chosen value are not clickable
				view.performClick();
			}
		}
		// 确定 applies the chosen condition and reloads the list.
		click(popup, "确定");
	}

	private static LoadMoreListView listView(CRMCustomersActivity list) {
		return (LoadMoreListView) list.findViewById(R.id.crm_salesleads_listview);
	}

	private static int rows(ListView lv) {
		// getCount includes footer views, which are not customers, so they are subtracted.
		return lv.getCount() - lv.getFooterViewsCount();
	}

	private static String name(ListView lv, int position) {
		return ((CRMCustomer) lv.getItemAtPosition(position)).CustomerName;
	}
}
