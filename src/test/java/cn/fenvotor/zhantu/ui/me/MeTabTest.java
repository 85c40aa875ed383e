/*
 * End-to-end Robolectric tests of the Me tab. Each test creates a user with newUser, logs in
 * through loginFromStart, opens the Me tab, then clicks views and reads their text across the
 * screens the app starts. Each next screen is built from the intent the current one last started,
 * using next() or build() here. Results flow back through receiveResult, back() or a pause and
 * resume of a kept controller. Checks read shared Robolectric state: the latest toast, the latest
 * dialog and the content provider operations recorded for the contacts authority.
 */
package cn.fenvotor.zhantu.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.fenvotor.network.EditUserInfoRequest;
import cn.fenvotor.network.EditUserInfoResponse;
import cn.fenvotor.network.UploadFileResponse;
import cn.fenvotor.utils.HttpRestfulClient;
import cn.fenvotor.utils.JsonSerializeHelper;
import cn.fenvotor.widget.EditItemLayout;
import cn.fenvotor.widget.sortlistview.SideBar;
import cn.fenvotor.zhantu.AppTest;
import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.common.AppConst;
import cn.fenvotor.zhantu.common.PreferencesUtil;
import cn.fenvotor.zhantu.models.MobileUser;
import cn.fenvotor.zhantu.ui.CropperActivity;
import cn.fenvotor.zhantu.ui.EditTextActivity;
import cn.fenvotor.zhantu.ui.MainTabActivity;

/** The Me tab's jobs, each from the app's start, logged in, against the backend stand-in. */
public class MeTabTest extends AppTest {

	@Test
	public void profileShowsTheStoredUser() throws Exception {
		// newUser hands back the new user's phone number, which is both the login and the number
		// the profile must show.
		String phone = newUser("张三", "展途科技");
		MainTabActivity main = meTab(phone);
		assertEquals("张三", text(main, R.id.name_tv));
		assertEquals("展途科技", text(main, R.id.compnay_tv));
		main.findViewById(R.id.p_ly).performClick();
		Activity personal = next(main);
		assertEquals("张三", text(personal, R.id.name_tv));
		assertEquals(phone, text(personal, R.id.phone_tv));
		assertEquals("展途科技", text(personal, R.id.compnay_tv));
		// The email and memo were never set, so both rows show their label with the not-set
		// suffix.
		assertEquals("邮箱（未设置）", text(personal, R.id.email_tv));
		assertEquals("备注（未设置）", text(personal, R.id.memo_tv));
	}

	@Test
	public void editNameAndAvatarThroughCameraAndCropper() throws Exception {
		MainTabActivity main = meTab(newUser("张三", "展途科技"));
		main.findViewById(R.id.p_ly).performClick();
		// build() keeps the controllers rather than only the activities, so both screens can be
		// paused and resumed later to reload their data.
		ActivityController<PersonalActivity> personal = build(main);
		personal.get().findViewById(R.id.edit_tv).performClick();
		ActivityController<PersonalSetActivity> set = build(personal.get());
		PersonalSetActivity edit = set.get();

		edit.findViewById(R.id.name_ly).performClick();
		EditTextActivity editor = next(edit);
		assertEquals("张三", text(editor, R.id.editText_et));
		type(editor, R.id.editText_et, "李四");
		editor.findViewById(R.id.save_tv).performClick();
		// The name row shows the typed name only after the editor's save has reached the set
		// screen.
		back(editor, edit);
		assertEquals("李四", text(edit, R.id.name_tv));

		// A cancelled shot opens no cropper; a taken one is written where the app asked, then cropped.
		edit.findViewById(R.id.head_ly).performClick();
		// The photo row of the chooser dialog asks the camera for a shot; the intent is kept to
		// answer it twice below.
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_tv).performClick();
		Intent camera = shadowOf(edit).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(edit).receiveResult(camera, Activity.RESULT_CANCELED, null);
		// A null next activity shows the cancelled result started nothing, in particular no
		// cropper.
		assertNull(shadowOf(edit).getNextStartedActivity());
		Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The picture is written to the path of the EXTRA_OUTPUT uri the app put in its capture
		// intent, the way a camera app delivers a full-size shot.
		try (FileOutputStream file = new FileOutputStream(new File(out.getPath()))) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, file);
		}
		// The OK result carries no data, so the app can only find the picture in the file it
		// named.
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		CropperActivity cropper = next(edit);
		cropper.findViewById(R.id.save_tv).performClick();
		assertTrue(cropper.isFinishing());
		set.pause().resume(); // back from the cropper: the cropped picture is uploaded
		// Lets the upload started on resume finish before saving.
		idle();

		edit.findViewById(R.id.save_tv).performClick();
		idle();
		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
		// The upload's file id has been stored as the user's avatar id, so the string is
		// non-empty.
		assertTrue(new PreferencesUtil().getUserAvatarId(edit).length() > 0);
		// Resuming the personal screen makes it show the saved name and the new avatar.
		personal.pause().resume();
		assertEquals("李四", text(personal.get(), R.id.name_tv));
		assertShowsDownloaded((ImageView) personal.get().findViewById(R.id.cover_iv));

		// The Me tab of a new main screen shows it too, also after an earlier Me tab has gone.
		for (int i = 0; i < 2; i++) {
			ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class).setup();
			tabs.get().findViewById(R.id.main_tab_mine).performClick();
			idle();
			assertEquals("李四", text(tabs.get(), R.id.name_tv));
			ImageView avatar = (ImageView) tabs.get().findViewById(R.id.cover_iv);
			assertShowsDownloaded(avatar);
			// On the second pass this catches a shared bitmap that was recycled when the first
			// screen was destroyed.
			assertFalse(((BitmapDrawable) avatar.getDrawable()).getBitmap().isRecycled());
			// The full teardown is what makes the second pass run after an earlier Me tab has
			// gone.
			tabs.pause().stop().destroy();
		}
	}

	@Test
	public void settingsShowTheAboutRows() throws Exception {
		MainTabActivity main = meTab(newUser("张三", "展途科技"));
		main.findViewById(R.id.mine_setting).performClick();
		Activity setting = next(main);
		assertEquals("1.0", ((EditItemLayout) setting.findViewById(R.id.setting_version)).getEditValue());
		assertEquals("400-000-0000", ((EditItemLayout) setting.findViewById(R.id.setting_phone)).getEditValue());
		assertEquals("000000000", ((EditItemLayout) setting.findViewById(R.id.setting_qq)).getEditValue());
	}

	@Test
	public void companyAddressBook() throws Exception {
		String phone = newUser("赵六", "六合公司");
		MainTabActivity main = meTab(phone);
		invite(main, "钱七", "13800000007");
		File picture = new File(main.getCacheDir(), "avatar.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		EditUserInfoRequest avatar = new EditUserInfoRequest(); // 赵六 gets an avatar
		// Uploads the JPEG, reads the first FileID of the upload response and posts a user edit
		// that sets only AvatarId.
		avatar.AvatarId = ((UploadFileResponse) JsonSerializeHelper.JsonDeserialize(HttpRestfulClient.uploadFile(
				AppConst.RequestURLs.UploadFile, picture.getPath(), null), UploadFileResponse.class)).get(0).FileID;
		HttpRestfulClient.Post(AppConst.RequestURLs.UserEdit, avatar, EditUserInfoResponse.class);
		// Each row is contact id, display name, mimetype, number and number type. One number is
		// the user's own; the other is not yet a colleague.
		phoneContacts(new Object[] { 1L, "赵六", Phone.CONTENT_ITEM_TYPE, phone, Phone.TYPE_MOBILE },
				new Object[] { 2L, "孙八", Phone.CONTENT_ITEM_TYPE, "13800000008", Phone.TYPE_MOBILE });

		main.findViewById(R.id.mine_addressbook).performClick();
		ActivityAddFriends book = next(main);
		idle();
		ListView list = (ListView) book.findViewById(R.id.country_lvcountry);
		// Only colleagues are listed, not the phone contact who was never invited. The first row
		// carries the section header for its letter.
		assertEquals(Arrays.asList("钱七", "赵六"), names(list.getAdapter()));
		assertEquals("Q", text(row(list, 0), R.id.catalog));

		// The letter index shows the touched letter.
		SideBar sideBar = (SideBar) book.findViewById(R.id.sidrbar);
		// The bar's height is split evenly between the letters, and this y is the middle of the
		// second-to-last band. With 27 letters and a 540-pixel bar, y = 540 × 25.5 / 27 = 510,
		// inside band 25 (pixels 500 to 520). The test expects that band to be Z.
		float y = sideBar.getHeight() * (SideBar.LETTERS.length - 1.5f) / SideBar.LETTERS.length;
		sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		assertEquals("Z", text(book, R.id.dialog));

		// Search by phone, by name (either case), then all again.
		search(book, R.id.filter_edit, "0000007");
		assertEquals(Arrays.asList("钱七"), names(list.getAdapter()));
		search(book, R.id.filter_edit, "赵");
		assertEquals(Arrays.asList("赵六"), names(list.getAdapter()));
		// An empty filter brings back the whole list.
		search(book, R.id.filter_edit, "");
		assertEquals(2, list.getAdapter().getCount());

		// Pull to refresh brings in a colleague invited meanwhile.
		invite(main, "孙八", "13800000008");
		// The colleague was invited after the list was loaded, so only the pull's reload can show
		// them, sorted between the other two.
		pull(book.findViewById(R.id.swipe_container));
		assertEquals(Arrays.asList("钱七", "孙八", "赵六"), names(list.getAdapter()));

		// Row 2 is the user who was given an avatar above.
		assertShowsDownloaded((ImageView) row(list, 2).findViewById(R.id.cover_iv));
		list.performItemClick(row(list, 2), 2, 2);
		Activity detail = next(book);
		assertEquals(AddressDetailActivity.class, detail.getClass());
		assertEquals("赵六", text(detail, R.id.name_tv));
		assertEquals(phone, text(detail, R.id.phone_tv));
		assertEquals("六合公司", text(detail, R.id.compnay_tv));
		assertShowsDownloaded((ImageView) detail.findViewById(R.id.cover_iv));

		// Export saves the colleague the phone's contacts lack (the host keeps the last batch only:
		// had 孙八 or 赵六 been saved, theirs would be last).
		book.findViewById(R.id.export_tv).performClick();
		waitUntil("the export", () -> "导出完成".equals(ShadowToast.getTextOfLatestToast()));
		// These are the operations the export applied through the content resolver, in order.
		// Operation 0 inserts the raw contact.
		List<ContentProviderOperation> saved = shadowOf(book.getContentResolver())
				.getContentProviderOperations(ContactsContract.AUTHORITY);
		assertEquals(ContactsContract.RawContacts.CONTENT_URI, saved.get(0).getUri());
		// Operation 1 takes its raw contact id from the result of operation 0. Giving it one
		// result resolves that back reference, so its values can be read.
		ContentProviderResult[] rawContact = { new ContentProviderResult(Uri.parse("content://com.android.contacts/raw_contacts/1")) };
		assertEquals("钱七", saved.get(1).resolveValueBackReferences(rawContact, 1).getAsString(StructuredName.DISPLAY_NAME));
	}

	@Test
	public void inviteFriendsFromThePhonesContacts() throws Exception {
		String phone = newUser("周九", "九州公司");
		MainTabActivity main = meTab(phone);
		// A number with a country code, spaces and dashes, a five-digit number and a home landline
		// each test one filtering rule.
		Object[][] contacts = { { 1L, "周九", Phone.CONTENT_ITEM_TYPE, phone, Phone.TYPE_MOBILE },
				{ 2L, "吴十", Phone.CONTENT_ITEM_TYPE, "+86 138-0000-0010", Phone.TYPE_MOBILE },
				{ 3L, "郑一", Phone.CONTENT_ITEM_TYPE, "12345", Phone.TYPE_MOBILE },
				{ 4L, "王二", Phone.CONTENT_ITEM_TYPE, "010-12345678", Phone.TYPE_HOME } };
		phoneContacts(contacts);

		main.findViewById(R.id.mine_invite).performClick();
		InviteActivity invite = next(main);
		idle();
		ListView list = (ListView) invite.findViewById(R.id.contacts_listview);
		ListAdapter adapter = list.getAdapter();
		assertEquals(3, adapter.getCount()); // 王二 has no mobile number
		assertEquals("吴十", text(row(list, 0), R.id.list_followup_select_sort_name));
		// The shown number has the +86 prefix, spaces and dashes removed: "+86 138-0000-0010"
		// becomes 13800000010.
		assertEquals("13800000010", text(row(list, 0), R.id.list_followup_select_sort_desc));
		assertEquals("邀请", text(row(list, 0), R.id.list_followup_select_sort_btn));
		assertEquals("已加入", text(row(list, 1), R.id.list_followup_select_sort_btn)); // 周九, a colleague

		row(list, 2).findViewById(R.id.list_followup_select_sort_btn).performClick(); // 郑一, 12345
		// A number that fails the mobile check gets a toast and sends nothing.
		assertEquals("您选择的手机号不正确", ShadowToast.getTextOfLatestToast());
		row(list, 0).findViewById(R.id.list_followup_select_sort_btn).performClick();
		idle();
		assertEquals("邀请已发送", ShadowToast.getTextOfLatestToast());

		phoneContacts(contacts); // a new query gets a new cursor
		search(invite, R.id.contact_search_input, "郑");
		// The search filters the same adapter object fetched earlier, so its count drops to the
		// one matching contact.
		assertEquals(1, adapter.getCount());

		// The invited friend is now a colleague.
		main.findViewById(R.id.mine_addressbook).performClick();
		ActivityAddFriends book = next(main);
		idle();
		// The friend invited here now sorts ahead of the user in the company's address book.
		assertEquals(Arrays.asList("吴十", "周九"), names(((ListView) book.findViewById(R.id.country_lvcountry)).getAdapter()));
	}

	/** Logs in from the app's start and opens the Me tab. */
	private static MainTabActivity meTab(String phone) {
		// PASSWORD is the one newUser registered the user with.
		MainTabActivity main = loginFromStart(phone, PASSWORD);
		main.findViewById(R.id.main_tab_mine).performClick();
		idle();
		return main;
	}

	/** Like next(), but hands back the controller, to pause and resume the screen as the host does. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> ActivityController<T> build(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The class comes from the intent's component name, and the same intent is passed in so
		// its extras reach the screen. setup() drives the screen to resumed.
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
	}

	private static View row(ListView list, int position) {
		// A null convertView makes the adapter build a fresh row, so rows that were never laid out
		// can still be read or clicked.
		return list.getAdapter().getView(position, null, list);
	}

	private static List<String> names(ListAdapter adapter) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Every item is cast to MobileUser, so the helper fits only the colleague lists.
			names.add(((MobileUser) adapter.getItem(i)).TrueName);
		}
		return names;
	}

	/** Waits for Picasso to put the downloaded picture in the view (in its own drawable). */
	private static void assertShowsDownloaded(ImageView view) throws InterruptedException {
		// A non-null drawable is not enough: only the drawable class Picasso sets after a finished
		// load ends the wait.
		waitUntil("the avatar", () -> view.getDrawable() != null && view.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
	}
}
