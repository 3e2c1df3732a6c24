/*
 * Shows the settings screen as a list of rows, each with an icon, a title resource and a summary,
 * rebuilt from stored settings on every resume. Clicks are dispatched on the row's title resource.
 * Some rows open other screens, some call share, rate or feedback helpers, and the date-format and
 * language rows open single-choice dialogs that save the choice through AppUtils. A new language
 * is applied, RESULT_OK is set and the screen closes, while a new date format only refreshes that
 * row's summary in place. Several actions log an analytics event first.
 */
package com.dralavia.fakecall;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dralavia.fakecall.adapter.SettingAdapter;
import com.dralavia.fakecall.util.AnalyticsHelper;
import com.dralavia.fakecall.util.AppLogger;
import com.dralavia.fakecall.util.AppUtils;
import com.dralavia.fakecall.util.DateTimeFormats;
import com.dralavia.fakecall.menu.FastCallActivity;
import com.dralavia.fakecall.menu.HelpActivity;
import com.dralavia.fakecall.obj.Call;
import com.dralavia.fakecall.obj.AppSettings;
import com.dralavia.fakecall.obj.SettingItem;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

public class SettingActivity extends BaseActivity {
    private ListView listView;
    private SettingAdapter adapter;
    /**
     * Backing list for the adapter; the click listener looks rows up by list position, so it must
     * hold the rows in the order loadItems adds them.
     */
    private ArrayList<SettingItem> items;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.setting_title));
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_title_color));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Final so the date-format dialog callback can update this row's summary after the
                // user picks a format.
                final SettingItem item = items.get(position);

                // Dispatch is keyed on the title string resource, not the position, so reordering
                // rows in loadItems keeps behaviour; the version row and any unmatched title reach
                // default and do nothing.
                switch (item.getTitleRes()) {
                    case R.string.fakecall_feedback_text:
                        AnalyticsHelper.trackEventWithCategory(SettingActivity.this, "设置页", "反馈", "点击反馈", null);
                        AppLogger.getInstance().sendFeedback(SettingActivity.this);
                        break;
                    case R.string.help:
                        startActivity(new Intent(SettingActivity.this, HelpActivity.class));
                        break;
                    case R.string.date_format:
                        AnalyticsHelper.trackEventWithCategory(SettingActivity.this, "设置页",
                                "选择日期格式", "点击日期", null);
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                            builder.setTitle(getString(R.string.select_date_format_title));
                            // The checked row is the stored index plus one, because dialog row 0
                            // is the default entry, stored as -1; a stored 5 checks row 6, the
                            // yyyy-MM-dd pattern.
                            builder.setSingleChoiceItems(getDateFormats(), (AppUtils.getDateFormatIndex(SettingActivity.this) + 1), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Maps the dialog row back to the stored index: row 0 saves -1
                                    // for the default, row 7 saves 6.
                                    AppUtils.setDateFormatIndex(SettingActivity.this, which - 1);
                                    // Only this row's summary is recomputed and the adapter
                                    // redrawn, rather than rebuilding the whole list.
                                    item.setSummary(DateTimeFormats.formatDate(SettingActivity.this, System.currentTimeMillis(), currentLocale));
                                    adapter.notifyDataSetChanged();
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        } catch (Exception e) {
                            // Any failure while building or showing the dialog is logged to
                            // analytics and swallowed, so the settings screen stays open.
                            AnalyticsHelper.trackException(SettingActivity.this, "SettingActivity/dateFormat", e, false);
                            e.printStackTrace();
                        }
                        break;

                    case R.string.set_language:
                        AnalyticsHelper.trackEventWithCategory(SettingActivity.this, "设置页", "选择语言", "点击语言", null);
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
                                SettingActivity.this);
                        builder.setTitle(getString(R.string.set_language));
                        builder.setSingleChoiceItems(AppUtils.getLanguageNames(), AppUtils.getLanguageIndex(SettingActivity.this),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int position) {
                                        dialogInterface.dismiss();
                                        // Picking the language that is already active only closes
                                        // the dialog; saving, applying and finishing run only for
                                        // a different position.
                                        if (AppUtils.getLanguageIndex(SettingActivity.this) != position) {
                                            AppUtils.setLanguageIndex(SettingActivity.this, position);
                                            AppUtils.applyLanguage(SettingActivity.this, position);
                                            // RESULT_OK lets a screen that started this one for a
                                            // result see that the language changed.
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    }
                                });
                        builder.show();
                        break;

                    case R.string.set_fast_call:
                        Intent intent = new Intent(SettingActivity.this, FastCallActivity.class);
                        startActivity(intent);
                        break;

                    case R.string.setting_rate_us:
                        AnalyticsHelper.trackEventWithCategory(SettingActivity.this, "设置页", "评价我们", "点击评价我们", null);
                        AppUtils.rateApp(SettingActivity.this);
                        break;
                    case R.string.share:
                        AnalyticsHelper.trackEventWithCategory(SettingActivity.this, "设置页", "分享", "点击分享", null);
                        AppUtils.shareApp(SettingActivity.this);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Joins the package versionName with an optional version property from the config.properties
     * asset: versionName 1.2 and version=7 give 1.2.7. A missing asset only prints the error and
     * leaves the plain versionName, and a failed package lookup returns an empty string.
     */
    private String buildVersionText(Context context) {
        String text = "";
        try {
            String configVersion = "";
            Properties properties = new Properties();
            try (InputStream in = context.getAssets().open("config.properties")) {
                properties.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (properties.containsKey("version")) {
                configVersion = "." + properties.getProperty("version");
            }

            text = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + configVersion;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsHelper.trackScreen(SettingActivity.this, "设置页面");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume makes the summaries reflect changes made in screens opened
        // from here, such as a new default fast call.
        loadItems();
    }

    private void loadItems() {
        // The list object is created once and reused; clearing it stops the rows from being
        // appended again on each resume.
        if (items == null)
            items = new ArrayList<>();
        items.clear();
        Call call = new Call();
        call.deserialize(AppSettings.getInstance(this).getDefaultCall());

        // The summary shows the default call's name, falling back to its number when the name is
        // empty.
        SettingItem fast_call = new SettingItem(R.drawable.ic_widgets_white_24dp, R.string.set_fast_call,
                TextUtils.isEmpty(call.getName()) ? call.getNumber() : call.getName());
        items.add(fast_call);

        SettingItem help = new SettingItem(R.drawable.ic_help_white_24dp, R.string.help, "");
        items.add(help);

        SettingItem item = new SettingItem(R.drawable.ic_schedule_white_24dp, R.string.date_format,
                DateTimeFormats.formatDate(this, System.currentTimeMillis(), currentLocale));
        items.add(item);

        // A stored language index of -1 means no explicit choice and shows the lowercased default
        // label; any other index picks from the language name array.
        String language = AppUtils.getLanguageIndex(SettingActivity.this) == -1 ? getString(
                R.string.default_text).toLowerCase() : AppUtils.getLanguageNames()[AppUtils
                .getLanguageIndex(SettingActivity.this)];
        SettingItem set_language = new SettingItem(R.drawable.ic_language_white_24dp, R.string.set_language, language);
        items.add(set_language);

        SettingItem feedback = new SettingItem(R.drawable.ic_feedback_white_24dp, R.string.fakecall_feedback_text, "");
        items.add(feedback);

        SettingItem rate = new SettingItem(R.drawable.ic_thumb_up_white_24dp, R.string.setting_rate_us, "");
        items.add(rate);

        SettingItem share = new SettingItem(R.drawable.ic_share_white_24dp, R.string.share, "");
        items.add(share);

        SettingItem versionItem = new SettingItem(R.drawable.ic_info_outline_white_24dp, R.string.version, buildVersionText(SettingActivity.this));
        items.add(versionItem);


        // A new adapter is made on each load, so the date-format callback always notifies the
        // adapter currently attached to the list.
        adapter = new SettingAdapter(this, items);
        listView.setAdapter(adapter);
    }

    @Override
    public String getPageTitle() {
        return "设置页面";
    }

    /**
     * Builds the dialog rows from the current time: row 0 is the default label, and rows 1 to 9
     * show today's date in nine fixed patterns for currentLocale. Row minus one is what gets
     * saved, so reordering or inserting patterns changes the meaning of saved indexes.
     */
    private String[] getDateFormats() {
        String[] formats = new String[10];

        Date date = new Date();
        date.setTime(System.currentTimeMillis());

        formats[0] = getString(R.string.default_text);
        formats[1] = new SimpleDateFormat("dd/MM/yyyy", currentLocale).format(date);
        formats[2] = new SimpleDateFormat("MM/dd/yyyy", currentLocale).format(date);
        formats[3] = new SimpleDateFormat("yyyy/MM/dd", currentLocale).format(date);
        formats[4] = new SimpleDateFormat("dd MM yyyy", currentLocale).format(date);
        formats[5] = new SimpleDateFormat("yyyy MM dd", currentLocale).format(date);
        formats[6] = new SimpleDateFormat("yyyy-MM-dd", currentLocale).format(date);
        formats[7] = new SimpleDateFormat("MMM d,yyyy", currentLocale).format(date);
        formats[8] = new SimpleDateFormat("d MMM,yyyy", currentLocale).format(date);
        formats[9] = new SimpleDateFormat("yyyy MMM d", currentLocale).format(date);

        return formats;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        // Returns true for every menu item, so all selections count as handled even though only
        // the home button acts.
        return true;
    }

}
