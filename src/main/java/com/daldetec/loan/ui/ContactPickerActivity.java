/*
 * Shows the device contacts in a list and returns the one the user taps. After a one-second delay
 * on the main thread, it queries the contacts provider for every contact id ordered by sort_key.
 * For each id it reads the data rows and folds the name, phone, email and address rows into one
 * Contact. The adapter lists each Contact by name and first number, and a tap finishes with
 * RESULT_OK and the Contact in the "contact" extra.
 */
package com.daldetec.loan.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daldetec.loan.R;
import com.daldetec.loan.model.Contact;

import java.util.ArrayList;

public class ContactPickerActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView listView;

	private ProgressDialog progressDialog;

	private ArrayList<Contact> contacts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ppd_activity_contact);
		listView = (ListView) findViewById(R.id.list_view);
		initTitleBar();
		// contacts is an instance field with no initializer, so on a newly created activity this
		// branch is skipped and the else branch starts the load.
		if (contacts != null) {
			ContactAdapter adapter = new ContactAdapter(this);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
		} else {
			contacts = new ArrayList<Contact>();
			progressDialog = new ProgressDialog(this, R.style.ppd_loading_dialog);
			progressDialog.setMessage("加载中...");
			progressDialog.setCanceledOnTouchOutside(false);
			// Back cancels the dialog, but the delayed load still runs and dismisses it
			// afterwards.
			progressDialog.setCancelable(true);
			progressDialog.show();
			// The Handler is bound to the main looper, so the queries run there about 1000 ms
			// later while the dialog is showing.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					loadContacts();
				}
			}, 1000);
		}
	}

	@Override
	protected String getPageTitle() {
		return "选择联系人";
	}

	private void loadContacts() {

		ContentResolver valueResolver = getContentResolver();

		String[] projection = null;

		String selection = null;

		Uri contactUri = Uri.parse("content://com.android.contacts/contacts");

		// Only the _ID column is fetched; each id builds a per-contact data URI below.
		Cursor contactCursor = valueResolver.query(contactUri, new String[] { ContactsContract.Contacts._ID },
				selection, null, "sort_key asc");

		String mimetype = null;

		// With no cursor, the dialog is closed and the list is left without an adapter.
		if (null == contactCursor) {

			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} else {

			while (contactCursor.moveToNext()) {

				Contact contact = new Contact();

				StringBuilder stringBuilder = new StringBuilder();

				int contactId = contactCursor.getInt(0);

				StringBuilder sb = new StringBuilder("content://com.android.contacts/contacts/");
				sb.append(contactId).append("/data");

				// projection and selection are null, so every column of every data row of this
				// contact is returned.
				Cursor rawcursor = valueResolver.query(Uri.parse(sb.toString()), projection, selection, null, null);

				while (rawcursor.moveToNext()) {

					String data1 = rawcursor.getString(rawcursor.getColumnIndex("data1"));

					mimetype = rawcursor.getString(rawcursor.getColumnIndex("mimetype"));
					if (mimetype.equals("vnd.android.cursor.item/name")) {
						contact.setName(data1);
					} else if (mimetype.equals("vnd.android.cursor.item/phone_v2")) {
						if (TextUtils.isEmpty(contact.getNumber())) {
							contact.setNumber(data1);
						} else if (TextUtils.isEmpty(contact.getNumber2())) {
							contact.setNumber2(data1);
						} else {
							contact.setNumber3(data1);
						}
					} else if (mimetype.equals("vnd.android.cursor.item/email_v2")) {
						if (TextUtils.isEmpty(contact.getEmail())) {
							contact.setEmail(data1);
						} else if (TextUtils.isEmpty(contact.getEmail2())) {
							contact.setEmail2(data1);
						} else {
							contact.setEmail3(data1);
						}
					} else if (mimetype.equals("vnd.android.cursor.item/postal-address_v2")) {
						if (TextUtils.isEmpty(contact.getAddress())) {
							contact.setAddress(data1);
						} else if (TextUtils.isEmpty(contact.getAddress2())) {
							contact.setAddress2(data1);
						} else {
							contact.setAddress3(data1);
						}
					} else if (mimetype.equals("vnd.android.cursor.item/organization")) {

					}

				}

				rawcursor.close();

				// Every contact id yields a list entry, even one with no name or phone rows.
				contacts.add(contact);
			}

			contactCursor.close();

			ContactAdapter adapter = new ContactAdapter(this);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

		}

	}

	class ContactAdapter extends BaseAdapter {

		private Context context;

		public ContactAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click handler looks the contact up by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup container) {
			Contact contact = contacts.get(position);
			ViewHolder viewHolder;
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(R.layout.ppd_contact_item, null);
				viewHolder.nameView = (TextView) view.findViewById(R.id.contact_name);
				viewHolder.numberView = (TextView) view.findViewById(R.id.contact_number);
				view.setTag(viewHolder);
			} else {
				// A recycled row reuses the holder stored in its tag instead of finding its views
				// again.
				viewHolder = (ViewHolder) view.getTag();
			}
			viewHolder.nameView.setText(contact.getName());
			viewHolder.numberView.setText(contact.getNumber());
			return view;
		}

		class ViewHolder {
			TextView nameView;
			TextView numberView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// position indexes contacts directly because the adapter lists them in cursor order.
		Contact contact = contacts.get(position);
		if (contact != null) {
			Intent intent = new Intent();
			intent.putExtra("contact", contact);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
}
