/*
 * Turns two parallel arrays, labels and drawable ids, into list rows built from the listeview_item
 * layout, one row per label. Each row's text and icon are taken from the same index, so the arrays
 * must line up.
 */
package com.obdero.location.helpmebygps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ListAdapter extends BaseAdapter {
    Context context;
    String [] emergText;
    Integer [] emergImages;

    public ListAdapter(Context context, String[] emergText, Integer[] emergImages) {
        this.context = context;
        this.emergText = emergText;
        this.emergImages = emergImages;
    }

    @Override
    public int getCount() {
        // The row count comes from the labels alone; a shorter image array would make getView
        // throw ArrayIndexOutOfBoundsException.
        return emergText.length;
    }

    @Override
    public Object getItem(int position) {
        // No item objects or ids are provided, so callers identify rows by position only.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // A fresh row is inflated on every call; convertView is not used.
        View view = inflater.inflate(R.layout.listeview_item, null);

        TextView txtText = view.findViewById(R.id.textListview);
        ImageView imgLst = view.findViewById(R.id.imgListview);

        txtText.setText(emergText[position]);
        imgLst.setImageResource(emergImages[position]);

        return view;
    }
}
