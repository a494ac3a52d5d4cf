/*
 * Inflates a pan, tilt and zoom pad of eleven image buttons. Each press becomes a start call and
 * each release a stop call on one registered listener, with the action chosen by which button was
 * touched. The constructor attaches one shared touch listener to every button. The listener field
 * is read on each event, so setOnActionListener can be called at any time. The preset button
 * differs: it only ever sends a start.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

@SuppressWarnings({"WeakerAccess", "SameReturnValue"})
public class PtzControlView extends LinearLayout{
    // Start and stop come in pairs for held buttons, so the receiver can begin motion on start and
    // end it on stop. Preset gets a start with no matching stop.
    public interface OnActionListener {
        void onPtzActionStart(PtzAction action);
        void onPtzActionStop(PtzAction action);
    }

    // One value per button; the eight directions, the two zoom values and Preset match the ids
    // checked in the touch listener.
    public enum PtzAction {
        Left,
        Right,
        Up,
        Down,
        LeftUp,
        LeftDown,
        RightUp,
        RightDown,
        ZoomIn,
        ZoomOut,
        Preset
    }

    // Read on every touch event, so a listener set or cleared mid-press takes effect on the next
    // event. Clearing it between a start and its release means no stop is sent.
    private OnActionListener mActionListener;
    // One listener serves all eleven buttons and dispatches by view id. Only ACTION_DOWN sends
    // start, and ACTION_UP or ACTION_CANCEL sends stop. Moves and second-finger events carry
    // other action codes and send nothing. With no listener set, every event is ignored.
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        // Branches differ only in the id tested and the PtzAction passed. A new button needs its
        // own branch here, an enum value and a setOnTouchListener call in the constructor.
        public boolean onTouch(View v, MotionEvent event) {
            if (v.getId() == R.id.left) {
                if (mActionListener == null)
                    return false;

                // ACTION_CANCEL counts as a release, so a gesture taken over by a parent still
                // sends stop.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    mActionListener.onPtzActionStart(PtzAction.Left);
                else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                    mActionListener.onPtzActionStop(PtzAction.Left);
                else
                    return false;
            } else if (v.getId() == R.id.right) {
                if (mActionListener == null)
                    return false;

                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    mActionListener.onPtzActionStart(PtzAction.Right);
                else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                    mActionListener.onPtzActionStop(PtzAction.Right);
                else
                    return false;
            } else if (v.getId() == R.id.up) {
                if (mActionListener == null)
                    return false;

                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    mActionListener.onPtzActionStart(PtzAction.Up);
                else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                    mActionListener.onPtzActionStop(PtzAction.Up);
                else
                    return false;
            } else if (v.getId() == R.id.down) {
                if (mActionListener == null)
                    return false;

                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    mActionListener.onPtzActionStart(PtzAction.Down);
                else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                    mActionListener.onPtzActionStop(PtzAction.Down);
                else
                    return false;
            } else if (v.getId() == R.id.leftup) {
                if (mActionListener == null)
                    return false;

                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    mActionListener.onPtzActionStart(PtzAction.LeftUp);
                else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                    mActionListener.onPtzActionStop(PtzAction.LeftUp);
                else
                    return false;
            } else if (v.getId() == R.id.leftdown) {
                if (mActionListener == null)
                    return false;

                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    mActionListener.onPtzActionStart(PtzAction.LeftDown);
                else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                    mActionListener.onPtzActionStop(PtzAction.LeftDown);
                else
                    return false;
            } else if (v.getId() == R.id.rightup) {
                if (mActionListener == null)
                    return false;

                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    mActionListener.onPtzActionStart(PtzAction.RightUp);
                else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                    mActionListener.onPtzActionStop(PtzAction.RightUp);
                else
                    return false;
            } else if (v.getId() == R.id.rightdown) {
                if (mActionListener == null)
                    return false;

                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    mActionListener.onPtzActionStart(PtzAction.RightDown);
                else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                    mActionListener.onPtzActionStop(PtzAction.RightDown);
                else
                    return false;
            } else if (v.getId() == R.id.zoomin) {
                // Zoom buttons follow the same press and release pairing as the direction buttons.
                if (mActionListener == null)
                    return false;

                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    mActionListener.onPtzActionStart(PtzAction.ZoomIn);
                else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                    mActionListener.onPtzActionStop(PtzAction.ZoomIn);
                else
                    return false;
            } else if (v.getId() == R.id.zoomout) {
                if (mActionListener == null)
                    return false;

                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    mActionListener.onPtzActionStart(PtzAction.ZoomOut);
                else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                    mActionListener.onPtzActionStop(PtzAction.ZoomOut);
                else
                    return false;
            } else if (v.getId() == R.id.preset) {
                // Preset has no stop branch, so its release and cancel events return false without
                // a call.
                if (mActionListener == null)
                    return false;

                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    mActionListener.onPtzActionStart(PtzAction.Preset);
                else
                    return false;
            } else return false;

            // Returning false even after handling lets the button's own touch handling run too, so
            // its pressed state and click handling still work.
            return false;
        }
    };

    // The layout must provide all eleven ids. The same listener instance goes on each button, so
    // it tells them apart only by view id.
    public PtzControlView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater =
            (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.ptz_control_view, this);

        ImageButton btn;

        btn = (ImageButton) findViewById(R.id.left);
        btn.setOnTouchListener(mTouchListener);

        btn = (ImageButton) findViewById(R.id.right);
        btn.setOnTouchListener(mTouchListener);

        btn = (ImageButton) findViewById(R.id.up);
        btn.setOnTouchListener(mTouchListener);

        btn = (ImageButton) findViewById(R.id.down);
        btn.setOnTouchListener(mTouchListener);

        btn = (ImageButton) findViewById(R.id.leftup);
        btn.setOnTouchListener(mTouchListener);

        btn = (ImageButton) findViewById(R.id.leftdown);
        btn.setOnTouchListener(mTouchListener);

        btn = (ImageButton) findViewById(R.id.rightup);
        btn.setOnTouchListener(mTouchListener);

        btn = (ImageButton) findViewById(R.id.rightdown);
        btn.setOnTouchListener(mTouchListener);

        btn = (ImageButton) findViewById(R.id.zoomin);
        btn.setOnTouchListener(mTouchListener);

        btn = (ImageButton) findViewById(R.id.zoomout);
        btn.setOnTouchListener(mTouchListener);

        btn = (ImageButton) findViewById(R.id.preset);
        btn.setOnTouchListener(mTouchListener);
    }

    // Passing null stops all start and stop calls from the next touch event on.
    public void setOnActionListener(OnActionListener listener) {
        mActionListener = listener;
    }
}
