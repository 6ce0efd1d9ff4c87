/*
 * Plays the exported file named by the "videopath" extra with a plain SeekBar and elapsed and
 * total time texts, and offers delete and share. While playing, progressRunnable reposts itself
 * every 100 ms to move the seek bar and the elapsed text; dragging the bar seeks. Delete asks for
 * confirmation, removes the file and its media store row, and then goes home; share passes a
 * FileProvider Uri to a chooser. Back, a successful delete and the delete error's OK all end at
 * HomeScreen.
 */
package gl.app.videotrimmer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import gl.app.videotrimmer.customview.RippleView;
import gl.app.videotrimmer.util.AdHelper;

import java.io.File;

public class VideoViewActivity extends AppCompatActivity implements RippleView.OnRippleCompleteListener, SeekBar.OnSeekBarChangeListener {


    /**
     * Id handled by onCreateDialog.
     */
    private static final int DIALOG_DELETE = 1;

    Dialog dialog;

    RippleView backRipple, deleteRipple, shareRipple;

    ImageView playButton;


    //for player

    SeekBar seekBar;
    private VideoView videoView;
    private TextView leftSeekText, rightSeekText;
    String videoPath;
    AdLoader adLoader;
    Handler handler = new Handler();
    /**
     * Reposts itself until removeCallbacks stops it, so every pause, completion and leave path
     * removes it.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            int currentPosition = videoView.getCurrentPosition();
            seekBar.setProgress(currentPosition);
            leftSeekText.setText(formatTime(currentPosition, true));
            handler.postDelayed(progressRunnable, 100);
        }
    };

    private void showDeleteDialog() {
        showDialog(DIALOG_DELETE);
    }

    /**
     * The seek bar's max is set to the duration in milliseconds, so its progress can be passed
     * straight to seekTo.
     */
    private void setupPlayer() {

        videoPath = getIntent().getStringExtra("videopath");
        videoView.setVideoPath(videoPath);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                int duration = mp.getDuration();
                rightSeekText.setText(formatTime(duration, true));
                // Both the player and the bar start at 100 ms, the same spot completion rewinds
                // to.
                videoView.seekTo(100);
                seekBar.setMax(duration);
                seekBar.setProgress(100);
                Log.d("TimeDu", mp.getDuration() + "");
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer media) {
                // Stops polling and rewinds to 100 ms; the elapsed text then reads "00:00:00",
                // because 100 ms is less than a full second.
                handler.removeCallbacks(progressRunnable);
                videoView.pause();
                seekBar.setProgress(100);
                videoView.seekTo(100);
                leftSeekText.setText(formatTime(seekBar.getProgress(), true));
                playButton.setImageResource(R.drawable.play2);
            }

        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });
    }

    /**
     * The media scan and the MediaStore removal run only when File.delete succeeded; on failure
     * the error dialog appears and its OK leaves the screen.
     */
    private void deleteFile() {
        // File.delete reports failure by returning false, for example when the file is already
        // gone.
        boolean fileDeleted = new File(videoPath).delete();
        if (!fileDeleted) {
            showError("Error in deleting file");
            return;
        }
        // No completion callback is passed, so the scan is not waited for.
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{videoPath}, null, null);
        // The row is removed from the Video table by matching its DATA column to the file path.
        deleteMediaEntry(this, videoPath);
        onBackPressed();
    }


    /**
     * Branches on the player's state; polling resumes 100 ms after start.
     */
    private void togglePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
            handler.removeCallbacks(progressRunnable);
            playButton.setImageResource(R.drawable.play2);
        } else {
            videoView.start();
            playButton.setImageResource(R.drawable.pause2);
            handler.postDelayed(progressRunnable, 100);
        }
    }

    /**
     * Same arithmetic as the trimmer's formatTime, in int. For example, 59999 ms gives 0 hours, 0
     * minutes and 59 seconds, which prints "00:00:59".
     */
    public static String formatTime(int millis, boolean displayHour) {
        int hours = millis / (60 * 60 * 1000);
        int minutes = millis / (60 * 1000);
        int seconds = (millis - minutes * 60 * 1000) / 1000;
        String text = "";
        if (displayHour)
            text += hours < 10 ? "0" : "";
        text += hours + ":";
        text += minutes % 60 < 10 ? "0" + minutes % 60 : minutes % 60;
        text += ":" + (seconds < 10 ? "0" + seconds : seconds);
        return text;
    }

    private void showError(CharSequence message) {
        // Not cancelable, so only OK dismisses it, and OK leaves the screen.
        new AlertDialog.Builder(this).setTitle("Error").setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();
                    }
                }).setCancelable(false).show();
    }

    /**
     * The file is shared as a content Uri of the app's FileProvider, readable by the receiving
     * app; any exception from building or starting the chooser is swallowed.
     */
    public void shareVideo() {
        try {
            // The authority must match a FileProvider declared for the package whose paths cover
            // this file; otherwise getUriForFile throws IllegalArgumentException, which the catch
            // below absorbs.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(videoPath));
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Without this flag the receiving app could not open the content Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Share File"));
        } catch (Exception e) {
        }
    }

    /**
     * Must run after setContentView and before setupPlayer. This activity listens to the three
     * ripples and to the seek bar.
     */
    void bindViews() {

        backRipple = findViewById(R.id.rvBack);
        deleteRipple = findViewById(R.id.rvDelete);
        shareRipple = findViewById(R.id.rvShare);

        playButton = findViewById(R.id.btnPlay);

        backRipple.setOnRippleCompleteListener(this);
        deleteRipple.setOnRippleCompleteListener(this);
        shareRipple.setOnRippleCompleteListener(this);

        videoView = findViewById(R.id.videoview);
        seekBar = findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        leftSeekText = findViewById(R.id.tvLeftSeek);
        rightSeekText = findViewById(R.id.tvRightSeek);

    }

    public void deleteMediaEntry(Context context, String path) {
        Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // Deletes every row whose DATA column equals the path exactly; no match deletes nothing.
        context.getContentResolver().delete(videos, MediaStore.Video.Media.DATA + "=?", new String[]{path});
    }

    @Override
    public void onRippleComplete(RippleView rv) {
        if (rv == backRipple) {
            // Back pauses and drops the view reference only when playing, so onBackPressed then
            // sees null and skips its own pause.
            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
                videoView = null;
                handler.removeCallbacks(progressRunnable);

            }
            onBackPressed();
        } else if (rv == deleteRipple) {
            // Delete and share first pause playback, reset the icon and stop polling.
            if (videoView.isPlaying()) {
                videoView.pause();
                playButton.setImageResource(R.drawable.play2);
                handler.removeCallbacks(progressRunnable);
            }
            showDeleteDialog();
        } else if (rv == shareRipple) {
            if (videoView.isPlaying()) {
                videoView.pause();
                playButton.setImageResource(R.drawable.play2);
                handler.removeCallbacks(progressRunnable);
            }
            shareVideo();
        }
    }


    @Override
    public void onBackPressed() {
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            videoView = null;
            handler.removeCallbacks(progressRunnable);
        }
        // Goes to HomeScreen rather than back to the previous screen.
        finish();
        startActivity(new Intent(getApplicationContext(), HomeScreen.class));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);
        {

            // Same ad handling as the trimmer screen: a cached native ad, a fresh load, or a
            // hidden view when offline.
            AdHelper.initInterstitialAd(this);
            AdHelper.maybeShowInterstitial();
            final UnifiedNativeAdView adView = findViewById(R.id.ntv);
            if (AdHelper.isNetworkConnected(this)) {
                final UnifiedNativeAd nativeAd = AdHelper.nativeAd;
                if (nativeAd != null) {
                    //we already have loaded a native ad
                    AdHelper.populateNativeAdView(this, nativeAd, adView);
                    adView.setVisibility(View.VISIBLE);
                } else {
                    //the ad has not been fetched yet
                    adLoader = new AdLoader.Builder(this, getResources().getString(R.string.nt))
                            .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                                @Override
                                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                    //this ad should be displayed immediately
                                    adView.setVisibility(View.VISIBLE);
                                    AdHelper.populateNativeAdView(VideoViewActivity.this, unifiedNativeAd, adView);
                                }
                            })
                            .withAdListener(new AdListener() {
                                @Override
                                public void onAdClicked() {
                                    super.onAdClicked();
                                    // reload ad
                                    adLoader.loadAd(new AdRequest.Builder().build());
                                }
                            })
                            .build();
                    adLoader.loadAd(new AdRequest.Builder().build());
                }
                AdHelper.loadNativeAd(this);
            } else {
                // no network connection, hide ad
                adView.setVisibility(View.GONE);
            }
        }
        bindViews();


        setupPlayer();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {

            case DIALOG_DELETE:
                dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
                dialog.setContentView(R.layout.aalertdialog);
                // Only Cancel removes the dialog; OK runs deleteFile, which leaves the screen or
                // shows the error dialog.
                dialog.setCancelable(true);
                final TextView btnOk = dialog.findViewById(R.id.btnOk);
                final TextView btnCancel = dialog.findViewById(R.id.btnCancle);
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteFile();
                    }
                });
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeDialog(DIALOG_DELETE);

                    }
                });
                break;

        }
        return dialog;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback and polling when the screen goes to the background; the view reference is
        // kept.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            playButton.setImageResource(R.drawable.play2);
            handler.removeCallbacks(progressRunnable);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags seek the player; the programmatic setProgress calls from progressRunnable
        // arrive with fromUser false, so they do not start a seek.
        if (fromUser) {
            videoView.seekTo(progress);
            leftSeekText.setText(formatTime(progress, true));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
