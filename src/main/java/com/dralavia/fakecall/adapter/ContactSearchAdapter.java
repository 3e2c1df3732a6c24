/*
 * Feeds contact-name suggestions to a text field. getFilter hands out one ContactFilter. Its
 * performFiltering runs queryNames on the filter thread against the contacts provider, and its
 * publishResults replaces the adapter's names with the new list.
 */
package com.dralavia.fakecall.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggests contact display names for a name field while the user types. Each suggestion is the
 * exact display name, so the caller can look the contact up by DISPLAY_NAME afterwards.
 */
public class ContactSearchAdapter extends ArrayAdapter<String> {
    private Context context;
    private Filter filter;

    public ContactSearchAdapter(Context context, int resource) {
        super(context, resource, new ArrayList<String>());
        this.context = context;
        // Automatic notices are off so that clear() and addAll() in publishResults don't each
        // refresh the list; one notice is sent after both.
        setNotifyOnChange(false);
    }

    @Override
    public Filter getFilter() {
        // One filter is kept and reused for every keystroke.
        if (filter == null) {
            filter = new ContactFilter();
        }
        return filter;
    }

    /**
     * Runs on the filter thread: contacts whose display name contains the typed text, by name.
     */
    private List<String> queryNames(String text) {
        ArrayList<String> names = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The typed text is a bound argument wrapped in % wildcards, so "an" matches "Dan" and
            // "Joanne".
            cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    new String[]{ContactsContract.Contacts.DISPLAY_NAME},
                    ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?", new String[]{"%" + text + "%"},
                    ContactsContract.Contacts.DISPLAY_NAME + " ASC");
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(0);
                // Contacts sharing a display name give one suggestion, and null names are skipped.
                if (name != null && !names.contains(name)) {
                    names.add(name);
                }
            }
        } catch (Exception e) {
            // No contacts permission or no contacts provider: no suggestions.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return names;
    }

    private class ContactFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Blank or whitespace-only input gives an empty list without a query. Other input is
            // trimmed, so " Ann " searches for "Ann".
            List<String> names = constraint == null || constraint.toString().trim().length() == 0
                    ? new ArrayList<String>() : queryNames(constraint.toString().trim());
            results.values = names;
            results.count = names.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Old suggestions are cleared even when the new list is empty.
            clear();
            if (results.values != null) {
                addAll((List<String>) results.values);
            }
            // An empty result is reported as invalidated rather than changed.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
