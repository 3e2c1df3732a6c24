/*
 * Loads the stored default call from AppSettings into a Call each time the view is created, then
 * fills the name, number and photo views from it. A contact arrives by two routes: tapping the
 * photo opens the system contact picker, whose result URI reaches onActivityResult, and picking an
 * autocomplete suggestion queries by exact display name. Both routes go through loadFirstContact,
 * which takes the first matching contact id, and then loadContactById, which copies name, number
 * and photo URI into the Call and the views. Save reads the text fields back over whatever a
 * contact set, stores the serialized Call, refreshes the widgets and finishes the host activity.
 */
package com.dralavia.fakecall.menu;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dralavia.fakecall.R;
import com.dralavia.fakecall.adapter.ContactSearchAdapter;
import com.dralavia.fakecall.obj.AppSettings;
import com.dralavia.fakecall.obj.Call;
import com.dralavia.fakecall.view.MyImageView;
import com.dralavia.fakecall.widget.WidgetHelper;

/**
 * Edits the fast call, the one the widget places: name, number and a contact's photo. Save keeps
 * it in AppSettings as the default call and refreshes the widgets.
 */
public class FastCallFragment extends Fragment implements View.OnClickListener {
    /**
     * Request code for the contact picker; onActivityResult ignores results carrying any other
     * code.
     */
    private final int contactRequestCode = 88;
    private MyImageView photoView;
    private AutoCompleteTextView nameInput;
    private EditText numberInput;
    private ContactSearchAdapter contactAdapter;
    /**
     * Working copy of the default call: filled from settings, changed by contact lookups, and
     * written back only when Save is pressed.
     */
    private Call call;

    /**
     * The index goes into the arguments bundle, so it survives the fragment being recreated.
     */
    public static FastCallFragment newInstance(int index) {
        FastCallFragment fragment = new FastCallFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fast_call_fragment, container, false);
        call = new Call();
        // Rebuilt from the stored string on every onCreateView, so unsaved edits are not carried
        // over when the view is recreated.
        call.deserialize(AppSettings.getInstance(getActivity()).getDefaultCall());

        photoView = (MyImageView) rootView.findViewById(R.id.fast_call_photo);
        photoView.setPosition("Fast call head photo");
        nameInput = (AutoCompleteTextView) rootView.findViewById(R.id.fast_call_name);
        numberInput = (EditText) rootView.findViewById(R.id.fast_call_number);
        photoView.setOnClickListener(this);
        nameInput.setOnClickListener(this);
        rootView.findViewById(R.id.fast_call_save).setOnClickListener(this);

        // Created once but attached only when the name field is tapped; it is detached again after
        // a pick or when the picker opens, so suggestions appear only after a tap.
        contactAdapter = new ContactSearchAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line);
        nameInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // After a suggestion is chosen, the field holds its text, which is looked up as an
                // exact display name. Detaching the adapter means the setText in loadContactById
                // brings up no new suggestions.
                searchContactByName(nameInput.getText().toString().trim());
                nameInput.setAdapter(null);
            }
        });

        nameInput.setText(call.getName());
        numberInput.setText(call.getNumber());
        loadPhoto();
        return rootView;
    }

    private void loadPhoto() {
        // Glide.with(this) ties the load to the fragment's lifecycle; the placeholder shows while
        // the photo loads.
        Glide.with(this).load(call.getPhotoPath()).placeholder(R.drawable.ic_action_select_photo_xml).into(photoView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fast_call_photo:
                // Opening the picker throws ActivityNotFoundException when no app handles it, and
                // a toast replaces the crash.
                try {
                    startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI),
                            contactRequestCode);
                    nameInput.setAdapter(null);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), getString(R.string.no_found_contacts_app), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.fast_call_name:
                nameInput.setAdapter(contactAdapter);
                break;
            case R.id.fast_call_save:
                call.setName(nameInput.getText().toString().trim());
                call.setNumber(numberInput.getText().toString().trim());
                // An empty name falls back to the number: for example, name "" and number
                // "5551234" save as name "5551234". If both are empty, the name stays empty.
                if (call.getName().length() == 0) {
                    call.setName(call.getNumber());
                }
                // The settings are written and saved before the widgets are refreshed and the
                // screen closes.
                AppSettings.getInstance(getActivity()).setDefaultCall(call.serialize());
                AppSettings.getInstance(getActivity()).save(getActivity());
                WidgetHelper.updateWidgets(getActivity());
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one without a data URI, leaves the call unchanged.
        if (requestCode == contactRequestCode && resultCode == Activity.RESULT_OK
                && data != null && data.getData() != null) {
            loadFirstContact(data.getData(), null, null);
        }
    }

    private void searchContactByName(String name) {
        // With no sort order, when several contacts share the name, the provider's first row wins.
        loadFirstContact(ContactsContract.Contacts.CONTENT_URI, ContactsContract.Contacts.DISPLAY_NAME + " = ?",
                new String[]{name});
    }

    /**
     * Loads the first contact that the query finds.
     */
    private void loadFirstContact(Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = getActivity().getContentResolver().query(uri,
                    new String[]{ContactsContract.Contacts._ID}, selection, selectionArgs, null);
            // No match leaves the call and the fields as they were.
            if (cursor != null && cursor.moveToFirst()) {
                loadContactById(cursor.getLong(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Takes the name and number of the contact's first phone row and its photo URI.
     */
    private void loadContactById(long contactId) {
        Cursor cursor = null;
        try {
            // Asks for the contact's phone rows. A contact with no number returns no row, so
            // nothing is taken, not even the photo.
            cursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER},
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                    new String[]{String.valueOf(contactId)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                String name = cursor.getString(0);
                // Null or empty values become "", so the later trim and length checks in Save do
                // not fail on null.
                call.setName(TextUtils.isEmpty(name) ? "" : name);
                call.setNumber(TextUtils.isEmpty(cursor.getString(1)) ? "" : cursor.getString(1));
                // The photo URI is built from the contact id, and the private-number flag is
                // cleared because a real number came with the contact.
                call.setPhotoPath("content://com.android.contacts/contacts/" + contactId + "/photo");
                call.setPrivateNumber(false);
                nameInput.setText(call.getName());
                numberInput.setText(call.getNumber());
                // Closes any dropdown still open from the name search.
                nameInput.dismissDropDown();
                loadPhoto();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
