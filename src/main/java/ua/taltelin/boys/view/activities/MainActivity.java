/*
 * Runs the single screen of a skin-browsing app: a header gallery of collections that
 * auto-advances, a content area where list, collection and skin fragments are stacked, and a
 * toolbar with a back button. The fragments call back through IMainActivity and
 * GalleryAdapter.IGalleryAdapter to open skins, unlock collections and save skin bitmaps. Opening
 * a collection is gated by a rewarded ad and a stored daily count, and opening a skin may show an
 * interstitial ad. Saving writes a PNG either to the picture gallery or to the game's skin folder,
 * asking for storage permission first and replaying the save once it is granted. Broadcasts from
 * the data layer drive gallery setup, favorite refreshes, toasts and a blocking no-connection
 * alert.
 */
package ua.taltelin.boys.view.activities;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Random;

import ua.taltelin.boys.R;
import ua.taltelin.boys.SApp;
import ua.taltelin.boys.model.Model;
import ua.taltelin.boys.receiver.AlarmReceiver;
import ua.taltelin.boys.utils.Prefs;
import ua.taltelin.boys.view.IMainActivity;
import ua.taltelin.boys.view.adapters.GalleryAdapter;
import ua.taltelin.boys.view.dialogs.ConfirmRewardDialog;
import ua.taltelin.boys.view.fragments.CollectionSkinsFragment;
import ua.taltelin.boys.view.fragments.FavoritesFragment;
import ua.taltelin.boys.view.fragments.MainFragment;
import ua.taltelin.boys.view.fragments.SkinFragment;
import ua.taltelin.boys.view.widgets.ViewPagerGallery;

/**
 * Implements the fragment-facing callbacks; fragmentTag records which fragment the back button
 * should act on, so every method that adds or removes a content fragment also updates it.
 */
public class MainActivity extends AppCompatActivity implements IMainActivity, View.OnClickListener,
        GalleryAdapter.IGalleryAdapter, ConfirmRewardDialog.IConfrimRewardDialog {


    /**
     * Delay before the one-time push alarm fires: 172,800,000 ms is 48 × 60 × 60 × 1000, or two
     * days.
     */
    public static final long DELTA_PUSH = 172800000L;

    /**
     * Origin codes passed into SkinFragment and read back in onBackPressed to decide which screen
     * to restore.
     */
    public static final int FROM_SKINS = 0;
    public static final int FROM_FAVORITES = 1;
    public static final int FROM_COLLECTION = 2;

    /**
     * Used both to create the notification channel and to build each notification, so the two must
     * stay equal.
     */
    private static final String CHANNEL_ID = "c4322f55634a";
    public static final String KEY_START_PUSH_ALARM = "startPushAlarm";


    enum ActionType {SAVE_TO_GAME, SAVE_TO_GALLERY}

    /**
     * The save that was blocked on storage permission, kept so onPermissions can repeat it with
     * the same bitmap and name.
     */
    private ActionType lastAction;
    private Bitmap lastBitmap;
    private String lastName;
    @BindView(R.id.gallery)
    FrameLayout gallery;
    @BindView(R.id.content)
    FrameLayout content;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.toolbar)
    RelativeLayout toolbar;
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.slider)
    ViewPagerGallery slider;
    @BindView(R.id.dots)
    SpringDotsIndicator dots;
    /**
     * True while the no-connection alert is up, so repeated NO_INET broadcasts do not stack
     * dialogs; cleared only when a retry finds a connection.
     */
    private boolean noInetShowing = false;

    /**
     * Registered in onResume and unregistered in onPause, so broadcasts are handled only while the
     * screen is in the foreground.
     */
    private ActionReceiver receiver = new ActionReceiver();
    private String fragmentTag;
    private GalleryAdapter galleryAdapter;

    /**
     * Replaced by a new instance after each viewing in onRewardedAdClosed, so a fresh ad is
     * loading for the next unlock.
     */
    private RewardedAd mRewardedVideoAd;
    private InterstitialAd mInterstitialAd;

    /**
     * Static, so the interstitial cadence carries over when the activity is recreated within the
     * same process.
     */
    private static int counter = 0;
    /**
     * Collection to open once the rewarded ad grants its reward; set just before the confirm
     * dialog is shown.
     */
    private int collectionSkinsPosition;
    private ConfirmRewardDialog confirmRewardDialog;

    /**
     * Set in onUserEarnedReward and consumed in onRewardedAdClosed, because the collection is
     * opened only after the ad screen is gone and only if the reward was earned.
     */
    private boolean rewarded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);


        // The interstitial reloads itself whenever it is closed, so one is usually ready for the
        // next skin opening.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitial();
            }
        });


        loadInterstitial();
        loadRewardedVideoAd();

        Typeface typeface = Typeface.createFromAsset(SApp.getContext().getAssets(), "fonts/pixel.ttf");
        title.setTypeface(typeface, Typeface.BOLD);

        // Only on a fresh start is MainFragment added; after recreation the fragment manager
        // restores the fragments and fragmentTag comes back through onRestoreInstanceState.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, MainFragment.newInstance(), MainFragment.class.getSimpleName())
                    .commit();

            fragmentTag = MainFragment.class.getSimpleName();
        }

        back.setOnClickListener(this);

        scheduleNotify();
    }


    /**
     * Counts only the calls made while an ad is loaded, and shows on counts 1, 5, 9 and so on:
     * starting at 0, the first loaded call is skipped, the second shows, the sixth shows again.
     */
    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            if (counter % 4 == 1) {
                mInterstitialAd.show();
            }
            counter++;
        }
    }

    /**
     * fragmentTag is kept in the saved state so the back logic still knows the top fragment after
     * rotation or process recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("fragmentTag", fragmentTag);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        fragmentTag = savedInstanceState.getString("fragmentTag");
    }

    private void loadInterstitial() {
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Handles back for the fragments this activity adds on top of MainFragment; anything else,
     * including an empty tag or a tag with no matching fragment, falls through to the default
     * behavior.
     */
    @Override
    public void onBackPressed() {
        if (!TextUtils.isEmpty(fragmentTag)) {

            Fragment frg = getSupportFragmentManager().findFragmentByTag(fragmentTag);
            if (frg != null) {
                // Before the skin screen is removed, the favorites list is refreshed so any
                // favorite toggled on the skin screen shows when that list reappears.
                if (frg instanceof SkinFragment) {
                    int from = ((SkinFragment) frg).getFrom();

                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(FavoritesFragment.class.getSimpleName());
                    if (fragment != null && fragment instanceof FavoritesFragment) {
                        ((FavoritesFragment) fragment).updateFavorites();
                    }

                    // SkinFragment is added over the content rather than replacing it, so removing
                    // it uncovers the screen it was opened from.
                    getSupportFragmentManager().beginTransaction()
                            .remove(frg)
                            .commit();

                    // A skin opened from a collection returns to that collection with the toolbar
                    // and no gallery; skins opened from the main list or favorites return to the
                    // main screen with the gallery and no toolbar.
                    if (from == FROM_COLLECTION) {
                        showGallery(View.GONE);
                        showToolbar(View.VISIBLE);

                        fragmentTag = CollectionSkinsFragment.class.getSimpleName();

                        Fragment frgCollectionSkins = getSupportFragmentManager().findFragmentByTag(fragmentTag);
                        if (frgCollectionSkins != null && frgCollectionSkins instanceof CollectionSkinsFragment) {
                            ((CollectionSkinsFragment) frgCollectionSkins).updateTitle();
                        }
                    } else if (from == FROM_SKINS) {
                        showGallery(View.VISIBLE);
                        showToolbar(View.GONE);

                        fragmentTag = MainFragment.class.getSimpleName();
                    } else if (from == FROM_FAVORITES) {
                        showGallery(View.VISIBLE);
                        showToolbar(View.GONE);

                        fragmentTag = MainFragment.class.getSimpleName();
                    }

                    return;
                } else if (frg instanceof CollectionSkinsFragment) {
                    // Closing a collection returns to the main screen, which shows the gallery and
                    // hides the toolbar.
                    getSupportFragmentManager().beginTransaction()
                            .remove(frg)
                            .commit();

                    showGallery(View.VISIBLE);
                    showToolbar(View.GONE);

                    return;
                }
            }
        }
        super.onBackPressed();
    }

    /**
     * The gallery is rebuilt on each resume; if data is still loading, initGallery does nothing
     * and the LOADING_COMPLETE broadcast sets it up later.
     */
    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction("ua.example.boys.LOADING_COMPLETE");
        filter.addAction("ua.example.boys.COPY_COMPLETE");
        filter.addAction("ua.example.boys.FAVORITES_COMPLETE");
        filter.addAction("ua.example.boys.NO_INET");
        registerReceiver(receiver, filter);

        initGallery();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stopping the auto-advance here pairs with initGallery re-posting it on resume, so the
        // slider does not keep moving while paused.
        unregisterReceiver(receiver);
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void showToolbar(int visibility) {
        toolbar.setVisibility(visibility);
    }

    @Override
    public void setTitle(String titleText) {
        title.setText(titleText);
    }

    @Override
    public void showGallery(int visibility) {
        gallery.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            onBackPressed();
        }
    }

    /**
     * All three showSkin variants first give the interstitial a chance, then add a SkinFragment on
     * top under the class-name tag; they differ only in how the skin is identified (list position,
     * key, or collection plus position).
     */
    @Override
    public void showSkin(int from, int position) {
        showInterstitial();

        getSupportFragmentManager().beginTransaction()
                .add(R.id.content, SkinFragment.newInstance(from, position), SkinFragment.class.getSimpleName())
                .commit();

        fragmentTag = SkinFragment.class.getSimpleName();
    }

    @Override
    public void showSkin(int from, String key) {
        showInterstitial();

        getSupportFragmentManager().beginTransaction()
                .add(R.id.content, SkinFragment.newInstance(from, key), SkinFragment.class.getSimpleName())
                .commit();

        fragmentTag = SkinFragment.class.getSimpleName();
    }

    @Override
    public void showSkin(int from, int collectionPosition, int position) {
        showInterstitial();

        getSupportFragmentManager().beginTransaction()
                .add(R.id.content, SkinFragment.newInstance(from, collectionPosition, position), SkinFragment.class.getSimpleName())
                .commit();

        fragmentTag = SkinFragment.class.getSimpleName();
    }

    /**
     * Lets up to three rewarded unlocks happen per 24-hour window measured from the stored "begin"
     * time; the count itself rises in onUserEarnedReward. If no rewarded ad is loaded, the tap
     * does nothing.
     */
    @Override
    public void showCollectionSkins(int position) {
        long begin = Prefs.getInstance().loadLong("begin");
        int count = Prefs.getInstance().loadInt("count");

        // First use ever: start the window now. The window begins on this tap even if no ad is
        // shown or no reward is earned.
        if (begin == 0) {
            Prefs.getInstance().saveLong("begin", (new Date()).getTime());
            if (mRewardedVideoAd.isLoaded()) {
                collectionSkinsPosition = position;
                showConfirmRewardDialog(position);
            }
        } else {
            // The window is checked only once three rewards have been counted; below that,
            // unlocking is allowed whatever the age of "begin".
            if (count >= 3) {
                long now = (new Date()).getTime();

                //+24 hours
                long day = 24 * 60 * 60 * 1000;
                // Example: count 3 and begin 25 hours ago, so 25 h exceeds the 24 h of 86,400,000
                // ms; the window restarts with count 0 and the dialog is offered. At 20 hours the
                // alert asks the user to come back later.
                if (now - begin > day) {
                    Prefs.getInstance().saveLong("begin", (new Date()).getTime());
                    Prefs.getInstance().saveInt("count", 0);

                    if (mRewardedVideoAd.isLoaded()) {
                        collectionSkinsPosition = position;
                        showConfirmRewardDialog(position);
                    }
                } else {
                    AlertDialog alertDialog = new AlertDialog.Builder(this)
                            .setMessage(getString(R.string.try_tomorrow))
                            .setPositiveButton("OK", (dialog, which) -> {
                            })
                            .create();
                    alertDialog.show();
                }
            } else {
                if (mRewardedVideoAd.isLoaded()) {
                    collectionSkinsPosition = position;
                    showConfirmRewardDialog(position);
                }
            }
        }
    }

    /**
     * Any dialog still showing is dismissed first, so only one confirm dialog exists and it calls
     * back to this activity.
     */
    private void showConfirmRewardDialog(int position) {
        if (confirmRewardDialog != null) {
            confirmRewardDialog.dismiss();
            confirmRewardDialog = null;
        }

        confirmRewardDialog = ConfirmRewardDialog.newInstance(position);
        confirmRewardDialog.setiConfrimRewardDialog(this);
        confirmRewardDialog.show(getSupportFragmentManager(), ConfirmRewardDialog.class.getSimpleName());
    }

    /**
     * Picks the bitmap source by origin: a collection needs id and position, favorites use the
     * key, and any other origin uses the id alone; game chooses the game folder over the gallery.
     * Any exception becomes a long toast with its message.
     */
    @Override
    public void saveSkin(int from, int id, int position, String key, boolean game) {
        try {
            Bitmap bmp;
            if (from == FROM_COLLECTION) {
                bmp = Model.getInstance().getBitmap(id, position);
            } else if (from == FROM_FAVORITES) {
                bmp = Model.getInstance().getBitmap(key);
            } else {
                bmp = Model.getInstance().getBitmap(id);
            }
            if (bmp == null) {
                Toast.makeText(MainActivity.this, R.string.skin_error, Toast.LENGTH_SHORT).show();
                return;
            }
            if (game) {
                saveSkinToMineCraft(bmp);
            } else {
                // The timestamp name is stored in lastName, but saveSkinToGallery passes null to
                // saveImage, so the stored file name is generated there.
                saveSkinToGallery(bmp, String.valueOf(System.currentTimeMillis()));
            }
        } catch (Exception e) {
            Toast.makeText(MainActivity.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Applies the same three-per-24-hours rule as showCollectionSkins to a tap on a gallery page,
     * using the page index as the collection position; only the alert text differs.
     */
    @Override
    public void onGalleryItemClick(int index) {
        long begin = Prefs.getInstance().loadLong("begin");
        int count = Prefs.getInstance().loadInt("count");

        if (begin == 0) {
            Prefs.getInstance().saveLong("begin", (new Date()).getTime());
            if (mRewardedVideoAd.isLoaded()) {
                collectionSkinsPosition = index;
                showConfirmRewardDialog(index);
            }
        } else {
            if (count >= 3) {
                long now = (new Date()).getTime();

                //+24 hours
                long day = 24 * 60 * 60 * 1000;
                if (now - begin > day) {
                    Prefs.getInstance().saveLong("begin", (new Date()).getTime());
                    Prefs.getInstance().saveInt("count", 0);

                    if (mRewardedVideoAd.isLoaded()) {
                        collectionSkinsPosition = index;
                        showConfirmRewardDialog(index);
                    }
                } else {
                    AlertDialog alertDialog = new AlertDialog.Builder(this)
                            .setMessage("К сожалению вы исчерпали лимит коллекций на сегодня, возвращайтесь завтра.")
                            .setPositiveButton("OK", (dialog, which) -> {
                            })
                            .create();
                    alertDialog.show();
                }
            } else {
                if (mRewardedVideoAd.isLoaded()) {
                    collectionSkinsPosition = index;
                    showConfirmRewardDialog(index);
                }
            }
        }
    }

    /**
     * Request code that ties onRequestPermissionsResult back to requirePermissions.
     */
    private static final int REQUEST_PERMISSIONS = 1015;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS) {
            // An empty result means the request was interrupted, which counts as a denial;
            // otherwise every requested permission must be granted before the save is repeated.
            if (grantResults.length == 0) {
                onPermissions(false);
            } else {
                boolean isGranted = true;
                for (int i : grantResults) {
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        isGranted = false;
                        break;
                    }
                }
                onPermissions(isGranted);
            }
        }
    }

    /**
     * The load callbacks are left empty; readiness is checked later through isLoaded() before any
     * dialog or ad is shown.
     */
    private void loadRewardedVideoAd() {
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
            }

            @Override
            public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
                // Ad failed to load.
            }
        };

        mRewardedVideoAd = new RewardedAd(this,
                getString(R.string.admob_reward_video_id));

        mRewardedVideoAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
    }

    /**
     * Posts the auto-advance runnable on the main thread, since it changes the slider.
     */
    private Handler handler = new Handler();

    /**
     * Runs only after the model has finished loading, because the adapter and the runnable read
     * the collections. It can run twice, from onResume and from LOADING_COMPLETE, so the callback
     * is removed before being posted again to keep a single 5-second chain.
     */
    private void initGallery() {
        if (!Model.getInstance().loading.get()) {
            galleryAdapter = new GalleryAdapter();
            galleryAdapter.setiGalleryAdapter(this);
            slider.setAdapter(galleryAdapter);
            dots.setViewPager(slider);
            slider.setCurrentItem(0);

            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 5000);
        }
    }

    /**
     * Advances the slider one page every 5 seconds and wraps: with 4 collections, pages 0 to 3 are
     * shown and page 3 goes back to 0. It re-posts itself each time, so only removeCallbacks stops
     * it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (slider != null && galleryAdapter != null) {
                int currentPage = slider.getCurrentItem();
                // Compares against the number of collections in the model, not the adapter count,
                // so the two are assumed to match.
                if (currentPage < Model.getInstance().getCollections().size() - 1) {
                    currentPage++;
                } else {
                    currentPage = 0;
                }
                slider.setCurrentItem(currentPage);
            }

            handler.postDelayed(this, 5000);
        }
    };

    /**
     * Called by the confirm dialog. Shows the rewarded ad if one is ready, or a toast saying it
     * failed to load.
     */
    @Override
    public void onUnblockClick() {
        if (mRewardedVideoAd.isLoaded()) {
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdClosed() {
                    loadRewardedVideoAd();

                    if (rewarded) {
                        rewarded = false;
                        // commitAllowingStateLoss is used because this callback can arrive after
                        // the activity state has been saved, where a plain commit would throw.
                        getSupportFragmentManager().beginTransaction()
                                .add(R.id.content, CollectionSkinsFragment.newInstance(collectionSkinsPosition),
                                        CollectionSkinsFragment.class.getSimpleName()).commitAllowingStateLoss();
                        fragmentTag = CollectionSkinsFragment.class.getSimpleName();
                    }
                }

                // This is where the daily unlock count rises, so only earned rewards count toward
                // the limit of three.
                @Override
                public void onUserEarnedReward(@NonNull RewardItem reward) {
                    rewarded = true;
                    int count = Prefs.getInstance().loadInt("count");
                    Prefs.getInstance().saveInt("count", ++count);
                }
            };
            mRewardedVideoAd.show(this, adCallback);
        } else {
            Toast.makeText(MainActivity.this, R.string.fail_load_rewarded, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dispatches the app's broadcast actions: loading done builds the gallery and tells
     * MainFragment, copy done shows a toast, favorites done refreshes the main and skin screens
     * and reports add or delete, and no connection shows the retry alert.
     */
    class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ua.example.boys.LOADING_COMPLETE")) {
                initGallery();

                Fragment frg = getSupportFragmentManager().findFragmentByTag(MainFragment.class.getSimpleName());
                if (frg != null && frg instanceof MainFragment) {
                    ((MainFragment) frg).loadingComplete();
                }
            } else if (intent.getAction().equals("ua.example.boys.COPY_COMPLETE")) {

                Toast.makeText(SApp.getContext(), getString(R.string.skind_downloaded), Toast.LENGTH_SHORT).show();

            } else if (intent.getAction().equals("ua.example.boys.FAVORITES_COMPLETE")) {
                boolean add = intent.getBooleanExtra("add", false);
                Fragment frg = getSupportFragmentManager().findFragmentByTag(MainFragment.class.getSimpleName());
                if (frg != null && frg instanceof MainFragment) {
                    ((MainFragment) frg).updateFavorites();
                }

                frg = getSupportFragmentManager().findFragmentByTag(SkinFragment.class.getSimpleName());
                if (frg != null && frg instanceof SkinFragment) {
                    ((SkinFragment) frg).updateFavorites();
                }

                if (add) {
                    Toast.makeText(SApp.getContext(), getString(R.string.added_fav), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SApp.getContext(), getString(R.string.delete_fav), Toast.LENGTH_SHORT).show();
                }

            } else if (intent.getAction().equals("ua.example.boys.NO_INET")) {
                if (!noInetShowing) {
                    noInetShowing = true;
                    showNoInetAlert();
                }
            }
        }
    }

    /**
     * The alert cannot be dismissed by back or outside taps, so the user must either retry or
     * leave through finish().
     */
    private void showNoInetAlert() {
        AlertDialog alert = new AlertDialog.Builder(this)
                .setMessage("Не удалось загрузить данные.")
                .setPositiveButton("Повторить", (dialog, which) -> checkConnection()).setNegativeButton("Выход", (dialog, which) -> finish())
                .create();

        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);

        alert.show();
    }

    /**
     * Retry only checks connectivity. With no active network the alert is shown again; with one,
     * the flag is cleared so a later NO_INET broadcast can raise the alert again.
     */
    private void checkConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if (isConnected) {
            noInetShowing = false;
        } else {
            showNoInetAlert();
        }
    }

    /**
     * Schedules one reminder alarm, two days after the first launch. Once the launch time is
     * stored, later launches skip this block, so the alarm is set only once per install unless the
     * preference is cleared.
     */
    private void scheduleNotify() {
        if (Prefs.getInstance().loadLong(KEY_START_PUSH_ALARM) == 0) {
            AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(SApp.getContext(), AlarmReceiver.class);
            // FLAG_CANCEL_CURRENT and the fixed request code 100 mean any earlier pending intent
            // for this receiver is replaced by this one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(SApp.getContext(), 100, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            Prefs.getInstance().saveLong(KEY_START_PUSH_ALARM, (new Date()).getTime());

            // Cancelling first clears any alarm already bound to this pending intent before the
            // new one is set.
            alarmMgr.cancel(pendingIntent);

            // From KitKat on, set() may deliver late, so setExact keeps the delay at DELTA_PUSH;
            // RTC_WAKEUP fires on wall-clock time even while the device sleeps.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmMgr.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + DELTA_PUSH, pendingIntent);
            } else {
                alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + DELTA_PUSH, pendingIntent);
            }
        }
    }

    /**
     * Stores the request before checking permission so a denied-then-granted flow can redo it
     * through onPermissions.
     */
    private void saveSkinToGallery(Bitmap bmp, String fileName) {
        lastBitmap = bmp;
        lastName = fileName;

        if (permissions()) {
            if (!saveImage(bmp, Environment.DIRECTORY_PICTURES, null)) {
                Toast.makeText(MainActivity.this, R.string.skin_error, Toast.LENGTH_SHORT).show();
                return;
            }

            Toast.makeText(MainActivity.this, R.string.skin_saved_gallery, Toast.LENGTH_SHORT).show();

            try {
                showNotify(bmp);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            requirePermissions(ActionType.SAVE_TO_GALLERY);
        }
    }

    /**
     * Writes the bitmap as PNG into a stream opened by saveImage, returning the result of
     * compress.
     */
    private boolean saveImageToStream(Bitmap bitmap, OutputStream outputStream) {
        if (outputStream != null) {
            try {
                // PNG is lossless, so the quality value 100 is ignored. The stream is closed here,
                // and a null stream, like a failed write, gives false.
                boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.close();
                return written;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns true only if the PNG was fully written. From API 30 the image goes through
     * MediaStore; below that it is written as a file under external storage and, for generated
     * names, registered in the media store.
     */
    private boolean saveImage(Bitmap bitmap, @NonNull String folderName, String fileName) {
        boolean saved = false;
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q) {
            ContentValues values = contentValues();

            // MediaStore keeps images only under DCIM or Pictures, so another folder (the game's)
            // goes under Pictures.
            String relativePath = folderName.equals(Environment.DIRECTORY_PICTURES) ? folderName : Environment.DIRECTORY_PICTURES + '/' + folderName;
            values.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath + "/");
            // IS_PENDING keeps the entry hidden from other apps while it is written; it is cleared
            // after the write, so the entry becomes visible even if the write failed.
            values.put(MediaStore.Images.Media.IS_PENDING, true);
            // A given name (the game's custom.png) is kept; otherwise MediaStore names the file.
            if (fileName != null) {
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            }

            // insert returns null when the entry cannot be created, and saved then stays false.
            Uri uri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            if (uri != null) {
                try {
                    saved = saveImageToStream(bitmap, getContentResolver().openOutputStream(uri));
                    values.put(MediaStore.Images.Media.IS_PENDING, false);
                    this.getContentResolver().update(uri, values, null, null);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Missing folders are created; the result of mkdirs is not checked, and a failure
            // shows up as FileNotFoundException when the stream is opened.
            File directory = new File(Environment.getExternalStorageDirectory().toString() + '/' + folderName);

            if (!directory.exists()) {
                //noinspection ResultOfMethodCallIgnored
                directory.mkdirs();
            }

            // Without a given name, the current time in milliseconds plus ".png" is used, so two
            // saves in the same millisecond would share a file.
            String name = fileName == null ? System.currentTimeMillis() + ".png" : fileName;

            File file = new File(directory, name);

            try {
                saved = saveImageToStream(bitmap, new FileOutputStream(file));
                ContentValues values = contentValues();
                values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());

                // only generated file names are registered in the media store
                if (fileName == null) {
                    this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return saved;
    }

    /**
     * Common metadata for both storage paths: PNG type and creation times.
     */
    private ContentValues contentValues() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // DATE_ADDED is in seconds, hence the division by 1000, while DATE_TAKEN below is in
        // milliseconds.
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        }

        return values;
    }

    /**
     * Same permission-then-save flow as the gallery save, but the target folder and the file name
     * are fixed.
     */
    private void saveSkinToMineCraft(Bitmap bmp) {
        lastBitmap = bmp;

        if (permissions()) {
            // Written as custom.png under the game's folder (from API 30 under Pictures/). On the
            // pre-API-30 path a later save overwrites the same file.
            if (!saveImage(bmp, "games/com.mojang/minecraftpe", "custom.png")) {
                Toast.makeText(MainActivity.this, R.string.skin_error, Toast.LENGTH_SHORT).show();
                return;
            }

            Toast.makeText(MainActivity.this, R.string.skin_saved_minecraft, Toast.LENGTH_SHORT).show();

            try {
                showNotify(bmp);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            requirePermissions(ActionType.SAVE_TO_GAME);
        }
    }

    /**
     * Records which save to replay, then asks for both storage permissions; the answer arrives in
     * onRequestPermissionsResult.
     */
    private void requirePermissions(ActionType actionType) {
        lastAction = actionType;

        ActivityCompat.requestPermissions(this, new String[]
                {
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, REQUEST_PERMISSIONS);

    }

    /**
     * Both read and write access must be granted; if either is missing, the save path asks for
     * both.
     */
    private boolean permissions() {
        int hasWritePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int hasReadPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        return hasWritePermission == PackageManager.PERMISSION_GRANTED &&
                hasReadPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Shows the saved skin as the large icon and expanded picture. On Android O and later the
     * channel must exist before posting; creating an existing channel again has no effect.
     */
    private void showNotify(Bitmap bmp) throws IOException {
        Random rnd = new Random();
        // IDs fall in 10 to 10000 (nextInt(9991) gives 0 to 9990), so each save usually gets its
        // own notification instead of replacing the last one.
        int notificationID = rnd.nextInt(9991) + 10;

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "Skins chanel", importance);
            // Configure the notification channel.
            mChannel.setDescription("Skins chanel");
            mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }

        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setLargeIcon(bmp)
                .setSmallIcon(R.drawable.ic_baseline_notifications_24)
                .setContentText(getString(R.string.downloaded))
                .setStyle(new NotificationCompat.BigPictureStyle()
                        .bigPicture(bmp))
                .build();

        //Send notification
        mNotificationManager.notify(notificationID, notification);
    }

    /**
     * Repeats the blocked save with the bitmap and name stored before the permission request; a
     * denial drops it silently.
     */
    public void onPermissions(boolean isAllowed) {
        if (!isAllowed) {
            return;
        }
        switch (lastAction) {
            case SAVE_TO_GALLERY:
                saveSkinToGallery(lastBitmap, lastName);
                break;
            case SAVE_TO_GAME:
                saveSkinToMineCraft(lastBitmap);
                break;
        }
    }
}
