/*
 * Drives the contact screens end to end. Each test registers a new user, logs in from the app's
 * start, creates customer "甲公司" and any named contacts through the services, then opens screens by
 * simulated taps and checks lists, dialogs and toasts. login fills main and customer, which
 * addContact and openContacts then rely on, so login must come first. A closed child screen's
 * result reaches its caller only through back(), which is called in the order the screens close.
 */
package cn.fenvotor.zhantu.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.fenvotor.zhantu.AppTest;
import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.api.CRMContactsService;
import cn.fenvotor.zhantu.api.CRMCustomersService;
import cn.fenvotor.zhantu.models.crm.CRMContact;
import cn.fenvotor.zhantu.models.crm.CRMCustomer;
import cn.fenvotor.zhantu.models.crm.CRMCustomerSearchCondition;
import cn.fenvotor.zhantu.ui.MainTabActivity;

/** Issue 11: the contact screens, each run from the app's start against the backend stand-in. */
public class CRMContactsTest extends AppTest {

	/**
	 * Set by login; every screen in a test is reached from this tab activity.
	 */
	MainTabActivity main;
	/**
	 * Set by the search callback in login; contacts need its Id.
	 */
	CRMCustomer customer;

	/** A new user logged in from the app's start, on the CRM tab, with a customer "甲公司" and these contacts of it. */
	void login(String... contacts) throws Exception {
		// newUser uses a new phone on each call, so each test's user owns only its own customers
		// and contacts.
		main = loginFromStart(newUser("张三", "张三公司"), PASSWORD);
		CRMCustomer c = new CRMCustomer();
		c.Name = c.CustomerName = "甲公司";
		CRMCustomersService customers = new CRMCustomersService(main);
		// With AppTest's AsyncTasks running on the calling thread, the create reaches the backend
		// before the search below is sent.
		customers.create(c, null);
		// The callback takes index 0, which is the new user's only customer; it runs at the idle()
		// that follows.
		customers.search(new CRMCustomerSearchCondition(), (ok, data) -> customer = data.get(0));
		idle();
		// Contacts are added after the customer exists because each one links to customer.Id.
		for (String name : contacts) {
			addContact(name);
		}
		main.findViewById(R.id.main_tab_crm).performClick();
		idle();
	}

	void addContact(String name) {
		CRMContact contact = new CRMContact();
		contact.Name = name;
		// Every contact gets the same mobile number, which the detail test expects in its dial and
		// SMS Intents.
		contact.MobilePhone = "13800000000";
		contact.ECRMCustomerId = customer.Id;
		new CRMContactsService(main).create(contact, null);
		idle();
	}

	/** The contacts list, opened from the CRM tab. */
	CRMContactsActivity openContacts(String... contacts) throws Exception {
		login(contacts);
		main.findViewById(R.id.crm_contacts).performClick();
		idle();
		// next builds the screen that the CRM tab's contacts entry started.
		return next(main);
	}

	/** Picks an entry of the list's add menu; returns the screen it opens. */
	static <T extends Activity> T addBy(CRMContactsActivity list, int menuId) {
		// The add button opens a popup menu; the item chosen decides which screen next returns.
		menu(list.findViewById(R.id.actionbar_add), menuId);
		return next(list);
	}

	static void save(CRMContactEditActivity edit) {
		edit.findViewById(R.id.actionbar_save).performClick();
		idle();
	}

	/**
	 * In the area dialog, turns each picker given to its row in turn, as the user's scroll does,
	 * and confirms: the row shows what the pickers show.
	 */
	static void pickArea(CRMContactEditActivity edit, int... pickersAndRows) {
		// Opening the area row shows the dialog fragment tagged "area", which holds the three
		// pickers.
		row(edit, "ESalesLeadsAddress.Area").performClick();
		idle();
		Dialog dialog = ((DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("area")).getDialog();
		// The arguments come in pairs of picker id and value, so (province, 4, city, 2, province,
		// 5) turns the province to 4, the city to 2, then the province to 5.
		for (int i = 0; i < pickersAndRows.length; i += 2) {
			NumberPicker picker = (NumberPicker) dialog.findViewById(pickersAndRows[i]);
			int old = picker.getValue();
			// setValue fires no listener, so the change listener is called by hand with the old
			// and new value, as a user's scroll would call it.
			picker.setValue(pickersAndRows[i + 1]);
			shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, picker.getValue());
		}
		// The expected text is read from the pickers after every turn, so whatever the dialog set
		// in dependent pickers is what the row must show.
		String shown = "中国";
		for (int id : new int[] { R.id.picker_province, R.id.picker_city, R.id.picker_area }) {
			NumberPicker picker = (NumberPicker) dialog.findViewById(id);
			shown += " " + picker.getDisplayedValues()[picker.getValue()];
		}
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(shown, row(edit, "ESalesLeadsAddress.Area").getEditValue());
	}

	/** Whether the view shows each of the texts. */
	static void assertShows(View view, String... texts) {
		// Each text is asserted on its own, so a failure names the missing text.
		for (String text : texts) {
			assertTrue(text, shows(view, text));
		}
	}

	static List<String> names(List<CRMContact> list) {
		List<String> names = new ArrayList<>();
		for (CRMContact c : list) {
			names.add(c.Name);
		}
		return names;
	}

	@Test
	public void listIsLetterSortedPagedRefreshedSearchedAndRanged() throws Exception {
		List<String> contacts = new ArrayList<>(Arrays.asList("王五", "李四"));
		// Two named contacts plus Z01 to Z19 make 21, one more than the first page holds.
		for (int i = 1; i <= 19; i++) {
			contacts.add(String.format("Z%02d", i));
		}
		CRMContactsActivity list = openContacts(contacts.toArray(new String[0]));
		// 20 rows after opening shows the first page holds 20 contacts.
		assertEquals(20, list.mDataList.size());
		assertEquals(View.VISIBLE, list.mSideBar.getVisibility());

		// scrolled to the end: the next page, and the rows letter-sorted across both pages
		scrollToEnd(list.mListView);
		assertEquals(21, list.mDataList.size());
		// The sort runs across both pages after the second one loads: 李四 under L, 王五 under W, then
		// Z01.
		assertEquals(Arrays.asList("李四", "王五", "Z01"), names(list.mDataList).subList(0, 3));
		assertEquals("W", list.mDataList.get(1).getSortLetter());
		// The adapter's section for W starts at row 1, the row the side bar jumps to.
		assertEquals(1, list.mAdapter.getPositionForSection('W'));

		addContact("Amy");
		pull(list.mRefreshLayout);
		assertEquals("Amy", list.mDataList.get(0).Name);
		// Pulling reloads only the first page, so Amy leads under A and the count drops back from
		// 21 to 20.
		assertEquals(20, list.mDataList.size());

		search(list, R.id.contact_search_input, "李");
		// The search replaces the rows with the matching contacts only.
		assertEquals(Arrays.asList("李四"), names(list.mDataList));

		// the range popup: the user has no subordinates
		list.findViewById(R.id.actionbar).performClick();
		click(list.mTitleMenuPopup.getContentView(), list.getString(R.string.crm_contact_title_sub));
		assertEquals(list.getString(R.string.crm_contact_title_sub), list.mTitleText.getText().toString());
		// The user has no subordinates, so this range is empty, the no-info view shows and the
		// side bar hides.
		assertEquals(0, list.mDataList.size());
		assertEquals(View.VISIBLE, list.findViewById(R.id.list_no_info).getVisibility());
		assertEquals(View.GONE, list.mSideBar.getVisibility());
	}

	@Test
	public void importFromThePhone() throws Exception {
		CRMContactsActivity list = openContacts();
		// Contact 1 has name, mobile and email rows; contacts 2 to 4 have one work phone each, and
		// 3 and 4 have names that start with a digit.
		phoneContacts(new Object[] { 1L, "赵六", StructuredName.CONTENT_ITEM_TYPE, "赵六", null },
				new Object[] { 1L, "赵六", Phone.CONTENT_ITEM_TYPE, "13700000000", Phone.TYPE_MOBILE },
				new Object[] { 1L, "赵六", Email.CONTENT_ITEM_TYPE, "zl@example.com", null },
				new Object[] { 2L, "Amy", Phone.CONTENT_ITEM_TYPE, "010-12345678", Phone.TYPE_WORK },
				new Object[] { 3L, "1号客服", Phone.CONTENT_ITEM_TYPE, "10086", Phone.TYPE_WORK },
				new Object[] { 4L, "2号客服", Phone.CONTENT_ITEM_TYPE, "10010", Phone.TYPE_WORK });

		CRMContactImportActivity local = addBy(list, R.id.menu_contact_add_by_import);
		// names without a letter go last under "#", in the phone's order
		assertEquals(Arrays.asList("Amy", "赵六", "1号客服", "2号客服"), names(local.mDataList));
		// A work number, with no mobile, ends up in Telphone.
		assertEquals("010-12345678", local.mDataList.get(0).Telphone);
		// Row 1 is 赵六, by the order asserted above.
		local.mListView.performItemClick(null, 1, 0);

		CRMContactEditActivity edit = next(local);
		assertEquals("赵六", row(edit, "Name").getEditValue());
		save(edit);
		// Saving without a customer is refused with a toast asking to pick one.
		assertEquals("请选择客户！", ShadowToast.getTextOfLatestToast());
		row(edit, "Customer").performClick();
		idle();
		pick("甲公司");
		save(edit);
		assertEquals("保存联系人成功！", ShadowToast.getTextOfLatestToast());

		// The edit screen's result goes to the import screen first, and only then is the import
		// screen's own result handed to the list.
		back(edit, local);
		back(local, list);
		assertEquals(Arrays.asList("赵六"), names(list.mDataList));
		assertEquals("甲公司", list.mDataList.get(0).CRMCustomerName);
		// Mobile and email come from contact 1's phone and email rows.
		assertEquals("13700000000", list.mDataList.get(0).MobilePhone);
		assertEquals("zl@example.com", list.mDataList.get(0).Email);
	}

	@Test
	public void detailCallsTextsAndDeletes() throws Exception {
		CRMContactsActivity list = openContacts("李四");
		list.mListView.performItemClick(null, 0, 0);
		CRMContactDetailActivity detail = next(list);
		assertEquals("李四", detail.mNameText.getText().toString());
		// The info layout shows the customer, the mobile number and "未知".
		assertShows(detail.mInfoLayout, "甲公司", "13800000000", "未知");

		detail.findViewById(R.id.crm_contacts_top_phone).performClick();
		// getNextStartedActivity consumes the dial Intent, so the next call reads the SMS Intent.
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:13800000000", call.getDataString());
		detail.findViewById(R.id.crm_contacts_top_message).performClick();
		assertEquals("smsto:13800000000", shadowOf(detail).getNextStartedActivity().getDataString());

		detail.findViewById(R.id.actionbar_delete).performClick();
		// Deleting needs the confirmation dialog's positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		back(detail, list);
		// The list reloads after the detail closes and, with its only contact deleted, shows the
		// no-info view.
		assertEquals(0, list.mDataList.size());
		assertEquals(View.VISIBLE, list.findViewById(R.id.list_no_info).getVisibility());
	}

	@Test
	public void addAndEditFromTheListAndTheCustomerDetail() throws Exception {
		CRMContactsActivity list = openContacts();
		CRMContactEditActivity edit = addBy(list, R.id.menu_contact_add_by_manual);
		assertEquals(list.getString(R.string.crm_contact_add_title), edit.mTitle.getText().toString());
		// Birthday stays hidden until the more-info link is tapped.
		assertEquals(View.GONE, edit.mEditListLayout.findViewWithTag("Birthday").getVisibility());
		row(edit, "Customer").performClick();
		idle();
		pick("甲公司");
		save(edit);
		// A customer alone is not enough: an empty name is refused.
		assertEquals("名称不能为空！", ShadowToast.getTextOfLatestToast());

		typeRow(edit, "Name", "周七");
		// Reveals the extra rows, including Gender and Birthday.
		edit.mMoreInfoText.performClick();
		row(edit, "Gender").performClick();
		idle();
		pick("女");
		row(edit, "Birthday").performClick();
		idle();
		DialogFragment date = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("date");
		NumberPicker year = (NumberPicker) date.getDialog().findViewById(R.id.year_picker);
		// confirmed as it opens (no birthday yet): the year it shows
		((AlertDialog) date.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// With no birthday set, confirming at once saves the year the picker opened on.
		assertTrue(row(edit, "Birthday").getEditValue().startsWith(year.getValue() + "-"));
		row(edit, "Birthday").performClick();
		idle();
		date = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("date");
		year = (NumberPicker) date.getDialog().findViewById(R.id.year_picker);
		// Turns the year to 1990 through the listener, which the detail later shows as 1990-01-01.
		shadowOf(year).getOnValueChangeListener().onValueChange(year, year.getValue(), 1990);
		((AlertDialog) date.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// the area: a later city, then another province; a later area, then another city
		pickArea(edit, R.id.picker_province, 4, R.id.picker_city, 2, R.id.picker_province, 5);
		// Province 4 is set again first, so the area and city turns start from the same province
		// in both calls.
		pickArea(edit, R.id.picker_province, 4, R.id.picker_area, 3, R.id.picker_city, 1);
		typeRow(edit, "ESalesLeadsAddress.Address", "人民路1号");
		save(edit);
		assertEquals("保存联系人成功！", ShadowToast.getTextOfLatestToast());
		// The new contact appears once the result reaches the list.
		back(edit, list);
		assertEquals(Arrays.asList("周七"), names(list.mDataList));

		list.mListView.performItemClick(null, 0, 0);
		CRMContactDetailActivity detail = next(list);
		assertShows(detail.mInfoLayout, "甲公司", "女", "1990-01-01", "人民路1号");

		detail.findViewById(R.id.crm_contacts_bottom_edit).performClick();
		edit = next(detail);
		// Opened from the detail, the editor shows the update title instead of the add title.
		assertEquals(list.getString(R.string.crm_contact_update_title), edit.mTitle.getText().toString());
		typeRow(edit, "Name", "周八");
		save(edit);
		back(edit, detail);
		assertShows(detail.mInfoLayout, "周八");
		// The detail refreshes both its info rows and its name heading from the saved edit.
		assertEquals("周八", detail.mNameText.getText().toString());
		detail.findViewById(R.id.actionbar_back).performClick();
		back(detail, list); // the list reloads
		assertEquals(Arrays.asList("周八"), names(list.mDataList));

		// added from the customer detail's contacts tab, the customer preset
		main.findViewById(R.id.crm_customer).performClick();
		idle();
		Activity customers = next(main);
		((ListView) customers.findViewById(R.id.crm_salesleads_listview)).performItemClick(null, 0, 0);
		Activity customerDetail = next(customers);
		// The switch bar's centre opens the customer detail's contacts section, where the
		// add-contact button is.
		customerDetail.findViewById(R.id.widget_switchbar_center_layout).performClick();
		customerDetail.findViewById(R.id.crm_sales_leads_bottom_add_contact).performClick();
		edit = next(customerDetail);
		// No customer row is picked here, yet the save succeeds because the customer is already
		// set.
		typeRow(edit, "Name", "吴九");
		save(edit);
		back(edit, customerDetail);
		// Both 周八 from the list flow and the new 吴九 are shown under the customer.
		assertShows(customerDetail.findViewById(R.id.crm_salesleads_detail_contact_layout), "周八", "吴九");
	}
}
