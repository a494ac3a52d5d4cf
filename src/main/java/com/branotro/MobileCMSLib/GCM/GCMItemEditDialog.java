/*
 * Shows a dimmed, title-less dialog of up to 18 checkboxes that edit one integer bitmask, where
 * checkbox i stands for bit i. The constructor only stores the title, item count, labels, button
 * listeners and starting mask. onCreate builds the view, labels or hides each box and ticks it
 * from that mask. After onCreate has run, getValue reads the ticked boxes back into a mask, so it
 * can be called from inside the cancel or OK listeners.
 */
package com.branotro.MobileCMSLib.GCM;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.branotro.MobileCMSLib.R;

public class GCMItemEditDialog extends Dialog {
    public enum GCMItemEditType { NONE, MOTION, VLOSS, ALARMIN, SYSTEM, WEEK }
    /**
     * Stored only to be returned by getType; nothing in this dialog behaves differently with it.
     */
    public GCMItemEditType mType = GCMItemEditType.NONE;
    private String mTitle = null;
    /**
     * Boxes at index itemCount and above are hidden in onCreate; for example, 7 leaves boxes 0 to
     * 6 visible.
     */
    private int mItemCount = 1;
    private String[] mItemTitles = null;
    private int mValue = 0;

    /**
     * Created in onCreate with one slot per layout checkbox, and null until then.
     */
    private CheckBox[] mCheckBoxs = null;
    private View.OnClickListener mLeftClickListener, mRightClickListener;

    public GCMItemEditType getType() { return mType; }

    /**
     * itemTitles is copied into a new array, so later changes to the caller's array do not alter
     * the labels. The left listener goes to the cancel button and the right listener to the OK
     * button.
     */
    public GCMItemEditDialog(Context context, GCMItemEditType type, String title, int itemCount, String[] itemTitles, View.OnClickListener leftListener, View.OnClickListener rightListener, int value) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mType = type;
        mTitle = title;
        mItemCount = itemCount;
        if (itemTitles != null) {
            mItemTitles = new String[itemTitles.length];
            System.arraycopy(itemTitles, 0, mItemTitles, 0, itemTitles.length);
        }
        mLeftClickListener = leftListener;
        mRightClickListener = rightListener;
        mValue = value;
    }

    /**
     * Rebuilds the mask from zero by OR-ing 1<<i for each ticked box; for example, boxes 0 and 3
     * ticked give 1 + 8 = 9. Hidden boxes count too, because onCreate ticks them from the starting
     * mask as well. mCheckBoxs is created in onCreate, so onCreate must have run before this is
     * called.
     */
    public int getValue() {
        int value = 0;
        for (int i=0; i<mCheckBoxs.length; i++) {
            if (mCheckBoxs[i].isChecked())
                value |= (1<<i);
        }

        return value;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the window attributes with fresh ones that dim whatever lies behind the dialog
        // to 0.8.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.gcmitem_edit_dialog);

        // Eighteen slots, one for each gcm_id_dia_button_0 to _17 id looked up below; slot i is
        // the box for bit i.
        mCheckBoxs = new CheckBox[18];

        // Each listener is attached only if it was supplied and its button exists in the layout.
        if (mLeftClickListener != null) {
            Button button = (Button) findViewById(R.id.gcm_id_dia_cancel);
            if (button != null) button.setOnClickListener(mLeftClickListener);
        }

        if (mRightClickListener != null) {
            Button button = (Button) findViewById(R.id.gcm_id_dia_ok);
            if (button != null) button.setOnClickListener(mRightClickListener);
        }

        TextView textView = (TextView) findViewById(R.id.gcm_id_dia_title);
        if (textView != null && mTitle != null) textView.setText(mTitle);

        CheckBox cb;
        cb = (CheckBox) findViewById(R.id.gcm_id_dia_button_0);
        if (cb != null) mCheckBoxs[0] = cb;
        cb = (CheckBox) findViewById(R.id.gcm_id_dia_button_1);
        if (cb != null) mCheckBoxs[1] = cb;
        cb = (CheckBox) findViewById(R.id.gcm_id_dia_button_2);
        if (cb != null) mCheckBoxs[2] = cb;
        cb = (CheckBox) findViewById(R.id.gcm_id_dia_button_3);
        if (cb != null) mCheckBoxs[3] = cb;
        cb = (CheckBox) findViewById(R.id.gcm_id_dia_button_4);
        if (cb != null) mCheckBoxs[4] = cb;
        cb = (CheckBox) findViewById(R.id.gcm_id_dia_button_5);
        if (cb != null) mCheckBoxs[5] = cb;
        cb = (CheckBox) findViewById(R.id.gcm_id_dia_button_6);
        if (cb != null) mCheckBoxs[6] = cb;
        cb = (CheckBox) findViewById(R.id.gcm_id_dia_button_7);
        if (cb != null) mCheckBoxs[7] = cb;
        cb = (CheckBox) findViewById(R.id.gcm_id_dia_button_8);
        if (cb != null) mCheckBoxs[8] = cb;
        cb = (CheckBox) findViewById(R.id.gcm_id_dia_button_9);
        if (cb != null) mCheckBoxs[9] = cb;
        cb = (CheckBox) findViewById(R.id.gcm_id_dia_button_10);
        if (cb != null) mCheckBoxs[10] = cb;
        cb = (CheckBox) findViewById(R.id.gcm_id_dia_button_11);
        if (cb != null) mCheckBoxs[11] = cb;
        cb = (CheckBox) findViewById(R.id.gcm_id_dia_button_12);
        if (cb != null) mCheckBoxs[12] = cb;
        cb = (CheckBox) findViewById(R.id.gcm_id_dia_button_13);
        if (cb != null) mCheckBoxs[13] = cb;
        cb = (CheckBox) findViewById(R.id.gcm_id_dia_button_14);
        if (cb != null) mCheckBoxs[14] = cb;
        cb = (CheckBox) findViewById(R.id.gcm_id_dia_button_15);
        if (cb != null) mCheckBoxs[15] = cb;
        cb = (CheckBox) findViewById(R.id.gcm_id_dia_button_16);
        if (cb != null) mCheckBoxs[16] = cb;
        cb = (CheckBox) findViewById(R.id.gcm_id_dia_button_17);
        if (cb != null) mCheckBoxs[17] = cb;

        // A visible box gets the caller's label when titles were given, and a null entry keeps the
        // layout's own text. Without titles it gets a two-digit number counted from 01, so box 0
        // reads 01 and box 17 reads 18.
        for (int i=0; i<18; i++) {
            if (mCheckBoxs[i] != null) {
                if (mItemCount > i) {
                    if (mItemTitles != null) {
                        if (mItemTitles[i] != null) mCheckBoxs[i].setText(mItemTitles[i]);
                    } else {
                        mCheckBoxs[i].setText(String.format("%02d", i+1));
                    }
                } else {
                    mCheckBoxs[i].setVisibility(View.GONE);
                }
            }
        }

        // Every box, visible or hidden, is set from its bit of the starting mask; for example,
        // mValue 0xFFFF ticks boxes 0 to 15 and leaves 16 and 17 clear.
        for (int i=0; i<mCheckBoxs.length; i++) {
            if ((mValue&(1<<i)) != 0)
                mCheckBoxs[i].setChecked(true);
            else
                mCheckBoxs[i].setChecked(false);
        }
    }
}
