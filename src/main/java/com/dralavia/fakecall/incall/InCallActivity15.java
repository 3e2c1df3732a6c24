package com.dralavia.fakecall.incall;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralavia.fakecall.R;
import com.dralavia.fakecall.view.MyImageView;

/**
 * This class sets no listeners. startCall and endCall are overridden only to restyle the screen.
 */
public class InCallActivity15 extends IncallBaseActivity {
    private RelativeLayout backgroundLayout;
    private TextView incomingText;
    private TextView menuInfoText;
    private Button receiveButton;
    private TextView currentCallText;
    private Button handleButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLayout(R.layout.incalllayout15);
        displayCallerInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void displayCallerInfo() {
        // In this layout bgLinearLayout is a RelativeLayout, so the cast must match it.
        backgroundLayout = (RelativeLayout) findViewById(R.id.bgLinearLayout);
        incomingText = (TextView) findViewById(R.id.incomingTV);
        avatarView = (MyImageView) findViewById(R.id.photoIV);
        avatarView.setPosition("android 1.6");
        nameText = (TextView) findViewById(R.id.nameTV);
        numberText = (TextView) findViewById(R.id.numberTV);
        menuInfoText = (TextView) findViewById(R.id.menuInfoTV);
        callTimer = (Chronometer) findViewById(R.id.time);
        receiveButton = (Button) findViewById(R.id.incoming_call_receive);
        currentCallText = (TextView) findViewById(R.id.current_call);
        handleButton = (Button) findViewById(R.id.handle);

        screenMaskLayout = (RelativeLayout) findViewById(R.id.incall_fullscreen_black);
    }

    @Override
    public void startCall() {
        // The base call logic runs first, then the connected frame and controls are shown.
        super.startCall();
        backgroundLayout.setBackgroundResource(R.drawable.incall_frame_connected_tall_port15);
        incomingText.setVisibility(View.INVISIBLE);
        menuInfoText.setVisibility(View.VISIBLE);
        callTimer.setVisibility(View.VISIBLE);
        currentCallText.setVisibility(View.VISIBLE);
        receiveButton.setVisibility(View.VISIBLE);
        handleButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void endCall() {
        // Red text and the end icon are set before super.endCall() runs.
        backgroundLayout.setBackgroundResource(R.drawable.incall_frame_ended_tall_port15);
        currentCallText.setTextColor(Color.RED);
        currentCallText.setText(getResources().getString(R.string.callEnd));
        receiveButton.setBackgroundResource(R.drawable.ic_incall_end15);
        callTimer.setTextColor(Color.RED);

        super.endCall();
    }
}
