/*
 * Lets the user build or edit one fake incoming call: caller name, number, photo, voice clip, call
 * screen style and extra settings, all held in a single Call object. onCreateView loads that Call
 * from the saved draft when the host intent carries no "_id", or from CallRepository otherwise,
 * and onResume copies it into the form. Clicks start pickers with request codes, and
 * onActivityResult copies each result back into the Call and calls saveDraft, which persists only
 * for a new call. For new calls, a Handler keeps retrying a native ad from onResume until onPause.
 * Save sends the Call to SelectTimeActivity, and an OK result finishes the host activity.
 */
package com.dralavia.fakecall.menu;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dralavia.fakecall.AdActivity;
import com.dralavia.fakecall.R;
import com.dralavia.fakecall.SettingActivity;
import com.dralavia.fakecall.ads.CallPageFullScreenAd;
import com.dralavia.fakecall.ads.FullScreenAdController;
import com.dralavia.fakecall.ads.NativeAdManager;
import com.dralavia.fakecall.ads.mobvista.MobVistaAds;
import com.dralavia.fakecall.adapter.ContactSearchAdapter;
import com.dralavia.fakecall.data.CallRepository;
import com.dralavia.fakecall.fragment.BaseFragment;
import com.dralavia.fakecall.obj.Call;
import com.dralavia.fakecall.util.AnalyticsHelper;
import com.dralavia.fakecall.util.AppLogger;
import com.dralavia.fakecall.util.AppUtils;
import com.dralavia.fakecall.util.BitmapUtils;
import com.dralavia.fakecall.view.MyImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Fragment behind the call editor; it is its own click listener for the form rows, and onClick
 * switches on the view id.
 */
public class NewCallFragment extends BaseFragment implements View.OnClickListener {

    private AutoCompleteTextView nameInput;
    private EditText numberInput;
    /**
     * Round caller photo; loadPhoto fills it from the call's photo path, which may be a file path
     * or a contacts content URI.
     */
    private MyImageView photoView;
    private TextView voiceNameView;
    private TextView uiNameView;
    /**
     * The call being edited; every picker result and every onPause writes into this one object.
     */
    private Call call;
    /**
     * Crop output edge in pixels; the 256 here is replaced in onCreateView before any crop is
     * started.
     */
    private int photoSize = 256;
    /**
     * Request codes and the ad message id; onActivityResult and the Handler use them as switch
     * labels, so each must stay a distinct constant.
     */
    private final int contactRequestCode = 88;
    private final int voiceRequestCode = 99;
    private final int cropRequestCode = 3021;
    private final int cameraRequestCode = 3023;
    private final int galleryRequestCode = 3024;
    private final int moreSettingRequestCode = 3025;
    private final int saveRequestCode = 3027;
    private final int selectContactRequestCode = 3028;
    private final int settingRequestCode = 3029;
    private final int adRefreshMessage = 3030;
    /**
     * Delay in milliseconds between native ad retries.
     */
    private final int adRefreshDelay = 3000;
    /**
     * Row id from the host intent; 0 means a new call, which turns on draft saving, the ads and
     * the toolbar items.
     */
    private long callId;
    /**
     * File the camera writes into; the camera result reads it back, so it must survive from launch
     * to result.
     */
    private File photoFile;
    /**
     * Target file of the latest saved or cropped photo; a crop result takes its path from here.
     */
    private File cropFile = null;
    private final int modeSingle = 1;
    private final int modeDouble = 2;
    /**
     * Name suggestions; kept detached from nameInput until the field is clicked.
     */
    private ContactSearchAdapter contactAdapter;

    private LinearLayout adLayout;
    private LinearLayout nativeAdLayout;

    /**
     * Creates the fragment with an "index" argument.
     */
    public static NewCallFragment newInstance(int index) {
        NewCallFragment fragment = new NewCallFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root view gets no layout params from a container.
        View rootView = inflater.inflate(R.layout.newcall_layout, null);
        // This scales 256 dp to pixels on the field, the same on every new view. For example, at
        // density 2.0 it becomes 512, which createCropIntent then uses as the crop width and height.
        photoSize = (int) (256 * AppUtils.getDensity(getActivity()));

        // A missing "_id" extra gives 0 and selects the draft branch.
        callId = getActivity().getIntent().getLongExtra("_id", 0);
        if (callId == 0) {
            call = new Call();
            call.deserialize(AppUtils.getSavedCall(getActivity()));
        } else {
            // A stored call is edited in place, so saveDraft leaves the draft untouched for it.
            call = CallRepository.getInstance().getCall(getActivity(), callId);
        }

        adLayout = (LinearLayout) rootView.findViewById(R.id.ad_layout);

        nativeAdLayout = (LinearLayout) rootView.findViewById(R.id.native_ad_layout);
        // Hidden until the ad code shows a card, which is what isAdShowing checks.
        nativeAdLayout.setVisibility(View.GONE);

        LinearLayout photoLayout = (LinearLayout) rootView.findViewById(R.id.photo_layout);
        photoView = (MyImageView) rootView.findViewById(R.id.photo);
        photoView.setPosition("Call fragment head photo");
        nameInput = (AutoCompleteTextView) rootView.findViewById(R.id.name);
        numberInput = (EditText) rootView.findViewById(R.id.number);
        ImageView selectContactButton = (ImageView) rootView.findViewById(R.id.select_contact);
        LinearLayout voiceLayout = (LinearLayout) rootView.findViewById(R.id.voice_layout);
        voiceNameView = (TextView) rootView.findViewById(R.id.voice_name);
        LinearLayout uiLayout = (LinearLayout) rootView.findViewById(R.id.ui_layout);
        uiNameView = (TextView) rootView.findViewById(R.id.ui);
        LinearLayout moreSettingLayout = (LinearLayout) rootView.findViewById(R.id.more_setting_layout);
        Button saveButton = (Button) rootView.findViewById(R.id.save);
        photoLayout.setOnClickListener(this);
        selectContactButton.setOnClickListener(this);
        voiceLayout.setOnClickListener(this);
        uiLayout.setOnClickListener(this);
        moreSettingLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        contactAdapter = new ContactSearchAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line);
        // Picking a suggestion looks up the contact by the exact text now in the field and then
        // detaches the adapter so the list does not reopen; clicking the field attaches it again.
        nameInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                searchContactByName(nameInput.getText().toString().trim());
                nameInput.setAdapter(null);
            }
        });
        nameInput.setOnClickListener(this);

        // The watcher also fires for setText calls made in code, such as those in fillFields and
        // after a contact is picked. Every one of them clears the private-number flag on the call,
        // so fillFields sets it again for a private call.
        CallEditWatcher watcher = new CallEditWatcher();
        nameInput.addTextChangedListener(watcher);
        numberInput.addTextChangedListener(watcher);
        return rootView;
    }

    /**
     * Shows a cached native card for new calls only; called by the retry Handler while no card is
     * visible.
     */
    public void refreshAd() {
        if (callId == 0) {
            if (nativeAdLayout != null) {
                NativeAdManager.getInstance().showCachedCard(getActivity(), nativeAdLayout, adLayout);
            }
        }
    }

    /**
     * Hands the banner container to loadBanner from BaseFragment.
     */
    public void refreshAdLayout() {
        loadBanner(adLayout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called at all.
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public String getTrackName() {
        // Fixed screen label returned to BaseFragment.
        return "FakeCall页面";
    }

    @Override
    public void onResume() {
        // The refresh message is scheduled only when no card is visible and none is queued, so
        // returning to the screen never stacks two retry loops.
        if (callId == 0) {
            NativeAdManager.getInstance().resumeCard();
            if (uiHandler != null) {
                if (!isAdShowing() && !uiHandler.hasMessages(adRefreshMessage)) {
                    uiHandler.sendEmptyMessageDelayed(adRefreshMessage, adRefreshDelay);
                }
            }
        }
        super.onResume();

        // The existing object is kept (under EditActivity, the call onCreateView loaded from
        // CallRepository), and the draft is read only when call is still null.
        if (call == null) {
            call = new Call();
            call.deserialize(AppUtils.getSavedCall(getActivity()));
        }

        // A call with neither name nor number gets the private-number text as name and a fixed
        // number, so the form is never empty.
        if (TextUtils.isEmpty(call.getName()) && TextUtils.isEmpty(call.getNumber())) {
            call.setName(getString(R.string.new_call_private_number_content));
            call.setNumber("212-000-2668");
        }

        loadPhoto();
        // Refreshed on every resume, which is how a choice made in SelectCallPageActivity (started
        // without a result) appears here.
        uiNameView.setText(AppUtils.getUiName(getActivity(), AppUtils.getDeviceType(getActivity())));

        fillFields();
        updateVoiceName();
        initUi();

        // Posting runs the dismissal after this resume pass, once fillFields has set the text, so
        // any suggestion list opened for it is closed.
        nameInput.post(new Runnable() {
            @Override
            public void run() {
                nameInput.dismissDropDown();
            }
        });

        // Starts loading the full-screen ad; nothing is done when it closes.
        CallPageFullScreenAd.getInstance().loadAd(getActivity(), new FullScreenAdController.AdClosedListener() {
            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onPause() {
        // Removing the queued message ends the retry loop while the screen is hidden; onResume
        // starts it again.
        if (callId == 0) {
            NativeAdManager.getInstance().pauseCard();
            NativeAdManager.getInstance().preloadPending(getActivity());
            if (uiHandler != null) {
                uiHandler.removeMessages(adRefreshMessage);
            }
        }
        super.onPause();

        // The typed values go back into the call on every pause, and into the draft for a new
        // call, so the draft always holds what is on screen.
        call.setName(nameInput.getText().toString().trim());
        call.setNumber(numberInput.getText().toString().trim());
        saveDraft();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Keeps the form as the new-call draft. A stored call being edited is never written there.
     */
    private void saveDraft() {
        if (callId == 0) {
            AppUtils.saveCall(getActivity(), call.serialize());
        }
    }

    /**
     * Loads the photo path as a bitmap, centre-cropped, and shows it as a circular drawable; a
     * null or recycled bitmap falls back to the select-photo icon, which is also the placeholder
     * while loading.
     */
    private void loadPhoto() {
        Glide.with(this).load(call.getPhotoPath()).asBitmap().placeholder(R.drawable.ic_action_select_photo_xml).centerCrop().into(new com.bumptech.glide.request.target.BitmapImageViewTarget(photoView) {
            @Override
            protected void setResource(Bitmap resource) {
                if (resource == null || resource.isRecycled()) {
                    photoView.setImageResource(R.drawable.ic_action_select_photo_xml);
                } else {
                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    photoView.setImageDrawable(circularBitmapDrawable);
                }
            }
        });
    }

    /**
     * Copies the call into the two text fields; for a private call it shows the private label,
     * clears the number and drops the photo path.
     */
    private void fillFields() {
        if (call.isPrivateNumber()) {
            photoView.setImageResource(R.drawable.ic_action_select_photo_xml);
            call.setPhotoPath("");
            nameInput.setText(getString(R.string.new_call_private_number_content));
            numberInput.setText("");
            call.setPrivateNumber(true);
        } else {
            nameInput.setText(call.getName());
            numberInput.setText(call.getNumber());
        }
    }

    /**
     * Opens the system contact picker; the chosen contact comes back under contactRequestCode, and
     * a missing picker app only shows a toast.
     */
    private void pickContact() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, contactRequestCode);
            // Runs only when the picker started, so the adapter is kept if the toast path is
            // taken.
            nameInput.setAdapter(null);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            Toast.makeText(getActivity(), getString(R.string.no_found_contacts_app), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Photo row: a dialog with four sources (contacts, gallery, camera and the built-in
            // special contacts list), each of which starts its picker and then dismisses the
            // dialog.
            case R.id.photo_layout:

                final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View selectPhotoDialogView = inflater.inflate(R.layout.newcall_select_photo_dialog, null);
                dialog.setView(selectPhotoDialogView);

                TextView contactsTextView = (TextView) selectPhotoDialogView.findViewById(R.id.contacts);
                TextView galleryTextView = (TextView) selectPhotoDialogView.findViewById(R.id.gallery);
                TextView cameraTextView = (TextView) selectPhotoDialogView.findViewById(R.id.camera);
                LinearLayout specialContactsLayout = (LinearLayout) selectPhotoDialogView.findViewById(R.id.special_contacts);
                final MyImageView specialIcon = (MyImageView) selectPhotoDialogView.findViewById(R.id.special_icon);
                specialIcon.setPosition("call fragment select fbi dialog");

                // Only sets the icon when a usable bitmap arrives; otherwise the layout's own
                // image stays.
                Glide.with(this).load(R.drawable.default_photo_trump).asBitmap().centerCrop().into(new com.bumptech.glide.request.target.BitmapImageViewTarget(specialIcon) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            if (resource != null && !resource.isRecycled()) {

                                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                specialIcon.setImageDrawable(circularBitmapDrawable);
                            }
                        }
                    });

                contactsTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsHelper.trackEventWithCategory(getActivity(), "New call页", "选择联系人", "点击联系人按钮", null);
                        pickContact();
                        dialog.dismiss();
                    }
                });
                galleryTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsHelper.trackEventWithCategory(getActivity(), "New call页", "选择系统图库图片", "点击系统图库按钮", null);
                        // Tries external storage images first and falls back to internal ones if
                        // no activity takes the first intent; if both fail nothing starts, but the
                        // dialog is still dismissed.
                        try {
                            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(i, galleryRequestCode);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            try {
                                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                                startActivityForResult(i, galleryRequestCode);
                            } catch (Exception ex2) {
                                ex2.printStackTrace();
                            }
                        }
                        dialog.dismiss();
                    }
                });
                cameraTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsHelper.trackEventWithCategory(getActivity(), "New call页", "选择照相机", "点击照相机按钮", null);
                        // The capture file is named by a 14-digit timestamp to the second, so two
                        // captures within one second reuse the same file.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                        Date date = new Date(System.currentTimeMillis());
                        photoFile = new File(AppUtils.getPhotoDir(getActivity()), dateFormat.format(date) + ".jpeg");
                        try {
                            photoFile.createNewFile();
                            // The path is stored and saved before capture so the draft points at
                            // the file even if the fragment is recreated; if the file cannot be
                            // created the path is left unchanged but the camera still starts.
                            call.setPhotoPath(photoFile.getAbsolutePath());
                            saveDraft();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // With EXTRA_OUTPUT the camera writes the full image into photoFile,
                            // which the camera result then decodes.
                            i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                            startActivityForResult(i, cameraRequestCode);
                        } catch (Exception ex) {
                            AnalyticsHelper.trackException(getActivity(), "newcall/camera", ex, false);
                            ex.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });

                specialContactsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsHelper.trackEventWithCategory(getActivity(), "New call页", "选择联系人", "点击默认联系人", null);
                        // Returns a chosen name and a drawable id under selectContactRequestCode.
                        Intent intent = new Intent(getActivity(), SelectCallActivity.class);
                        startActivityForResult(intent, selectContactRequestCode);
                        dialog.dismiss();
                    }
                });

                dialog.show();

                break;

            case R.id.select_contact:
                AnalyticsHelper.trackEventWithCategory(getActivity(), "New call页", "选择联系人", "点击联系人按钮", null);
                pickContact();
                break;
            case R.id.name:
                nameInput.setAdapter(contactAdapter);
                break;
            case R.id.voice_layout:
                AnalyticsHelper.trackEventWithCategory(getActivity(), "New call页", "选择录音", "点击录音按钮", null);
                // Recordings need mounted external storage; otherwise only a toast appears.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Intent intent = new Intent(getActivity(), VoicelistActivity.class);
                    // Passes the current clip so the list can mark it; the chosen path returns
                    // under voiceRequestCode.
                    intent.putExtra("path", call.getVoicePath());
                    startActivityForResult(intent, voiceRequestCode);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.noSdcard), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ui_layout:
                AnalyticsHelper.trackEventWithCategory(getActivity(), "New call页", "选择来电界面", "点击来电界面按钮", null);
                Intent intent = new Intent(getActivity(), SelectCallPageActivity.class);
                startActivity(intent);
                break;
            case R.id.more_setting_layout:
                AnalyticsHelper.trackEventWithCategory(getActivity(), "New call页", "选择更多设置页面", "点击更多设置按钮", null);
                Intent moreSettingIntent = new Intent(getActivity(), CallMoreSettingActivity.class);
                // The whole call travels as a Serializable extra; the result copies back only the
                // setting fields.
                moreSettingIntent.putExtra("call", call);
                startActivityForResult(moreSettingIntent, moreSettingRequestCode);
                break;
            case R.id.save:
                AppUtils.hideKeyboard(getActivity(), nameInput);
                AnalyticsHelper.trackEventWithCategory(getActivity(), "New call页", "保存设置", "点击保存按钮", null);
                // Reads the fields directly rather than relying on onPause, since
                // SelectTimeActivity gets the call before this fragment pauses.
                call.setName(nameInput.getText().toString().trim());
                call.setNumber(numberInput.getText().toString().trim());

                // An empty name takes the number; for example name "" and number "555" give a call
                // named "555".
                if (call.getName().length() == 0) {
                    call.setName(call.getNumber());
                }

                Intent selectTimeIntent = new Intent(getActivity(), SelectTimeActivity.class);
                selectTimeIntent.putExtra("call", call);
                startActivityForResult(selectTimeIntent, saveRequestCode);
                break;
            default:
                break;
        }
    }

    /**
     * Makes a fresh output file named by epoch seconds and a square crop request sized photoSize
     * by photoSize, with the result written to that file instead of returned as data; callers must
     * set the source data and then use cropRequestCode.
     */
    private Intent createCropIntent() {
        // Replacing cropFile here is what ties the later crop result to this file, so a crop
        // started from another result always overrides the file those results saved into.
        cropFile = new File(AppUtils.getPhotoDir(getActivity()), (System.currentTimeMillis() / 1000) + ".jpeg");
        if (!cropFile.exists()) {
            try {
                cropFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent i = new Intent("com.android.camera.action.CROP");
        i.putExtra("crop", "true");
        i.putExtra("aspectX", 1);
        i.putExtra("aspectY", 1);
        i.putExtra("outputX", photoSize);
        i.putExtra("outputY", photoSize);
        i.putExtra("return-data", false);
        i.putExtra("scale", true);
        i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
        i.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        return i;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arrive before onResume, so paths set here are shown when onResume calls
        // loadPhoto and updateVoiceName.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case contactRequestCode:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        try {
                            Uri uri = data.getData();
                            if (uri != null) {
                                // The picked contact URI is queried only for its _ID; name, number
                                // and photo come from loadContactById.
                                Cursor c = getActivity().getContentResolver().query(uri, null, null, null, null);
                                if (c != null && c.moveToNext()) {
                                    int idColumn = c.getColumnIndexOrThrow(ContactsContract.Contacts._ID);
                                    long contactId = c.getLong(idColumn);
                                    loadContactById(contactId);
                                }
                                if (c != null) {
                                    c.close();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                break;
            // An OK crop has written into cropFile, so its path becomes the photo; Error is caught
            // as well, for example an OutOfMemoryError while the photo reloads.
            case cropRequestCode:
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        if (cropFile != null) {

                            call.setPhotoPath(cropFile.getAbsolutePath());
                            loadPhoto();
                            saveDraft();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } catch (Error ex) {
                    ex.printStackTrace();
                }

                break;
            // Two ways back from the camera: without photoFile, a thumbnail bitmap in the "data"
            // extra is saved; with photoFile, the full image is decoded down to the app photo size
            // and saved into cropFile.
            case cameraRequestCode:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        cropFile = new File(AppUtils.getPhotoDir(getActivity()), (System.currentTimeMillis() / 1000) + ".jpeg");
                        if (!cropFile.exists()) {
                            try {
                                cropFile.createNewFile();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        Bitmap temp;
                        if (photoFile == null) {
                            if (data != null) {
                                // When data is null temp stays null, so the recycle step below is
                                // skipped.
                                temp = (Bitmap) data.getParcelableExtra("data");
                                if (temp != null && AppUtils.saveBitmap(getActivity(), temp, cropFile.getAbsolutePath())) {
                                    call.setPhotoPath(cropFile.getAbsolutePath());
                                    loadPhoto();
                                    saveDraft();
                                }
                            } else {
                                temp = null;
                            }
                        } else {
                            int size = AppUtils.getPhotoSize(getActivity());
                            // Decoding is bounded by size in both directions to keep large camera
                            // images within memory.
                            temp = BitmapUtils.decodeBitmap(photoFile.getAbsolutePath(), size, size);
                            if (AppUtils.saveBitmap(getActivity(), temp, cropFile.getAbsolutePath())) {
                                call.setPhotoPath(cropFile.getAbsolutePath());
                                loadPhoto();
                                saveDraft();
                            } else {
                                // Saving the scaled photo failed, let the system crop it instead
                                Intent i = createCropIntent();
                                i.setDataAndType(Uri.fromFile(photoFile), "image/*");
                                startActivityForResult(i, cropRequestCode);
                            }

                        }
                        // The bitmap was only needed to write the file; the view reloads the photo
                        // from its path, so recycling here frees memory early.
                        if (temp != null && !temp.isRecycled()) {
                            temp.recycle();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AnalyticsHelper.trackException(getActivity(), "NewcallActivity/CAMERA_WITH_DATA", e, false);
                    }
                }
                break;
            // A gallery pick is first copied, scaled, into cropFile and stored as the photo, so a
            // usable picture is kept even if no crop follows.
            case galleryRequestCode:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        if (data != null) {
                            Uri uri = data.getData();
                            if (uri != null) {
                                Log.e("uri", uri.toString() + "..");
                                String path = uri.toString();
                                try {
                                    cropFile = new File(AppUtils.getPhotoDir(getActivity()), (System.currentTimeMillis() / 1000) + ".jpeg");
                                    if (!cropFile.exists()) {
                                        try {
                                            cropFile.createNewFile();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    String filePath = null;

                                    if (uri.toString().startsWith("file:///")) {
                                        filePath = uri.toString().replace("file:///", "");
                                    } else {
                                        filePath = AppUtils.getPathFromUri(getActivity(), uri);
                                    }
                                    int size = AppUtils.getPhotoSize(getActivity());
                                    Bitmap source = BitmapUtils.decodeBitmap(filePath, size, size);
                                    AppUtils.saveBitmap(getActivity(), source, cropFile.getAbsolutePath());
                                    call.setPhotoPath(cropFile.getAbsolutePath());
                                    saveDraft();
                                    if (source != null && !source.isRecycled()) {
                                        source.recycle();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } catch (Error e) {
                                    e.printStackTrace();
                                }

                                // Content URIs, and file URIs ending in a known image extension,
                                // then go to the crop activity; an OK crop replaces the scaled
                                // copy, and any other result keeps it.
                                if (path.startsWith("content://")) {
                                    Intent i = createCropIntent();
                                    i.setData(uri);
                                    startActivityForResult(i, cropRequestCode);
                                } else if (path.startsWith("file://") && (path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png") || path.endsWith(".bmp") || path.endsWith(".gif"))) {
                                    Intent i = createCropIntent();
                                    i.setDataAndType(uri, "image/*");
                                    startActivityForResult(i, cropRequestCode);
                                } else {
                                    // Neither scheme matched, so only the scaled copy made above
                                    // remains and the user is asked for a photo.
                                    Toast.makeText(getActivity(), "please select a photo!", Toast.LENGTH_LONG).show();
                                }

                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        AnalyticsHelper.trackException(getActivity(), "NewcallActivity/GALLERY_WITH_DATA", ex, false);
                    }
                }
                break;
            case moreSettingRequestCode:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Only the ten setting fields are copied, so name, number, photo and voice
                    // typed here are never overwritten by the settings screen.
                    Call temp = (Call) data.getSerializableExtra("call");
                    if (temp != null) {
                        call.setPrivateNumber(temp.isPrivateNumber());
                        call.setRingtone(temp.getRingtone());
                        call.setVibrate(temp.isVibrate());
                        call.setRingDuration(temp.getRingDuration());
                        call.setTalkTime(temp.getTalkTime());
                        call.setRepeatCount(temp.getRepeatCount());
                        call.setRepeatInterval(temp.getRepeatInterval());
                        call.setRingVolume(temp.getRingVolume());
                        call.setType(temp.getType());
                        call.setShowNotification(temp.isShowNotification());
                        saveDraft();
                    }
                }
                break;
            case voiceRequestCode:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The clip's file name appears in onResume through updateVoiceName, which
                    // hides it if the file no longer exists.
                    call.setVoicePath(data.getStringExtra("voice"));
                    saveDraft();
                }
                break;
            case saveRequestCode:
                // An OK result means the call was scheduled, so the editor closes.
                if (resultCode == Activity.RESULT_OK) {

                    getActivity().finish();

                }
                break;
            case selectContactRequestCode:
                if (resultCode == Activity.RESULT_OK) {
                    // Setting the text fires CallEditWatcher, which clears the private flag for
                    // the chosen name.
                    call.setName(data.getStringExtra("name"));
                    call.setNumber("");
                    nameInput.setText(call.getName());
                    numberInput.setText(call.getNumber());
                    nameInput.dismissDropDown();
                    int id = data.getIntExtra("id", -1);
                    // An id of -1 means the entry has no picture, so the photo is cleared.
                    if (id == -1) {
                        call.setPhotoPath("");
                        loadPhoto();
                        saveDraft();
                    } else {

                        cropFile = new File(AppUtils.getPhotoDir(getActivity()), (System.currentTimeMillis() / 1000) + ".jpeg");
                        if (!cropFile.exists()) {
                            try {
                                cropFile.createNewFile();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // A valid id names a drawable resource; it is decoded and copied into
                        // cropFile so the photo path, like every other source, points at a file.
                        Bitmap temp = BitmapFactory.decodeResource(getResources(), id);
                        if (AppUtils.saveBitmap(getActivity(), temp, cropFile.getAbsolutePath())) {
                            call.setPhotoPath(cropFile.getAbsolutePath());
                            loadPhoto();
                            saveDraft();
                        }
                        if (temp != null && !temp.isRecycled()) {
                            temp.recycle();
                        }
                    }
                }
                break;

            case settingRequestCode:
                if (resultCode == Activity.RESULT_OK) {
                    // An OK result from settings replaces this screen with AdActivity.
                    Intent intent = new Intent(getActivity(), AdActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Any change to either field clears the private-number flag, so typing over the private label
     * makes the call a normal one.
     */
    private class CallEditWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            call.setPrivateNumber(false);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Shows the clip's file name only when the path is set and the file exists; for example
     * "/rec/clip1.amr" shows "clip1.amr", and a deleted file hides the label.
     */
    private void updateVoiceName() {
        if (TextUtils.isEmpty(call.getVoicePath())) {
            voiceNameView.setVisibility(View.GONE);
        } else {
            File path = new File(call.getVoicePath());
            if (path.exists()) {
                voiceNameView.setVisibility(View.VISIBLE);
                voiceNameView.setText(path.getName());
            } else {
                voiceNameView.setVisibility(View.GONE);
            }
        }
    }

    private void initUi() {

    }

    /**
     * Looks up contacts whose display name equals the text exactly and loads only the first match;
     * no match leaves the form as it is.
     */
    private void searchContactByName(String name) {
        Cursor cursor = null;
        try {
            cursor = getActivity().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " = ?", new String[]{name}, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    loadContactById(contactId);
                    break;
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

    private void loadContactById(long contactId) {
        Cursor cursor = null;
        try {
            AppLogger.getInstance().log("contactId = " + contactId);
            cursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
            if (cursor != null && cursor.moveToNext()) {
                AppLogger.getInstance().log("cursor != null");
                call.setName("" + cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)) );
                call.setNumber( "" + cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                String photoUri = "content://com.android.contacts/contacts/" + contactId + "/photo";
                call.setPhotoPath(photoUri);
                // The flag is cleared before fillFields so the call is shown as a normal one with
                // the new name and number.
                call.setPrivateNumber(false);
                loadPhoto();
                fillFields();
                saveDraft();
            } else {
                // The contact has no phone entry, fall back to the plain contact list
                loadContactFromList(contactId);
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
     * Walks every contact comparing _ID as text; on a match with a non-empty name it takes that
     * name with an empty number and the contact's photo URI, and an empty name returns with
     * nothing changed.
     */
    private void loadContactFromList(long contactId) {
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse("content://com.android.contacts/contacts");
            cursor = getContext().getContentResolver().query(uri, null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                if (!cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID)).equals("" + contactId)) {
                    continue;
                }
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                if (TextUtils.isEmpty(name)) {
                    return;
                }
                call.setName("" + name);
                call.setNumber("");
                String photoUri = "content://com.android.contacts/contacts/" + contactId + "/photo";
                call.setPhotoPath(photoUri);
                call.setPrivateNumber(false);
                loadPhoto();
                fillFields();
                saveDraft();
                break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                MobVistaAds.startWall(getActivity());
                AnalyticsHelper.trackEvent(getActivity(), "主界面", "点击灯塔", "");
                break;
            case 2:
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivityForResult(intent, settingRequestCode);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Toolbar items are added only for a new call, so editing a stored call shows neither.
        if (callId == 0) {
            MenuItem item = menu.add(0, 1, 0, "");
            item.setIcon(R.drawable.light_house);
            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
            // The icon resource must be an animation drawable for this cast; it is set to loop.
            final AnimationDrawable animation = (AnimationDrawable) item.getIcon();
            animation.setOneShot(false);

            // Starts the loop half a second later through the same Handler used for ad retries.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (animation != null) {
                        animation.start();
                    }
                }
            }, 500);

            MenuItem item2 = menu.add(0, 2, 0, R.string.setting_title);
            item2.setIcon(R.drawable.ic_more_vert_white_24dp);
            MenuItemCompat.setShowAsAction(item2, MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * True once something has made the native ad container visible; it starts hidden.
     */
    private boolean isAdShowing() {
        return nativeAdLayout != null && nativeAdLayout.getVisibility() == View.VISIBLE;
    }

    // Keeps retrying the native ad on a new call until it is shown
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case adRefreshMessage:
                    // A retry is made only while no card is visible, and the next one is queued
                    // only if it is still hidden, so the loop ends once a card shows or onPause
                    // removes the message.
                    if (callId == 0) {
                        if (!isAdShowing()) {
                            refreshAd();
                            Log.e("log","update Ad");
                        }
                    }
                    if (callId == 0) {
                        if (!isAdShowing()) {
                            if (uiHandler != null) {
                                uiHandler.sendEmptyMessageDelayed(adRefreshMessage, adRefreshDelay);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
