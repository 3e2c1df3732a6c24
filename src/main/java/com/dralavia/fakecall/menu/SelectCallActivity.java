/*
 * Lets the user pick one of a fixed set of caller profiles and returns it as an activity result.
 * addDefaultCalls builds the list in code and SelectCallAdapter shows it. A tap sends back the
 * chosen profile's photo id and name with RESULT_OK and finishes. The adapter and the click
 * handler share callList, so a list position equals an index into it.
 */
package com.dralavia.fakecall.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.dralavia.fakecall.BaseActivity;
import com.dralavia.fakecall.R;
import com.dralavia.fakecall.adapter.SelectCallAdapter;
import com.dralavia.fakecall.util.AnalyticsHelper;
import com.dralavia.fakecall.obj.CallProfile;

import java.util.ArrayList;

public class SelectCallActivity extends BaseActivity {
	private ArrayList<CallProfile> callList;

	/**
	 * The list starts empty and is filled once per onCreate; a recreated activity is a new
	 * instance with a new list, so entries are not duplicated.
	 */
	public SelectCallActivity() {
		callList = new ArrayList<>();
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsHelper.trackScreen(this, "选择默认来电头像页面");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		// toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.select_suggested_call));
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_title_color));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		ListView listview = (ListView) findViewById(R.id.listview);

        // add phone content
		addDefaultCalls();
		SelectCallAdapter adapter = new SelectCallAdapter(this, callList);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// pos indexes callList directly, which holds because the adapter was built from
				// this same list in this order.
				CallProfile profile = callList.get(pos);
                Intent data = new Intent();
                // The caller reads the extras "id" and "name"; for the first four profiles "id" is
                // -1 rather than a drawable resource.
                data.putExtra("id", profile.getPhotoId());
                data.putExtra("name", profile.getName());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public String getPageTitle() {
		return "选择头像页面";
	}

	/**
	 * Adds thirteen profiles in display order: four with photo id -1 and a localized name, then
	 * nine that pair a bundled drawable with a name string. Reordering these blocks reorders the
	 * list and changes which profile each tap returns.
	 */
	private void addDefaultCalls() {
		CallProfile defaultDaddy = new CallProfile();
		defaultDaddy.setPhotoId(-1);
		defaultDaddy.setName(getString(R.string.default_name_daddy));
		callList.add(defaultDaddy);

		CallProfile defaultMom = new CallProfile();
		defaultMom.setPhotoId(-1);
		defaultMom.setName(getString(R.string.default_name_mom));
		callList.add(defaultMom);

		CallProfile defaultBoyFriend = new CallProfile();
		defaultBoyFriend.setPhotoId(-1);
		defaultBoyFriend.setName(getString(R.string.default_name_boy_friend));
		callList.add(defaultBoyFriend);

		CallProfile defaultGirlFriend = new CallProfile();
		defaultGirlFriend.setPhotoId(-1);
		defaultGirlFriend.setName(getString(R.string.default_name_girl_friend));
		callList.add(defaultGirlFriend);

		// From here on each profile carries a drawable resource id as its photo id.
		CallProfile defaultPrivate = new CallProfile();
		defaultPrivate.setPhotoId(R.drawable.default_photo_trump);
		defaultPrivate.setName(getString(R.string.new_call_private_number_content));
		callList.add(defaultPrivate);

		CallProfile defaultSchool = new CallProfile();
		defaultSchool.setPhotoId(R.drawable.default_photo_school);
		defaultSchool.setName(getString(R.string.default_name_school));
		callList.add(defaultSchool);

		CallProfile defaultPolice = new CallProfile();
		defaultPolice.setPhotoId(R.drawable.default_photo_police);
		defaultPolice.setName(getString(R.string.default_name_police));
		callList.add(defaultPolice);

		CallProfile defaultFire = new CallProfile();
		defaultFire.setPhotoId(R.drawable.default_photo_fire);
		defaultFire.setName(getString(R.string.default_name_fire));
		callList.add(defaultFire);

		CallProfile defaultSanta = new CallProfile();
		defaultSanta.setPhotoId(R.drawable.default_photo_santa);
		defaultSanta.setName(getString(R.string.default_name_santa));
		callList.add(defaultSanta);

		CallProfile defaultIRS = new CallProfile();
		defaultIRS.setPhotoId(R.drawable.default_photo_irs);
		defaultIRS.setName(getString(R.string.default_name_irs));
		callList.add(defaultIRS);

		CallProfile defaultNASA = new CallProfile();
		defaultNASA.setPhotoId(R.drawable.default_photo_nasa);
		defaultNASA.setName(getString(R.string.default_name_nasa));
		callList.add(defaultNASA);

		CallProfile defaultFBI = new CallProfile();
		defaultFBI.setPhotoId(R.drawable.default_photo_fbi);
		defaultFBI.setName(getString(R.string.default_name_fbi));
		callList.add(defaultFBI);

		CallProfile defaultCSI = new CallProfile();
		defaultCSI.setPhotoId(R.drawable.default_photo_csi);
		defaultCSI.setName(getString(R.string.default_name_csi));
		callList.add(defaultCSI);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: {
			finish();
			break;
		}
		default:
			break;
		}
		// Returning true consumes every menu selection, not just home.
		return true;
	}

	@Override
	public void onDestroy() {
		// Runs before super.onDestroy(), while this activity is still a usable context for
		// Glide.get().
		Glide.get(SelectCallActivity.this).clearMemory();
		super.onDestroy();
	}

}
