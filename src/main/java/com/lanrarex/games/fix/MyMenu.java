/*
 * Builds a popup holding a single-row grid with one icon cell per column, and lets its owner mark
 * one cell. The mark lives in one index field. getView paints new cells from it, and SetBodySelect
 * repaints the cells already on screen, so the two stay in step. Taps go straight to the caller's
 * listener. Only SetBodySelect changes the mark, never a tap.
 */
package com.lanrarex.games.fix;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

/**
 * The bottom menu: one row of icons; the tapped one is marked with a light background.
 */
public class MyMenu extends PopupWindow {

    private static final int SELECTED_COLOR = Color.rgb(0xff, 0xd5, 0x4f);

    /**
     * -1 matches no position, so every cell starts transparent.
     */
    private int selected = -1;

    private final GridView grid;

    public MyMenu(final Context context, final int[] icons,
            AdapterView.OnItemClickListener listener) {
        super(context);
        grid = new GridView(context);
        grid.setNumColumns(icons.length);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return icons.length;
            }

            @Override
            public Object getItem(int position) {
                return icons[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each call builds a fresh ImageView whose background reflects the selection at
                // that moment.
                ImageView icon = new ImageView(context);
                icon.setImageResource(icons[position]);
                icon.setPadding(8, 8, 8, 8);
                icon.setBackgroundColor(background(position));
                return icon;
            }
        });
        grid.setOnItemClickListener(listener);
        setContentView(grid);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
    }

    private int background(int position) {
        return position == selected ? SELECTED_COLOR : Color.TRANSPARENT;
    }

    public void SetBodySelect(int index) {
        selected = index;
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Child i shows adapter position getFirstVisiblePosition() + i. The offset keeps the
            // right cell marked after the grid has scrolled.
            grid.getChildAt(i).setBackgroundColor(background(grid.getFirstVisiblePosition() + i));
        }
    }

    public void initMenuStatus() {
        // Passing -1 repaints every visible cell transparent.
        SetBodySelect(-1);
    }
}
