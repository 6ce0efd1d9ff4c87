/*
 * Shows the clips already saved in the app's output folder and leads to picking a new one.
 * onCreate shows a cached native ad or requests one, then checks the storage permission. When the
 * permission is held, it creates the save folder, queries MediaStore for videos whose bucket name
 * matches that folder, newest first, and hands the list to a VideoAdapter grid. Below M it only
 * loads the list. When the permission is missing, either the system request runs or, once the
 * isPermissionCheck preference is true, a dialog leads to the app's settings page.
 * onRequestPermissionsResult and onActivityResult then repeat the folder, load and adapter steps.
 * The new-video button instead opens SelectVideoActivity and finishes this screen.
 */
package gl.app.videotrimmer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.snackbar.Snackbar;

import gl.app.videotrimmer.adapter.VideoAdapter;
import gl.app.videotrimmer.customview.RippleView;
import gl.app.videotrimmer.model.Video;
import gl.app.videotrimmer.util.AdHelper;

import java.io.File;
import java.util.ArrayList;

public class HomeScreen extends AppCompatActivity implements RippleView.OnRippleCompleteListener, DrawerLayout.DrawerListener, View.OnClickListener {
    RippleView newVideoButton;
    Button menuButton;
    ArrayList<Video> videoList;
    RecyclerView recyclerView;
    DrawerLayout drawerLayout;
    View navigationView;
    boolean drawerOpen = false;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    Dialog permissionDialog;
    /**
     * The two request codes separate the system permission prompt's answer
     * (onRequestPermissionsResult) from the return from the settings page (onActivityResult).
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final int SETTINGS_REQUEST_CODE = 168;
    /**
     * Assigned in onCreate to each new instance, so it refers to the most recently created
     * HomeScreen.
     */
    public  @SuppressLint("StaticFieldLeak")
    static
    HomeScreen currentInstance;
    /**
     * Runtime permission checks only apply from this SDK level. Below it, every branch goes
     * straight to loading or opening the picker.
     */
    private int minPermissionSdk = Build.VERSION_CODES.M;
    AdLoader adLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialize the Mobile Ads SDK
        MobileAds.initialize(this,getString(R.string.appid));
        setContentView(R.layout.activity_home_screen);


        AdHelper.initInterstitialAd(HomeScreen.this);
        AdHelper.maybeShowInterstitial();

        final UnifiedNativeAdView nativeAdView = findViewById(R.id.ntv);
        // Without a network the native ad view is hidden. With one, an ad already held in
        // AdHelper.nativeAd is shown at once; otherwise a new ad is requested for this view.
        if (AdHelper.isNetworkConnected(HomeScreen.this)) {
            if (AdHelper.nativeAd != null) {
                AdHelper.populateNativeAdView(HomeScreen.this,AdHelper.nativeAd, nativeAdView);
                nativeAdView.setVisibility(View.VISIBLE);
            } else {
                adLoader = new AdLoader.Builder(this, getResources().getString(R.string.nt))
                        .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                            @Override
                            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                nativeAdView.setVisibility(View.VISIBLE);
                                AdHelper.populateNativeAdView(HomeScreen.this,unifiedNativeAd, nativeAdView);

                            }
                        }).withAdListener(new AdListener() {
                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                                // A click on the ad requests a replacement through the same
                                // loader, and its loaded callback fills the same view again.
                                adLoader.loadAd(new AdRequest.Builder().build());
                            }


                        }).build();
                adLoader.loadAd(new AdRequest.Builder().build());

            }
            // Called in both network branches, whether this screen's ad came from AdHelper or from
            // the loader above.
            AdHelper.loadNativeAd(HomeScreen.this);
        } else {
            nativeAdView.setVisibility(View.GONE);
        }
        currentInstance = this;
        videoList = new ArrayList<>();
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        preferencesEditor = preferences.edit();
        // Built before the branches below, which may call permissionDialog.show(), so the field is
        // set by then.
        showPermissionDialog();

        // Must run before an adapter is set, because it finds recyclerView and gives it its grid
        // layout manager.
        initViews();

        final VideoAdapter adapter;
        if (Build.VERSION.SDK_INT >= minPermissionSdk) {
            if (!hasStoragePermission()) {

                // isPermissionCheck defaults to false, so the system prompt is used unless that
                // preference is true. In that case the settings dialog is shown instead.
                if (!preferences.getBoolean("isPermissionCheck", false)) {

                    requestStoragePermission();
                    Log.d("is permission check", "false");
                } else {
                    Log.d("FirstDisplay", "first show");
                    permissionDialog.show();
                }

            } else {
                createAppFolder();
                loadVideos();
                adapter = new VideoAdapter(HomeScreen.this, videoList);
                recyclerView.setAdapter(adapter);
            }
        } else {
            // Below M the clips load with no permission check and no createAppFolder call.
            loadVideos();
            adapter = new VideoAdapter(HomeScreen.this, videoList);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Returns whether read access is granted. Below Jelly Bean res stays 0, which equals
     * PERMISSION_GRANTED, so the method returns true.
     */
    private boolean hasStoragePermission() {
        int res = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            res = ContextCompat.checkSelfPermission(HomeScreen.this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        return res == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for read and write together under PERMISSION_REQUEST_CODE. The answer arrives in
     * onRequestPermissionsResult, which only looks at the first entry, the read result.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);

    }

    /**
     * Cancel just closes the dialog, while OK runs the given listener.
     */
    private void showPermissionRationale(DialogInterface.OnClickListener listener) {

        new AlertDialog.Builder(this).setMessage("You need to allow Read External Storage the permissions")
                .setPositiveButton("OK", listener)
                .setNegativeButton("Cancel", null)
                .create().show();
    }

    /**
     * Builds the dialog without showing it. Its button opens this app's system settings page with
     * SETTINGS_REQUEST_CODE, so onActivityResult can recheck the permission on return.
     */
    void showPermissionDialog() {
        permissionDialog = new Dialog(this);
        permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves the inflated layout to draw the dialog's whole
        // look.
        permissionDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        permissionDialog.setContentView(R.layout.permission_take_dialog);

        permissionDialog.findViewById(R.id.btnOkClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName())), SETTINGS_REQUEST_CODE);
            }
        });
    }

    void createAppFolder() {
        // The folder path is stored in the shared AdHelper.saveFolderPath field, which the
        // drawer's save path row displays.
        AdHelper.saveFolderPath = Environment.getExternalStorageDirectory() + "/Video Trimmer";
        // The directory is created only when missing, and mkdir makes just this one level under
        // the external storage root.
        File folder = new File(AdHelper.saveFolderPath);
        if (!folder.exists())
            folder.mkdir();
    }

    void initViews() {
        navigationView = findViewById(R.id.fragment_navigation_drawer);
        newVideoButton = findViewById(R.id.rvNew);
        newVideoButton.setOnRippleCompleteListener(this);


        drawerLayout = findViewById(R.id.drawer_layout);

        menuButton = findViewById(R.id.btnMenu);

        menuButton.setOnClickListener(this);

        recyclerView = findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        // The span count comes from an integer resource, so it can differ by device configuration.
        GridLayoutManager mLayoutManager = new GridLayoutManager(HomeScreen.this, getResources().getInteger(R.integer.grid_span));
        recyclerView.setLayoutManager(mLayoutManager);
    }

    /**
     * Matches videos whose bucket (folder) display name equals the save folder's name, newest
     * first. The null projection returns every column, and loadVideos reads the ones it needs by
     * name.
     */
    protected Cursor getVideoCursor() {
        String selection =
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ? ";

        String[] selectionArgs = new String[]{"Video Trimmer"};

        return getContentResolver()
                .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        null,
                        selection,
                        selectionArgs,
                        MediaStore.Video.Media.DATE_ADDED + " DESC");
    }

    /**
     * Appends to videoList rather than replacing it, adding one Video per row built from the id,
     * file path and duration.
     */
    void loadVideos() {

        Cursor cursor = getVideoCursor();
        // An empty result skips the loop and leaves videoList as it was. The cursor is closed in
        // both cases.
        if (cursor.getCount() > 0) {

            while (cursor.moveToNext()) {
                videoList.add(new Video(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)), cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)), cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION))));
            }

            Log.d("Video Count", videoList.size() + "");
            Log.d("folder Count", cursor.getCount() + "");
        }
        cursor.close();

    }

    @Override
    public void onRippleComplete(RippleView rippleView) {
        // Follows the same permission flow as onCreate, but a granted permission opens
        // SelectVideoActivity instead of loading the list. This screen finishes, and
        // SelectVideoActivity starts a fresh HomeScreen on back.
        if (rippleView == newVideoButton) {
            if (Build.VERSION.SDK_INT >= minPermissionSdk) {
                if (!hasStoragePermission()) {

                    if (!preferences.getBoolean("isPermissionCheck", false)) {

                        requestStoragePermission();
                        Log.d("is permission check", "false");
                    } else {
                        Log.d("FirstDisplay", "first show");
                        permissionDialog.show();
                    }

                } else {
                    createAppFolder();
                    Intent newVideoIntent = new Intent(getApplicationContext(), SelectVideoActivity.class);
                    startActivity(newVideoIntent);
                    finish();
                }
            } else {

                createAppFolder();
                Intent newVideoIntent = new Intent(getApplicationContext(), SelectVideoActivity.class);
                startActivity(newVideoIntent);
                finish();
            }
        }

    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer is closed first. Otherwise back ends the whole process through
        // System.exit, not just this activity.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            System.exit(0);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == menuButton) {
            if (!drawerOpen) {
                drawerOpen = false;
                drawerLayout.openDrawer(navigationView);
            } else {
                drawerOpen = true;
                drawerLayout.closeDrawer(navigationView);
            }

        }
    }

    /**
     * These DrawerListener callbacks have empty bodies, so nothing here reacts to drawer movement.
     */
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    /**
     * Back from the settings page: once the permission is held, the dialog closes and the clips
     * load as in onCreate.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so only the current permission state decides what happens.
        if (requestCode == SETTINGS_REQUEST_CODE && hasStoragePermission()) {
            permissionDialog.dismiss();
            createAppFolder();
            loadVideos();
            recyclerView.setAdapter(new VideoAdapter(HomeScreen.this, videoList));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result, READ_EXTERNAL_STORAGE, decides the outcome. An empty
        // grantResults, which a cancelled request produces, does nothing.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Snackbar.make(newVideoButton, "Permission Granted, Now you can Read External Storage.", Snackbar.LENGTH_LONG).show();
                createAppFolder();
                loadVideos();
                recyclerView.setAdapter(new VideoAdapter(HomeScreen.this, videoList));
            } else {
                Snackbar.make(newVideoButton, "Permission Denied, You cannot Read External Storage", Snackbar.LENGTH_LONG).show();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // This is true after an ordinary denial, so the rationale dialog lets the user
                    // ask again. It is false after "don't ask again", so only the settings dialog
                    // can help.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        showPermissionRationale(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                                }
                            }
                        });
                    } else {
                        Log.d("Third Display", "Third show");
                        Snackbar.make(newVideoButton, "Permission Denied, You cannot Read External Storage", Snackbar.LENGTH_LONG).show();
                        permissionDialog.show();
                    }
                }
            }
        }

    }
}
