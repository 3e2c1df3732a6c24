package com.dralavia.fakecall.incall;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dralavia.fakecall.R;
import com.dralavia.fakecall.util.AppUtils;
import com.dralavia.fakecall.view.MyImageView;
import com.dralavia.fakecall.widget.SlidingTab;

/**
 * The default in-call screen, also used for device types 0, 2 and 9 and for any unlisted type.
 * CallAlarm.android23Layout selects between two incoming and connected looks.
 */
public class InCallActivity extends IncallBaseActivity implements View.OnClickListener {
    private LinearLayout backgroundLayout;
    private TextView incomingText;
    private SlidingTab slidingTab;
    private TextView answerText;
    private TextView declineText;
    private TextView menuInfoText;
    private LinearLayout holdLayout;
    private LinearLayout android23BarLayout;
    private LinearLayout endCallLayout;
    private Button handleButton;
    private Button muteButton;
    private Button bluetoothButton;
    private Button speakerButton;

    private boolean speakerOn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLayout(R.layout.incalllayout);
        displayCallerInfo();
        setSlidingTabListeners();
    }

    private void displayCallerInfo() {
        handleButton = (Button) findViewById(R.id.incall_handle);
        slidingTab = (SlidingTab) findViewById(R.id.slidingTab);
        backgroundLayout = (LinearLayout) findViewById(R.id.bgLinearLayout);
        incomingText = (TextView) findViewById(R.id.incomingTV);
        // avatarView, nameText, numberText, callTimer and screenMaskLayout are IncallBaseActivity
        // fields, assigned here from this layout.
        avatarView = (MyImageView) findViewById(R.id.photoIV);
        avatarView.setPosition("android 2.3");
        nameText = (TextView) findViewById(R.id.nameTV);
        numberText = (TextView) findViewById(R.id.numberTV);
        answerText = (TextView) findViewById(R.id.ansTV);
        declineText = (TextView) findViewById(R.id.decTV);
        menuInfoText = (TextView) findViewById(R.id.menuInfoTV);
        callTimer = (Chronometer) findViewById(R.id.time);
        holdLayout = (LinearLayout) findViewById(R.id.android23_hold);
        android23BarLayout = (LinearLayout) findViewById(R.id.android23_bar);
        android23BarLayout.setOnClickListener(this);
        endCallLayout = (LinearLayout) findViewById(R.id.android23_endcall);
        endCallLayout.setOnClickListener(this);
        muteButton = (Button) findViewById(R.id.android23_mute);
        bluetoothButton = (Button) findViewById(R.id.android23_blue_tooth);
        speakerButton = (Button) findViewById(R.id.android23_speaker);
        speakerButton.setOnClickListener(this);
        // The three buttons share the width left after 36 dp and 24 dp of margins. Example: 720 px
        // wide at density 2 gives (720 - 72 - 48) / 3 = 200 px each.
        int itemWidth = (int) ((AppUtils.getScreenWidth(this) - 36 * AppUtils.getDensity(this) - 24
                * AppUtils.getDensity(this)) / 3);
        muteButton.setWidth(itemWidth);
        bluetoothButton.setWidth(itemWidth);
        speakerButton.setWidth(itemWidth);

        screenMaskLayout = (RelativeLayout) findViewById(R.id.incall_fullscreen_black);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.android23_endcall:
                endCall();
                break;
            case R.id.android23_speaker:
                // The button background follows isSpeakerOn() after toggleSpeaker(), not the local
                // flag.
                speakerOn = !speakerOn;
                toggleSpeaker();
                if (isSpeakerOn()) {
                    speakerButton.setBackgroundResource(R.drawable.backg_23_down_button_on);
                } else {
                    speakerButton.setBackgroundResource(R.drawable.backg_23_down_button);
                }
                break;
            default:
                break;
        }
    }

    private void setSlidingTabListeners() {
        slidingTab.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // On press, the number is hidden and the hint for the tab's current side
                        // is shown; any other state leaves the texts unchanged. Release always
                        // restores the number.
                        if (slidingTab.currentState == slidingTab.STATE_DECLINE) {
                            numberText.setVisibility(View.INVISIBLE);
                            answerText.setVisibility(View.INVISIBLE);
                            declineText.setVisibility(View.VISIBLE);
                        } else if (slidingTab.currentState == slidingTab.STATE_ANSWER) {
                            numberText.setVisibility(View.INVISIBLE);
                            answerText.setVisibility(View.VISIBLE);
                            declineText.setVisibility(View.INVISIBLE);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        numberText.setVisibility(View.VISIBLE);
                        answerText.setVisibility(View.INVISIBLE);
                        declineText.setVisibility(View.INVISIBLE);
                        break;
                }
                // Returning false lets SlidingTab still handle the touch itself, so dragging and
                // triggering keep working.
                return false;
            }
        });

        slidingTab.setOnTriggerListener(new SlidingTab.OnTriggerListener() {
            @Override
            public void onTrigger(View v, int whichHandle) {
                // 0 answers and 1 ends the call; any other value is ignored.
                if (whichHandle == 0) {
                    startCall();
                } else if (whichHandle == 1) {
                    endCall();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The incoming look is reset only before the call is answered. Resuming during a call
        // keeps the connected layout.
        if (!isCallStarted) {
            if (CallAlarm.android23Layout) {
                // In the 2.3 layout the outer container is also painted dark grey.
                RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.incall_zzzzz);
                relativeLayout.setBackgroundColor(Color.parseColor("#383838"));
                backgroundLayout.setBackgroundResource(R.drawable.bg_in_call_gradient_unidentified23);
            } else {
                backgroundLayout.setBackgroundResource(R.drawable.bg_in_call_gradient_unidentified);
            }

            incomingText.setVisibility(View.VISIBLE);
            slidingTab.reset();
            slidingTab.setVisibility(View.VISIBLE);
            menuInfoText.setVisibility(View.INVISIBLE);
            callTimer.setVisibility(View.INVISIBLE);
        }

        // The avatar is reloaded on every resume, whether or not the call has started.
        Glide.with(this).load(call.getPhotoPath()).placeholder(R.drawable.no_photo).dontAnimate().into(avatarView);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void startCall() {
        super.startCall();

        incomingText.setVisibility(View.INVISIBLE);
        slidingTab.setVisibility(View.INVISIBLE);
        callTimer.setVisibility(View.VISIBLE);

        // The 2.3 layout swaps the menu hint and handle for the bottom bar and the hold row.
        if (CallAlarm.android23Layout) {
            menuInfoText.setVisibility(View.GONE);
            handleButton.setVisibility(View.GONE);
            backgroundLayout.setBackgroundResource(R.drawable.bg_in_call_gradient_connected23);

            android23BarLayout.setVisibility(View.VISIBLE);
            holdLayout.setVisibility(View.VISIBLE);
        } else {
            backgroundLayout.setBackgroundResource(R.drawable.bg_in_call_gradient_connected);
            menuInfoText.setVisibility(View.VISIBLE);
            handleButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void endCall() {
        // The ended look is applied before super.endCall() runs.
        backgroundLayout.setBackgroundResource(R.drawable.bg_in_call_gradient_ended);
        incomingText.setVisibility(View.VISIBLE);
        incomingText.setText(getString(R.string.hangUp));

        super.endCall();
    }
}
