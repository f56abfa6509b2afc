/*
 * Backs a wallpaper grid with a list of rows and builds each cell from the item layout, sized from
 * AcvBase's static thumbnail and title dimensions. showGrid is the entry point for every list
 * screen: it sets the main layout, starts the ads and attaches a new adapter. Item ids are the
 * rows' server ids.
 */
package com.lanrarex.games.fix.acv;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrarex.games.fix.MyApplication;
import com.lanrarex.games.fix.R;
import com.lanrarex.games.fix.WPS;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The wallpaper rows of a grid: each cell is the thumbnail with its title below; a tap opens the
 * wallpaper in AcvImage.
 */
public class WpsAdapter extends BaseAdapter {

    private final AcvBase activity;

    /**
     * Not final: setRows replaces the whole list, and every getter reads whichever list is
     * current.
     */
    private List<WPS> rows;

    public WpsAdapter(AcvBase activity, List<WPS> rows) {
        this.activity = activity;
        this.rows = rows;
    }

    /** Gives the screen layout main with its ads, and a grid of these rows. */
    static WpsAdapter showGrid(AcvBase activity, List<WPS> rows) {
        // setContentView must come before findViewById below, or the grid lookup finds nothing.
        activity.setContentView(R.layout.main);
        activity.initAllAds();
        WpsAdapter adapter = new WpsAdapter(activity, rows);
        ((GridView) activity.findViewById(R.id.grid)).setAdapter(adapter);
        return adapter;
    }

    /** The new rows show at the next notifyDataSetChanged. */
    public void setRows(List<WPS> rows) {
        this.rows = rows;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return rows.get(position)._id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.item, parent, false);
        final WPS wps = rows.get(position);
        ImageView thumb = (ImageView) cell.findViewById(R.id.thumb);
        // The sizes are written on every bind, so a recycled cell also gets the current static
        // values.
        thumb.getLayoutParams().width = AcvBase.thumbWidth;
        thumb.getLayoutParams().height = AcvBase.thumbHeight;
        TextView title = (TextView) cell.findViewById(R.id.title);
        title.getLayoutParams().width = AcvBase.outletWidth;
        title.getLayoutParams().height = AcvBase.outletHeight;
        title.setText(wps.title);
        // A recycled cell gets a new image request for the current row's filename.
        activity.connectRThumbIMG(activity, ImageLoader.getInstance(), wps.filename, thumb,
                MyApplication.OPTIONS);
        // The listener is replaced on every bind and captures this row, so a recycled cell never
        // opens the wallpaper it showed before.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AcvImage.class);
                intent.putExtra("filename", wps.filename);
                intent.putExtra("title", wps.title);
                activity.startActivity(intent);
            }
        });
        return cell;
    }
}
