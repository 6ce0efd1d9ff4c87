/*
 * Lets the user pick a slice of a video with a two-handle seek bar, preview just that slice, and
 * export it under a chosen name with an ffmpeg stream copy. The input path comes from the intent
 * extras on a fresh start, or from the retained VideoClip after a configuration change. The seek
 * bar listener keeps the clip's start and end in milliseconds. The play button goes through
 * toggleState and togglePlayback, while PlaybackHandler polls the position and stops playback at
 * the right handle. Saving builds the ffmpeg command, runs FfmpegRunner, scans the new file, and
 * then exitRunnable opens VideoViewActivity with the output path.
 */
package gl.app.videotrimmer;

import ffmpeg.FfmpegCallback;
import ffmpeg.FfmpegRunner;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import gl.app.videotrimmer.customview.RippleView;
import gl.app.videotrimmer.customview.VideoSliceSeekBar;
import gl.app.videotrimmer.util.AdHelper;
import gl.app.videotrimmer.util.VideoClip;

public class VideoTrimmerActivity extends AppCompatActivity implements RippleView.OnRippleCompleteListener {

    /**
     * Dialog ids passed to showDialog and removeDialog and matched in onCreateDialog.
     */
    private static final int DIALOG_PROGRESS = 1;
    private static final int DIALOG_SAVE = 2;
    VideoSliceSeekBar seekBar;
    ImageView playButton;
    RippleView backRipple, saveRipple;
    Context context;
    Dialog dialog;
    AdLoader adLoader;
    /**
     * Whole-second strings for the -ss and -t arguments, rebuilt on each OK press in the save
     * dialog.
     */
    String startTime, durationText;

    /**
     * Holds the input path and the slice bounds in milliseconds; it is handed back by
     * onRetainCustomNonConfigurationInstance, so the slice survives a rotation.
     */
    private VideoClip model = new VideoClip();

    private VideoView videoView;
    private TextView leftSeekText, rightSeekText;

    /**
     * UI-side play state: toggleState flips it and PlaybackHandler clears it when playback ends.
     */
    Boolean playing = false;


    /**
     * Built with the no-argument Handler constructor on the thread that creates the activity, so
     * handleMessage runs there and may touch views.
     */
    @SuppressLint("HandlerLeak")
    private class PlaybackHandler extends Handler {

        /**
         * Posted through the outer handler with a 50 ms delay; it only re-enters schedule, which
         * queues the next position check.
         */
        private Runnable tick = new Runnable() {
            @Override
            public void run() {
                schedule();
            }
        };

        /**
         * Keeps at most one message queued: a schedule call made before handleMessage has run is
         * ignored.
         */
        private boolean scheduled = false;

        private void schedule() {
            if (!scheduled) {
                scheduled = true;
                sendEmptyMessage(0);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            scheduled = false;
            seekBar.updatePlayProgress(videoView.getCurrentPosition());

            // Polling continues only while playing and before the right handle. For example, with
            // the right handle at 8000 ms, a position of 7960 posts another tick, and 8010 falls
            // through to the stop branch.
            if (videoView.isPlaying() && videoView.getCurrentPosition() < seekBar.getRightProgress()) {
                handler.postDelayed(tick, 50);
            } else {
                // Reaching the right handle pauses here; the flag is reset, also when the player
                // stopped by itself at the end, so the next button press starts playback again.
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
                playing = false;
                // Unblocking lets the handles be dragged again after playback.
                seekBar.setSliceBlocked(false);
                playButton.setImageResource(R.drawable.play);
                seekBar.clearPlayProgress();
            }
        }
    }

    /**
     * playbackHandler does the position work, while handler only carries delayed ticks and
     * exitRunnable.
     */
    private PlaybackHandler playbackHandler = new PlaybackHandler();
    Handler handler = new Handler();

    /**
     * Must run after setContentView. This activity becomes the listener for both ripples.
     */
    private void initViews() {

        leftSeekText = findViewById(R.id.tvLeftSeek);
        rightSeekText = findViewById(R.id.tvRightSeek);
        seekBar = findViewById(R.id.seekbarVideo);

        playButton = findViewById(R.id.btnPlay);

        videoView = findViewById(R.id.videoview);
        backRipple = findViewById(R.id.rvBack);

        saveRipple = findViewById(R.id.rvSave);

        backRipple.setOnRippleCompleteListener(this);

        saveRipple.setOnRippleCompleteListener(this);

    }

    private void setupPlayer() {
        videoView.setVideoPath(model.getName());

        // The slice listener, the handle placement and the play button click are all wired only
        // once the player is prepared, so the button does nothing before that.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {

                seekBar.setSeekBarChangeListener(new VideoSliceSeekBar.OnSliceChangeListener() {
                    @Override
                    public void onSliceChanged(long minVal, long maxVal) {
                        leftSeekText.setText(formatTime(minVal, true));
                        rightSeekText.setText(formatTime(maxVal, true));
                        // The save dialog reads these bounds when it builds the command.
                        model.setStartTime(minVal);
                        model.setEndTime(maxVal);
                    }
                });

                // The slider range is the full duration, with the handles first placed at 0 and at
                // the end, or on the retained slice.
                long start = model.getStartTime();
                // An end time of zero or less means there is no slice yet, so the right handle
                // goes to the full duration. For example, a fresh 60000 ms clip gets handles at 0
                // and 60000, while a retained slice of 2000–9000 is restored as it was.
                long end = model.getEndTime() > 0 ? model.getEndTime() : mp.getDuration();
                seekBar.setMaxValue(mp.getDuration());
                seekBar.setRightProgress(end);
                seekBar.setLeftProgress(start);
                Log.d("TimeDu", mp.getDuration() + "");
                videoView.seekTo(100);
                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleState();
                    }
                });
            }
        });

        // Runs right after setVideoPath, before onPrepared; a duration that is not yet known
        // leaves endTime at zero or below, which onPrepared treats as "no slice".
        if (model.getEndTime() <= 0)
            model.setEndTime(videoView.getDuration());
    }

    /**
     * Branches on the player's own state, not on playing. Each start seeks to the left handle, so
     * the preview always begins at the slice start; blocking the slice freezes the handles, and
     * schedule starts the polling loop.
     */
    private void togglePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
            seekBar.setSliceBlocked(false);
            seekBar.clearPlayProgress();
        } else {
            videoView.seekTo((int) seekBar.getLeftProgress());
            videoView.start();
            seekBar.setSliceBlocked(true);
            seekBar.updatePlayProgress(seekBar.getLeftProgress());
            playbackHandler.schedule();
        }
    }

    /**
     * Flips the flag, swaps the icon, then toggles the player; the play button, save and back all
     * pause through here so the three stay in step.
     */
    private void toggleState() {
        playing = !playing;
        if (playing) {
            playButton.setImageResource(R.drawable.pause);
        } else {
            playButton.setImageResource(R.drawable.play);
        }
        togglePlayback();
    }


    /**
     * Hours and total minutes come from the milliseconds, and seconds are what remains after whole
     * minutes; minutes are shown modulo 60. For example, 3725000 ms gives hours 1, minutes 62 and
     * seconds 5, which prints "01:02:05", or "1:02:05" without displayHour.
     */
    public static String formatTime(long millis, boolean displayHour) {
        long hours = millis / (60 * 60 * 1000);
        long minutes = millis / (60 * 1000);
        long seconds = (millis - minutes * 60 * 1000) / 1000;
        String text = "";
        if (displayHour)
            text += hours < 10 ? "0" : "";
        text += hours + ":";
        text += minutes % 60 < 10 ? "0" + minutes % 60 : minutes % 60;
        text += ":" + (seconds < 10 ? "0" + seconds : seconds);
        return text;
    }

    @Override
    public void onRippleComplete(RippleView rippleView) {
        // Back returns to the picker; save opens the name dialog, forces the keyboard up for its
        // field, and pauses any playback.
        if (rippleView == backRipple) {
            onBackPressed();
        } else if (rippleView == saveRipple) {
            showDialog(DIALOG_SAVE);
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.toggleSoftInput(inputMethodManager.SHOW_FORCED, 0);
            }
            if (videoView.isPlaying()) {
                toggleState();
            }
        }
    }

    /**
     * Starts SelectVideoActivity and finishes, instead of popping the back stack, after pausing
     * playback through toggleState.
     */
    @Override
    public void onBackPressed() {
        if (videoView.isPlaying()) {
            toggleState();
        }
        Intent intent = new Intent(this, SelectVideoActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this activity is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_convert);

        {
            // Shows the native ad AdHelper already holds, or loads one into the same view; without
            // a network connection the view is hidden.
            AdHelper.initInterstitialAd(this);
            AdHelper.maybeShowInterstitial();
            // The layout view with id ntv must be a UnifiedNativeAdView.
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
                                    AdHelper.populateNativeAdView(VideoTrimmerActivity.this, unifiedNativeAd, adView);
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

        context = this;
        // Non-null after a configuration change; the retained clip is then reused and the intent
        // extras are not read.
        final Object data = getLastCustomNonConfigurationInstance();
        if (data != null) {
            model = (VideoClip) data;
        } else {
            Bundle b = getIntent().getExtras();
            AdHelper.inputPath = b.getString("inputFileName");
            // Long.parseLong throws NumberFormatException if the albumId extra is missing or not
            // numeric.
            albumId = Long.parseLong(b.getString("albumId"));
            // The input path is also kept in AdHelper.inputPath, which the ffmpeg command reads as
            // its input.
            model.setName(AdHelper.inputPath);

        }
        // Views must be bound before setupPlayer, which uses videoView, seekBar and the seek
        // texts.
        initViews();


        setupPlayer();

    }

    /**
     * Set from the albumId extra on a fresh start only; the retained instance does not carry it.
     */
    long albumId;

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return model;
    }


    /**
     * showDialog builds each id once until removeDialog drops it, and removeDialog is used on
     * every close here, so the save dialog starts empty each time. Both cases store the result in
     * the dialog field.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_PROGRESS:
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage("Video Trimming");
                ((ProgressDialog) dialog).setIndeterminateDrawable(getResources().getDrawable(R.drawable.customprogress));
                // Back can dismiss the progress dialog.
                dialog.setCancelable(true);
                break;

            case DIALOG_SAVE:
                dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
                dialog.setContentView(R.layout.input_dialog);
                final EditText input = dialog.findViewById(R.id.edtInput);
                final TextView txtCharCount = dialog.findViewById(R.id.txtCharCount);
                input.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        // Pads the count to two digits: 7 characters shows "07/30" and 12 shows
                        // "12/30". The watcher itself does not stop input at 30.
                        if (input.getText().length() >= 10) {
                            txtCharCount.setText(input.getText().length() + "/30");
                        } else {
                            txtCharCount.setText("0" + input.getText().length() + "/30");
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                final TextView btnOk = dialog.findViewById(R.id.btnOk);
                final TextView btnCancel = dialog.findViewById(R.id.btnCancle);
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty name does not save; the hint turns red instead.
                        if (input.getText().length() > 0) {
                            removeDialog(DIALOG_SAVE);


                            // The file is named after the typed text under a "Video Trimmer"
                            // folder on external storage.
                            AdHelper.outputPath = Environment.getExternalStorageDirectory() + "/Video Trimmer/" + input.getText() + ".mp4";
                            Log.d("Save Path", AdHelper.outputPath);

                            // Each bound is truncated to whole seconds separately. For example,
                            // start 2500 and end 9800 give startTime "2" and duration 9 − 2 = "7".
                            startTime = model.getStartTime() / 1000 + "";
                            Log.d("starttime", startTime);

                            durationText = model.getEndTime() / 1000 - model.getStartTime() / 1000 + "";
                            Log.d("durattion", durationText);


                            // -y overwrites an existing file of the same name. With -ss placed
                            // after -i, ffmpeg seeks by decoding up to the start time, and the
                            // copy codecs write the streams without re-encoding.
                            AdHelper.ffmpegCommand = new String[]{"ffmpeg",
                                    "-y", "-i", AdHelper.inputPath, "-ss", startTime, "-t", durationText, "-vcodec", "copy", "-acodec", "copy", AdHelper.outputPath};
                            showDialog(DIALOG_PROGRESS);
                            FfmpegRunner.execute(AdHelper.ffmpegCommand, 0, new FfmpegCallback() {


                                @Override
                                public void onProgress(float progress) {
                                    Log.d("progress", "" + progress);
                                }

                                @Override
                                public void onSuccess() {
                                    removeDialog(DIALOG_PROGRESS);
                                    // The new file is registered with the media scanner; only when
                                    // the scan finishes is the move to the viewer posted, 100 ms
                                    // later.
                                    MediaScannerConnection.scanFile(getApplicationContext(), new String[]{AdHelper.outputPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                        @Override
                                        public void onScanCompleted(String path, Uri uri) {
                                            handler.postDelayed(exitRunnable, 100);
                                        }
                                    });

                                }

                                @Override
                                public void onFailure() {
                                    removeDialog(DIALOG_PROGRESS);
                                    Log.d("Failed", "failed");
                                    Toast.makeText(context, "Video trimming failed", Toast.LENGTH_SHORT).show();
                                }

                            });

                            //closing the keyboard on button click
                            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
                            if (inputMethodManager != null) {
                                inputMethodManager.toggleSoftInput(inputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                            }
                        } else if (input.getHint().equals("Enter Video Name") || input.getHint().equals("Plase enter the project name")) {
                            input.setHint("Plase enter the project name");
                            input.setHintTextColor(Color.RED);
                        }


                    }
                });
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeDialog(DIALOG_SAVE);
                        //closing the keyboard on button click
                        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
                        if (inputMethodManager != null) {
                            inputMethodManager.toggleSoftInput(inputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                        }
                    }
                });
                break;
        }
        // For an id matching neither case, the dialog built last is returned.
        return dialog;
    }

    /**
     * Hands the output path to VideoViewActivity, clears AdHelper.outputPath and finishes this
     * screen.
     */
    Runnable exitRunnable = new Runnable() {
        @Override
        public void run() {
            // Drops any other pending post of this runnable, so a second scan callback cannot open
            // the viewer twice.
            handler.removeCallbacks(exitRunnable);
            Intent mIntent = new Intent(VideoTrimmerActivity.this, VideoViewActivity.class);
            mIntent.putExtra("videopath", AdHelper.outputPath);
            // Cleared only after it has been copied into the intent extra.
            AdHelper.outputPath = "";
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mIntent);
            finish();
        }
    };

}
