/*
 * Supplies the navigation drawer's content and connects the drawer to the host toolbar.
 * onCreateView inflates the drawer layout and sends clicks on its five rows to onClick, which
 * compares the clicked view with the stored row fields to pick an action: the app's store page,
 * the developer's store page, a share chooser, a toast of the save folder path, or the privacy
 * policy page. setupDrawer builds an ActionBarDrawerToggle that fades the toolbar as the drawer
 * slides and rebuilds the options menu when the drawer opens or closes.
 */
package gl.app.videotrimmer;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import gl.app.videotrimmer.util.AdHelper;

@SuppressLint("NewApi")
public class FragmentDrawer extends Fragment implements View.OnClickListener {

    /**
     * Static, so the label array loaded in onCreate is shared by every instance of this fragment
     * and replaced each time one is created.
     */
    private static String[] navDrawerLabels = null;
    private View containerView;
    HomeScreen homeScreen;
    private FragmentDrawer.ItemClickListener itemClickListener;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private LinearLayout rateLayout, moreLayout, shareLayout, savePathInfoLayout, privacyInfoLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        rateLayout = layout.findViewById(R.id.llRate);
        moreLayout = layout.findViewById(R.id.llMore);
        shareLayout = layout.findViewById(R.id.llSHARE);
        savePathInfoLayout = layout.findViewById(R.id.llSavePathInfo);

        // The fragment is the listener for every row, so onClick tells the rows apart by comparing
        // the clicked view with these fields.
        rateLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        savePathInfoLayout.setOnClickListener(this);

        privacyInfoLayout = layout.findViewById(R.id.llPrivacyInfo);
        privacyInfoLayout.setOnClickListener(this);


        return layout;
    }

    public void setupDrawer(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar,HomeScreen home) {
        // Needs the fragment to be attached, since requireActivity() supplies the host for the view
        // lookup and the toggle.
        containerView = requireActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        // The two string resources are the accessibility descriptions the toggle announces when
        // the drawer opens and closes.
        drawerToggle = new ActionBarDrawerToggle(requireActivity(), this.drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // slideOffset runs from 0 when closed to 1 when open, so alpha falls from 1 to
                // 0.5. At half open it is 1 - 0.5 / 2 = 0.75.
                toolbar.setAlpha(1 - slideOffset / 2);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Rebuilds the host's options menu so the menu items can reflect the new drawer
                // state.
                requireActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                requireActivity().invalidateOptionsMenu();
            }
        };
        // setDrawerListener replaces any listener set before it, so after this call the toggle is
        // the only listener set this way.
        this.drawerLayout.setDrawerListener(drawerToggle);
        // syncState is posted so it runs after the layout pass, once the drawer's restored open or
        // closed state is known, and the toolbar icon then matches it.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
    }

    public void setItemClickListener(FragmentDrawer.ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Callback for a tapped drawer item, given the tapped view and its position.
     */
    public static interface ItemClickListener {
        public void onItemClick(View view, int position);
    }

    public interface DrawerItemListener {
        public void onItemClick(View item, int position);

        public void onItemLongClick(View item, int position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads resources through the host activity, so it relies on the fragment already being
        // attached, which is true by the time onCreate runs.
        navDrawerLabels = requireActivity().getResources().getStringArray(R.array.nav_drawer_labels);
    }

    @Override
    public void onClick(View v) {

        /** Start activity for open Link to load APP in Google Play Store  */
        if (v == rateLayout) {
            // The link is built from this app's own package name, so it always points at the
            // installed app's listing.
            String appPackageName = requireActivity().getPackageName();
            // The market scheme needs a store app to handle it. Without one, startActivity throws
            // ActivityNotFoundException and the catch opens the web listing instead.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                        + appPackageName)));

            } catch (ActivityNotFoundException anfe) {
                // The web fallback uses the same package id plus an English-language query
                // parameter.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("https://play.google.com/store/apps/details?id="
                                + appPackageName + "&hl=en")));

            }

        }
        /** Start activity for open Link to load Application in Google Play Store  */

        else if (v == moreLayout) {

            // Uses the same store-then-web fallback as the rate row, this time for the developer
            // page.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://developer?id=Example Developer")));

            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("https://play.google.com/store/apps/developer?id=Example Developer&hl=en")));

            }

        } else if (v == shareLayout) {

            String title = "Share Application";

            String appPackageName = requireActivity().getPackageName();
            // ACTION_SEND with type text/plain lets any app that accepts shared text receive the
            // subject and body set below.
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = "Download Video Trimmer from https://play.google.com/store/apps/details?id="
                    + appPackageName + "&hl=en";
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            // Wrapping the intent in a chooser shows the app picker each time, titled with the
            // same string as the subject.
            startActivity(Intent.createChooser(sharingIntent,
                    title));

        } else if (v == savePathInfoLayout) {
            // Shows whatever AdHelper.saveFolderPath holds; HomeScreen.createAppFolder writes it,
            // so before that runs the text may be empty or stale.
            Toast.makeText(requireActivity().getApplicationContext(), AdHelper.saveFolderPath, Toast.LENGTH_LONG)
                    .show();
        } else if (v == privacyInfoLayout) {
            // ACTION_VIEW on a web URI opens the policy in whichever app handles links.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("http://policy.example/privacy_policy.html"));
            startActivity(browserIntent);
        }

    };
}
