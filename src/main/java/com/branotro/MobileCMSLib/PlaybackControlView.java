/*
 * Inflates a playback bar of image buttons and a speed label into this frame, and turns button
 * clicks into calls on one registered listener. Close goes to onPlaybackActionClose, and every
 * other button goes to onPlaybackActionDispatch with a matching PlaybackAction. The owner pushes
 * state in through setSpeed, setStepEnable and setPaused. Only setPaused changes which buttons are
 * visible, and it reads the speed and step flag the other two store, so set those first for a
 * change to show.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

public class PlaybackControlView extends FrameLayout implements View.OnClickListener {
    /**
     * Values passed to onPlaybackActionDispatch, one per button except close. The step values come
     * from the buttons that setPaused shows in place of forward and rewind.
     */
    public enum PlaybackAction {
        Play,
        Pause,
        Forward,
        Rewind,
        ForwardStep,
        RewindStep
    }

    /**
     * Receives button presses. Close has its own method because it carries no PlaybackAction.
     */
    public interface OnActionListener {
        void onPlaybackActionDispatch(PlaybackAction action);
        void onPlaybackActionClose();
    }

    private OnActionListener mActionListener;
    private TextView mSpeedLabel;
    private ImageButton mPlayButton;
    private ImageButton mPauseButton;
    private ImageButton mRewindButton;
    private ImageButton mRewindStepButton;
    private ImageButton mForwardButton;
    private ImageButton mForwardStepButton;
    private ImageButton mCloseButton;
    /**
     * The sign picks which direction may switch to a step button in setPaused: positive for
     * forward, negative for rewind, zero for neither.
     */
    private int mSpeed;
    private boolean mPaused;
    private boolean mStepEnable;

    /**
     * The layout must contain every id looked up here. Each button gets this view as its click
     * listener, so onClick handles them all.
     */
    public PlaybackControlView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater =
            (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.playback_control_view, this);

        mSpeedLabel = (TextView) findViewById(R.id.speed);

        mPlayButton = (ImageButton) findViewById(R.id.play);
        mPlayButton.setOnClickListener(this);

        mPauseButton = (ImageButton) findViewById(R.id.pause);
        mPauseButton.setOnClickListener(this);

        mRewindButton = (ImageButton) findViewById(R.id.rewind);
        mRewindButton.setOnClickListener(this);

        mRewindStepButton = (ImageButton) findViewById(R.id.rewindstep);
        mRewindStepButton.setOnClickListener(this);

        mForwardButton = (ImageButton) findViewById(R.id.forward);
        mForwardButton.setOnClickListener(this);

        mForwardStepButton = (ImageButton) findViewById(R.id.forwardstep);
        mForwardStepButton.setOnClickListener(this);

        mCloseButton = (ImageButton) findViewById(R.id.close);
        mCloseButton.setOnClickListener(this);
    }

    /**
     * Maps the clicked view's id to an action. Each branch returns early when no listener is set,
     * so clicks before setOnActionListener are dropped. Ids not listed are ignored.
     */
    public void onClick(View v) {
        PlaybackAction action = null;

        if (v.getId() == R.id.play) {
            if ((mActionListener == null))
                return;

            action = PlaybackAction.Play;
        }
        else if (v.getId() == R.id.pause) {
            if ((mActionListener == null))
                return;

            action = PlaybackAction.Pause;
        }
        else if (v.getId() == R.id.rewind) {
            if ((mActionListener == null))
                return;

            action = PlaybackAction.Rewind;
        }
        else if (v.getId() == R.id.rewindstep) {
            if ((mActionListener == null))
                return;

            action = PlaybackAction.RewindStep;
        }
        else if (v.getId() == R.id.forward) {
            if ((mActionListener == null))
                return;

            action = PlaybackAction.Forward;
        }
        else if (v.getId() == R.id.forwardstep) {
            if ((mActionListener == null))
                return;

            action = PlaybackAction.ForwardStep;
        }
        else if (v.getId() == R.id.close) {
            if ((mActionListener == null))
                return;

            // Close ends here, so it never reaches the dispatch call below with a null action.
            mActionListener.onPlaybackActionClose();

            return;
        }
        else
            return;

        mActionListener.onPlaybackActionDispatch(action);
    }

    public boolean paused() {
        return mPaused;
    }

    public void setOnActionListener(OnActionListener listener) {
        mActionListener = listener;
    }

    /**
     * Paused shows play and hides pause. Example: step enabled, speed 2 and paused true give play,
     * forward-step and rewind. The same with speed -2 gives play, forward and rewind-step.
     */
    public void setPaused(boolean paused) {
        mPauseButton.setVisibility(paused ? View.GONE : View.VISIBLE);
        mPlayButton.setVisibility(paused ? View.VISIBLE : View.GONE);

        if (mStepEnable && mSpeed > 0) {
            mForwardButton.setVisibility(paused ? View.GONE : View.VISIBLE);
            mForwardStepButton.setVisibility(paused ? View.VISIBLE : View.GONE);
        }
        else {
            mForwardButton.setVisibility(View.VISIBLE);
            mForwardStepButton.setVisibility(View.GONE);
        }

        if (mStepEnable && mSpeed < 0) {
            mRewindButton.setVisibility(paused ? View.GONE : View.VISIBLE);
            mRewindStepButton.setVisibility(paused ? View.VISIBLE : View.GONE);
        }
        else {
            mRewindButton.setVisibility(View.VISIBLE);
            mRewindStepButton.setVisibility(View.GONE);
        }

        mPaused = paused;
    }

    /**
     * Updates only the label and stored value; button visibility follows on the next setPaused.
     * Example: -4 shows x-4.
     */
    public void setSpeed(int speed) {
        mSpeedLabel.setText(String.format("x%d", speed));

        mSpeed = speed;
    }

    public void setStepEnable(boolean enable) {
        mStepEnable = enable;
    }

    public int speed() {
        return mSpeed;
    }

    public boolean stepEnable() {
        return mStepEnable;
    }
}
