/*
 * Reads the phone's contacts into list models and writes a colleague in as a new raw contact, both
 * through the Activity's ContentResolver. queryContacts makes one pass over the Data table,
 * merging rows by contact id and keeping the first value of each kind. saveContact builds a batch
 * of inserts in which every data row points back to the raw contact inserted first, then applies
 * the batch in one call.
 */
package cn.fenvotor.zhantu.common;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import cn.fenvotor.zhantu.models.MobileUser;
import cn.fenvotor.zhantu.models.ui.LocalContactItemModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 手机通讯录读写
 */
public class LocalContactsManager {
	private Activity mActivity;

	public LocalContactsManager(Activity activity) {
		mActivity = activity;
	}

	/**
	 * 读取通讯录联系人：姓名、手机（第一个手机类型号码）、电话（第一个其他类型号码）、邮箱、备注
	 * @return 联系人列表，无联系人时为空列表
	 */
	public List<LocalContactItemModel> queryContacts() {
		// LinkedHashMap merges rows of the same contact into one item while keeping the cursor's
		// contact-id order.
		Map<Long, LocalContactItemModel> contacts = new LinkedHashMap<Long, LocalContactItemModel>();
		ContentResolver resolver = mActivity.getContentResolver();
		// Columns by index are 0 contact id, 1 display name, 2 mime type, 3 data1 value and 4
		// data2 phone type; the four mime types fill the IN placeholders.
		Cursor cursor = resolver.query(Data.CONTENT_URI,
				new String[] { Data.CONTACT_ID, Data.DISPLAY_NAME, Data.MIMETYPE, Data.DATA1, Data.DATA2 },
				Data.MIMETYPE + " IN (?,?,?,?)",
				new String[] { StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE,
						Email.CONTENT_ITEM_TYPE, Note.CONTENT_ITEM_TYPE },
				Data.CONTACT_ID);
		if (cursor == null)
			return new ArrayList<LocalContactItemModel>();
		try {
			while (cursor.moveToNext()) {
				long contactId = cursor.getLong(0);
				LocalContactItemModel item = contacts.get(contactId);
				// The item is created on the contact's first row of any kind, so a contact whose
				// values are all empty still appears with its name.
				if (item == null) {
					item = new LocalContactItemModel();
					item.Name = cursor.getString(1);
					contacts.put(contactId, item);
				}
				String mimeType = cursor.getString(2);
				String value = cursor.getString(3);
				// Empty values are skipped, so a blank entry never blocks a later real one.
				if (value == null || value.isEmpty())
					continue;
				if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
					// Only the first mobile number and the first number of any other type are
					// kept; further numbers are dropped.
					if (cursor.getInt(4) == Phone.TYPE_MOBILE) {
						if (item.MobilePhone == null)
							item.MobilePhone = value;
					} else if (item.TelPhone == null) {
						item.TelPhone = value;
					}
				} else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
					if (item.Email == null)
						item.Email = value;
				} else if (Note.CONTENT_ITEM_TYPE.equals(mimeType)) {
					if (item.Memo == null)
						item.Memo = value;
				}
			}
		} finally {
			cursor.close();
		}
		return new ArrayList<LocalContactItemModel>(contacts.values());
	}

	/**
	 * 将同事保存到通讯录：姓名、手机、邮箱、公司与职位、备注
	 */
	public void saveContact(MobileUser user) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// Operation 0 creates the raw contact with no account. Each later insert takes its raw
		// contact id by back reference to index 0, so this operation must stay first.
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, null)
				.withValue(RawContacts.ACCOUNT_NAME, null)
				.build());
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
				.withValue(StructuredName.DISPLAY_NAME, user.TrueName)
				.build());
		// Optional fields add a row only when they are non-empty.
		if (user.Phone != null && !user.Phone.isEmpty()) {
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.NUMBER, user.Phone)
					.withValue(Phone.TYPE, Phone.TYPE_MOBILE)
					.build());
		}
		if (user.Email != null && !user.Email.isEmpty()) {
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
					.withValue(Email.DATA, user.Email)
					.withValue(Email.TYPE, Email.TYPE_WORK)
					.build());
		}
		// A single organization row holds both company and title; it is added when either one is
		// present, and the other may be null.
		if ((user.CompanyName != null && !user.CompanyName.isEmpty())
				|| (user.Title != null && !user.Title.isEmpty())) {
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
					.withValue(Organization.COMPANY, user.CompanyName)
					.withValue(Organization.TITLE, user.Title)
					.withValue(Organization.TYPE, Organization.TYPE_WORK)
					.build());
		}
		if (user.Memo != null && !user.Memo.isEmpty()) {
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE)
					.withValue(Note.NOTE, user.Memo)
					.build());
		}
		try {
			mActivity.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
