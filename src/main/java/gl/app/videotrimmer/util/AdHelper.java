package gl.app.videotrimmer.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import gl.app.videotrimmer.R;

/**
 * Ads of every screen, and the values that the screens share: the save folder, the trim's input,
 * output and ffmpeg command.
 */
public class AdHelper {
    /**
     * These statics live for the whole process and stay empty until a screen sets them.
     */
    public static String saveFolderPath = "";
    public static String outputPath = "";
    public static String inputPath = "";
    /**
     * Null until a screen sets it.
     */
    public static String[] ffmpegCommand;
    /**
     * The last native ad loaded, kept for the next screen.
     */
    public static UnifiedNativeAd nativeAd;
    /**
     * One interstitial is shared by every screen. Each initInterstitialAd replaces the previous
     * one, loaded or not.
     */
    private static InterstitialAd interstitialAd;

    /**
     * Sets up this screen's interstitial and requests it at once.
     */
    public static void initInterstitialAd(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.it));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the interstitial only once it has loaded.
     */
    public static void maybeShowInterstitial() {
        // Shows nothing if called before init or before loading ends, and does not retry later.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Requests a native ad and keeps it in nativeAd for the next screen.
     */
    public static void loadNativeAd(Context context) {
        new AdLoader.Builder(context, context.getString(R.string.nt))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // Each load replaces the ad kept from the previous one.
                        nativeAd = unifiedNativeAd;
                    }
                }).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Only hands the ad to the view.
     */
    public static void populateNativeAdView(Context context, UnifiedNativeAd ad, UnifiedNativeAdView adView) {
        adView.setNativeAd(ad);
    }
}
