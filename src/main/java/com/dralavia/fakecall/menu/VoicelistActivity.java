/*
 * Lets the user choose, record or delete audio clips and returns the chosen path to the caller.
 * The "path" extra seeds selectedPath. loadVoices queries the media store on a worker thread,
 * keeps existing files named "mp3" and lists clips from the app's voice directory first. Tapping a
 * row selects and plays it, and long-pressing deletes it after confirmation. The add button
 * records from the microphone, then showRenameDialog and addVoice prepend and select the new clip.
 * Back, the home arrow and both menu items end in returnResult, which puts selectedPath in the
 * "voice" extra.
 */
package com.dralavia.fakecall.menu;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.ListView;
import android.widget.Toast;

import com.dralavia.fakecall.BaseActivity;
import com.dralavia.fakecall.R;
import com.dralavia.fakecall.adapter.VoiceManageAdapter;
import com.dralavia.fakecall.obj.VoiceItem;
import com.dralavia.fakecall.util.AnalyticsHelper;
import com.dralavia.fakecall.util.AppUtils;
import com.dralavia.fakecall.util.VoicePlayer;

import java.io.File;
import java.util.ArrayList;

public class VoicelistActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Backing list for the adapter; the click, long-click and delete handlers all index into it by
	 * row position, so its order must match the rows shown.
	 */
	private ArrayList<VoiceItem> voices = new ArrayList<>();
	/**
	 * Built only when loadVoices finishes on the UI thread, so it is null until then; addVoice and
	 * the delete dialog call it directly.
	 */
	private VoiceManageAdapter adapter;
	private ListView listView;
	/**
	 * Path of the highlighted clip and the value returned as "voice"; the empty string means no
	 * clip, and it is never null after onCreate.
	 */
	private String selectedPath = "";
	/**
	 * Non-cancelable loading dialog, dismissed in the worker's finally block whether the query
	 * succeeded or not.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Recorder for the current session; each startRecording call replaces it, and stop, cancel or
	 * a failed start releases it.
	 */
	private MediaRecorder recorder;
	/**
	 * Counted by chronometer ticks and reset per recording; times 1000 gives the duration in
	 * milliseconds, so 7 ticks give 7000.
	 */
	private int recordSeconds;

	@Override
	public String getPageTitle() {
		return "选择录音页面";
	}

	@Override
	public void onStart(){
		super.onStart();
		AnalyticsHelper.trackScreen(this, "选择录音页面");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.voicelist_layout);

		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setTitle(getString(R.string.add_voice));
		mToolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_title_color));
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// A missing extra becomes "" so the later equals checks and the returned extra never see
		// null.
		selectedPath = getIntent().getStringExtra("path");
		if (selectedPath == null) {
			selectedPath = "";
		}
		listView = (ListView) findViewById(R.id.list_view);

		FloatingActionButton addBtn = (FloatingActionButton) findViewById(R.id.add_new);
		addBtn.setOnClickListener(this);

		// 加载音频
		loadVoices(this);

		// Marks the tapped clip as selected, redraws so the adapter can highlight it, then
		// previews it through the shared VoicePlayer.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				VoiceItem item = voices.get(position);
				selectedPath = item.getPath();

				adapter.setSelectedPath(selectedPath);
				adapter.notifyDataSetChanged();
				VoicePlayer.getInstance().playVoice(VoicelistActivity.this,
						selectedPath, true);
			}
		});

		// Returning true consumes the long-press, so the normal tap handler does not also select
		// and play the row.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {
				AnalyticsHelper.trackEventWithCategory(VoicelistActivity.this, "选择录音页", "删除录音", "长按删除录音", null);
				if (position >= 0 && position < voices.size()) {
					deleteVoice(position);
				} else {
					Toast.makeText(VoicelistActivity.this,
							getString(R.string.customSelect),
							Toast.LENGTH_SHORT).show();
				}
				return true;
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 加载音频
	 */
	private void loadVoices(final Context ctx) {
		// Does nothing unless external storage is mounted, in which case no adapter is attached;
		// setup exceptions are only reported to analytics.
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				progressDialog = new ProgressDialog(VoicelistActivity.this);
				progressDialog.setMessage(getString(R.string.loading));
				progressDialog.setCancelable(false);
				progressDialog.show();

				// The query runs off the UI thread; its finally block always posts back to dismiss
				// the dialog and attach the adapter, so after a failure the list shows whatever
				// rows were collected first.
				new Thread() {
					@Override
					public void run() {
						Cursor cursor = null;
						try {
							if (voices == null) {
								voices = new ArrayList<>();
							} else {
								voices.clear();
							}
							ArrayList<VoiceItem> recordVoices = new ArrayList<>();
							String[] projection = new String[]{
									MediaStore.Audio.Media._ID,
									MediaStore.Audio.Media.DATA,
									MediaStore.Audio.Media.DURATION,
									MediaStore.Audio.Media.SIZE,
									MediaStore.Audio.Media.DISPLAY_NAME
							};
							// Rows come newest-modified first, and each group keeps that order.
							cursor = ctx.getContentResolver().query(
									MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
									projection, null, null,
									MediaStore.Audio.Media.DATE_MODIFIED + " desc");

							while (cursor != null && cursor.moveToNext()) {
								String path = cursor
										.getString(cursor
												.getColumnIndex(MediaStore.Audio.Media.DATA));
								File f = new File(path);
								// Media store rows can point at files no longer on disk; those are
								// skipped.
								if (!f.exists()) {
									continue;
								}

								String name = cursor.getString(cursor
										.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
								// Only names ending in "mp3", in any letter case, are kept:
								// "Ring.MP3" passes, "a.m4a" is skipped.
								if (TextUtils.isEmpty(name)
										|| !name.toLowerCase().endsWith("mp3")) {
									continue;
								}

								VoiceItem voi = new VoiceItem();
								int id = cursor
										.getInt(cursor
												.getColumnIndex(MediaStore.Audio.Media._ID));
								voi.setId(id);
								voi.setName(name);
								voi.setPath(path);

								long size = cursor
										.getLong(cursor
												.getColumnIndex(MediaStore.Audio.Media.SIZE));
								voi.setSize(size);

								long duration = cursor
										.getLong(cursor
												.getColumnIndex(MediaStore.Audio.Media.DURATION));
								voi.setDuration(duration);

								// Clips whose path contains the app's voice directory are held
								// apart so they can be placed on top.
								if (path.contains(AppUtils.getVoiceDirectory(ctx))) {
									recordVoices.add(voi);
								} else {
									voices.add(voi);
								}
							}
							// Inserting at index 0 from last to first keeps their order: recorded
							// [A, B] with others [X] gives B then A, so [A, B, X].
							int size = recordVoices.size();
							if (size > 0) {
								for (int i = size - 1; i >= 0; i--) {
									voices.add(0, recordVoices.get(i));
								}
							}

						} catch (Exception e) {
							AnalyticsHelper.trackException(ctx,
									"Utils/initSDMp3 2", e, false);
							e.printStackTrace();
						} finally {
							if (cursor != null && !cursor.isClosed()) {
								cursor.close();
							}
							// The adapter touches the ListView, so it is built on the UI thread
							// and given selectedPath so the first highlight matches the path from
							// the intent.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										if (null != progressDialog
												&& (progressDialog.isShowing())) {
											progressDialog.dismiss();
										}
										adapter = new VoiceManageAdapter(ctx,
												voices);
										adapter.setSelectedPath(selectedPath);
										listView.setAdapter(adapter);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
					}
				}.start();
			}

		} catch (Exception e) {
			AnalyticsHelper.trackException(ctx, "Utils/initSDMp3 2", e, false);
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {

		// Only the floating add button is handled; exceptions from starting a recording are
		// swallowed here.
		switch (v.getId()) {
			case R.id.add_new:
				AnalyticsHelper.trackEventWithCategory(this, "选择录音页", "添加录音", "点击添加录音按钮", null);
				try {
					startRecording();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops any preview playback when the screen leaves the foreground.
		VoicePlayer.getInstance().stopVoice();
	}

	/**
	 * Nothing changes unless OK is pressed; the position is captured when the dialog is built, so
	 * the list must not shift before confirmation.
	 */
	private void deleteVoice(final int position) {
		if (position < voices.size()) {
			final VoiceItem item = voices.get(position);
			if (item != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(item.getName());
				String message = getString(R.string.voicemanage_deletedialog_message_text);
				builder.setMessage(message);
				builder.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								// Deleting the selected clip clears the selection and stops
								// playback, so the result cannot point at the removed file.
								if (item.getPath().equals(selectedPath)) {
									selectedPath = "";
									VoicePlayer.getInstance().stopVoice();
								}

								File f = new File(item.getPath());
								if (f.exists()) {
									f.delete();
								}
								// The media store row is removed by path as well, so the clip is
								// gone from the store, not only from disk.
								removeFromMediaStore(item.getPath());
								voices.remove(position);
								adapter.notifyDataSetChanged();
							}
						});
				builder.setNegativeButton(getString(R.string.lib_cancel), null);
				builder.show();
			}
		}
	}

	/**
	 * Records from the microphone into a newly named file in the app's voice directory, then shows
	 * a timer dialog whose buttons either stop and keep the clip or cancel and delete it.
	 */
	private void startRecording() {
		AnalyticsHelper.trackScreen(this, "录制声音--开始");
		final File f = new File(AppUtils.getVoiceDirectory(this),
				AppUtils.generateFileName() + ".mp3");

		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(f.getAbsolutePath());
			recorder.prepare();
			recorder.start();
		} catch (Exception e2) {
			e2.printStackTrace();
			AnalyticsHelper.trackScreen(this, "录制声音--失败--1");
			AnalyticsHelper.trackException(this,
					"VoiceListActivity/recordVoice--1", e2, false);
			try {
				recorder.stop();
				recorder.release();
			} catch (Exception e) {
				recorder.release();
				AnalyticsHelper.trackScreen(this, "录制声音--失败--2");
				AnalyticsHelper.trackException(this,
						"VoiceListActivity/recordVoice--2", e, false);
				e.printStackTrace();
				Toast.makeText(this, getString(R.string.fail_please_retry),
						Toast.LENGTH_LONG).show();
			}

			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String title = getString(R.string.voicemanage_recorddialog_title_text);
		builder.setTitle(title);

		// progressbar
		View contentView = getLayoutInflater().inflate(
				R.layout.voicemanage_new_processbar_layout, null);
		// Reset so ticks from an earlier recording do not carry over.
		recordSeconds = 0;
		final Chronometer time = (Chronometer) contentView
				.findViewById(R.id.time);
		time.start();
		time.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
			@Override
			public void onChronometerTick(Chronometer chronometer) {
				recordSeconds++;
			}
		});

		// Non-cancelable so the session can only end through the two buttons, each of which
		// releases the recorder.
		builder.setCancelable(false);
		builder.setView(contentView);
		String stop = getString(R.string.stop);
		builder.setPositiveButton(stop, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Stopping finalizes the file; only when it exists does the rename dialog open,
				// with the tick count as the duration.
				if (recorder != null) {
					try {
						recorder.stop();
						recorder.release();
						if (f.exists()) {
							showRenameDialog(f, recordSeconds * 1000);
						}
						time.stop();
					} catch (Exception e) {
						e.printStackTrace();
						recorder.release();
						time.stop();
						AnalyticsHelper
								.trackScreen(VoicelistActivity.this, "录制声音--失败--3");
						AnalyticsHelper.trackException(VoicelistActivity.this,
								"VoiceListActivity/recordVoice--3", e, false);
						Toast.makeText(VoicelistActivity.this,
								getString(R.string.fail_please_retry),
								Toast.LENGTH_LONG).show();
					}

				}
			}
		});
		builder.setNegativeButton(getString(R.string.lib_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AnalyticsHelper
								.trackScreen(VoicelistActivity.this, "录制声音--取消录音");
						// Cancelling stops the recorder and deletes the partial file.
						if (recorder != null) {
							try {
								recorder.stop();
								recorder.release();
								time.stop();
								if (f.exists()) {
									f.delete();
								}
							} catch (Exception e) {
								e.printStackTrace();
								recorder.release();
								time.stop();
							}
						}
					}
				});
		builder.show();
	}


	/**
	 * Prefills the name with the file name minus ".mp3", all selected; each button ends in exactly
	 * one addVoice call, with the renamed or the original file.
	 */
	private void showRenameDialog(final File f, final long duration) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String title = getString(R.string.rename);
		builder.setTitle(title);
		builder.setCancelable(false);
		View view = getLayoutInflater().inflate(R.layout.voicemanage_new_layout, null);
		final AppCompatEditText nameInput = (AppCompatEditText) view
				.findViewById(R.id.voicemanage_new_name);
		// For a file "x.mp3" the field shows "x".
		String name = f.getName().replace(".mp3", "");
		nameInput.setText(name);
		nameInput.setSelection(0, nameInput.getText().toString().trim().length());
		AppUtils.showKeyboard(this, nameInput);
		builder.setView(view);
		String save = getString(R.string.newcall_save_btn);
		builder.setPositiveButton(save, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				AnalyticsHelper.trackScreen(VoicelistActivity.this,
						"录制声音--重命名保存");
				AppUtils.hideKeyboard(VoicelistActivity.this, nameInput);
				String name = nameInput.getText().toString().trim();
				if (!name.equals("")) {
					File dest = new File(AppUtils
							.getVoiceDirectory(VoicelistActivity.this), name
							+ ".mp3");
					// Avoids overwriting: if "Hello.mp3" exists it tries "Hello_1.mp3", then
					// "Hello_2.mp3", until a name is free.
					int i = 1;
					while (dest.exists()) {
						dest = new File(AppUtils
								.getVoiceDirectory(VoicelistActivity.this), name
								+ "_" + i + ".mp3");
						i++;
					}

					// If renameTo fails the original file is kept and added under its generated
					// name.
					if (f.renameTo(dest)) {
						addVoice(dest.getName(), dest.getAbsolutePath(),
								duration);
					} else {
						addVoice(f.getName(), f.getAbsolutePath(), duration);
					}
				} else {
					// A blank name keeps the generated file name.
					addVoice(f.getName(), f.getAbsolutePath(), duration);
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(getString(R.string.lib_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppUtils.hideKeyboard(VoicelistActivity.this, nameInput);
						AnalyticsHelper.trackScreen(VoicelistActivity.this,
								"录制声音--取消重命名直接保存");
						addVoice(f.getName(), f.getAbsolutePath(), duration);
						dialog.dismiss();
					}
				});
		builder.show();
	}


	/**
	 * Deletes the media store rows whose DATA column equals the path; failures are only reported.
	 */
	private void removeFromMediaStore(String path) {
		try {
			ContentResolver resolver = getContentResolver();
			resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					MediaStore.Audio.Media.DATA + "=?", new String[]{path});
		} catch (Exception e) {
			AnalyticsHelper.trackException(this,
					"VoicelistActivity/removeFromMeida", e, false);
		}

	}

	/**
	 * Works only with external storage mounted and relies on the adapter built by loadVoices.
	 * Prepends the clip, selects it and refreshes the list, then registers it in the media store
	 * so the next load finds it.
	 */
	private void addVoice(String name, String path, long duration) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			VoiceItem item = new VoiceItem();
			item.setName(name);
			item.setPath(path);
			item.setSize(new File(path).length());
			item.setDuration(duration);
			voices.add(0, item);

			selectedPath = path;
			adapter.setSelectedPath(selectedPath);
			adapter.notifyDataSetChanged();

			ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
			values.put(MediaStore.Audio.Media.DATA, path);
			// The media store keeps modification time in seconds, so milliseconds are divided by
			// 1000: 5250 ms becomes 5 s.
			values.put(MediaStore.Audio.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
			values.put(MediaStore.Audio.Media.DURATION, duration);
			values.put(MediaStore.Audio.Media.SIZE, new File(path).length());
			values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
			try {
				getContentResolver().insert(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			} catch (Exception e) {
				// If the insert throws, the media scanner is asked to scan the file instead.
				Uri uri = Uri.fromFile(new File(path));
				sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
				AnalyticsHelper.trackException(this, "Utils/addSongs", e, false);
			}
		}
	}

	/**
	 * Reuses the launching intent, adds selectedPath as "voice" ("" for no clip), and always
	 * reports RESULT_OK before finishing.
	 */
	private void returnResult() {
		Intent resultIntent = getIntent();
		resultIntent.putExtra("voice", selectedPath);
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back returns the current selection instead of cancelling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnResult();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Ids of the two menu items added in onCreateOptionsMenu.
	 */
	private final int menuNoVoiceId = Menu.FIRST;
	private final int menuSaveId = Menu.FIRST + 1;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				returnResult();
				break;
			case menuNoVoiceId:
				// "No voice" clears the selection so the caller receives "".
				selectedPath = "";
				returnResult();
				break;
			case menuSaveId:
				returnResult();
				break;

			default:
				break;
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem noVoiceItem = menu.add(Menu.NONE, menuNoVoiceId, Menu.NONE,
				getString(R.string.detailNoVoice).toUpperCase());
		noVoiceItem.setIcon(R.drawable.ic_volume_off_white_24dp);
		// Both items always appear as toolbar icons, not in the overflow menu.
		MenuItemCompat.setShowAsAction(noVoiceItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

		MenuItem saveItem = menu.add(Menu.NONE, menuSaveId, Menu.NONE,
				getString(R.string.newcall_save_btn));
		saveItem.setIcon(R.drawable.ic_done_white_24dp);
		MenuItemCompat.setShowAsAction(saveItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

		return super.onCreateOptionsMenu(menu);
	}

}
