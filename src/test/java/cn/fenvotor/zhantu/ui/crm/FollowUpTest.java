/*
 * Drives the follow-up screens from a logged-in start. login prepares the device and seeds one
 * sales lead and one customer, and each test walks from the main tab through customer or lead
 * screens to the follow-up picker, the add screen or a follow-up's detail. openCustomer, openAdd
 * and openFollowUp chain those screens, each one taking the next started activity. followUp seeds
 * a record with uploaded media straight through the services, while takePhoto and record feed the
 * camera and microphone paths with files the test writes. Results are read from toasts, dialogs,
 * view text, result codes and the shadow MediaPlayer's state.
 */
package cn.fenvotor.zhantu.ui.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.fenvotor.widget.EditItemLayout;
import cn.fenvotor.zhantu.AppTest;
import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.api.CRMCustomersService;
import cn.fenvotor.zhantu.api.FileManageService;
import cn.fenvotor.zhantu.api.FollowupRecordService;
import cn.fenvotor.zhantu.api.SalesLeadsService;
import cn.fenvotor.zhantu.common.AppConst;
import cn.fenvotor.zhantu.models.FileInfo;
import cn.fenvotor.zhantu.models.crm.CRMCustomer;
import cn.fenvotor.zhantu.models.crm.CRMCustomerSearchCondition;
import cn.fenvotor.zhantu.models.crm.FollowupRecord;
import cn.fenvotor.zhantu.models.crm.FollowupRecordMedia;
import cn.fenvotor.zhantu.models.crm.SalesLeads;
import cn.fenvotor.zhantu.models.ui.FollowupSelectItemModel;
import cn.fenvotor.zhantu.ui.ImagesReviewAcrivity;
import cn.fenvotor.zhantu.ui.MainTabActivity;
import cn.fenvotor.zhantu.ui.MapFindPositionActivity;

/** Issue 12: follow-ups, each job from the app's start, logged in, against the backend stand-in. */
public class FollowUpTest extends AppTest {
	/**
	 * The tab activity that login returns; the services are created with it, and every job starts
	 * from it.
	 */
	MainTabActivity main;

	@Before
	public void login() throws Exception {
		// The device: an SD card, and media files that each play for 3 s.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The 3000 ms reported here is what the audio views later show as 3".
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		main = loginFromStart(newUser("张三", "展途科技"), PASSWORD);
		// The seeded lead 李四 and customer 王五公司 are the first rows the picker, customer list and
		// leads list show; FStatus 2 reads as 商务谈判.
		SalesLeads lead = new SalesLeads();
		lead.Name = "李四";
		lead.CompnayName = "李氏商行";
		new SalesLeadsService(main).create(lead, null);
		CRMCustomer customer = new CRMCustomer();
		customer.Name = customer.CustomerName = "王五公司";
		customer.FStatus = 2;
		new CRMCustomersService(main).create(customer, null);
		idle();
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void pickTarget() {
		// A second lead, 阿明, gives the leads page two rows to order by initial letter: 阿明 under A
		// before 李四 under L.
		SalesLeads lead = new SalesLeads();
		lead.Name = "阿明";
		new SalesLeadsService(main).create(lead, null);
		idle();
		main.findViewById(R.id.home_followup).performClick();
		FollowUpSelectActivity select = next(main);
		idle();
		ViewPager pager = (ViewPager) select.findViewById(R.id.viewpager);
		// The pager's first child is the customer page and its second is the lead page.
		View customers = pager.getChildAt(0), leads = pager.getChildAt(1);
		assertEquals("王五公司", rowName(customers, 0));
		assertEquals(View.VISIBLE, customers.findViewById(R.id.folloup_sidrbar).getVisibility());
		// The search runs on the page showing.
		search(select, R.id.followup_select_search_input, "不存在");
		// Nothing matches, so the no-info view shows and the letter side bar is hidden.
		assertEquals(View.VISIBLE, customers.findViewById(R.id.list_no_info).getVisibility());
		assertEquals(View.INVISIBLE, customers.findViewById(R.id.folloup_sidrbar).getVisibility());
		// An empty query brings the full lists back before the pages are switched.
		search(select, R.id.followup_select_search_input, "");
		select.findViewById(R.id.widget_switchbar_right_layout).performClick();
		idle();
		assertEquals(1, pager.getCurrentItem());
		assertEquals("阿明", rowName(leads, 0));
		assertEquals("李四", rowName(leads, 1));
		// The letter index: touching "L" on the side bar selects the first lead under L.
		View sideBar = leads.findViewById(R.id.folloup_sidrbar);
		// The side bar's height is split into 27 equal slots; L is the twelfth letter, index 11,
		// and 11.5/27 of the height is the middle of its slot.
		float atL = sideBar.getHeight() * (11.5f / 27);
		// x = 5 falls inside the bar, and an ACTION_DOWN alone is enough to select a letter.
		sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, atL, 0));
		idle();
		assertEquals("L", ((TextView) select.findViewById(R.id.siderbar_dialog)).getText());
		// The touched letter shows in the dialog text view, and row 1, 李四, is the first lead under
		// L.
		assertEquals(1, ((ListView) leads.findViewById(R.id.followup_salesleads_listview)).getSelectedItemPosition());
		// The customer picked: the add screen for it, with its follow status.
		((ListView) customers.findViewById(R.id.followup_salesleads_listview)).performItemClick(null, 0, 0);
		FollowUpAddActivity add = next(select);
		assertEquals("客户：王五公司", text(add, R.id.crm_followup_name));
		// The status label shows the customer's FStatus 2 as 商务谈判 followed by " >".
		assertEquals("商务谈判 >", text(add, R.id.crm_followup_status));
	}

	@Test
	public void addFollowUp() throws Exception {
		CRMCustomerDetailActivity detail = openCustomer();
		FollowUpAddActivity add = openAdd(detail);
		EditItemLayout position = (EditItemLayout) add.findViewById(R.id.crm_followup_add_position);
		// The position row starts out filled; the assert message prints its value if the check
		// fails.
		assertTrue(position.getEditValue(), position.getEditValue().startsWith("北京市"));

		EditItemLayout type = (EditItemLayout) add.findViewById(R.id.crm_followup_add_type);
		type.performClick();
		pick("上门拜访");
		assertEquals("上门拜访", type.getEditValue());
		add.findViewById(R.id.crm_followup_status).performClick();
		pick("已成交");
		// The status change is saved at once, as the toast shows, before the follow-up itself is
		// saved.
		assertEquals("状态设置成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("已成交 >", text(add, R.id.crm_followup_status));

		// Three photos fill the image row; the fourth try is refused with a toast and opens no new
		// dialog, so the latest dialog is still the one from the third photo.
		for (int i = 0; i < 3; i++)
			takePhoto(add);
		assertEquals(3, ((ViewGroup) add.findViewById(R.id.crm_followup_add_image_layout)).getChildCount());
		Dialog photoDialog = ShadowDialog.getLatestDialog();
		add.findViewById(R.id.crm_followup_add_img).performClick();
		idle();
		assertEquals("一次跟进最多上传3张图片", ShadowToast.getTextOfLatestToast());
		assertEquals(photoDialog, ShadowDialog.getLatestDialog());

		// The recorded note shows as an audio view whose time label comes from the 3000 ms the
		// media info provider reports.
		record(add.findViewById(R.id.crm_followup_bottom_chat));
		View audio = add.findViewById(R.id.crm_followup_add_audio);
		assertEquals(View.VISIBLE, audio.getVisibility());
		assertEquals("3\"", ((TextView) audio.findViewById(R.id.widget_audio_play_time)).getText());
		audio.performClick();
		// mPlayer is read by reflection to check that the shadow player has started.
		MediaPlayer player = ReflectionHelpers.getField(audio, "mPlayer");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

		position.performClick();
		MapFindPositionActivity map = next(add);
		idle();
		((ListView) map.findViewById(R.id.map_find_position_listview)).performItemClick(null, 1, 1);
		back(map, add);
		String picked = position.getEditValue();
		assertTrue(picked, picked.startsWith("北京市东城区"));

		type(add, R.id.crm_followup_add_edit, "初次拜访，客户有意向");
		add.findViewById(R.id.actionbar_save).performClick();
		idle();
		assertEquals("添加纪录成功！", ShadowToast.getTextOfLatestToast());
		// A successful save sets result code 200 and closes the screen; back hands that to the
		// detail, which reloads its activities.
		assertEquals(200, shadowOf(add).getResultCode());
		back(add, detail); // the customer's activities, reloaded
		View row = activities(detail).getChildAt(0);
		// The new record is the first row, with the text, the picked address, three images and the
		// audio.
		assertEquals("初次拜访，客户有意向", text(row, R.id.follow_up_list_item_content));
		assertEquals(picked, text(row, R.id.follow_up_list_item_position_address));
		assertEquals(3, ((ViewGroup) row.findViewById(R.id.folow_up_list_item_image_layout)).getChildCount());
		assertEquals(View.VISIBLE, row.findViewById(R.id.follow_up_list_item_audio).getVisibility());
	}

	@Test
	public void addRefusesEmptyAndOverlongComment() throws Exception {
		FollowUpAddActivity add = openAdd(openCustomer());
		add.findViewById(R.id.actionbar_save).performClick();
		assertEquals("请输入跟进内容", ShadowToast.getTextOfLatestToast());
		// 255 copies of 好, made from a char array of 255 NUL chars with each one replaced.
		String longest = new String(new char[255]).replace('\0', '好');
		// 256 characters, one over the limit, are refused with the too-long toast, and the screen
		// stays open.
		type(add, R.id.crm_followup_add_edit, longest + "好");
		add.findViewById(R.id.actionbar_save).performClick();
		assertEquals("请输入跟进内容过长，不能超过255个字", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		// Exactly 255 characters are accepted.
		type(add, R.id.crm_followup_add_edit, longest);
		add.findViewById(R.id.actionbar_save).performClick();
		idle();
		assertEquals("添加纪录成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void statusChangeRefused() throws Exception {
		CRMCustomerDetailActivity detail = openCustomer();
		FollowUpAddActivity add = openAdd(detail);
		// The customer is deleted through the service while the add screen is open, so the status
		// change that screen then sends is refused.
		new CRMCustomersService(main).delete(detail.mModel.Id, null); // meanwhile, on another phone
		idle();
		add.findViewById(R.id.crm_followup_status).performClick();
		pick("已成交");
		// No success toast appears, and the label keeps the old status 商务谈判.
		assertFalse("状态设置成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("商务谈判 >", text(add, R.id.crm_followup_status));
	}

	@Test
	public void quickFollowUp() throws Exception {
		main.findViewById(R.id.main_tab_crm).performClick();
		idle();
		main.findViewById(R.id.crm_leads).performClick();
		Activity leads = next(main);
		idle();
		((ListView) leads.findViewById(R.id.crm_salesleads_listview)).performItemClick(null, 0, 0);
		SalesLeadsDetailActivity detail = next(leads);
		idle();
		detail.findViewById(R.id.widget_switchbar_left_layout).performClick();
		idle();
		View chat = detail.findViewById(R.id.crm_sales_leads_bottom_chat);
		chat.findViewById(R.id.widget_chat_input_voice_icon).performClick();
		((EditText) chat.findViewById(R.id.widget_chat_input_text)).setText("电话沟通，下周上门");
		// Text sent from the chat bar at the bottom of the activity tab becomes a record, shown as
		// the first activity row.
		chat.findViewById(R.id.widget_chat_input_text_send).performClick();
		idle();
		assertEquals("快速跟进成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("电话沟通，下周上门", text(activities(detail).getChildAt(0), R.id.follow_up_list_item_content));

		chat.findViewById(R.id.widget_chat_input_text_icon).performClick();
		// A voice note sent from the same bar becomes the newest activity row, with an audio view.
		record(chat);
		assertEquals("快速跟进成功！", ShadowToast.getTextOfLatestToast());
		View row = activities(detail).getChildAt(0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.follow_up_list_item_audio).getVisibility());
		// Back to the leads list, which reloads.
		detail.findViewById(R.id.actionbar_back).performClick();
		assertEquals(200, shadowOf(detail).getResultCode());
	}

	@Test
	public void followUpDetail() throws Exception {
		// Three image files and one audio file are uploaded through followUp before any screen
		// opens.
		followUp("带了样品", AppConst.MEDIA_TYPE_IMAGE, AppConst.MEDIA_TYPE_IMAGE, AppConst.MEDIA_TYPE_IMAGE, AppConst.MEDIA_TYPE_AUDIO);
		CRMCustomerDetailActivity detail = openCustomer();
		FollowUpDetailActivity followUp = openFollowUp(detail);
		assertEquals("带了样品", text(followUp, R.id.followup_detail_content));
		// The header joins the author 张三 and 电话 with two spaces.
		assertEquals("张三  电话", text(followUp, R.id.followup_detail_name_status));

		followUp.findViewById(R.id.followup_detail_image_layout).performClick();
		ImagesReviewAcrivity review = next(followUp);
		ViewPager pages = (ViewPager) review.findViewById(R.id.image_viewpager);
		// One page per image media, so 3 pages.
		assertEquals(3, pages.getAdapter().getCount());
		// paged to the last image and back: the pager keeps the pages next to the one shown
		pages.setCurrentItem(2, false);
		pages.setCurrentItem(0, false);
		// With ViewPager's default offscreen limit of 1, page 0 keeps only page 1 beside it, so 2
		// children remain once page 2 is dropped.
		assertEquals(2, pages.getChildCount());

		View audio = followUp.findViewById(R.id.followup_detail_audio);
		assertEquals(View.VISIBLE, audio.getVisibility());
		audio.performClick();
		MediaPlayer player = ReflectionHelpers.getField(audio, "mPlayer");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		// From here on, an invalid MediaPlayer call fails the test, so the stop and replay must go
		// through valid state transitions.
		shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT); // throws as a device's does
		audio.performClick(); // stopped, then played again
		audio.performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

		ViewGroup comments = (ViewGroup) followUp.findViewById(R.id.followup_detail_comment_layout);
		// Sending an empty comment adds no comment row.
		followUp.findViewById(R.id.followup_detail_comment_send).performClick();
		idle();
		assertEquals(0, comments.getChildCount());
		type(followUp, R.id.followup_detail_comment_input, "样品反馈不错");
		followUp.findViewById(R.id.followup_detail_comment_send).performClick();
		idle();
		assertEquals("评论成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("样品反馈不错", text(comments.getChildAt(0), R.id.list_comment_content));
	}

	@Test
	public void deleteFollowUp() throws Exception {
		followUp("要删的跟进");
		CRMCustomerDetailActivity detail = openCustomer();
		// The record made by followUp is the only activity row.
		assertEquals(1, activities(detail).getChildCount());
		FollowUpDetailActivity followUp = openFollowUp(detail);
		followUp.findViewById(R.id.actionbar_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		back(followUp, detail);
		// After the delete, back returns to the detail with no activity rows left.
		assertEquals(0, activities(detail).getChildCount());
	}

	// ------------------------------------------------------------------ steps

	/** The customer's detail, from the CRM tab's customer list, showing its activities. */
	CRMCustomerDetailActivity openCustomer() {
		main.findViewById(R.id.main_tab_crm).performClick();
		idle();
		main.findViewById(R.id.crm_customer).performClick();
		Activity customers = next(main);
		idle();
		((ListView) customers.findViewById(R.id.crm_salesleads_listview)).performItemClick(null, 0, 0);
		CRMCustomerDetailActivity detail = next(customers);
		idle();
		// The left switch shows the activity tab, which activities() reads.
		detail.findViewById(R.id.widget_switchbar_left_layout).performClick();
		idle();
		return detail;
	}

	/** The add screen the customer detail's plus button opens. */
	static FollowUpAddActivity openAdd(CRMCustomerDetailActivity detail) {
		detail.findViewById(R.id.widget_chat_input_voice_pluse).performClick();
		FollowUpAddActivity add = next(detail);
		idle();
		return add;
	}

	/** The follow-up the customer's first activity row opens. */
	static FollowUpDetailActivity openFollowUp(CRMCustomerDetailActivity detail) {
		// The first activity row is the newest record.
		activities(detail).getChildAt(0).performClick();
		FollowUpDetailActivity followUp = next(detail);
		idle();
		return followUp;
	}

	/** Records a follow-up of the customer, with a file of each media type given. */
	void followUp(String comment, int... mediaTypes) throws Exception {
		List<CRMCustomer> customers = new ArrayList<CRMCustomer>();
		// An empty search condition returns the user's customers; login made only 王五公司, so get(0)
		// is that customer.
		new CRMCustomersService(main).search(new CRMCustomerSearchCondition(), (ok, found) -> customers.addAll(found));
		idle();
		FollowupRecord record = new FollowupRecord();
		record.ESalesLeadsId = customers.get(0).Id;
		record.Comment = comment;
		for (int type : mediaTypes) {
			// Each media gets its own 2048-byte temp file, uploaded through FileManageService; the
			// first FileInfo returned gives the FileID.
			File file = File.createTempFile("media", ".bin");
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(new byte[2048]);
			}
			List<FileInfo> uploaded = new ArrayList<FileInfo>();
			new FileManageService(main).UploadFile(file.getPath(), (ok, files) -> uploaded.addAll(files));
			idle();
			// Each media is stored as FollowupRecordMedia(0, FileID, type), in the order the types
			// are given.
			record.Medias.add(new FollowupRecordMedia(0, uploaded.get(0).FileID, type));
		}
		new FollowupRecordService(main).create(record, null);
		idle();
	}

	/** Adds an image with the camera (the photo the camera app would write). */
	static void takePhoto(FollowUpAddActivity add) throws Exception {
		add.findViewById(R.id.crm_followup_add_img).performClick();
		idle();
		pick("手机拍照");
		// The camera request is the next activity started for result, and its EXTRA_OUTPUT Uri is
		// the path the photo is written to.
		ShadowActivity.IntentForResult camera = shadowOf(add).getNextStartedActivityForResult();
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream file = new FileOutputStream(out.getPath())) {
			// A 40×30 PNG is written to that path; PNG is lossless, so the quality value 100 has
			// no effect.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, file);
		}
		// The result carries no data, so the photo can only come from the file written above.
		shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK, null);
		idle();
	}

	/** Records a voice note with a chat bar's hold-to-talk button (the bytes the microphone would give). */
	static void record(View chat) throws Exception {
		View press = chat.findViewById(R.id.widget_chat_input_voice_press);
		// After the press, the bar's mVoicePath field names the file to record to, and the test
		// fills it with 2048 bytes.
		press.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		try (FileOutputStream file = new FileOutputStream(ReflectionHelpers.<String>getField(chat, "mVoicePath"))) {
			file.write(new byte[2048]);
		}
		Thread.sleep(1100); // the bar times the press by the wall clock
		// The release comes 1100 ms after the press and ends the recording, which sends the note.
		press.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	static ViewGroup activities(Activity detail) {
		// Both customer and lead details keep their activity rows in this layout.
		return (ViewGroup) detail.findViewById(R.id.crm_salesleads_detail_activity_layout);
	}

	static String rowName(View page, int row) {
		ListView list = (ListView) page.findViewById(R.id.followup_salesleads_listview);
		// The picker's rows are FollowupSelectItemModel items, and Name is the name each row
		// shows.
		return ((FollowupSelectItemModel) list.getAdapter().getItem(row)).Name;
	}
}
