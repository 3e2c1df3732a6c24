/*
 * Runs a simulated incoming-call screen: while the call is ringing it animates two rows of three
 * dots and, when no contact picture loads, cycles seven avatar frames; touching the answer or end
 * controls switches the screen to the connected or ended layout. onCreate binds the views and
 * listeners, onResume starts the background animation threads while the call has not started, and
 * onPause, startCall and endCall stop them by clearing boolean flags that each thread checks every
 * 250 ms. Thread work reaches the views only through runOnUiThread. The endCallPending flag is
 * shared by every end-call control, so each of them reaches the base endCall through the same
 * one-time check.
 */
package com.dralavia.fakecall.incall;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dralavia.fakecall.R;
import com.dralavia.fakecall.view.MyImageView;

public class InCallActivitySamsungNote2 extends IncallBaseActivity {
	private ImageView   bigRedRing, littleRedRing, 
                        answerButton,
                        bigBlueRing, littleBlueRing, 
                        endCallButton;
	private LinearLayout rightArrow, leftArrow;
	/**
	 * hasPhoto starts true and is cleared only when no avatar loads; startCall reads it to pick
	 * the connected background. endCallPending starts true and is cleared by whichever end-call
	 * control fires first. picAnimating and dotAnimating are the loop conditions of the two
	 * background threads.
	 */
	private boolean hasPhoto = true, speakerOn, 
            picAnimating, endCallPending = true, dotAnimating;
	private RelativeLayout pauseBar, bgLayout, receiveCallLayout;
	private LinearLayout handleLayout, topLayout;
	private TextView incomingText;
	private MyImageView havePhotoView;
	private ImageView endCallImage;
	/**
	 * Index of the next avatar frame to show, kept in 0..6 by the frame thread.
	 */
	private int picIndex;
    private int[] picResIds = new int[7];
    private TextView[] callButtonLabels = new TextView[3];
    private ImageView[] topDots = new ImageView[3];
    private ImageView[] bottomDots = new ImageView[3];
    /**
     * Starts at 1, so the first dot tick paints dot 0 with the active colour before the cycle
     * reaches 2 and then wraps to 0.
     */
    private int dotColorIndex = 1;
    private String activeDotColor = "#bb000000";
    private String[] fadeDotColors = { "#88000000", "#44000000", "#00000000" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewLayout(R.layout.incalllayout_sumsung_note2);
		initViews();
		initRingButtons();
	}

	/**
	 * The answer and end-call controls use raw touch listeners so that pressing shows a ring
	 * highlight and lifting performs the action.
	 */
	private void initRingButtons() {
		bigRedRing = (ImageView) findViewById(R.id.gs3_big_red);
		littleRedRing = (ImageView) findViewById(R.id.note2_little_red);
		answerButton = (ImageView) findViewById(R.id.note2_answer);
		rightArrow = (LinearLayout) findViewById(R.id.gs3_right_arrow);
		bigBlueRing = (ImageView) findViewById(R.id.gs3_big_blue);
		littleBlueRing = (ImageView) findViewById(R.id.note2_little_blue);
		endCallButton = (ImageView) findViewById(R.id.note2_endcall);
		leftArrow = (LinearLayout) findViewById(R.id.gs3_left_arrow);
		answerButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// On press, the large blue ring replaces the small one as a highlight.
				case MotionEvent.ACTION_DOWN:
					bigBlueRing.setVisibility(View.VISIBLE);
					littleBlueRing.setVisibility(View.INVISIBLE);
					break;
				// On release, every ring, button and arrow of the ringing control is hidden and
				// the volume icon is shown before startCall switches to the connected layout.
				case MotionEvent.ACTION_UP:
					bigRedRing.setVisibility(View.INVISIBLE);
					littleRedRing.setVisibility(View.INVISIBLE);
					answerButton.setVisibility(View.INVISIBLE);
					rightArrow.setVisibility(View.INVISIBLE);
					bigBlueRing.setVisibility(View.INVISIBLE);
					littleBlueRing.setVisibility(View.INVISIBLE);
					endCallButton.setVisibility(View.INVISIBLE);
					leftArrow.setVisibility(View.INVISIBLE);
					ImageView volume = (ImageView) findViewById(R.id.gs3_volume);
					volume.setVisibility(View.VISIBLE);
					startCall();
					break;
				default:
					break;
				}
				// Returning true consumes ACTION_DOWN, which is needed for this listener to
				// receive the later ACTION_UP.
				return true;
			}
		});
		endCallButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					bigRedRing.setVisibility(View.VISIBLE);
					littleRedRing.setVisibility(View.INVISIBLE);
					break;
				case MotionEvent.ACTION_UP:
					// The flag is cleared before endCall so that a second release, or a tap on
					// another end-call control, does nothing.
					if (endCallPending) {
						endCallPending = false;
						endCall();
					}
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	/**
	 * Besides this class's own views, this method fills avatarView, nameText, numberText,
	 * callTimer and screenMaskLayout, which are declared outside this file.
	 */
	private void initViews() {
        handleLayout = (LinearLayout)findViewById(R.id.incall_handle);
        receiveCallLayout = (RelativeLayout)findViewById(R.id.samsung_receive_call_linear);
        bgLayout = (RelativeLayout) findViewById(R.id.bgLinearLayout);
        topLayout = (LinearLayout) findViewById(R.id.top_linear);
        incomingText = (TextView) findViewById(R.id.incomingTV);
        avatarView = (MyImageView) findViewById(R.id.photoIV);
        avatarView.setPosition("note2");
        havePhotoView = (MyImageView) findViewById(R.id.have_photo);
        havePhotoView.setPosition("note2 have photo");
        nameText = (TextView) findViewById(R.id.nameTV);
        numberText = (TextView) findViewById(R.id.numberTV);
        callTimer = (Chronometer) findViewById(R.id.time);
        pauseBar = (RelativeLayout) findViewById(R.id.note2_pasue_bar);
        // The three dot views have consecutive resource ids
        for (int i = 0; i < 3; i++) {
            topDots[i] = (ImageView)findViewById(2131624227 + i);
        }
        bottomDots[0] = (ImageView) findViewById(R.id.gs3_red_0);
        bottomDots[1] = (ImageView) findViewById(R.id.gs3_red_1);
        bottomDots[2] = (ImageView) findViewById(R.id.gs3_red_2);
        callButtonLabels[0] = (TextView)findViewById(R.id.samsung_add_call_text);
        callButtonLabels[1] = (TextView)findViewById(R.id.samsung_dialpad_text);
        callButtonLabels[2] = (TextView)findViewById(R.id.samsung_end_call_text);
		ImageView speakerButton = (ImageView) findViewById(R.id.gs3_speak);
		final ImageView speakerSwitchImage = (ImageView) findViewById(R.id.gs3_tiao_tiao);
		speakerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The local speakerOn flag is flipped, but the icon is chosen from isSpeakerOn
				// after toggleSpeaker has run.
				speakerOn = !speakerOn;
					toggleSpeaker();
					if (isSpeakerOn()) {
						speakerSwitchImage.setBackgroundResource(R.drawable.gs3_call_btn_focus_switch_on);
					} else {
						speakerSwitchImage.setBackgroundResource(R.drawable.gs3_call_btn_focus_switch_off);
					}
			}
		});
		// The seven animation frames have consecutive drawable ids
		for (int i = 0; i < 7; i++) {
			picResIds[i] = 2130837683 + i;
		}
		endCallImage = (ImageView) findViewById(R.id.samsung_end_call);
		// Both listeners are set on views looked up with the same id, and both use the same
		// endCallPending check.
		endCallImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (endCallPending) {
					endCallPending = false;
					endCall();
				}
			}
		});
		ImageView finalEndBtn = (ImageView) findViewById(R.id.samsung_end_call);
		finalEndBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (endCallPending) {
					endCallPending = false;
					endCall();
				}
			}
		});
        screenMaskLayout = (RelativeLayout) findViewById(R.id.incall_fullscreen_black);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Animations start only while the call is still ringing; after startCall, a resume leaves
		// the connected layout as it is.
		if (!isCallStarted) {
			incomingText.setVisibility(View.VISIBLE);
			callTimer.setVisibility(View.INVISIBLE);
			startAnimations();
		}
	}

	/**
	 * Each call starts new threads, so the flags must be cleared in onPause before a later
	 * onResume starts more.
	 */
	private void startAnimations() {
		dotAnimating = true;
        new Thread() {
            public void run() {
                while (dotAnimating) {
                    try {
                        // The flag is checked only after each 250 ms sleep, so one more tick can
                        // be posted after it is cleared.
                        Thread.sleep(250);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Example tick with index 1: dot 0 in both rows gets the active
                                // colour, then dot 1 gets the second fade colour, and the index
                                // moves to 2. Index 2 then sets dot 1 to the first fade colour and
                                // dot 2 to the clear colour, and index 0 sets dot 2 to the second
                                // fade colour and dot 0 to the first fade colour.
                                if (dotColorIndex == 0) {
                                    topDots[2].setColorFilter(Color.parseColor(fadeDotColors[1]), PorterDuff.Mode.SRC_ATOP);
                                    bottomDots[2].setColorFilter(Color.parseColor(fadeDotColors[1]), PorterDuff.Mode.SRC_ATOP);
                                } else if (dotColorIndex == 1) {
                                    topDots[0].setColorFilter(Color.parseColor(activeDotColor), PorterDuff.Mode.SRC_ATOP);
                                    bottomDots[0].setColorFilter(Color.parseColor(activeDotColor), PorterDuff.Mode.SRC_ATOP);
                                } else if (dotColorIndex == 2) {
                                    topDots[1].setColorFilter(Color.parseColor(fadeDotColors[0]), PorterDuff.Mode.SRC_ATOP);
                                    bottomDots[1].setColorFilter(Color.parseColor(fadeDotColors[0]), PorterDuff.Mode.SRC_ATOP);
                                }
                                topDots[dotColorIndex].setColorFilter(Color.parseColor(fadeDotColors[dotColorIndex]), PorterDuff.Mode.SRC_ATOP);
                                bottomDots[dotColorIndex].setColorFilter(Color.parseColor(fadeDotColors[dotColorIndex]), PorterDuff.Mode.SRC_ATOP);
                                // The index wraps after 2, so it always stays a valid index into
                                // the three-element dot and fade arrays.
                                dotColorIndex++;
                                if (dotColorIndex >= 3) {
                                    dotColorIndex = 0;
                                }
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
        if (call != null) {
            // A null from loadAvatar at 48 by 48 selects the no-photo style: a black background,
            // the animated avatarView instead of havePhotoView, and hasPhoto set to false for
            // startCall.
            if (loadAvatar(48, 48) == null) {
                hasPhoto = false;
                picAnimating = true;
                bgLayout.setBackgroundColor(Color.BLACK);
                topLayout.setBackgroundColor(Color.TRANSPARENT);
                havePhotoView.setVisibility(View.GONE);
                avatarView.setVisibility(View.VISIBLE);
                new Thread() {
                    public void run() {
                        while (picAnimating) {
                            try {
                                Thread.sleep(250);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        avatarView.setBackgroundResource(picResIds[picIndex]);
                                        picIndex++;
                                        // After frame 6 the index returns to 0, cycling through
                                        // all seven frames every 1.75 seconds.
                                        if (picIndex > 6) {
                                            picIndex = 0;
                                        }
                                    }
                                });
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Runs once the loop ends, so the avatar is left on the static no-picture
                        // image instead of a random animation frame.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                avatarView.setBackgroundResource(R.drawable.samsung_no_pic);
                            }
                        });
                    }
                }.start();
            } else {
                // With a picture available, Glide loads the call's photo path into havePhotoView
                // and shows the no-picture drawable until it loads.
                Glide.with(this).load(call.getPhotoPath()).placeholder(R.drawable.samsung_no_pic).into(havePhotoView);
            }
        }
	}

	/**
	 * Clearing both flags ends both thread loops within one 250 ms tick.
	 */
	@Override
	public void onPause() {
		super.onPause();
		picAnimating = false;
        dotAnimating = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		picAnimating = false;
	}

	/**
	 * The base handler runs first; then the ringing controls are swapped for the in-call layout
	 * and the timer replaces the incoming label.
	 */
	@Override
	public void startCall() {
		super.startCall();
		handleLayout.setVisibility(View.GONE);
		receiveCallLayout.setVisibility(View.VISIBLE);
		pauseBar.setVisibility(View.VISIBLE);
		incomingText.setVisibility(View.GONE);
		callTimer.setVisibility(View.VISIBLE);
		// Stopping the frame thread makes it finish by setting the static no-picture image on
		// avatarView, which is then hidden below when there is no photo.
		picAnimating = false;
		// In the no-photo case, a separate default-photo view is shown with the unknown-caller
		// image, loaded by Glide without a fade, and the animated avatarView is hidden.
		if (!hasPhoto) {
			bgLayout.setBackgroundResource(R.drawable.bg_in_call_gradient_connected);
			MyImageView noPhotoIV = (MyImageView) findViewById(R.id.gs3_no_photo);
            noPhotoIV.setPosition("Note2 default photo");
			noPhotoIV.setVisibility(View.VISIBLE);
            Glide.with(this).load(R.drawable.gs3_call_img_unknown).dontAnimate().into(noPhotoIV);
			avatarView.setVisibility(View.GONE);
		} else {
			bgLayout.setBackgroundResource(R.drawable.gs3_call_small_img_bg);
		}
	}

	/**
	 * Both animation threads are stopped and the label is reused to show the hang-up text before
	 * the base handler runs.
	 */
	@Override
	public void endCall() {
		picAnimating = false;
        dotAnimating = false;
		avatarView.setVisibility(View.INVISIBLE);
		bgLayout.setBackgroundResource(R.drawable.bg_in_call_gradient_ended);
		incomingText.setVisibility(View.VISIBLE);
		incomingText.setText(getString(R.string.hangUp));
		callTimer.setVisibility(View.GONE);
		super.endCall();
	}
}
