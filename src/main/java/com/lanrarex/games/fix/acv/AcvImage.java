/*
 * Shows one wallpaper full size and lets the user mark it as a favourite or save it to the
 * download folder. The loader writes progress into a text view and hands the finished bitmap to
 * the bitmap field. Saving re-encodes that in-memory bitmap, so it works only after loading
 * completes. Marking a favourite updates the local rows by filename and calls
 * setRemoteFavoriteTask. Saving calls setRemoteDownloadsTask only after the file is written.
 */
package com.lanrarex.games.fix.acv;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrarex.games.fix.MyApplication;
import com.lanrarex.games.fix.MyDatabase;
import com.lanrarex.games.fix.MyDatas;
import com.lanrarex.games.fix.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;

/**
 * One wallpaper, big, with buttons to keep it as a favourite and to save it.
 */
public class AcvImage extends AcvBase {

    String filename;

    /** The loaded image; null until the load completes. */
    Bitmap bitmap;

    TextView progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image);
        // filename keys the image request, the favourite update and the saved file's name, so all
        // three refer to the same wallpaper.
        filename = getIntent().getStringExtra("filename");
        setTitle(getIntent().getStringExtra("title"));
        progress = (TextView) findViewById(R.id.progress);
        connectRBigIMG(this, ImageLoader.getInstance(), filename,
                (ImageView) findViewById(R.id.image), MyApplication.OPTIONS,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loaded) {
                        bitmap = loaded;
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason reason) {
                        // The failure type replaces the progress text. bitmap stays null, so
                        // download keeps refusing.
                        progress.setText("Loading failed: " + reason.getType());
                    }
                }, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current,
                            int total) {
                        // Example: 51200 of 204800 bytes shows 25%. When the total is 0 or less,
                        // the raw byte count is shown instead, so there is no division by zero.
                        progress.setText(total > 0 ? current * 100 / total + "%" : current + " B");
                    }
                });
        findViewById(R.id.favorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local update runs before the remote task, and the toast appears whatever the
                // remote result.
                new MyDatabase(AcvImage.this).setFavorite(filename);
                setRemoteFavoriteTask(filename);
                Toast.makeText(AcvImage.this, "Added to favorites.", Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        });
    }

    void download() {
        // Until onLoadingComplete has run, there is nothing to encode.
        if (bitmap == null) {
            Toast.makeText(this, "The image has not loaded yet.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The file takes the wallpaper's filename inside doneFolder, so saving the same wallpaper
        // again overwrites the earlier copy.
        File file = new File(MyDatas.doneFolder, filename);
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // endsWith is case-sensitive: only a name ending in lower-case .png is written as
                // PNG. Anything else is written as JPEG at quality 100.
                bitmap.compress(filename.endsWith(".png") ? Bitmap.CompressFormat.PNG
                        : Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                // Closing in finally releases the stream even when compress throws.
                out.close();
            }
            // This line is reached only when writing and closing succeeded. Any exception skips
            // the remote count and shows the failure toast.
            setRemoteDownloadsTask(filename);
            Toast.makeText(this, "Saved to " + file.getPath(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, "Could not save the image.", Toast.LENGTH_SHORT).show();
        }
    }
}
