/*
 * Edits the settings of a Call object that arrives in the "call" intent extra: private number,
 * vibration, ringtone, repeat schedule, talk time and call type. A click on a row changes that
 * call object directly, then the matching update method redraws the row's switch or summary text.
 * The repeat setting takes two steps: an interval chosen from a list or typed in, then a count
 * dialog. Boolean flags stop a second copy of the same dialog from opening. The back key and the
 * Up button hand the edited call back with RESULT_OK, and the chosen ringtone comes in through
 * onActivityResult with request code 0.
 */
package com.dralavia.fakecall.menu;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralavia.fakecall.BaseActivity;
import com.dralavia.fakecall.R;
import com.dralavia.fakecall.ads.mobvista.MobVistaAds;
import com.dralavia.fakecall.util.AnalyticsHelper;
import com.dralavia.fakecall.util.AppUtils;
import com.dralavia.fakecall.obj.Call;

/**
 * Rows are wired to this activity as the click listener, so onClick dispatches on the view id of
 * each row.
 */
public class CallMoreSettingActivity extends BaseActivity implements
		View.OnClickListener {
	private SwitchCompat privateSwitch;
	private TextView privateText;
	private SwitchCompat vibrateSwitch;
	private TextView vibrateText;
	private TextView ringText;
	private TextView repeatText;
	private TextView talkTimeText;
	private TextView callTypeText;

	/**
	 * Read from the intent in onCreate before initViews. Every update method and dialog reads or
	 * writes it, so the launching intent has to carry it.
	 */
	private Call call;

	private final int count = 0;
	/**
	 * Each of these three flags is set just before its dialog is shown and cleared by that
	 * dialog's item, button or cancel listeners. While a flag is true, the matching show method
	 * returns at once, so a quick double tap opens only one dialog.
	 */
	private boolean inputDialogShowing = false;
	private boolean talkTimeDialogShowing = false;
	private boolean repeatDialogShowing = false;
	private final int defaultType = 1;

	@Override
	public void onStart() {
		super.onStart();
		AnalyticsHelper.trackScreen(this, "New Call更多设置页面");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newcall_more_setting_layout);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.more_setting));
		toolbar.setTitleTextColor(getResources().getColor(
				R.color.toolbar_title_color));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Must run before initViews, which reads call to fill in every row.
		call = (Call) getIntent().getSerializableExtra("call");
		initViews();

	}

	@Override
	public void onResume() {
		super.onResume();
		MobVistaAds.preload();
	}

	/**
	 * Finds each row and its summary view, sends every row click to onClick, then fills each
	 * summary from the current state of call.
	 */
	private void initViews() {
		RelativeLayout privateLayout = (RelativeLayout) findViewById(R.id.private_layout);
		privateText = (TextView) findViewById(R.id.private_text);
		privateSwitch = (SwitchCompat) findViewById(R.id.private_box);
		RelativeLayout vibrateLayout = (RelativeLayout) findViewById(R.id.vibrate_layout);
		vibrateText = (TextView) findViewById(R.id.vibrate_text);
		vibrateSwitch = (SwitchCompat) findViewById(R.id.vibrate_box);
		RelativeLayout ringLayout = (RelativeLayout) findViewById(R.id.ring_layout);
		ringText = (TextView) findViewById(R.id.ring);
		RelativeLayout repeatLayout = (RelativeLayout) findViewById(R.id.repeat_layout);
		repeatText = (TextView) findViewById(R.id.repeat);
		RelativeLayout talkTimeLayout = (RelativeLayout) findViewById(R.id.talk_time_layout);
		talkTimeText = (TextView) findViewById(R.id.talk_time);

		RelativeLayout callTypeLayout = (RelativeLayout) findViewById(R.id.call_type_layout);
		callTypeText = (TextView) findViewById(R.id.call_type);

		privateLayout.setOnClickListener(this);
		vibrateLayout.setOnClickListener(this);
		ringLayout.setOnClickListener(this);
		repeatLayout.setOnClickListener(this);
		talkTimeLayout.setOnClickListener(this);
		callTypeLayout.setOnClickListener(this);

		updatePrivateState();
		updateVibrateState();
		updateRingText();
		updateRepeatText();
		updateTalkTimeText();
		updateCallTypeText();
	}

	@Override
	public String getPageTitle() {
		return "FakeCall更多设置页面";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.private_layout:
			AnalyticsHelper.trackEventWithCategory(this, "New call页", "是否是私有号码",
					"点击私有号码按钮", null);
			// Flips the stored flag and then redraws from it, so the switch always shows the
			// stored value rather than its own toggled state.
			call.setPrivateNumber(!call.isPrivateNumber());
			updatePrivateState();
			break;
		case R.id.vibrate_layout:
			AnalyticsHelper.trackEventWithCategory(this, "New call页", "是否震动",
					"点击是否震动按钮", null);
			call.setVibrate(!call.isVibrate());
			updateVibrateState();
			break;
		case R.id.ring_layout:
			AnalyticsHelper.trackEventWithCategory(this, "New call页", "选择铃声",
					"点击铃声按钮", null);
			// Any exception here, including one raised while building the preselect URI, is
			// printed and ignored, so the ringtone stays as it was.
			try {
				Intent ringtonePicker = new Intent(
						RingtoneManager.ACTION_RINGTONE_PICKER);
				ringtonePicker.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
						RingtoneManager.TYPE_RINGTONE);
				ringtonePicker.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT,
						true);
				// Preselects the current ring in the picker. getRingtone() must therefore hold a
				// parseable URI string.
				ringtonePicker.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
						Uri.parse(call.getRingtone()));
				// Request code 0 is the one onActivityResult checks when the picked ringtone comes
				// back.
				startActivityForResult(
						Intent.createChooser(ringtonePicker,
								getString(R.string.ringsetup_ring_text)),
						0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.repeat_layout:
			AnalyticsHelper.trackEventWithCategory(this, "New call页", "选择重复来电",
					"点击重复来电按钮", null);
			showRepeatDialog();
			break;
		case R.id.talk_time_layout:
			AnalyticsHelper.trackEventWithCategory(this, "New call页", "选择通话时间",
					"点击通话时间按钮", null);
			showTalkTimeDialog();
			break;
		case R.id.call_type_layout:
			showCallTypeDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * The radio buttons and checkbox start from the call's current values. The call changes only
	 * when the positive button is pressed; Cancel leaves it untouched.
	 */
	private void showCallTypeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.call_type));
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View view = layoutInflater.inflate(
				R.layout.newcall_select_call_type_dialog, null);
		builder.setView(view);

		final RadioButton incomingButton = (RadioButton) view
				.findViewById(R.id.incoming);
		final RadioButton outgoingButton = (RadioButton) view
				.findViewById(R.id.outgoing);
		final RadioButton missedButton = (RadioButton) view
				.findViewById(R.id.missed);
		final CheckBox notificationBox = (CheckBox) view
				.findViewById(R.id.show_notification);

		// call types: 1 incoming, 2 outgoing, 3 missed
		switch (call.getType()) {
		case 1:
			incomingButton.setChecked(true);
			break;
		case 2:
			outgoingButton.setChecked(true);
			break;
		case 3:
			missedButton.setChecked(true);
			break;
		default:
			break;
		}
		notificationBox.setChecked(call.isShowNotification());
		// Runs after the checkbox is set, so a type other than missed clears and disables it at
		// once. Example: type 2 with showNotification true shows an unchecked, greyed box, and
		// pressing the button stores false.
		updateNotificationBox(call.getType(), notificationBox);

		// The listeners are attached after the preselection above, so that setChecked does not
		// fire them; the explicit call just above covers the initial state.
		incomingButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							updateNotificationBox(1,
									notificationBox);
						}
					}
				});
		outgoingButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							updateNotificationBox(2,
									notificationBox);
						}
					}
				});
		missedButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							updateNotificationBox(3,
									notificationBox);
						}
					}
				});

		builder.setPositiveButton(getString(R.string.newcall_repeatdialog_set_btn),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// If no button is checked, which happens when the stored type is not 1, 2
						// or 3, the type keeps its old value and only the notification flag is
						// written.
						if (incomingButton.isChecked()){
							call.setType(1);
						}
						else if (outgoingButton.isChecked()){
							call.setType(2);
						}
						else if (missedButton.isChecked()){
							call.setType(3);
						}
						call.setShowNotification(notificationBox.isChecked());
						updateCallTypeText();
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(
				getString(R.string.lib_cancel),null);
		builder.show();
	}

	// the notification option is only available for missed calls
	private void updateNotificationBox(int callType, CheckBox notificationBox){
		// Disabling also unchecks the box, so going from missed to another type and back leaves it
		// unchecked.
		if (callType == 3){
			notificationBox.setTextColor(Color.parseColor("#FFFFFF"));
			notificationBox.setEnabled(true);
		} else {
			notificationBox.setTextColor(Color.parseColor("#80FFFFFF"));
			notificationBox.setEnabled(false);
			notificationBox.setChecked(false);
		}
	}

	private void updatePrivateState() {
		if (call.isPrivateNumber()) {
			privateText.setText(getString(R.string.on));
			privateSwitch.setChecked(true);
		} else {
			privateText.setText(getString(R.string.off));
			privateSwitch.setChecked(false);
		}
	}

	private void updateRingText() {
		ringText.setText(call.getRingName(this));
	}

	private void updateVibrateState() {
		if (call.isVibrate()) {
			vibrateText.setText(getString(R.string.on));
			vibrateSwitch.setChecked(true);
		} else {
			vibrateText.setText(getString(R.string.off));
			vibrateSwitch.setChecked(false);
		}
	}

	private void updateRepeatText() {
		// A repeat needs both values, so the summary is hidden if either one is zero. Example:
		// count 3 and interval 5 give "3 <times> , 5 <minutes>"; an interval of 1 uses the
		// singular minute string.
		if (call.getRepeatCount() == 0 || call.getRepeatInterval() == 0) {
			repeatText.setVisibility(View.GONE);
		} else {
			repeatText.setVisibility(View.VISIBLE);
			StringBuilder sb = new StringBuilder();
			sb.append(call.getRepeatCount()).append(" ");
			sb.append(getString(R.string.new_call_times));
			sb.append(" , ").append(call.getRepeatInterval()).append(" ");
			sb.append(call.getRepeatInterval() > 1 ? getString(R.string.minutes) : getString(R.string.minute));
			repeatText.setText(sb.toString());
		}
	}

	private void updateTalkTimeText() {
		if (call.getTalkTime() == 0) {
			talkTimeText.setVisibility(View.GONE);
		} else {
			talkTimeText.setVisibility(View.VISIBLE);
			// The number and the unit string are joined with no space, so 30 becomes "30" followed
			// directly by the second string.
			talkTimeText.setText(call.getTalkTime() + getString(R.string.second));
		}
	}

	private void updateCallTypeText(){
		// A type outside 1 to 3 leaves the text it had before.
		switch (call.getType()) {
			case 1:
				callTypeText.setText(getString(R.string.incoming));
				break;
			case 2:
				callTypeText.setText(getString(R.string.outgoing));
				break;
			case 3:
				callTypeText.setText(getString(R.string.missed));
				break;
			default:
				break;
		}
	}

	/**
	 * The flag is cleared on every way out: a list item, the Custom button or cancel.
	 */
	private void showTalkTimeDialog() {
		if (!talkTimeDialogShowing) {
			final String[] talkTimeLabels = new String[] {
					"15" + getString(R.string.second),
					"30" + getString(R.string.second),
					"60" + getString(R.string.second),
					"120" + getString(R.string.second), getString(R.string.none) };
			talkTimeDialogShowing = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.new_call_length_of_call));
			builder.setItems(talkTimeLabels, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					talkTimeDialogShowing = false;
					dialog.dismiss();
					// Indices follow the talkTimeLabels order: 15, 30, 60 and 120 seconds, then
					// none, which stores 0 and hides the summary.
					switch (which) {
					case 0:
						AnalyticsHelper.trackEventWithCategory(
								CallMoreSettingActivity.this, "New call页",
								"通话时间15秒", "选择通话时间按钮", null);
						call.setTalkTime(15);
						break;
					case 1:
						AnalyticsHelper.trackEventWithCategory(
								CallMoreSettingActivity.this, "New call页",
								"通话时间30秒", "选择通话时间按钮", null);
						call.setTalkTime(30);
						break;
					case 2:
						AnalyticsHelper.trackEventWithCategory(
								CallMoreSettingActivity.this, "New call页",
								"通话时间60秒", "选择通话时间按钮", null);
						call.setTalkTime(60);
						break;
					case 3:
						AnalyticsHelper.trackEventWithCategory(
								CallMoreSettingActivity.this, "New call页",
								"通话时间120秒", "选择通话时间按钮", null);
						call.setTalkTime(120);
						break;
					case 4:
						AnalyticsHelper.trackEventWithCategory(
								CallMoreSettingActivity.this, "New call页",
								"通话时间none秒", "选择通话时间按钮", null);
						call.setTalkTime(0);
						break;
					default:
						break;
					}
					updateTalkTimeText();
				}
			});
			// The Custom button opens the free-input dialog, keyed by this dialog's title string
			// id. The flag is cleared after that call, and the input dialog's own flag guards it
			// from then on.
			builder.setNegativeButton(getString(R.string.custom),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AnalyticsHelper.trackEventWithCategory(
									CallMoreSettingActivity.this, "New call页",
									"自定义通话时间", "点击自定义通话时间按钮", null);
							showCustomInputDialog(
									R.string.new_call_length_of_call);
							talkTimeDialogShowing = false;
						}
					});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					talkTimeDialogShowing = false;
				}
			});
			builder.show();
		}
	}

	/**
	 * First step of the repeat setting. Items 0 to 3 store an interval of 1, 2, 5 or 10 minutes
	 * and go on to the count dialog. Item 4 clears both the count and the interval. The Custom
	 * button sends a typed interval down the same path.
	 */
	private void showRepeatDialog() {
		if (!repeatDialogShowing) {
			repeatDialogShowing = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.newcall_repeatdialog_title_text));
			builder.setItems(new String[] { getString(
					R.string.new_call_repeat_1),
					getString(R.string.new_call_repeat_2),
					getString(R.string.new_call_repeat_5),
					getString(R.string.new_call_repeat_10),
					getString(R.string.none) },
					new DialogInterface.OnClickListener() {
						// For the interval items the summary is not redrawn here; the count dialog
						// redraws it once a count is chosen or the dialog is cancelled.
						public void onClick(DialogInterface dialog, int which) {
							repeatDialogShowing = false;
							switch (which) {
							case 0:
								AnalyticsHelper.trackEventWithCategory(
										CallMoreSettingActivity.this,
										"New call页", "重复间隔1分",
										"点击重复次数按钮", null);
								call.setRepeatInterval(1);
								showRepeatCountDialog();
								break;
							case 1:
								AnalyticsHelper.trackEventWithCategory(
										CallMoreSettingActivity.this,
										"New call页", "重复间隔2分",
										"点击重复次数按钮", null);
								call.setRepeatInterval(2);
								showRepeatCountDialog();
								break;
							case 2:
								AnalyticsHelper.trackEventWithCategory(
										CallMoreSettingActivity.this,
										"New call页", "重复间隔5分",
										"点击重复次数按钮", null);
								call.setRepeatInterval(5);
								showRepeatCountDialog();
								break;
							case 3:
								AnalyticsHelper.trackEventWithCategory(
										CallMoreSettingActivity.this,
										"New call页", "重复间隔10分",
										"点击重复次数按钮", null);
								call.setRepeatInterval(10);
								showRepeatCountDialog();
								break;
							case 4:
								call.setRepeatCount(0);
								call.setRepeatInterval(0);
								updateRepeatText();
								break;
							default:
								break;
							}
						}
					});
			builder.setNegativeButton(getString(R.string.custom),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AnalyticsHelper.trackEventWithCategory(
									CallMoreSettingActivity.this, "New call页",
									"自定义重复来电次数", "点击自定义重复次数按钮",
									null);
							repeatDialogShowing = false;
							showCustomInputDialog(R.string.newcall_repeatdialog_title_text);
						}
					});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					repeatDialogShowing = false;
				}
			});
			builder.show();
		}
	}

	/**
	 * type is a string resource id that serves both as the mode selector and as the dialog title.
	 * Talk time accepts up to 5 characters in seconds; the repeat interval accepts up to 2
	 * characters in minutes.
	 */
	private void showCustomInputDialog(final int type){
		if (!inputDialogShowing) {
			inputDialogShowing = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			RelativeLayout layout = (RelativeLayout) this
					.getLayoutInflater().inflate(
							R.layout.newcall_repeatdialog_layout,
							null);
			final EditText inputEdit = (EditText) layout
					.findViewById(R.id.dialog_input);
			// Opens the keyboard for the input field. Every close path below hides it again.
			AppUtils.showKeyboard(this, inputEdit);
			final TextView dialogText = (TextView) layout
					.findViewById(R.id.dialog_text);
			switch (type){
				case  R.string.new_call_length_of_call:
					builder.setTitle(this.getString(R.string.new_call_length_of_call));
					dialogText.setText(getString(R.string.second));
					inputEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							5) });
					break;
				case R.string.newcall_repeatdialog_title_text:
					builder.setTitle(this.getString(R.string.newcall_repeatdialog_title_text));
					dialogText.setText(getString(R.string.minutes));
					inputEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							2) });
					break;
				default:
					break;
			}
			builder.setView(layout);
			builder.setPositiveButton(
					getString(R.string.newcall_repeatdialog_set_btn),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
											int which) {
							AppUtils.hideKeyboard(CallMoreSettingActivity.this, inputEdit);
							inputDialogShowing = false;
							String num = inputEdit.getText().toString()
									.trim();
							// Empty input clears the value. Otherwise the trimmed text is parsed
							// as an int. For repeats the number is stored as the interval in
							// minutes and goes on to the count dialog, just like a list choice.
							switch (type){
								case R.string.new_call_length_of_call:
									if (num.equals("")) {
										call.setTalkTime(0);
									} else {
										call.setTalkTime(Integer.parseInt(num));
									}
									updateTalkTimeText();
									break;
								case R.string.newcall_repeatdialog_title_text:
									if (num.equals("")) {
										call.setRepeatCount(0);
										call.setRepeatInterval(0);
										updateRepeatText();
									} else {
										call.setRepeatInterval(Integer.parseInt(num));
										showRepeatCountDialog();
									}
									break;
								default:
									break;
							}
						}
					});
			builder.setNegativeButton(
					getString(R.string.lib_cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
											int which) {
							AppUtils.hideKeyboard(CallMoreSettingActivity.this, inputEdit);
							inputDialogShowing = false;
						}
					});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					inputDialogShowing = false;
					AppUtils.hideKeyboard(CallMoreSettingActivity.this, inputEdit);
				}
			});
			// Runs whenever the dialog closes, including after the buttons, so the flag and
			// keyboard are reset even on paths the button listeners do not cover.
			builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					inputDialogShowing = false;
					AppUtils.hideKeyboard(CallMoreSettingActivity.this, inputEdit);
				}
			});
			builder.show();
		}
	}

	/**
	 * Second step of the repeat setting. No item is preselected (-1). Choosing an item stores the
	 * count, redraws the summary and closes the dialog.
	 */
	private void showRepeatCountDialog() {
		final String[] repeatCountLabels = new String[] {
				2 + " " + getString(R.string.new_call_times),
				3 + " " + getString(R.string.new_call_times),
				5 + " " + getString(R.string.new_call_times),
				7 + " " + getString(R.string.new_call_times),
				10 + " " + getString(R.string.new_call_times) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.new_call_repeat_count));
		builder.setSingleChoiceItems(repeatCountLabels, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Indices map to 2, 3, 5, 7 and 10 repeats, in the order of
						// repeatCountLabels. Picking one closes the dialog at once.
						switch (which) {
						case 0:
							AnalyticsHelper.trackEventWithCategory(
									CallMoreSettingActivity.this, "New call页",
									"重复次数 2", "点击重复次数按钮", null);
							call.setRepeatCount(2);
							break;
						case 1:
							AnalyticsHelper.trackEventWithCategory(
									CallMoreSettingActivity.this, "New call页",
									"重复次数 3", "点击重复次数按钮", null);
							call.setRepeatCount(3);
							break;
						case 2:
							AnalyticsHelper.trackEventWithCategory(
									CallMoreSettingActivity.this, "New call页",
									"重复次数 5", "点击重复次数按钮", null);
							call.setRepeatCount(5);
							break;
						case 3:
							AnalyticsHelper.trackEventWithCategory(
									CallMoreSettingActivity.this, "New call页",
									"重复次数 7", "点击重复次数按钮", null);
							call.setRepeatCount(7);
							break;
						case 4:
							AnalyticsHelper.trackEventWithCategory(
									CallMoreSettingActivity.this, "New call页",
									"重复次数 10", "点击重复次数按钮", null);
							call.setRepeatCount(10);
							break;
						default:
							break;
						}
						updateRepeatText();
						dialog.dismiss();

					}
				});
		// If no count has ever been chosen, the interval just set is cleared as well, so no
		// half-set repeat is left. Example: interval 5 with count 0, then back, gives interval 0
		// and a hidden summary. A count chosen earlier is kept together with the new interval.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (call.getRepeatCount() == 0) {
					call.setRepeatInterval(0);
				}
				updateRepeatText();
			}
		});
		builder.show();
	}

	/**
	 * A null picked URI means the silent entry was chosen, and the detailSilent string is stored.
	 * A URI that RingtoneManager cannot resolve stores an empty string. Otherwise the URI string
	 * is stored, and the picker later parses it again to preselect it. Cancelled results change
	 * nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			// Request code 0 matches the picker started from the ring row.
			if (resultCode == RESULT_OK && data != null) {
				Uri uri = data
						.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				if (uri == null) {
					call.setRingtone(getString(R.string.detailSilent));
				} else {
					Ringtone ringtone = RingtoneManager
							.getRingtone(this, uri);
					if (ringtone == null) {
						call.setRingtone("");
					} else {
						call.setRingtone(uri.toString());
					}
				}
				updateRingText();
			}
			break;
		}
	}

	/**
	 * The back key is consumed here so the edited call is returned instead of the activity closing
	 * without a result.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Puts the edited call into the "call" extra of the result and finishes. The back key and the
	 * Up button both exit this way.
	 */
	private void finishWithResult() {
		Intent intent = new Intent();
		intent.putExtra("call", call);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Adds a menu item with id 1 and an animated icon. The cast requires the light_house drawable
	 * to be an AnimationDrawable. Setting one-shot to false makes the animation loop, and it
	 * starts 500 ms later through handler.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuItem menuItem = menu.add(0, 1, 0, "");
		menuItem.setIcon(R.drawable.light_house);
		MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		final AnimationDrawable animation = (AnimationDrawable) menuItem.getIcon();
		animation.setOneShot(false);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (animation != null) {
					animation.start();
				}
			}
		}, 500);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Up returns the edited call. Item 1 opens the ad wall and logs an event. The method returns
	 * true for any item, so none is passed on to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home: {
				finishWithResult();
				break;
			}
			case 1: {
				MobVistaAds.startWall(this);
				AnalyticsHelper.trackEvent(this, "更多设置页面", "点击灯塔", "");
			}
		}
		return true;
	}

	/**
	 * Created during field initialization, on the thread that builds the activity, so the delayed
	 * Runnable from onCreateOptionsMenu runs on that thread's looper.
	 */
	private Handler handler = new Handler(){
	};

}
