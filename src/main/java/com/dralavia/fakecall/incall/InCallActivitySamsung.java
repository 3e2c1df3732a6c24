/*
 * Runs a fake incoming-call screen in one of two looks picked by CallAlarm.samsung40Layout: a
 * SlidingTab to answer or decline, or a ring of tap icons with a pulsing three-ring glow. onCreate
 * binds the views and styles them for the chosen look. onResume starts the ringing animations
 * while no call has started. Two background threads then post UI updates every 250 ms, and they
 * stop when their flags are cleared. startCall and endCall switch the views to the connected or
 * ended state before handing off to the base class.
 */
package com.dralavia.fakecall.incall;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dralavia.fakecall.R;
import com.dralavia.fakecall.util.AppUtils;
import com.dralavia.fakecall.view.MyImageView;
import com.dralavia.fakecall.widget.SlidingTab;

/**
 * Samsung-style incoming-call screen with two looks chosen by CallAlarm.samsung40Layout: a
 * SlidingTab answer/decline control, or a layout of tap icons with a three-ring glow.
 */
public class InCallActivitySamsung extends IncallBaseActivity {
    private SlidingTab slidingTab;
    private LinearLayout backgroundLayout;
    private TextView incomingText;
    /**
     * cellWidth is the side of one of three equal button cells that share the screen width with
     * four margins, worked out in displayCallerInfo.
     */
    private int marginBorder, cellWidth;
    private Button handleButton;
    private LinearLayout receiveCallLayout;
    /**
     * Loop flags read by the glow and photo threads; clearing one ends that thread's loop after
     * its current 250 ms sleep.
     */
    private boolean glowRunning, photoAnimating;
    private Button[] backgroundButtons = new Button[3];
    private TextView[] actionTexts = new TextView[3];
    private Button[] switchButtons = new Button[3];
    private TextView[] switchTexts = new TextView[3];
    private int photoFrameIndex;
    /**
     * Drawable IDs for the seven-frame placeholder avatar animation, cycled by photoFrameIndex.
     */
    private int[] photoFrames = new int[7];
    /**
     * showPhoto stays true unless no avatar bitmap could be loaded, and then startCall skips
     * loading the photo.
     */
    private boolean switchOn, showPhoto = true;
    private Button goneButton;
    private ImageView pauseIcon;
    private TextView pauseText;
    private ImageView topPauseImage;
    private RelativeLayout samsung40xLayout;
    private ImageView bigRedIcon;
    private ImageView littleRedIcon;
    private ImageView answerIcon;
    private LinearLayout rightArrow;
    private ImageView bigBlueIcon;
    private ImageView littleBlueIcon;
    private ImageView endCallIcon;
    private LinearLayout leftArrow;
    private ImageView[] ringImages = new ImageView[3];
    private ImageView[] redImages = new ImageView[3];
    /**
     * Index of the ring the glow tick recolours next; starts at 1, so the first tick touches rings
     * 0 and 1.
     */
    private int glowIndex = 1;
    private String activeColor = "#bb000000";
    /**
     * ARGB tints applied with SRC_ATOP, from darkest to fully transparent; activeColor is darker
     * than any of them.
     */
    private String[] fadeColors = {"#88000000", "#44000000", "#00000000"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before displayCallerInfo, because every findViewById below
        // depends on it.
        setViewLayout(R.layout.incalllayout_sumsung);
        // 显示来电者
        displayCallerInfo();
        // Only the SlidingTab path is wired here; the 4.0-style icons get their touch listeners in
        // initRingIcons.
        setSlidingTabListener();

    }


    private void displayCallerInfo() {
        handleButton = (Button) findViewById(R.id.incall_handle);
        receiveCallLayout = (LinearLayout) findViewById(R.id.samsung_receive_call_linear);
        slidingTab = (SlidingTab) findViewById(R.id.slidingTab);
        backgroundLayout = (LinearLayout) findViewById(R.id.bgLinearLayout);

        incomingText = (TextView) findViewById(R.id.incomingTV);
        avatarView = (MyImageView) findViewById(R.id.photoIV);
        avatarView.setPosition("samsung");
        nameText = (TextView) findViewById(R.id.nameTV);
        numberText = (TextView) findViewById(R.id.numberTV);
        callTimer = (Chronometer) findViewById(R.id.time);
        marginBorder = (int) getResources().getDimension(R.dimen.samsung_mar_border);
        // Example: a 480 px wide screen with a 12 px margin gives (480 - 48) / 3 = 144 px per
        // cell.
        cellWidth = (AppUtils.getScreenWidth(this) - marginBorder * 4) / 3;

        goneButton = (Button) findViewById(R.id.samsung_gone_button);
        pauseIcon = (ImageView) findViewById(R.id.samsumg_pause);
        pauseText = (TextView) findViewById(R.id.samsung_pause_text);
        topPauseImage = (ImageView) findViewById(R.id.top_pause);

        backgroundButtons[0] = (Button) findViewById(R.id.samsung_backg0);
        backgroundButtons[1] = (Button) findViewById(R.id.samsung_backg1);
        backgroundButtons[2] = (Button) findViewById(R.id.samsung_backg2);

        actionTexts[0] = (TextView) findViewById(R.id.samsung_add_call_text);
        actionTexts[1] = (TextView) findViewById(R.id.samsung_dialpad_text);
        actionTexts[2] = (TextView) findViewById(R.id.samsung_end_call_text);

        switchButtons[0] = (Button) findViewById(R.id.samsung_switch0);
        switchButtons[0].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The speaker button's background follows isSpeakerOn() after the toggle, not the
                // local switchOn flag, so it matches the base class's state.
                switchOn = !switchOn;
                toggleSpeaker();
                if (isSpeakerOn()) {
                    if (CallAlarm.samsung40Layout) {
                        switchButtons[0].setBackgroundResource(R.drawable.samsung40x_switch_on);
                    } else {
                        switchButtons[0].setBackgroundResource(R.drawable.samsung_switch_on);
                    }
                } else {
                    if (CallAlarm.samsung40Layout) {
                        switchButtons[0].setBackgroundResource(R.drawable.samsung40x_switch);
                    } else {
                        switchButtons[0].setBackgroundResource(R.drawable.samsung_switch);
                    }
                }
            }
        });

        switchButtons[1] = (Button) findViewById(R.id.samsung_switch1);
        switchButtons[2] = (Button) findViewById(R.id.samsung_switch2);

        switchTexts[0] = (TextView) findViewById(R.id.samsung_swith_0_text);
        switchTexts[1] = (TextView) findViewById(R.id.samsung_swith_1_text);
        switchTexts[2] = (TextView) findViewById(R.id.samsung_swith_2_text);

        for (int i = 0; i < photoFrames.length; i++) {
            // Fills the frames from seven consecutive resource IDs starting at frame001.
            photoFrames[i] = R.drawable.frame001 + i;
        }

        backgroundButtons[2].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                endCall();
            }
        });

        screenMaskLayout = (RelativeLayout) findViewById(R.id.incall_fullscreen_black);
        // Must run before the branch below, because it assigns samsung40xLayout, which the branch
        // dereferences.
        initRingIcons();

        // Each look gets its own number colour and size, handle typeface, third switch label,
        // keypad label and button backgrounds.
        if (CallAlarm.samsung40Layout) {
            samsung40xLayout.setVisibility(View.VISIBLE);
            slidingTab.setVisibility(View.GONE);

            numberText.setTextColor(Color.parseColor("#BEBEBE"));
            numberText.setTextSize(22);
            handleButton.setTypeface(Typeface.DEFAULT);
            switchTexts[2].setText(getString(R.string.gs3_headset));

            pauseIcon.setBackgroundResource(R.drawable.call_pause_button_default_samsung40x);
            backgroundButtons[0].setBackgroundResource(R.drawable.samsung40x_but_backg);
            backgroundButtons[1].setBackgroundResource(R.drawable.samsung40x_but_backg);
            actionTexts[1].setText(getString(R.string.keypad));

            for (int i = 0; i < switchButtons.length; i++) {
                switchButtons[i].setBackgroundResource(R.drawable.samsung40x_switch_xml);
            }
        } else {
            samsung40xLayout.setVisibility(View.GONE);
            slidingTab.setVisibility(View.VISIBLE);

            numberText.setTextColor(Color.parseColor("#99B1BB"));
            numberText.setTextSize(24);
            handleButton.setTypeface(Typeface.DEFAULT_BOLD);
            switchTexts[2].setText(getString(R.string.samsung_blue_tooth));

            pauseIcon.setBackgroundResource(R.drawable.samsung_but_backg);
            backgroundButtons[0].setBackgroundResource(R.drawable.samsung_but_backg);
            backgroundButtons[1].setBackgroundResource(R.drawable.samsung_but_backg);
            actionTexts[1].setText(getString(R.string.samsung_dialpad));
            for (int i = 0; i < switchButtons.length; i++) {
                switchButtons[i].setBackgroundResource(R.drawable.samsung_switch_xml);
            }
        }
    }

    private void initRingIcons() {
        samsung40xLayout = (RelativeLayout) findViewById(R.id.samsung40x_layout);
        bigRedIcon = (ImageView) findViewById(R.id.gs3_big_red);
        littleRedIcon = (ImageView) findViewById(R.id.gs3_little_red);
        answerIcon = (ImageView) findViewById(R.id.gs3_answer);
        rightArrow = (LinearLayout) findViewById(R.id.gs3_right_arrow);
        bigBlueIcon = (ImageView) findViewById(R.id.gs3_big_blue);
        littleBlueIcon = (ImageView) findViewById(R.id.gs3_little_blue);
        endCallIcon = (ImageView) findViewById(R.id.gs3_endcall);
        leftArrow = (LinearLayout) findViewById(R.id.gs3_left_arrow);

        for (int i = 0; i < 3; i++) {
            // Reads the three ring views from consecutive IDs starting at gs3_ring_0.
            ringImages[i] = (ImageView) findViewById(R.id.gs3_ring_0 + i);
        }
        redImages[0] = (ImageView) findViewById(R.id.gs3_red_0);
        redImages[1] = (ImageView) findViewById(R.id.gs3_red_1);
        redImages[2] = (ImageView) findViewById(R.id.gs3_red_2);

        // Returning true consumes ACTION_DOWN, which is needed for ACTION_UP to reach this
        // listener. The press shows the large blue icon, and the release hides every ring-layout
        // icon before answering.
        answerIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        bigBlueIcon.setVisibility(View.VISIBLE);
                        littleBlueIcon.setVisibility(View.INVISIBLE);
                        break;
                    case MotionEvent.ACTION_UP:
                        bigRedIcon.setVisibility(View.INVISIBLE);
                        littleRedIcon.setVisibility(View.INVISIBLE);
                        answerIcon.setVisibility(View.INVISIBLE);
                        rightArrow.setVisibility(View.INVISIBLE);
                        bigBlueIcon.setVisibility(View.INVISIBLE);
                        littleBlueIcon.setVisibility(View.INVISIBLE);
                        endCallIcon.setVisibility(View.INVISIBLE);
                        leftArrow.setVisibility(View.INVISIBLE);
                        startCall();
                        break;
                }
                return true;
            }
        });

        // Works like the answer icon: the press shows the large red icon and the release ends the
        // call.
        endCallIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        bigRedIcon.setVisibility(View.VISIBLE);
                        littleRedIcon.setVisibility(View.INVISIBLE);
                        break;
                    case MotionEvent.ACTION_UP:
                        endCall();
                        break;
                }
                return true;
            }
        });
    }

    private void setSlidingTabListener() {
        slidingTab.setOnTriggerListener(new SlidingTab.OnTriggerListener() {

            @Override
            public void onTrigger(View v, int whichHandle) {
                // Handle 0 answers and handle 1 declines; any other handle value is ignored.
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
        // Only rebuilds the ringing state if the call has not been answered yet, so returning to
        // an answered call leaves its view alone.
        if (!isCallStarted) {
            incomingText.setVisibility(View.VISIBLE);
            slidingTab.reset();
            slidingTab.setVisibility(View.VISIBLE);
            callTimer.setVisibility(View.INVISIBLE);
            startAnimations();
            // This choice overrides the slidingTab visibility set a few lines above, so only the
            // control for the current look is shown.
            if (CallAlarm.samsung40Layout) {
                samsung40xLayout.setVisibility(View.VISIBLE);
                slidingTab.setVisibility(View.GONE);
            } else {
                samsung40xLayout.setVisibility(View.GONE);
                slidingTab.setVisibility(View.VISIBLE);
            }
        }
    }

    private void startAnimations() {
        // Each call starts a new glow thread; onPause clears the flag, so a pause and resume cycle
        // does not leave two threads running.
        glowRunning = true;
        // Cycles the ring highlight every 250 ms while the call is ringing
        new Thread() {
            @Override
            public void run() {
                while (glowRunning) {
                    try {
                        Thread.sleep(250);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Per tick, the ring behind the current one is set to an
                                // intermediate tint, then the current ring gets
                                // fadeColors[glowIndex]. Tracing from glowIndex 1: ring0 gets the
                                // active tint and ring1 #44. At index 2, ring1 gets #88 and ring2
                                // #00. At index 0, ring2 gets #44 and ring0 #88, and then the
                                // cycle repeats.
                                if (glowIndex == 0) {
                                    ringImages[2]
                                            .setColorFilter(Color.parseColor(fadeColors[1]),
                                                    PorterDuff.Mode.SRC_ATOP);
                                    redImages[2].setColorFilter(Color.parseColor(fadeColors[1]),
                                            PorterDuff.Mode.SRC_ATOP);
                                } else if (glowIndex == 1) {
                                    ringImages[0]
                                            .setColorFilter(Color.parseColor(activeColor),
                                                    PorterDuff.Mode.SRC_ATOP);
                                    redImages[0]
                                            .setColorFilter(Color.parseColor(activeColor),
                                                    PorterDuff.Mode.SRC_ATOP);
                                } else if (glowIndex == 2) {
                                    ringImages[1]
                                            .setColorFilter(Color.parseColor(fadeColors[0]),
                                                    PorterDuff.Mode.SRC_ATOP);
                                    redImages[1].setColorFilter(Color.parseColor(fadeColors[0]),
                                            PorterDuff.Mode.SRC_ATOP);
                                }
                                ringImages[glowIndex].setColorFilter(
                                        Color.parseColor(fadeColors[glowIndex]), PorterDuff.Mode.SRC_ATOP);
                                redImages[glowIndex].setColorFilter(
                                        Color.parseColor(fadeColors[glowIndex]), PorterDuff.Mode.SRC_ATOP);
                                // glowIndex is only read and written inside these UI-thread
                                // runnables, so the ticks update it one after another.
                                glowIndex++;
                                if (glowIndex >= ringImages.length) {
                                    glowIndex = 0;
                                }
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
        // Without call data there is no avatar to show, so only the glow animation runs.
        if (call == null) {
            return;
        }
        // When no 48x48 avatar loads, the seven frames cycle in its place. The thread keeps going
        // until photoAnimating is cleared by startCall or onDestroy, and then sets the static head
        // for the current look.
        if (loadAvatar(48, 48) == null) {
            showPhoto = false;
            photoAnimating = true;
            new Thread() {
                @Override
                public void run() {
                    while (photoAnimating) {
                        try {
                            Thread.sleep(250);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                avatarView.setBackgroundResource(photoFrames[photoFrameIndex]);
                                photoFrameIndex++;
                                // Wraps after index 6, keeping the index inside the seven-entry
                                // photoFrames array.
                                if (photoFrameIndex > 6) {
                                    photoFrameIndex = 0;
                                }
                            }
                        });
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (CallAlarm.samsung40Layout) {
                                avatarView.setBackgroundResource(R.drawable.samsung40x_head);
                            } else {
                                avatarView.setBackgroundResource(R.drawable.samsung_no_pic);
                            }
                        }
                    });
                }
            }.start();
        } else {
            // A photo is available, so Glide loads it straight into the avatar, with
            // samsung_no_pic as the placeholder.
            Glide.with(this).load(call.getPhotoPath()).placeholder(R.drawable.samsung_no_pic)
                    .dontAnimate().into(avatarView);
        }
    }


    @Override
    public void onPause() {
        // Stops only the glow; the avatar frame animation keeps running while paused.
        glowRunning = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        glowRunning = false;
        // Clears both loop flags so neither background thread outlives the activity's lifetime.
        photoAnimating = false;
        super.onDestroy();
    }

    @Override
    public void startCall() {
        super.startCall();
        // On screens 320 px wide or narrower, the pause control moves to the samsung_240 row at
        // the top, and the lower pause icon and label are hidden.
        if (AppUtils.getScreenWidth(this) <= 320) {
            ((LinearLayout) findViewById(R.id.samsung_240)).setVisibility(View.VISIBLE);
            if (CallAlarm.samsung40Layout) {
                topPauseImage.setBackgroundResource(R.drawable.call_pause_button_default_samsung40x);
            } else {
                topPauseImage.setBackgroundResource(R.drawable.samsung_but_backg);
            }
            pauseIcon.setVisibility(View.INVISIBLE);
            pauseText.setVisibility(View.INVISIBLE);
        }
        handleButton.setVisibility(View.GONE);
        receiveCallLayout.setVisibility(View.VISIBLE);

        // goneButton gets the cell width with a height of 1 px.
        goneButton.setWidth(cellWidth);
        goneButton.setHeight(1);
        for (int i = 0; i < 3; i++) {
            backgroundButtons[i].setWidth(cellWidth);
            backgroundButtons[i].setHeight(cellWidth);
            actionTexts[i].setWidth(cellWidth - 10);

            switchTexts[i].setWidth(cellWidth - 10);

            switchButtons[i].setWidth(cellWidth);

            // Switch buttons keep a 136:100 width-to-height ratio using integer maths. Example: a
            // 144 px cell gives 14400 / 136 = 105 px high.
            switchButtons[i].setHeight(cellWidth * 100 / 136);
        }
        if (CallAlarm.samsung40Layout) {
            backgroundLayout.setBackgroundResource(R.drawable.s5360_backg);
        } else {
            backgroundLayout.setBackgroundResource(R.drawable.bg_in_call_gradient_connected);
        }

        // Both answer controls are hidden and the timer is shown, so the screen switches from
        // ringing to connected in one step.
        slidingTab.setVisibility(View.INVISIBLE);
        samsung40xLayout.setVisibility(View.GONE);
        callTimer.setVisibility(View.VISIBLE);
        // Ends the placeholder frame loop, which then sets the static head before the photo load
        // below can replace it.
        photoAnimating = false;
        // Loads the caller photo only if startAnimations found one; otherwise the static head
        // image set when the frame loop ends stays.
        if (showPhoto) {
            Glide.with(this).load(call.getPhotoPath()).placeholder(R.drawable.samsung_no_pic)
                    .dontAnimate().into(avatarView);
        }
        // In the 4.0 layout the incoming text stays visible after answering.
        if (!CallAlarm.samsung40Layout) {
            incomingText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void endCall() {
        // Stops the glow before super.endCall so no more ring updates are posted after hang-up.
        glowRunning = false;
        avatarView.setVisibility(View.INVISIBLE);
        backgroundLayout.setBackgroundResource(R.drawable.bg_in_call_gradient_ended);
        incomingText.setText(getString(R.string.hangUp));
        super.endCall();
    }


}
