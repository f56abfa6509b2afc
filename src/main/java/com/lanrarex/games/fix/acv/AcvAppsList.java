/*
 * Shows a grid of other apps, described by a JSON array that a worker thread fetches, and opens
 * the tapped app's market page. The fetch and the parsing run off the main thread. The parsed
 * array reaches showApps through runOnUiThread because views may only be touched on the UI thread.
 * Each element supplies name, icon and pkg strings, and optString reads a missing key as an empty
 * string.
 */
package com.lanrarex.games.fix.acv;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrarex.games.fix.MyApplication;
import com.lanrarex.games.fix.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Other apps, listed by the content server's apps.json; a tap opens the app's market page.
 */
public class AcvAppsList extends AcvBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        initAllAds();
        new Thread() {
            @Override
            public void run() {
                String result = connectAppsJson(AcvAppsList.this, "apps.json");
                try {
                    // A reply that is not a JSON array throws here. The grid is then never set up,
                    // and only the failure message is posted.
                    final JSONArray apps = new JSONArray(result);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showApps(apps);
                        }
                    });
                } catch (Exception e) {
                    // A null answer (failed request) lands here too.
                    myViewUpdateHandler.makeTostMessage("Could not load the apps list.");
                }
            }
        }.start();
    }

    void showApps(final JSONArray apps) {
        GridView grid = (GridView) findViewById(R.id.grid);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return apps.length();
            }

            @Override
            public Object getItem(int position) {
                return apps.optJSONObject(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused when the grid offers one. Its title is overwritten and
                // a new icon load starts below, so nothing shown belongs to the earlier app.
                View cell = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.item, parent, false);
                JSONObject app = apps.optJSONObject(position);
                ((TextView) cell.findViewById(R.id.title)).setText(app.optString("name"));
                connectRAppIcon(AcvAppsList.this, ImageLoader.getInstance(),
                        app.optString("icon"), (ImageView) cell.findViewById(R.id.thumb),
                        MyApplication.OPTIONS);
                return cell;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // A missing pkg becomes an empty string, so the URI then names no app.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                            + apps.optJSONObject(position).optString("pkg"))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
