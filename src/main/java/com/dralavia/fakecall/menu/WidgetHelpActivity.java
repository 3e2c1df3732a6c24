/*
 * Shows a static widget help page of seven images. Each view is given a position string, then
 * Glide loads its drawable without animation. The Glide memory cache is cleared when the page is
 * destroyed.
 */
package com.dralavia.fakecall.menu;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.bumptech.glide.Glide;
import com.dralavia.fakecall.BaseActivity;
import com.dralavia.fakecall.R;
import com.dralavia.fakecall.view.MyImageView;

public class WidgetHelpActivity extends BaseActivity {

    @Override
    public String getPageTitle() {
        return "帮助页面";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_widget);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(getString(R.string.help));
        mToolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_title_color));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Each view receives its position string before Glide loads into it.
        MyImageView help1 = (MyImageView)findViewById(R.id.help_1);
        help1.setPosition("help_widget_1");

        MyImageView help11 = (MyImageView)findViewById(R.id.help_1_1);
        help11.setPosition("help_widget_1_1");

        MyImageView help2 = (MyImageView)findViewById(R.id.help_2);
        help2.setPosition("help_widget_2");

        MyImageView help3 = (MyImageView)findViewById(R.id.help_3);
        help3.setPosition("help_widget_3");

        MyImageView help31 = (MyImageView)findViewById(R.id.help_3_1);
        help31.setPosition("help_widget_3_1");

        // Tags need not match drawable names: help4 is tagged "help_widget_4_1" but loads
        // help_widget_4, and help41 is tagged "help_widget_4_2".
        MyImageView help4 = (MyImageView)findViewById(R.id.help_4);
        help4.setPosition("help_widget_4_1");

        MyImageView help41 = (MyImageView)findViewById(R.id.help_4_1);
        help41.setPosition("help_widget_4_2");

        // dontAnimate makes Glide show each image directly, with no fade or transition.
        Glide.with(this).load(R.drawable.help_widget_1).dontAnimate().into(help1);
        Glide.with(this).load(R.drawable.help_widget_1_1).dontAnimate().into(help11);
        Glide.with(this).load(R.drawable.help_widget_2).dontAnimate().into(help2);
        Glide.with(this).load(R.drawable.help_widget_3).dontAnimate().into(help3);
        Glide.with(this).load(R.drawable.help_widget_3_1).dontAnimate().into(help31);
        Glide.with(this).load(R.drawable.help_widget_4).dontAnimate().into(help4);
        Glide.with(this).load(R.drawable.help_widget_4_1).dontAnimate().into(help41);


    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Clearing Glide's memory cache before super.onDestroy frees these images' bitmaps; the
        // cache is app-wide, so other screens' cached images go too.
        Glide.get(this).clearMemory();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }
}
