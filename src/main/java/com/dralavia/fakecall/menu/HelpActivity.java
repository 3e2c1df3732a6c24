/*
 * Shows the help layout under a toolbar with an up arrow. The up arrow finishes this activity, and
 * the widget button starts WidgetHelpActivity on top of it.
 */
package com.dralavia.fakecall.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.dralavia.fakecall.BaseActivity;
import com.dralavia.fakecall.R;

/**
 * How to use the app, with a button to the widget help screen.
 */
public class HelpActivity extends BaseActivity {

    @Override
    public String getPageTitle() {
        // A fixed string rather than a resource, so it stays the same in every locale, unlike the
        // toolbar title below.
        return "帮助页面";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.help));
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_title_color));
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.help_widget_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HelpActivity.this, WidgetHelpActivity.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, handled or not, so no menu selection reaches the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }
}
