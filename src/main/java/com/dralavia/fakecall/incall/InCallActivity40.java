package com.dralavia.fakecall.incall;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

/**
 * Swipe screen where the circle is dragged onto the answer or end target. Button screen positions
 * are captured once after layout, and onTouchEvent compares raw touch coordinates against them.
 */
public class InCallActivity40 extends IncallBaseActivity {
    private RelativeLayout waitingLayout;
    private LinearLayout receiveLayout;
    private LinearLayout endCallLayout;
    private TextView incomingText;
    private ImageView speakImage;
    private boolean speakerOn;
    private RelativeLayout speakLayout;
    private int waveFrame;
    private int answerX;
    private int answerY;
    private int messageX;
    private int messageY;
    private int endX;
    private int endY;
    private int circleY;
    private int circleX;
    private int dragOffset;
    private Button waveButton;
    private Button messageButton;
    private Button answerButton;
    private Button endButton;
    private Button phoneButton;
    private Button circleButton;
    private boolean waveAnimating;
    private boolean capturingPositions;
    private boolean dragging;
    private boolean overAnswer;
    private boolean overEnd;
    private int[] waveImages = {R.drawable.a1, R.drawable.a2, R.drawable.a3, R.drawable.a4, R.drawable.a5};
    private Handler waveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 comes from onResume. It starts a frame-cycling thread and a thread that
            // waits for the layout to finish.
            switch (msg.what) {
                case 0:
                    waveAnimating = true;
                    // animate waves
                    new Thread() {
                        @Override
                        public void run() {
                            // The loop runs until onPause or startCall clears waveAnimating,
                            // stepping every 200 ms.
                            while (waveAnimating) {

                                try {
                                    // repeat every 200ms
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Views are changed only on the UI thread. waveFrame
                                            // wraps so it stays within 0..4 for the five images.
                                            waveButton.setBackgroundResource(waveImages[waveFrame]);
                                            waveFrame++;
                                            if (waveFrame >= waveImages.length) {
                                                waveFrame = 0;
                                            }

                                        }
                                    });
                                    Thread.sleep(200);

                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }.start();

                    // determine x,y coordinates of buttons
                    capturingPositions = true;
                    new Thread() {
                        @Override
                        public void run() {

                            while (capturingPositions) {
                                try {
                                    // Polls every 200 ms until all four buttons have a width,
                                    // meaning they are laid out. Positions are then captured once,
                                    // because capturingPositions is cleared first.
                                    if (endButton.getWidth() != 0 && answerButton.getWidth() != 0 && phoneButton.getWidth() != 0 && circleButton.getWidth() != 0) {
                                        capturingPositions = false;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // pos is reused, and each getLocationOnScreen call
                                                // overwrites it.
                                                int[] pos = new int[2];
                                                answerButton.getLocationOnScreen(pos);
                                                answerX = pos[0];
                                                answerY = pos[1];
                                                circleButton.getLocationOnScreen(pos);
                                                circleX = pos[0];
                                                // The circle's top is stored as circleY and serves as
                                                // its home row.
                                                circleY = pos[1];
                                                endButton.getLocationOnScreen(pos);
                                                endX = pos[0];
                                                endY = pos[1];
                                                messageButton.getLocationOnScreen(pos);
                                                messageX = pos[0];
                                                messageY = pos[1];
                                            }
                                        });

                                    }
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }.start();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLayout(R.layout.incalllayout40);

        float density = getResources().getDisplayMetrics().density;
        // The double minus adds 60 dp, giving height - 320 dp + 60 dp. Example: 1920 px at density
        // 3 gives 1920 - 960 + 180 = 1140. moveDragButton subtracts it from the finger's y.
        dragOffset = (int) (AppUtils.getScreenHeight(this) - 320 * density - -60 * density);

        displayCallerInfo();

        waveButton = (Button) findViewById(R.id.incall_waiting_wave);
        waitingLayout = (RelativeLayout) findViewById(R.id.incall_waiting_relative);
        messageButton = (Button) findViewById(R.id.incall_waiting_message);
        endButton = (Button) findViewById(R.id.incall_waiting_end);
        answerButton = (Button) findViewById(R.id.incall_waiting_answer);
        phoneButton = (Button) findViewById(R.id.incall_waiting_phone);
        circleButton = (Button) findViewById(R.id.incall_waiting_circle);
        receiveLayout = (LinearLayout) findViewById(R.id.incall_receive_linear);
        endCallLayout = (LinearLayout) findViewById(R.id.end_call_linear);
        endCallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                endCall();
            }
        });

        speakLayout = (RelativeLayout) findViewById(R.id.linear_40_speak);
        speakImage = (ImageView) findViewById(R.id.button_40_speak);
        ImageView speakButton = (ImageView) findViewById(R.id.speak_40_speak);
        // This listener only swaps the pressed background. Returning false lets the click listener
        // still fire.
        speakButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        speakLayout.setBackgroundResource(R.drawable.press_backg40);
                        break;
                    case MotionEvent.ACTION_UP:
                        speakLayout.setBackgroundResource(R.drawable.bottom_backg_null40);
                        break;
                }
                return false;
            }
        });
        speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speakerOn = !speakerOn;
                toggleSpeaker();
                if (isSpeakerOn()) {
                    speakImage.setVisibility(View.VISIBLE);
                } else {
                    speakImage.setVisibility(View.GONE);
                }
            }
        });
        // The surrounding layout toggles the speaker the same way as the icon, so either one can
        // be tapped.
        speakLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speakerOn = !speakerOn;
                toggleSpeaker();
                if (isSpeakerOn()) {
                    speakImage.setVisibility(View.VISIBLE);
                } else {
                    speakImage.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true so the rest of the gesture, MOVE and UP, still arrives here.
        super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A drag starts only once positions are captured (circle width is not 0), while the
            // waiting layout is shown. The press must fall in the circle's x range and the answer
            // button's row.
            if (circleButton.getWidth() != 0 && waitingLayout.isShown() && event.getX() > circleX && event.getX() < circleX + answerButton.getWidth()
                    && event.getY() > answerY
                    && event.getY() < answerY + answerButton.getHeight()) {
                dragging = true;
                answerButton.setVisibility(View.VISIBLE);
                messageButton.setVisibility(View.VISIBLE);
                endButton.setVisibility(View.VISIBLE);
                circleButton.setVisibility(View.VISIBLE);
                phoneButton.setVisibility(View.INVISIBLE);
            }

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // On release, the drag ends, the targets are hidden, the circle goes home and the last
            // overEnd or overAnswer is acted on. End is checked first, so it wins if both are set.
            dragging = false;
            if (waitingLayout.isShown()) {
                answerButton.setVisibility(View.INVISIBLE);
                messageButton.setVisibility(View.INVISIBLE);
                endButton.setVisibility(View.INVISIBLE);
                circleButton.setVisibility(View.INVISIBLE);
                phoneButton.setVisibility(View.VISIBLE);

                // return to the original position
                moveDragButton(circleX + circleButton.getWidth() / 2, circleY + circleButton.getHeight() / 2);

                if (overEnd) {
                    endCall();

                } else if (overAnswer) {
                    startCall();
                    // The waiting layout is hidden after answering, so later touches fail the
                    // isShown checks.
                    receiveLayout.setVisibility(View.VISIBLE);
                    waitingLayout.setVisibility(View.INVISIBLE);
                }
            }

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // A move entering the circle at its home position also starts a drag.
            if (circleButton.getWidth() != 0 && waitingLayout.isShown() && event.getX() > circleX && event.getX() < circleX + circleButton.getWidth()
                    && event.getY() > circleY
                    && event.getY() < circleY + circleButton.getHeight()) {
                dragging = true;
            }
            if (dragging) {
                answerButton.setVisibility(View.VISIBLE);
                messageButton.setVisibility(View.VISIBLE);
                endButton.setVisibility(View.VISIBLE);
                circleButton.setVisibility(View.VISIBLE);
                phoneButton.setVisibility(View.INVISIBLE);

                // move circle based on finger position
                moveDragButton((int) event.getX(), (int) event.getY());

                // if finger position at answer, move circle to the answer button
                int a40X = answerX + answerButton.getWidth() / 2;
                int a40Y = answerY + answerButton.getHeight() / 2;
                // The circle snaps when the target centre lies strictly inside a circle-sized box
                // around the finger. Example: a circle 100 px wide and finger x 500 need a centre
                // x between 450 and 550. overAnswer is recomputed on every move, so the position
                // at release decides.
                if (a40X > event.getX() - circleButton.getWidth() / 2 && a40X < event.getX() + circleButton.getWidth() / 2
                        && a40Y > event.getY()
                        - circleButton.getHeight() / 2
                        && a40Y < event.getY() + circleButton.getHeight() / 2) {
                    moveDragButton(a40X, a40Y);
                    overAnswer = true;
                } else {
                    overAnswer = false;
                }
                // if finger position at end, move circle to the end button
                int e40X = endX + endButton.getWidth() / 2;
                int e40Y = endY + endButton.getHeight() / 2;
                if (e40X > event.getX() - circleButton.getWidth() / 2 && e40X < event.getX() + circleButton.getWidth() / 2
                        && e40Y > event.getY()
                        - circleButton.getHeight() / 2
                        && e40Y < event.getY() + circleButton.getHeight() / 2) {
                    moveDragButton(e40X, e40Y);
                    overEnd = true;
                } else {
                    overEnd = false;
                }

                // if finger position at message, move circle to the button
                int m40X = messageX + messageButton.getWidth() / 2;
                int m40Y = messageY + messageButton.getHeight() / 2;
                // The message target only snaps; no flag is set, so releasing there just returns
                // the circle home.
                if (m40X > event.getX() - circleButton.getWidth() / 2 && m40X < event.getX() + circleButton.getWidth() / 2
                        && m40Y > event.getY()
                        - circleButton.getHeight() / 2
                        && m40Y < event.getY() + circleButton.getHeight() / 2) {
                    moveDragButton(m40X, m40Y);
                }
            }

        }

        return true;
    }

    private void moveDragButton(int x, int y) {
        // Centres the circle on x and on y shifted up by dragOffset.
        int position = y - dragOffset;
        circleButton.layout(x - circleButton.getWidth() / 2, position - circleButton.getHeight() / 2, circleButton.getWidth() / 2 + x,
                position + circleButton.getHeight() / 2);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Animation and position capture run only while the call is incoming. Each resume posts
        // the message again after 200 ms.
        if (!isCallStarted) {
            // start animation after a delay
            waveHandler.sendEmptyMessageDelayed(0, 200);
        }

        Glide.with(this).load(call.getPhotoPath()).placeholder(R.drawable.picture_unknown40).dontAnimate().into(avatarView);

    }

    private void displayCallerInfo() {
        incomingText = (TextView) findViewById(R.id.incomingTV);
        incomingText.setText(getString(R.string.incall_incoming_call).toUpperCase());
        avatarView = (MyImageView) findViewById(R.id.photoIV);
        avatarView.setPosition("android 40");
        nameText = (TextView) findViewById(R.id.nameTV);
        numberText = (TextView) findViewById(R.id.numberTV);

        callTimer = (Chronometer) findViewById(R.id.time);

        screenMaskLayout = (RelativeLayout) findViewById(R.id.incall_fullscreen_black);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing both flags lets the worker threads leave their loops within one 200 ms sleep;
        // a start still pending from onResume is dropped, and the next resume posts it again.
        waveHandler.removeMessages(0);
        waveAnimating = false;
        capturingPositions = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void startCall() {
        super.startCall();
        // The waves stop once answered, and any pending position capture is abandoned.
        waveAnimating = false;
        capturingPositions = false;
        incomingText.setVisibility(View.INVISIBLE);
        callTimer.setVisibility(View.VISIBLE);
    }

    @Override
    public void endCall() {
        // The ended text is set before super.endCall() runs.
        incomingText.setVisibility(View.VISIBLE);
        incomingText.setText(getString(R.string.endCall).toUpperCase());

        super.endCall();
    }

}
