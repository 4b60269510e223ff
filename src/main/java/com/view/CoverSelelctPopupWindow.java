/*
 * A full-width popup with two buttons, album and camera, that both report to one click listener
 * supplied by the caller; the listener tells them apart by view id.
 */
package com.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.landavel.water_5.R;

/**
 * Bottom popup for choosing a picture from the album or the camera; each button hands its click to
 * the listener.
 */
public class CoverSelelctPopupWindow extends PopupWindow {

    public CoverSelelctPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        // The layout is inflated with no parent, so the popup's own width and height set below
        // decide its size.
        View view = LayoutInflater.from(context).inflate(R.layout.popup_cover_select, null);
        view.findViewById(R.id.btn_album).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.btn_photo_graph).setOnClickListener(itemsOnClick);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so that the popup takes key input and the back key closes it; the background
        // drawable lets a touch outside close it as well.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }
}
