/*
 * Drives the sales-lead screens through the UI under Robolectric. Each test calls openLeads, which
 * logs a new user in and leaves the main tab activity in main and the leads list in list. The test
 * then seeds leads with leads(...) and walks the list, search, detail and edit screens. The
 * helpers leads, names and detail all read the list field, so openLeads must run first in every
 * test. Assertions read the list's mCondition (PageIndex, SRange, SOrder, TStatus), its mDataList
 * order through names(), and the latest toast. idle() is called after each action whose effect is
 * checked next.
 */
package cn.fenvotor.zhantu.ui.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.fenvotor.zhantu.AppTest;
import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.api.FollowupRecordService;
import cn.fenvotor.zhantu.api.SalesLeadsService;
import cn.fenvotor.zhantu.common.ImageSelectTool;
import cn.fenvotor.zhantu.models.crm.FollowupRecord;
import cn.fenvotor.zhantu.models.crm.SalesLeads;
import cn.fenvotor.zhantu.ui.MainTabActivity;
import cn.fenvotor.zhantu.ui.MapRoutePlanActivity;

/** Issue 10: the sales leads screens, each job from the app's start against the backend stand-in. */
public class SalesLeadsTest extends AppTest {

	/**
	 * Kept after openLeads so a test can go back to the CRM tab and open another screen from it,
	 * as the convert test does with the customers row.
	 */
	MainTabActivity main;
	/**
	 * The leads list opened by openLeads; every helper below reads it.
	 */
	SalesLeadsActivity list;

	/** A new user logs in from the app's start and opens the leads list from the CRM tab. */
	void openLeads() throws Exception {
		// A new user for each test; the empty-list check at the start of the first test relies on
		// this user having no leads yet.
		main = loginFromStart(newUser("张经理", "线索公司"), PASSWORD);
		main.findViewById(R.id.main_tab_crm).performClick();
		idle();
		main.findViewById(R.id.crm_leads).performClick();
		idle();
		// next(main) returns the activity that main started, cast by the assignment; the idle
		// after it lets the list's first load finish.
		list = next(main);
		idle();
	}

	/** Creates leads (company: name + "公司") with the given status through the app's own service. */
	void leads(int status, String... names) {
		// Creates one lead at a time with an idle after each, so leads are stored in argument
		// order. The time sort then lists the last name first: 甲, 乙, 丙 gives 丙 乙 甲.
		for (String name : names) {
			SalesLeads lead = new SalesLeads();
			lead.Name = name;
			// For a lead name N the company is N + 公司, which the detail test reads back through
			// the CompnayName row.
			lead.CompnayName = name + "公司";
			lead.TStatus = status;
			// Every lead gets this one number, so the dial and SMS checks expect tel: and smsto:
			// with it.
			lead.MobilePhone = "13812345678";
			// No listener is passed, so the result is not checked here; a missing lead only shows
			// up in later list assertions.
			new SalesLeadsService(list).create(lead, null);
			idle();
		}
	}

	/**
	 * The names of the loaded leads in list order, joined by single spaces with the trailing one
	 * trimmed; an empty list gives an empty string.
	 */
	String names() {
		StringBuilder names = new StringBuilder();
		for (SalesLeads lead : list.mDataList) {
			names.append(lead.Name).append(' ');
		}
		return names.toString().trim();
	}

	/** Opens the lead in the given list row, as the row tap does. */
	SalesLeadsDetailActivity detail(int row) {
		// Row numbers follow mDataList's current order, so after a plain refresh row 0 is the last
		// created lead, as the transfer test checks.
		shadowOf(list.mListView).performItemClick(row);
		idle();
		SalesLeadsDetailActivity detail = next(list);
		idle();
		return detail;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void listPagesRefreshesAndSwitchesRange() throws Exception {
		openLeads();
		assertEquals(View.VISIBLE, list.mNoInfoImage.getVisibility());
		// 21 leads are one more than the first page holds, so paging past the first page can be
		// checked.
		for (int i = 0; i < 21; i++) {
			leads(0, "客户" + i);
		}
		// The refresh picks up the leads made after the list opened; only the first page of 20 is
		// loaded.
		pull(list.mRefreshLayout);
		assertEquals(View.GONE, list.mNoInfoImage.getVisibility());
		assertFalse(list.mRefreshLayout.isRefreshing());
		assertEquals(20, list.mDataList.size());
		for (int i = 0; i < 3; i++) { // scrolled to the end: page 2 (one lead), an empty page 3, then no more asks
			scrollToEnd(list.mListView);
		}
		// 20 from page one plus the single lead on page two gives 21. PageIndex stays at 3, the
		// empty page, because the last scroll makes no request.
		assertEquals(21, list.mDataList.size());
		assertEquals(3, list.mCondition.PageIndex);

		// The title opens the range popup; the chosen entry sets mCondition.SRange and becomes the
		// title text.
		list.mTitleText.performClick();
		click(popup(), "下属的线索"); // the user has no subordinates yet
		assertEquals(2, list.mCondition.SRange);
		assertEquals("下属的线索", list.mTitleText.getText().toString());
		assertEquals(View.VISIBLE, list.mNoInfoImage.getVisibility());
		list.mTitleText.performClick();
		click(popup(), "我的线索");
		// Going back to my leads reloads from the first page, so the list holds 20 again, not the
		// 21 loaded by paging.
		assertEquals(20, list.mDataList.size());
	}

	@Test
	public void sortPopupOrdersByTimeNameOrLastChange() throws Exception {
		openLeads();
		// Created in this order, so by time 丙 is the newest and 甲 the oldest.
		leads(0, "甲", "乙", "丙");
		pull(list.mRefreshLayout);
		list.mSortLayout.performClick();
		click(popup(), "按名称排序");
		assertEquals(1, list.mCondition.SOrder);
		assertEquals("按名称排序", list.mSortText.getText().toString());
		assertEquals("丙 甲 乙", names()); // pinyin order
		list.mSortLayout.performClick();
		click(popup(), "按时间排序");
		assertEquals(0, list.mCondition.SOrder);
		assertEquals("丙 乙 甲", names()); // newest first
		// Index 2 in the time order is 甲, the oldest. Setting its status to 1 makes it the most
		// recently changed lead, which the default sort below puts first.
		new SalesLeadsService(list).setStatus(list.mDataList.get(2).Id, 1, null);
		idle();
		list.mSortLayout.performClick();
		click(popup(), "默认排序");
		assertEquals(2, list.mCondition.SOrder);
		assertEquals("甲 丙 乙", names()); // last changed first
	}

	@Test
	public void statusFilterKeepsItsChoiceAndResets() throws Exception {
		openLeads();
		leads(0, "甲");
		// Two leads at status 2 and one at 0. The 有意向 choice below maps to TStatus 2, so the
		// filter leaves two.
		leads(2, "乙", "丙");
		pull(list.mRefreshLayout);
		list.mConditionLayout.performClick();
		click(popup(), "有意向");
		click(popup(), "确定");
		assertEquals(Integer.valueOf(2), list.mCondition.TStatus);
		// Only the two status-2 leads remain, newest first.
		assertEquals("丙 乙", names());
		list.mConditionLayout.performClick(); // the choice is kept: 有意向 is the selected row again
		// 重置 clears the choice and 确定 applies it: TStatus goes back to null and all three leads
		// load again.
		click(popup(), "重置");
		click(popup(), "确定");
		assertNull(list.mCondition.TStatus);
		assertEquals(3, list.mDataList.size());
	}

	@Test
	public void searchByNameAsYouTypeAndCallFromRow() throws Exception {
		openLeads();
		// Two names start with 王 and only one with 王小, so the row count after both inputs shows
		// which query's answer stayed on screen.
		leads(0, "王小明", "李四", "王五");
		list.findViewById(R.id.actionbar_search).performClick();
		SalesLeadsSearchActivity search = next(list);
		type(search, R.id.actionbar_search_input, "王");
		type(search, R.id.actionbar_search_input, "王小"); // typed before the first answer
		idle();
		// One row means the answer for 王小 is shown; had the answer for 王 replaced it, there would
		// be two rows.
		assertEquals(1, search.mListView.getCount());
		// The row is built from the adapter directly, so its views exist without a layout pass.
		View row = search.mListView.getAdapter().getView(0, null, search.mListView);
		assertEquals("王小明", ((TextView) row.findViewById(R.id.crm_salesleads_list_name)).getText().toString());
		// The row's phone icon dials the lead's number instead of opening the detail screen.
		row.findViewById(R.id.list_crm_salesleads_search_item_phone).performClick();
		Intent call = shadowOf(search).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:13812345678", call.getDataString());
		shadowOf(search.mListView).performItemClick(0);
		assertEquals("王小明", ((SalesLeadsDetailActivity) next(search)).mModel.Name);
	}

	@Test
	public void detailShowsInfoActivitiesCallRouteAndChangesStatus() throws Exception {
		openLeads();
		leads(0, "王小明");
		pull(list.mRefreshLayout);
		// A follow-up tied to the lead by its Id, with a comment and coordinates. It is made
		// before the detail opens, so the detail's activity list includes it.
		FollowupRecord visit = new FollowupRecord();
		visit.ESalesLeadsId = list.mDataList.get(0).Id;
		visit.Comment = "上门拜访";
		visit.latitude = 39.9;
		visit.longtitude = 116.4;
		new FollowupRecordService(list).create(visit, null);
		idle();
		SalesLeadsDetailActivity detail = detail(0);
		assertEquals("王小明", detail.mNameText.getText().toString());
		// getInfoItem looks a row up by the model field name, here CompnayName, and getEditValue
		// gives the text it shows.
		assertEquals("王小明公司", detail.getInfoItem("CompnayName").getEditValue());
		assertEquals(View.VISIBLE, detail.mInfoLayout.getVisibility());

		// The switch bar's left side swaps the info layout for the activity layout, whose first
		// child is the follow-up made above.
		detail.findViewById(R.id.widget_switchbar_left_layout).performClick();
		assertEquals(View.VISIBLE, detail.mActivityLayout.getVisibility());
		assertEquals("上门拜访", ((TextView) detail.mActivityLayout.getChildAt(0)
				.findViewById(R.id.follow_up_list_item_content)).getText().toString());

		detail.mPhoneImage.performClick();
		assertEquals("tel:13812345678", shadowOf(detail).getNextStartedActivity().getDataString());
		detail.mMessageImage.performClick();
		assertEquals("smsto:13812345678", shadowOf(detail).getNextStartedActivity().getDataString());
		// The route icon is shown for this lead. Tapping it starts MapRoutePlanActivity with a
		// crm_map_address_model string extra that holds the lead's name.
		assertEquals(View.VISIBLE, detail.mPOIImage.getVisibility());
		detail.mPOIImage.performClick();
		Intent route = shadowOf(detail).getNextStartedActivity();
		assertEquals(MapRoutePlanActivity.class.getName(), route.getComponent().getClassName());
		assertTrue(route.getStringExtra("crm_map_address_model").contains("王小明"));

		// The status field opens a list picker; picking 有意向 saves the status and updates both the
		// field and the info row.
		detail.mStatusSelect.performClick();
		idle();
		pick("有意向");
		assertEquals("跟进状态修改成功！", toast());
		assertEquals("有意向", detail.mStatusSelect.getText().toString());
		assertEquals("有意向", detail.getInfoItem("TStatus").getEditValue());
		detail.onBackPressed();
		back(detail, list); // the list reloads
		// After going back, the list reloads and shows the lead's TStatus as 2, the value 有意向 maps
		// to, as the filter test also shows.
		assertEquals(2, list.mDataList.get(0).TStatus);
	}

	@Test
	public void createAndEditLeadWithBusinessCard() throws Exception {
		openLeads();
		list.findViewById(R.id.actionbar_add).performClick();
		SalesLeadsEditActivity edit = next(list);
		View root = edit.getWindow().getDecorView();
		assertEquals("销售线索", text(root, R.id.actionbar_title));
		// In add mode the card area and the Telphone row stay hidden until the more-info link is
		// tapped below.
		assertEquals(View.GONE, edit.mCardLayout.getVisibility());
		assertEquals(View.GONE, edit.mEditListLayout.findViewWithTag("Telphone").getVisibility());
		// Saving checks the name before the company name, so an empty form reports the name first.
		click(root, "保存");
		assertEquals("名称不能为空！", toast());
		typeRow(edit, "Name", "王小明");
		click(root, "保存");
		assertEquals("公司名称不能为空！", toast());
		typeRow(edit, "CompnayName", "王小明公司");
		edit.mMoreInfoText.performClick();
		assertEquals(View.VISIBLE, edit.mEditListLayout.findViewWithTag("Telphone").getVisibility());
		assertEquals(View.VISIBLE, edit.mCardLayout.getVisibility());
		typeRow(edit, "Telphone", "010-12345678");

		edit.mCardLayout.performClick(); // the camera writes its photo where the app asked, then answers
		// (a screen made anew while the camera is open has no path for the shot, and goes on)
		SalesLeadsEditActivity remade = Robolectric.buildActivity(SalesLeadsEditActivity.class, edit.getIntent()).setup().get();
		// A camera result with no data goes to a freshly built screen that never started the
		// camera, and the test goes on only if it throws nothing. The screen is then finished.
		remade.onActivityResult(ImageSelectTool.RequestCode_Camera, Activity.RESULT_OK, null);
		remade.finish();
		// The capture intent started by the original screen's card tap.
		Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Writes a 90×50 JPEG at quality 90 to the file named in the capture intent's
		// EXTRA_OUTPUT, as a camera app would.
		try (FileOutputStream photo = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			Bitmap.createBitmap(90, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
		}
		// Returning RESULT_OK lets the edit screen handle the shot; the upload toast that follows
		// confirms it.
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		idle();
		assertEquals("上传成功！", toast());
		click(root, "保存");
		assertEquals("保存成功！", toast());
		back(edit, list);
		// The new lead is the only one in the list.
		assertEquals("王小明", names());

		SalesLeadsDetailActivity detail = detail(0);
		assertEquals("010-12345678", detail.getInfoItem("Telphone").getEditValue());
		detail.mEditText.performClick();
		SalesLeadsEditActivity again = next(detail);
		// Editing a lead that has a card shows the card area at once, unlike add mode.
		assertEquals(View.VISIBLE, again.mCardLayout.getVisibility());
		waitUntil("the card", () -> again.mCardImage.getDrawable() != null); // Picasso fetches the card
		// The name change is checked first on the detail and then on the list, each reloaded after
		// its child screen returns.
		typeRow(again, "Name", "王大明");
		click(again.getWindow().getDecorView(), "保存");
		back(again, detail); // started for result 113: the detail reloads
		assertEquals("王大明", detail.mNameText.getText().toString());
		detail.onBackPressed();
		back(detail, list);
		assertEquals("王大明", names());
	}

	@Test
	public void convertLeadToCustomer() throws Exception {
		openLeads();
		leads(0, "王小明");
		pull(list.mRefreshLayout);
		SalesLeadsDetailActivity detail = detail(0);
		// menu opens the more-button popup and chooses the convert item, which shows a dialog with
		// a name input.
		menu(detail.mMoreButton, R.id.menu_salesleads_as_customer);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Confirming with the input empty gives the name error and leaves the detail open.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("名称不能为空！", toast());
		assertFalse(detail.isFinishing());

		menu(detail.mMoreButton, R.id.menu_salesleads_as_customer);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.dialog_crm_convert_input)).setText("王氏客户");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("转换客户成功！", toast());
		back(detail, list);
		// The converted lead leaves the list, where it was this user's only lead.
		assertTrue(list.mDataList.isEmpty());

		// The CRM tab is still current on main, so its customers row opens the customer list.
		main.findViewById(R.id.crm_customer).performClick();
		idle();
		CRMCustomersActivity customers = next(main);
		idle();
		// The new customer takes the name typed in the dialog, not the lead's name.
		assertEquals("王氏客户", customers.mDataList.get(0).CustomerName);
	}

	@Test
	public void transferToColleagueAndDeleteAfterConfirm() throws Exception {
		openLeads();
		// Adds a colleague to this user's company so the transfer picker has someone to list.
		invite(list, "李同事", newUser("李同事", "别的公司"));
		// Created in this order, so row 0 is the second lead and row 1 the first.
		leads(0, "王小明", "赵六");
		pull(list.mRefreshLayout);

		SalesLeadsDetailActivity detail = detail(0);
		assertEquals("赵六", detail.mModel.Name);
		menu(detail.mMoreButton, R.id.menu_salesleads_transfer);
		pick("李同事");
		assertEquals("转移成功！", toast());
		back(detail, list);
		// The transferred lead stays in the list at row 0, now showing the colleague as its owner.
		assertEquals("李同事", list.mDataList.get(0).ECompanyUserName);

		// Row 1 is the first-created lead; once the delete is confirmed, only the other lead is
		// left.
		detail = detail(1);
		menu(detail.mMoreButton, R.id.menu_salesleads_delete);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Deleting asks for confirmation first, with this message.
		assertEquals("您确定要删除当前的销售线索？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("删除销售线索成功！", toast());
		back(detail, list);
		assertEquals("赵六", names());
	}
}
