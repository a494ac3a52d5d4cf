/*
 * Adapts a GCMInfo list, held by reference, to a list view by showing each entry in a GCMItemCell.
 */
package com.branotro.MobileCMSLib.GCM;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class GCMItemListAdapter extends BaseAdapter {
    private Context mContext = null;
    public ArrayList<GCMInfo> mGCMInfoArray = null;

    public GCMItemListAdapter(Context context, ArrayList<GCMInfo> ginfos) {
        mContext = context;
        mGCMInfoArray = ginfos;
     }

    public void SetList(ArrayList<GCMInfo> ginfos)
    {
        // Swaps the list reference without notifying the view, so the caller must call
        // notifyDataSetChanged.
        mGCMInfoArray = ginfos;
    }

    public int getCount() { return (mGCMInfoArray != null) ? mGCMInfoArray.size() : 0; }

    public Object getItem(int position) {
        // Returns null for every position, so callers look entries up in their own list by
        // position.
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled cell when one is given and creates one otherwise; the cast assumes
        // recycled views are GCMItemCells.
        GCMItemCell view = (GCMItemCell) convertView;

        if (view == null)
            view = new GCMItemCell(mContext, null);

        if (position >= 0 && position < mGCMInfoArray.size() && mGCMInfoArray != null)
            view.setGCMInfo(mGCMInfoArray.get(position));

        return view;
    }
}
