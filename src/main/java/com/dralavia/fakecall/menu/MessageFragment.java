/*
 * Lets the user compose a fake SMS or MMS, with contact, number, text, an optional attachment with
 * subject, folder and date/time. It writes the message both to the app's own store through
 * CallRepository and to the system message store through MessageInserter. The Msg in msg is the
 * one model every handler shares: onCreateView loads it from saved draft state or from the
 * repository by the activity's _id extra, onResume copies it into the inputs, and onPause copies
 * the inputs back and serializes it. Pickers and recorders report through onActivityResult, which
 * passes files to attachFile and contacts to loadContactById. On KitKat and above, saving is a
 * round trip: the app asks to become the default SMS app, inserts the message, then asks to hand
 * that role back before showing MsgResultActivity.
 */
package com.dralavia.fakecall.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Images;
import android.provider.Telephony.Sms;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog.Builder;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dralavia.fakecall.AdActivity;
import com.dralavia.fakecall.BaseActivity;
import com.dralavia.fakecall.R;
import com.dralavia.fakecall.SettingActivity;
import com.dralavia.fakecall.ads.CallCardCache;
import com.dralavia.fakecall.ads.mobvista.MobVistaAds;
import com.dralavia.fakecall.adapter.ContactSearchAdapter;
import com.dralavia.fakecall.data.CallRepository;
import com.dralavia.fakecall.fragment.BaseFragment;
import com.dralavia.fakecall.messaging.MessageInserter;
import com.dralavia.fakecall.obj.Msg;
import com.dralavia.fakecall.util.AnalyticsHelper;
import com.dralavia.fakecall.util.AppUtils;
import com.dralavia.fakecall.util.DateTimeFormats;
import com.dralavia.fakecall.view.MyImageView;

import java.io.File;
import java.util.Calendar;

/**
 * New Message 页面
 */
public class MessageFragment extends BaseFragment implements OnClickListener {
    private final int inboxIndex = 0;
    private final int sentIndex = 1;
    private final int draftIndex = 0;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult; they must stay
     * distinct from each other and from the literal 0 used for the contact picker.
     */
    private final int imagePickRequest = 2;
    private final int videoPickRequest = 3;
    private final int audioPickRequest = 4;
    private final int cameraRequest = 5;
    private final int defaultSmsRequest = 8;
    private final int sendRequest = 10;
    private final int settingRequest = 11;
    /**
     * Ids of the toolbar items added in onCreateOptionsMenu and handled in onOptionsItemSelected.
     */
    private final int lighthouseMenuId = 1;
    private final int settingMenuId = 2;
    private AutoCompleteTextView nameInput;
    private EditText numberInput;
    private LinearLayout attachmentLayout;
    private TextView fileNameView;
    private EditText contentInput;
    private EditText subjectInput;
    private TextView folderView;
    private TextView timeView;
    /**
     * Model being edited; handlers read and write it directly, and its serialized form is saved
     * through AppUtils.saveMessageState after contact, attachment and pause changes, so a restored
     * draft matches what was on screen.
     */
    private Msg msg;
    /**
     * Row id from the activity's _id extra; 0 marks a new message, which enables the ad card, the
     * toolbar items and saved-draft restore, while any other value names an existing record that
     * is deleted and re-saved on save.
     */
    private long msgId;
    private LinearLayout adLayout;
    private LinearLayout nativeAdLayout;
    private MyImageView contactPhoto;

    /**
     * Stores index in the fragment arguments, which the framework keeps when it recreates the
     * fragment.
     */
    public static MessageFragment newInstance(int index) {
        MessageFragment fragment = new MessageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu below is never called, so the toolbar items would
        // not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_layout, null);
        nativeAdLayout = (LinearLayout) view.findViewById(R.id.native_ad_layout);
        adLayout = (LinearLayout) view.findViewById(R.id.ad_layout);
        contactPhoto = (MyImageView) view.findViewById(R.id.message_contacts);
        contactPhoto.setPosition("Message fragment head photo");
        contactPhoto.setOnClickListener(this);
        ImageView selectContacts = (ImageView) view.findViewById(R.id.select_contact);
        selectContacts.setOnClickListener(this);
        nameInput = (AutoCompleteTextView) view.findViewById(R.id.message_name);

        // The adapter is built here but attached only when the name field is tapped (see onClick),
        // and detached again after a pick, so suggestions appear only after a tap.
        nameAdapter = new ContactSearchAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line);

        nameInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A chosen suggestion is resolved by exact display name, which fills the number
                // and photo; the adapter is then removed until the field is tapped again.
                findContactByName(nameInput.getText().toString().trim());
                nameInput.setAdapter(null);
            }
        });
        nameInput.setOnClickListener(this);
        numberInput = (EditText) view.findViewById(R.id.message_number);
        contentInput = (EditText) view.findViewById(R.id.message_content);
        subjectInput = (EditText) view.findViewById(R.id.subject);
        ImageView attachmentBtn = (ImageView) view.findViewById(R.id.attachment);
        attachmentBtn.setOnClickListener(this);
        attachmentLayout = (LinearLayout) view.findViewById(R.id.attachment_layout);
        fileNameView = (TextView) view.findViewById(R.id.file_name);
        ImageView deleteAttachmentBtn = (ImageView) view.findViewById(R.id.delete);
        deleteAttachmentBtn.setOnClickListener(this);
        LinearLayout folderLayout = (LinearLayout) view.findViewById(R.id.folder_layout);
        folderLayout.setOnClickListener(this);
        folderView = (TextView) view.findViewById(R.id.folder);
        // This order fixes the mapping from Msg folder numbers to labels: folder n shows
        // folderNames[n - 1], so 1 is inbox and 6 is queued.
        folderNames[0] = getString(R.string.inbox);
        folderNames[1] = getString(R.string.sent);
        folderNames[2] = getString(R.string.draft);
        folderNames[3] = getString(R.string.outbox);
        folderNames[4] = getString(R.string.failed);
        folderNames[5] = getString(R.string.queued);
        LinearLayout time_layout = (LinearLayout) view.findViewById(R.id.time_layout);
        time_layout.setOnClickListener(this);
        timeView = (TextView) view.findViewById(R.id.time);
        Button saveBtn = (Button) view.findViewById(R.id.save);
        saveBtn.setOnClickListener(this);

        // 0 is the default when no _id extra is present, so a plain launch edits a new message
        // restored from the last saved draft; any other id loads that record from CallRepository.
        msgId = getActivity().getIntent().getLongExtra("_id", 0);
        if (msgId == 0) {
            msg = new Msg();
            msg.restore(getActivity(), AppUtils.loadMessageState(getActivity()));
        } else {
            msg = CallRepository.getInstance().getMessage(getActivity(), msgId);
        }
        return view;
    }

    /**
     * Called from outside the fragment; it does nothing for existing messages or before
     * onCreateView has found nativeAdLayout.
     */
    public void loadNativeAd() {
        if (msgId == 0 && nativeAdLayout != null) {
            CallCardCache.getInstance().show(getActivity(), nativeAdLayout, adLayout);
        }
    }

    /**
     * Loads a banner into adLayout through BaseFragment.loadBanner, so onCreateView must already
     * have set adLayout.
     */
    public void showAd() {
        loadBanner(adLayout);
    }

    @Override
    public String getTrackName() {
        return "FakeMsg页面";
    }

    @Override
    public void onResume() {
        // Resumed before super.onResume and paused in onPause, so the shown card only runs while
        // this screen is in the foreground.
        if (msgId == 0) {
            CallCardCache.getInstance().resume();
        }
        super.onResume();
        // Inside EditActivity the model is always rebuilt from saved state, so the values onPause
        // wrote are picked back up; elsewhere it is rebuilt only if msg is still null.
        if (getActivity() instanceof EditActivity) {
            msg = new Msg();
            msg.restore(getActivity(), AppUtils.loadMessageState(getActivity()));
        } else {
            if (msg == null) {
                msg = new Msg();
                msg.restore(getActivity(), AppUtils.loadMessageState(getActivity()));
            }
        }
        // Defaults apply only when both name and number are empty; a message that has only a
        // number keeps its blank name.
        if (TextUtils.isEmpty(msg.getName()) && TextUtils.isEmpty(msg.getNumber())) {
            msg.setName(getString(R.string.new_call_private_number_content));
            msg.setNumber("212-000-2668");
        }

        // An empty body is replaced with the sms_content string, so the field never opens blank.
        if (TextUtils.isEmpty(msg.getContent())) {
            msg.setContent(getString(R.string.sms_content));
        }

        loadContactPhoto();

        nameInput.setText(msg.getName());
        numberInput.setText(msg.getNumber());
        contentInput.setText(msg.getContent());

        // Runs after the text fields are filled because it may clear the attachment, hide the
        // subject and rewrite the folder label.
        updateAttachmentView();

        timeView.setText(DateTimeFormats.formatDateTime(getActivity(), msg.getTime(), BaseActivity.currentLocale));
    }

    /**
     * Loads msg's photo URI as a center-cropped bitmap and shows it as a circle; the custom target
     * replaces Glide's default drawable with a RoundedBitmapDrawable set to circular.
     */
    private void loadContactPhoto() {
        Glide.with(this).load(msg.getPhoto())
                .asBitmap()
                .placeholder(R.drawable.ic_action_select_photo_xml)
                .centerCrop()
                .into(new BitmapImageViewTarget(contactPhoto) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // A null or recycled bitmap cannot be wrapped, so the placeholder icon is
                        // shown instead.
                        if (resource != null && !resource.isRecycled()) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            contactPhoto.setImageDrawable(circularBitmapDrawable);
                        } else {
                            contactPhoto.setImageResource(R.drawable.ic_action_select_photo_xml);
                        }
                    }
                });
    }

    @Override
    public void onPause() {
        // Pauses the card that onResume resumed, again only for new messages.
        if (msgId == 0) {
            CallCardCache.getInstance().pause();
            CallCardCache.getInstance().preloadBackup(getActivity());
        }
        super.onPause();
        // Inputs are trimmed and copied back before serializing, so the state onResume restores
        // holds what was typed; folder, time, attachment and photo are already kept in msg by
        // their own handlers.
        msg.setName(nameInput.getText().toString().trim());
        msg.setNumber(numberInput.getText().toString().trim());
        msg.setContent(contentInput.getText().toString().trim());
        msg.setSubject(subjectInput.getText().toString().trim());
        AppUtils.saveMessageState(getActivity(), msg.serialize());
    }

    /**
     * One click handler for every clickable view, dispatched by view id; the dialogs opened here
     * update msg from their own listeners.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_contact:
            case R.id.message_contacts:
                AnalyticsHelper.trackEventWithCategory(getActivity(), "New Message页", "选择联系人", "点击联系人按钮", null);
                try {
                    Intent intenttoPickContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    // Request code 0 is handled in onActivityResult, which reads the picked
                    // contact's id and fills name, number and photo.
                    startActivityForResult(intenttoPickContact, 0);
                    nameInput.setAdapter(null);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(),
                            getString(R.string.no_found_contacts_app), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.save:
                AppUtils.hideKeyboard(getActivity(), nameInput);
                AnalyticsHelper.trackEventWithCategory(getActivity(), "New Message页", "保存", "点击保存按钮", null);
                // The number is checked first, so an empty number stops the save before the other
                // fields are copied.
                msg.setNumber(numberInput.getText().toString().trim());
                if (TextUtils.isEmpty(msg.getNumber())) {
                    Toast.makeText(getActivity(), getString(R.string.message_tip_null_phone), Toast.LENGTH_LONG).show();
                    return;
                }
                msg.setName(nameInput.getText().toString().trim());
                msg.setContent(contentInput.getText().toString().trim());
                msg.setSubject(subjectInput.getText().toString().trim());
                // From KitKat on, only the default SMS app may write to the system message store,
                // so the save goes through requestDefaultSms; older versions write directly here.
                if (AppUtils.isKitKatOrAbove()) {
                    requestDefaultSms();
                } else {
                    // An edited message is stored as a new record: the old row is deleted first
                    // and msg takes the new id that saveMessage returns.
                    if (msgId != 0) {
                        CallRepository.getInstance().deleteMessage(getActivity(), msgId);
                    }
                    long id = CallRepository.getInstance().saveMessage(getActivity(), msg);
                    msg.setId(id);
                    MessageInserter.insertMessage(getActivity(), msg);
                    if (msg.getAttachment().equals("")) {
                        AnalyticsHelper.trackScreen(getActivity(), "安排短信");
                    } else {
                        AnalyticsHelper.trackScreen(getActivity(), "安排彩信");
                    }
                    Log.e("mCurrentTime.id", msg.getTime() + "..." + DateTimeFormats.formatDateTime(getActivity(), msg.getTime(), BaseActivity.currentLocale) + "..." + id);
                    // New messages keep this screen open under the result page; edits close it
                    // after launching the result page.
                    if (msgId == 0) {
                        Intent intent = new Intent(getActivity(), MsgResultActivity.class);
                        intent.putExtra("id", 0);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), MsgResultActivity.class);
                        intent.putExtra("id", msgId);
                        startActivity(intent);
                        getActivity().finish();
                    }
                }
                break;
            case R.id.time_layout:
                showDatePicker();
                break;
            case R.id.message_name:
                nameInput.setAdapter(nameAdapter);
                break;
            case R.id.attachment:
                AnalyticsHelper.trackEventWithCategory(getActivity(), "New Message页", "选择附件", "点击附件按钮", null);
                // The attachment chooser opens only when external storage is mounted.
                String sdStatus = Environment.getExternalStorageState();
                if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                    Toast.makeText(getActivity(), getString(R.string.noSdcard), Toast.LENGTH_SHORT).show();
                    return;
                }
                Builder attachmentBuilder = new Builder(getActivity());
                attachmentBuilder.setTitle(getString(R.string.attach));
                attachmentBuilder.setItems(getResources().getStringArray(R.array.mms_attachment), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the row index in R.array.mms_attachment; each row starts its
                        // own activity, and its result lands in onActivityResult.
                        switch (which) {
                            case 0://照片
                                try {
                                    AnalyticsHelper.trackEventWithCategory(getActivity(), "New Message页", "选择照片", "点击照片按钮", null);
                                    try {
                                        // Tries the external image collection first and falls back
                                        // to the internal one if starting the picker throws.
                                        Intent intent = new Intent(Intent.ACTION_PICK,
                                                Images.Media.EXTERNAL_CONTENT_URI);
                                        startActivityForResult(intent, imagePickRequest);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_PICK,
                                                    Images.Media.INTERNAL_CONTENT_URI);
                                            startActivityForResult(intent, imagePickRequest);
                                        } catch (Exception exception) {
                                            exception.printStackTrace();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 1://拍照
                                try {
                                    AnalyticsHelper.trackEventWithCategory(getActivity(), "New Message页", "选择拍照", "点击拍照按钮", null);
                                    Intent intent;
                                    // The target path is stored in msg and saved before the camera
                                    // starts, because the cameraRequest branch reads the path back
                                    // from msg instead of from the result intent.
                                    File file = new File(AppUtils.getPhotoDir(getActivity()), System.currentTimeMillis() / 1000 + ".jpg");
                                    try {
                                        msg.setAttachment(file.getAbsolutePath());
                                        AppUtils.saveMessageState(getActivity(), msg.serialize());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    intent = new Intent("android.media.action.IMAGE_CAPTURE");
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                                    startActivityForResult(intent, cameraRequest);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 2://视频
                                try {
                                    AnalyticsHelper.trackEventWithCategory(getActivity(), "New Message页", "选择视频", "点击视频按钮", null);
                                    Intent intent = new Intent();
                                    intent.setType("video/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    startActivityForResult(intent, videoPickRequest);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 3://录像
                                try {
                                    AnalyticsHelper.trackEventWithCategory(getActivity(), "New Message页", "选择录像", "点击录像按钮", null);
                                    // Shares videoPickRequest, so a recorded clip is handled like
                                    // a picked video; quality 0 asks for the low-quality setting.
                                    Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");
                                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                                    startActivityForResult(intent, videoPickRequest);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 4://音频
                                try {
                                    AnalyticsHelper.trackEventWithCategory(getActivity(), "New Message页", "选择音频", "点击音频按钮", null);
                                    Intent intent = new Intent();
                                    intent.setType("audio/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    startActivityForResult(intent, audioPickRequest);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 5://Voice
                                try {
                                    startVoiceRecording();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                });
                attachmentBuilder.show();
                break;
            case R.id.delete:
                AnalyticsHelper.trackEventWithCategory(getActivity(), "New Message页", "删除附件", "点击删除附件按钮", null);
                // Clearing the attachment lets updateAttachmentView hide the subject field and the
                // attachment row.
                msg.setAttachment("");
                updateAttachmentView();
                break;
            case R.id.folder_layout:
                Builder folderBuilder = new Builder(getActivity());
                folderBuilder.setTitle(getString(R.string.folder));
                // With an attachment only inbox, sent, draft and outbox are offered; the checked
                // row is folder - 1 and a pick stores which + 1, e.g. choosing row 2 stores folder
                // 3, draft.
                if (!msg.getAttachment().equals("")) {
                    String[] attachmentFolderNames = new String[]{getString(R.string.inbox), getString(R.string.sent), getString(R.string.draft), getString(R.string.outbox)};
                    folderBuilder.setSingleChoiceItems(attachmentFolderNames, (msg.getFolder() - 1), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            msg.setFolder(which + 1);
                            folderView.setText(getFolderName());
                            dialog.dismiss();
                        }
                    });
                } else {
                    folderBuilder.setSingleChoiceItems(folderNames, (msg.getFolder() - 1), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            msg.setFolder(which + 1);
                            folderView.setText(getFolderName());
                            dialog.dismiss();
                        }
                    });
                }
                folderBuilder.show();
                break;
        }
    }


    /**
     * Records microphone audio into a new file in the voice directory, shows a non-cancelable
     * dialog with a running chronometer, and on Stop passes the file and its length to the rename
     * step; Cancel deletes the file.
     */
    private void startVoiceRecording() {
        final File file = new File(AppUtils.getVoiceDirectory(getActivity()), AppUtils.generateFileName() + ".mp3");
        final MediaRecorder recorder = new MediaRecorder();
        try {
            // MediaRecorder must be set up in this order: source, output format, encoder, output
            // file, then prepare and start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // If setup failed, stopping may throw as well; the inner catch still releases the
                // recorder and is the only path that shows the retry toast.
                recorder.stop();
                recorder.release();
            } catch (Exception e1) {
                e1.printStackTrace();
                recorder.release();
                Toast.makeText(getActivity(),
                        getString(R.string.fail_please_retry), Toast.LENGTH_LONG)
                        .show();
            }
            return;
        }
        Builder builder = new Builder(getActivity());
        builder.setTitle(getString(R.string.voicemanage_recorddialog_title_text));
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.voicemanage_new_processbar_layout, null);
        // The chronometer ticks about once per second, so recordSeconds approximates the length: 7
        // ticks give a duration of 7000 ms passed to showRenameDialog.
        recordSeconds = 0;
        final Chronometer chronometer = (Chronometer) view.findViewById(R.id.time);
        chronometer.start();
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                recordSeconds++;
            }
        });
        // Not cancelable, so the dialog closes only through Stop or Cancel, both of which stop and
        // release the recorder.
        builder.setCancelable(false);
        builder.setView(view);
        builder.setPositiveButton(getString(R.string.stop), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (recorder != null) {
                    try {
                        recorder.stop();
                        recorder.release();
                        chronometer.stop();
                        if (file.exists()) {
                            showRenameDialog(file, recordSeconds * 1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), getString(R.string.fail_please_retry), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        builder.setNegativeButton(getString(R.string.lib_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (recorder != null) {
                    try {
                        recorder.stop();
                        recorder.release();
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        builder.show();
    }

    /**
     * Offers to rename the finished recording; every path ends in addToMediaStore, with the
     * renamed file when renameTo succeeds and the original file otherwise.
     */
    private void showRenameDialog(final File file, final long duration) {
        Builder builder = new Builder(getActivity());
        builder.setTitle(getString(R.string.rename));
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.voicemanage_new_layout, null);
        final AppCompatEditText name = (AppCompatEditText) view.findViewById(R.id.voicemanage_new_name);
        name.setText(file.getName().replace(".mp3", ""));
        // Selects the prefilled base name so that typing replaces it.
        name.setSelection(0, name.getText().toString().trim().length());
        AppUtils.showKeyboard(getActivity(), name);
        builder.setView(view);
        builder.setPositiveButton(getString(R.string.newcall_save_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtils.hideKeyboard(getActivity(), name);
                String newName = name.getText().toString().trim();
                // An empty name keeps the generated file name; any typed name gets .mp3 appended,
                // e.g. typing greeting gives greeting.mp3 in the voice directory.
                if (!newName.equals("")) {
                    File renamedFile = new File(AppUtils.getVoiceDirectory(getActivity()), newName + ".mp3");
                    if (file.renameTo(renamedFile)) {
                        addToMediaStore(renamedFile, duration);
                    } else {
                        addToMediaStore(file, duration);
                    }
                } else {
                    addToMediaStore(file, duration);
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.lib_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtils.hideKeyboard(getActivity(), name);
                addToMediaStore(file, duration);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Registers the recording with the audio media provider, trying the external collection first
     * and the internal one if that returns null, then attaches the returned content URI; duration
     * is in milliseconds and the modified date in seconds.
     */
    private void addToMediaStore(File file, long duration) {
        ContentValues values = new ContentValues();
        values.put(Audio.AudioColumns.DISPLAY_NAME, file.getName());
        values.put(Audio.AudioColumns.DATA, file.getAbsolutePath());
        values.put(Audio.AudioColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        values.put(Audio.AudioColumns.DURATION, duration);
        try {
            Uri uri = getActivity().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                uri = getActivity().getContentResolver().insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, values);
            }
            if (uri != null) {
                attachFile(uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsHelper.trackException(getActivity(), "MessageActivity/onActivityResult 1", e, false);
        }
    }

    /**
     * First step of the KitKat save: if this app is already the default SMS app it saves at once,
     * otherwise it remembers the current default package and asks the user to switch, continuing
     * in onActivityResult under defaultSmsRequest.
     */
    @SuppressLint("NewApi")
    private void requestDefaultSms() {
        String defaultSmsApp = Sms.getDefaultSmsPackage(getActivity());
        // When no default SMS package is reported, the save does nothing.
        if (defaultSmsApp == null || defaultSmsApp.equals("")) {
            return;
        }
        if (defaultSmsApp.equals(getActivity().getPackageName())) {
            saveAsDefaultSms();
        } else {
            AppUtils.saveDefaultSmsPackage(getActivity(), defaultSmsApp);
            try {
                Intent intent = new Intent(Sms.Intents.ACTION_CHANGE_DEFAULT);
                intent.putExtra(Sms.Intents.EXTRA_PACKAGE_NAME, getActivity().getPackageName());
                startActivityForResult(intent, defaultSmsRequest);
            } catch (Exception e) {
                AnalyticsHelper.trackException(getActivity(), "MessageFragment/kitkatMsg", e, false);
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs when this app should now be the default SMS app; it checks again because the user may
     * have declined the switch, in which case it only shows a tip dialog.
     */
    @SuppressLint("NewApi")
    private void saveAsDefaultSms() {
        String defaultSmsApp = Sms.getDefaultSmsPackage(getActivity());
        if (defaultSmsApp == null || defaultSmsApp.equals("")) {
            return;
        }
        if (defaultSmsApp.equals(getActivity().getPackageName())) {
            if (msgId != 0) {
                CallRepository.getInstance().deleteMessage(getActivity(), msgId);
            }
            long id = CallRepository.getInstance().saveMessage(getActivity(), msg);
            msg.setId(id);
            MessageInserter.insertMessage(getActivity(), msg);
            if (msg.getAttachment().equals("")) {
                AnalyticsHelper.trackScreen(getActivity(), "安排短信");
            } else {
                AnalyticsHelper.trackScreen(getActivity(), "安排彩信");
            }
            Log.e("...mCurrentTime...id", msg.getTime() + "..." + DateTimeFormats.formatDateTime(getActivity(), msg.getTime(), BaseActivity.currentLocale) + "..." + msg.getId());

            // After inserting, asks to restore the package remembered by requestDefaultSms; that
            // result arrives as sendRequest, which opens the result page.
            Intent intent = new Intent(Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Sms.Intents.EXTRA_PACKAGE_NAME, AppUtils.getSavedDefaultSmsPackage(getActivity()));
            startActivityForResult(intent, sendRequest);
        } else {
            Builder builder = new Builder(getActivity());
            builder.setMessage(getString(R.string.set_fake_default_sms_tip));
            builder.setPositiveButton(getString(R.string.ok), null);
            builder.setNegativeButton(getString(R.string.lib_cancel), null);
            builder.show();
        }
    }

    /**
     * Routes each request code to its handler: pickers and recorders end in attachFile, the
     * contact picker in loadContactById, and the two default-SMS requests continue the save.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 0:
                // Reads the _ID column of the picked contact row and loads that contact's phone
                // data; a cancelled pick or empty result changes nothing.
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    try {
                        Uri contactUri = intent.getData();
                        if (contactUri != null) {
                            Cursor cursor = getActivity().getContentResolver().query(contactUri, null,
                                    null, null, null);
                            if (cursor != null && cursor.moveToNext()) {
                                long contactId = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                                loadContactById(contactId);
                            }
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case imagePickRequest:
            case videoPickRequest:
            case audioPickRequest:
                if (intent != null) {
                    Uri uri = intent.getData();
                    // Plain file URIs are first registered with the media provider so that the
                    // attachment becomes a content URI; if both inserts return null the original
                    // URI is attached, and other URIs are attached as they are.
                    if (uri != null && uri.toString().startsWith("file:///")) {
                        String filePath = uri.toString().replace("file:///", "");
                        File file = new File(filePath);
                        if (file.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(Audio.AudioColumns.DISPLAY_NAME, file.getName());
                            values.put(Audio.AudioColumns.DATA, file.getAbsolutePath());
                            values.put(Audio.AudioColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
                            if (requestCode == imagePickRequest) {
                                values.put(Audio.AudioColumns.MIME_TYPE, "image/jpeg");
                            }
                            try {
                                Uri inserted = getActivity().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                                if (inserted == null) {
                                    inserted = getActivity().getContentResolver().insert(MediaStore.Video.Media.INTERNAL_CONTENT_URI, values);
                                }
                                if (inserted == null) {
                                    attachFile(uri);
                                } else {
                                    attachFile(inserted);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                AnalyticsHelper.trackException(getActivity(), "MessageActivity/onActivityResult 1", e, false);
                            }
                        }
                    } else {
                        attachFile(uri);
                    }
                }
                break;
            case cameraRequest:
                // The photo path was put in msg before the camera started; only a file that now
                // exists is registered as a JPEG in the external image collection and attached.
                if (msg != null && msg.getAttachment() != null && !msg.getAttachment().equals("")) {
                    File file = new File(msg.getAttachment());
                    if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(Audio.AudioColumns.DISPLAY_NAME, file.getName());
                        values.put(Audio.AudioColumns.DATA, file.getAbsolutePath());
                        values.put(Audio.AudioColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
                        values.put(Audio.AudioColumns.MIME_TYPE, "image/jpeg");
                        try {
                            Uri uri = getActivity().getContentResolver().insert(Uri.parse(Images.Media.EXTERNAL_CONTENT_URI.toString()), values);
                            Log.e("uri", uri.toString());
                            attachFile(uri);
                        } catch (Exception e) {
                            e.printStackTrace();
                            AnalyticsHelper.trackException(getActivity(), "MessageActivity/onActivityResult 1", e, false);
                        }

                    }
                }
                break;
            case defaultSmsRequest:
                saveAsDefaultSms();
                break;
            case sendRequest:
                // Ends the KitKat save whatever the result code; as in the direct path, msgId 0
                // keeps this screen open.
                Intent intent2 = new Intent(getActivity(), MsgResultActivity.class);
                intent2.putExtra("id", msgId);
                startActivity(intent2);
                if (msgId != 0) {
                    getActivity().finish();
                }
                break;
            case settingRequest:
                // Only an OK result from SettingActivity leads to AdActivity and closes this
                // screen; any other result leaves it open.
                if (resultCode == Activity.RESULT_OK) {
                    startActivity(new Intent(getActivity(), AdActivity.class));
                    getActivity().finish();
                }
                break;
        }
    }

    /**
     * Resolves the URI to a file path, rejects files over 5,242,880 bytes (5 × 1024 × 1024) with a
     * dialog, and otherwise stores the URI string, not the path, as the attachment and saves
     * state.
     */
    private void attachFile(Uri uri) {
        if (uri != null) {
            String filePath = getFilePath(uri);
            try {
                File file = new File(filePath);
                Log.e("fileSize", file.length() + "..." + file.getName() + "..." + uri.toString() + "..." + file.getAbsolutePath());
                // A 6 MB video of 6,291,456 bytes gets the size dialog and leaves the previous
                // attachment in place.
                if (file.length() > 5242880L) {
                    Builder builder = new Builder(getActivity());
                    builder.setTitle(getString(R.string.mms_size_title));
                    builder.setMessage(getString(R.string.mms_size_large_tip));
                    builder.setPositiveButton(getString(R.string.ok), null);
                    builder.show();
                } else {
                    if (!file.getName().equals("")) {
                        msg.setAttachment(uri.toString());
                        updateAttachmentView();
                        AppUtils.saveMessageState(getActivity(), msg.serialize());
                    }
                }
            } catch (Exception e) {
                AnalyticsHelper.trackException(getActivity(), "MessageActivity/onActivityResult 2", e, false);
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the first phone row for the contact id to set name and number, builds the photo URI
     * from the id and saves state; a contact with no phone rows goes to loadContactFallback.
     */
    private void loadContactById(long contactId) {
        Cursor cursor = null;
        try {
            cursor = getActivity().getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = " + contactId, null, null);
            if (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
                String number = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
                msg.setName(name + "");
                msg.setNumber(number + "");
                nameInput.setText(msg.getName());
                numberInput.setText(msg.getNumber());
                nameInput.dismissDropDown();
                // The contact id goes between contacts/ and /photo, e.g. id 42 gives
                // .../contacts/42/photo, which loadContactPhoto then loads through Glide.
                String uri = "content://com.android.contacts/contacts/" + contactId + "/photo";
                msg.setPhoto(uri);
                loadContactPhoto();
                AppUtils.saveMessageState(getActivity(), msg.serialize());
            } else {
                loadContactFallback(contactId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Scans the contact rows for a matching _id, comparing as strings, and takes the display name
     * with an empty number; an empty name leaves msg unchanged.
     */
    private void loadContactFallback(long contactId) {
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse("content://com.android.contacts/contacts");
            cursor = getContext().getContentResolver().query(uri, null, null, null, null);

            while (cursor != null && cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("_id"));
                if (id.equals(contactId + "")) {
                    String name = cursor.getString(cursor.getColumnIndex("display_name"));
                    if (TextUtils.isEmpty(name)) {
                        return;
                    }
                    msg.setName(name + "");
                    msg.setNumber("");
                    nameInput.setText(msg.getName());
                    numberInput.setText(msg.getNumber());
                    nameInput.dismissDropDown();
                    String uriPhoto = "content://com.android.contacts/contacts/" + contactId + "/photo";
                    msg.setPhoto(uriPhoto);
                    loadContactPhoto();
                    AppUtils.saveMessageState(getActivity(), msg.serialize());
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Decides whether the attachment still points to an existing file; if not, attachment and
     * subject are cleared and hidden, and if so the file name and subject are shown.
     */
    private void updateAttachmentView() {
        int fileExisted = 0;// 0 ,file is not existed;1 ,file is existed
        if (msg.getAttachment().equals("")) {
            fileExisted = 0;
        } else {
            String filePath = getFilePath(Uri.parse(msg.getAttachment()));
            if (filePath != null && !filePath.equals("")) {
                File file = new File(filePath);
                // A path whose file no longer exists drops the attachment, so a deleted file does
                // not stay attached.
                if (file.exists()) {
                    fileNameView.setText(file.getName());
                    fileExisted = 1;
                } else {
                    msg.setAttachment("");
                    fileExisted = 0;
                }
            } else {
                fileExisted = 0;
            }
        }
        switch (fileExisted) {
            case 0:
                msg.setAttachment("");
                fileNameView.setText("");
                subjectInput.setText("");
                subjectInput.setVisibility(View.GONE);
                attachmentLayout.setVisibility(View.GONE);
                folderView.setText(getFolderName());
                break;
            case 1:
                attachmentLayout.setVisibility(View.VISIBLE);
                subjectInput.setVisibility(View.VISIBLE);
                subjectInput.setText(msg.getSubject());
                // Folders 5 and 6, failed and queued, are not offered with an attachment, so they
                // fall back to 1, inbox; e.g. folder 6 becomes 1.
                if (msg.getFolder() >= 5) {
                    msg.setFolder(1);
                }
                folderView.setText(getFolderName());
                break;
            default:
                break;
        }
    }

    /**
     * Maps the 1-based folder to its label; a folder outside 1..6 is reset to 1 in msg and
     * reported as inbox, e.g. 0 becomes 1.
     */
    private String getFolderName() {
        String folder;
        if (msg.getFolder() > 0 && msg.getFolder() <= folderNames.length) {
            folder = folderNames[msg.getFolder() - 1];
        } else {
            msg.setFolder(1);
            folder = getString(R.string.inbox);
        }
        return folder;
    }

    /**
     * Returns the DATA column of the first row the URI resolves to; when the query finds no row or
     * throws, the URI text itself is returned.
     */
    private String getFilePath(Uri uri) {
        String filePath = uri.toString();
        try {
            Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                filePath = cursor.getString(cursor.getColumnIndexOrThrow(Audio.AudioColumns.DATA));
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            AnalyticsHelper.trackException(getActivity(), "MessageActivity/getFilePath", e, false);
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * First step of the time editor: confirming a date stores it in msg, keeping the time of day,
     * then opens showTimePicker; if building the dialog throws, the time picker opens directly.
     */
    private void showDatePicker() {
        try {
            Builder builder = new Builder(getActivity());
            @SuppressLint("InflateParams")
            View dateView = getActivity().getLayoutInflater().inflate(R.layout.date_layout, null);
            builder.setView(dateView);
            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(msg.getTime());
            final DatePicker datePicker = (DatePicker) dateView.findViewById(R.id.date_picker);
            datePicker.init(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                    new DatePicker.OnDateChangedListener() {
                        @Override
                        public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                                  int dayOfMonth) {
                            calendar.set(year, monthOfYear, dayOfMonth);
                        }
                    });
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The values are read from the picker on confirm, so the date is right even if
                    // the change listener never ran.
                    calendar.set(Calendar.YEAR, datePicker.getYear());
                    calendar.set(Calendar.MONTH, datePicker.getMonth());
                    calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                    msg.setTime(calendar.getTimeInMillis());
                    timeView.setText(DateTimeFormats.formatDateTime(getActivity(), msg.getTime(), BaseActivity.currentLocale));
                    showTimePicker();
                }

            });
            builder.setTitle(getString(R.string.set_time));
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
            showTimePicker();
            AnalyticsHelper.trackException(getActivity(), "MessageFragment/updateDate", e, false);
        }
    }

    /**
     * Edits hour and minute of msg's time on its current date, using the system's 12- or 24-hour
     * setting.
     */
    private void showTimePicker() {
        try {
            Builder builder = new Builder(getActivity());
            @SuppressLint("InflateParams")
            View timeView = getActivity().getLayoutInflater().inflate(
                    R.layout.time_layout, null);
            builder.setView(timeView);
            final TimePicker timePicker = (TimePicker) timeView
                    .findViewById(R.id.time_picker);
            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(msg.getTime());

            boolean is24Hour = android.text.format.DateFormat
                    .is24HourFormat(getActivity());
            timePicker.setIs24HourView(is24Hour);
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                    calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                    calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                    // Seconds are zeroed, so 14:37:52 with 09:05 picked becomes 09:05:00 on the
                    // same day.
                    calendar.set(Calendar.SECOND, 0);
                    msg.setTime(calendar.getTimeInMillis());
                    // The local timeView here is the inflated dialog view, so the field is reached
                    // through MessageFragment.this.
                    MessageFragment.this.timeView.setText(DateTimeFormats.formatDateTime(getActivity(), msg.getTime(), BaseActivity.currentLocale));
                }

            });
            builder.setTitle(getString(R.string.set_time));
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsHelper.trackException(getActivity(), "MessageFragment/updateTime", e, false);
        }
    }

    /**
     * Six labels filled in onCreateView, indexed by folder number minus 1.
     */
    private final String[] folderNames = new String[6];
    private ContactSearchAdapter nameAdapter;
    /**
     * Shared with the chronometer listener in startVoiceRecording and reset to 0 for each
     * recording.
     */
    private int recordSeconds;
    private Handler handler = new Handler() {
    };

    /**
     * Looks up the contact whose display name equals the text exactly and loads the first match by
     * id; no match leaves the fields as typed.
     */
    private void findContactByName(String name) {
        Cursor cursor = null;
        try {
            cursor = getActivity().getContentResolver().query(Contacts.CONTENT_URI, null, Contacts.DISPLAY_NAME + " = ?", new String[]{name}, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    int contactId = cursor.getInt(cursor.getColumnIndex(Contacts._ID));
                    loadContactById(contactId);
                }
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
     * Returns true for the two items added in onCreateOptionsMenu and leaves other ids to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case lighthouseMenuId:
                MobVistaAds.startWall(getActivity());
                AnalyticsHelper.trackEvent(getActivity(), "主界面", "点击灯塔", "");
                break;
            case settingMenuId:
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                // Launched for a result so that the settingRequest branch can act on an OK result.
                startActivityForResult(intent, settingRequest);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Toolbar items are added only for new messages, so an edited message shows neither.
        if (msgId == 0) {
            MenuItem item1 = menu.add(0, lighthouseMenuId, 0, "");
            item1.setIcon(R.drawable.light_house);
            MenuItemCompat.setShowAsAction(item1, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
            // The cast needs the icon to be an AnimationDrawable; it is set to loop and started
            // 500 ms later through handler, after the menu has been built.
            final AnimationDrawable animation = (AnimationDrawable) item1.getIcon();
            animation.setOneShot(false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (animation != null) {
                        animation.start();
                    }
                }
            }, 500);

            MenuItem item2 = menu.add(0, settingMenuId, 0, R.string.setting_title);
            item2.setIcon(R.drawable.ic_more_vert_white_24dp);
            MenuItemCompat.setShowAsAction(item2, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }
}
