/*
 * Combines a Google Map snapshot with the activity's content view into one PNG in the app's files
 * folder, then starts a share chooser for it. The map snapshot arrives asynchronously through
 * SnapshotReadyCallback, so combining, writing and sharing all run inside that callback, after
 * takeScreenshot has returned. The root view and activity passed to the constructor are kept and
 * used only at that later point.
 */
package com.obverix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.gms.maps.GoogleMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the map with the screen's controls over it as a PNG and offers it through the share chooser.
 */
public class ScreenshotMaker {

    private View mRootView = null;
    private AppCompatActivity mActivity = null;

    public ScreenshotMaker(View rootView, AppCompatActivity activity) {
        mRootView = rootView;
        mActivity = activity;
    }

    /**
     * The map draws itself outside the view tree, so its own snapshot goes under the content view,
     * both at the content's place in the root view.
     */
    public void takeScreenshot(GoogleMap map) {
        map.snapshot(new GoogleMap.SnapshotReadyCallback() {
            public void onSnapshotReady(Bitmap mapBitmap) {
                // The bitmap has the root view's size and starts fully transparent, so any area
                // outside the translated content stays empty.
                Bitmap bitmap = Bitmap.createBitmap(mRootView.getWidth(), mRootView.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                View content = mRootView.findViewById(android.R.id.content);
                int[] location = new int[2];
                content.getLocationInWindow(location);
                canvas.translate(location[0], location[1]);
                // The map goes first so that the content view's controls are drawn over it.
                canvas.drawBitmap(mapBitmap, 0, 0, null);
                content.draw(canvas);

                // The name is fixed, so each screenshot overwrites the previous one.
                File file = new File(mActivity.getFilesDir(), "screenshot.png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    // If the write fails, no share is offered.
                    System.out.println("Screenshot write error: " + e.getMessage());
                    return;
                }

                // getUriForFile needs a FileProvider registered with this authority whose paths
                // cover the files folder. The read-grant flag lets the chosen app open the content
                // URI.
                Uri uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", file);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/png");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mActivity.startActivity(Intent.createChooser(shareIntent, "Upload"));
            }
        });
    }
}
