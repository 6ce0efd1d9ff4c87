/*
 * Lists the video folders on external storage in a grid, each folder with its videos. onCreate
 * shows or requests a native ad the same way the home screen does. loadFolders then queries the
 * distinct bucket ids and names and, for each bucket, runs a second MediaStore query for its
 * videos, newest first, wrapping them in an Album. The list goes to a FolderAdapter, whose span
 * sizes are applied to the grid layout manager. Back, from either the device key or the back
 * ripple button, starts a new HomeScreen and finishes this activity.
 */
package gl.app.videotrimmer;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import gl.app.videotrimmer.adapter.FolderAdapter;
import gl.app.videotrimmer.customview.RippleView;
import gl.app.videotrimmer.model.Album;
import gl.app.videotrimmer.model.Video;
import gl.app.videotrimmer.util.AdHelper;

import java.util.ArrayList;

public class SelectVideoActivity extends Activity implements RippleView.OnRippleCompleteListener {


    /**
     * Filled once by loadFolders in onCreate before FolderAdapter is built around it.
     */
    ArrayList<Album> folders;
    RippleView backButton;
    AdLoader adLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_video);


        AdHelper.initInterstitialAd(SelectVideoActivity.this);
        AdHelper.maybeShowInterstitial();

        final UnifiedNativeAdView nativeAdView = findViewById(R.id.ntv);
        if (AdHelper.isNetworkConnected(SelectVideoActivity.this)) {
            if (AdHelper.nativeAd != null) {
                AdHelper.populateNativeAdView(SelectVideoActivity.this, AdHelper.nativeAd, nativeAdView);
                nativeAdView.setVisibility(View.VISIBLE);
            } else {
                adLoader = new AdLoader.Builder(this, getResources().getString(R.string.nt))
                        .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                            @Override
                            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                nativeAdView.setVisibility(View.VISIBLE);
                                AdHelper.populateNativeAdView(SelectVideoActivity.this, unifiedNativeAd, nativeAdView);

                            }
                        }).withAdListener(new AdListener() {
                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                                // As on the home screen, an ad click loads a replacement that
                                // fills the same view.
                                adLoader.loadAd(new AdRequest.Builder().build());
                            }


                        }).build();
                adLoader.loadAd(new AdRequest.Builder().build());

            }
            AdHelper.loadNativeAd(SelectVideoActivity.this);
        } else {
            nativeAdView.setVisibility(View.GONE);
        }


        // Must exist before loadFolders appends to it.
        folders = new ArrayList<>();
        backButton = findViewById(R.id.rvBack);
        backButton.setOnRippleCompleteListener(this);
        RecyclerView recyclerView = findViewById(R.id.list);
        // Tells RecyclerView that content changes never resize the list view itself, which lets it
        // skip some relayouts.
        recyclerView.setHasFixedSize(true);

        // Runs every folder and video query synchronously before the adapter is built, so the grid
        // starts with the complete list.
        loadFolders();

        FolderAdapter folderAdapter = new FolderAdapter(SelectVideoActivity.this, folders);
        GridLayoutManager mLayoutManager = new GridLayoutManager(SelectVideoActivity.this, getResources().getInteger(R.integer.grid_span));
        recyclerView.setLayoutManager(mLayoutManager);
        // Gives the layout manager the adapter's span sizes before the adapter is attached.
        folderAdapter.setSpanSizeLookup(mLayoutManager);
        recyclerView.setAdapter(folderAdapter);

    }

    protected Cursor getExternalFolderCursor() {

        // The DISTINCT prefix on the first projected column turns the query into SELECT DISTINCT
        // over bucket id and name, so each folder comes back once rather than once per video.
        String[] projection = new String[]{"Distinct " + MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME};
        return getContentResolver()
                .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        null,
                        null,
                        null);
    }

    /**
     * Runs the same distinct-bucket query against internal storage.
     */
    protected Cursor getInternalFolderCursor() {

        String[] projection = new String[]{"Distinct " + MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME};
        return getContentResolver()
                .query(MediaStore.Video.Media.INTERNAL_CONTENT_URI,
                        projection,
                        null,
                        null,
                        null);
    }

    void loadFolders() {

        Cursor cursor = getExternalFolderCursor();
        // An empty result leaves folders empty, and the adapter then receives an empty list.
        if (cursor.getCount() > 0) {

            while (cursor.moveToNext()) {
                String folder_name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                // The bucket id is read as an int and passed back as its decimal string in the
                // per-folder selection.
                int folder_id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID));


                String selection =
                        MediaStore.Video.Media.BUCKET_ID + " = ? ";


                // Videos are matched by bucket id, so two folders sharing a name keep their own.
                String[] selectionArgs = new String[]{String.valueOf(folder_id)};

                ArrayList<Video> videoList;
                // The null projection returns all columns. Each Video is built from its id, file
                // path and duration, read by column name.
                Cursor videoCursor = getContentResolver()
                        .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                null,
                                selection,
                                selectionArgs,
                                MediaStore.Video.Media.DATE_ADDED + " DESC");
                videoList = new ArrayList<Video>();
                if (videoCursor.getCount() > 0) {
                    while (videoCursor.moveToNext()) {
                        videoList.add(new Video(videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)), videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)), videoCursor.getLong(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION))));
                    }
                    Log.d("Video Count in Section", videoList.size() + "");
                }
                videoCursor.close();

                // The Album gets a copy of videoList, so clearing the original next leaves the
                // album's list intact. A bucket whose query found no rows still gets an Album,
                // with an empty list.
                folders.add(new Album(folder_id, folder_name, new ArrayList<>(videoList)));
                videoList.clear();
                Log.d("folder name", folder_name + "");
            }
            Log.d("Video Count", folders.size() + "");

            Log.d("folder Count", cursor.getCount() + "");
        }
        cursor.close();

    }


    @Override
    public void onRippleComplete(RippleView rippleView) {
        // The on-screen back button behaves exactly like the device back key.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity. HomeScreen is then started as a new
        // instance, since it finished itself before opening this screen.
        super.onBackPressed();
        Intent backIntent = new Intent(getApplicationContext(), HomeScreen.class);
        startActivity(backIntent);
        finish();

    }
}
