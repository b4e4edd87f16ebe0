/*
 * Runs the main screen, which hosts navigation fragments, a search box, full-screen ads and a
 * jigsaw-puzzle popup that pays coins. Fragments and the settings screen reach it through static
 * callback registrations made in onCreate; through them they ask it to show toasts, open image
 * previews, set coins or play a rewarded ad. Ad objects live in static fields: they load once the
 * ads SDK finishes initializing and reload after each one is used. A rewarded ad grants random
 * coins through saveCoins, which updates the shared user record, the local cache and a Firestore
 * document. The toast text passed to saveCoins is held in pendingMessage once the write succeeds,
 * and it is shown when the next rewarded ad closes.
 */
package cn.velratix.live.video.wallpapers;

import android.Manifest;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import cn.velratix.live.video.wallpapers.ui.setting.WallpaperSettingActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.SetOptions;
import com.hjq.xtoast.XToast;

import app.databinding.MainActivityBinding;
import app.image.ImageOptions;
import app.localmedia.LocalMediaFragment;
import app.puzzle.MoveCounter;
import app.puzzle.PuzzleCallback;
import app.puzzle.PuzzleConfig;
import app.puzzle.PuzzleView;
import app.videolist.VideoGridFragment;
import app.videolist.VideoListFragment;
import app.wallpaper.AdUtils;
import app.wallpaper.AnalyticsEvents;
import app.wallpaper.ImageUtils;
import app.wallpaper.WallpaperActions;
import app.wallpaper.ui.WallpaperListFragment;
import app.wallpaper.ui.WallpaperViewModel;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements every callback interface whose static setter onCreate calls, plus the EasyPermissions
 * callbacks that the forwarded permission results reach.
 */
public class MainActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks,
        VideoListFragment.VideoListCallback, app.wallpapers.browse.WallpaperListFragment.Callback,
        VideoGridFragment.VideoGridCallback, LocalMediaFragment.LocalMediaCallback,
        WallpaperListFragment.WallpaperListener, WallpaperSettingActivity.AdRewardCallback {
    /**
     * These are static, so they outlive one activity instance. A load starts only while the
     * matching field is null, and the field is cleared after the ad is used or fails, which lets
     * the next load start.
     */
    public static RewardedInterstitialAd rewardedInterstitialAd;
    public static RewardedAd rewardedAd;
    public static InterstitialAd interstitialAd;
    public static AdView bannerAd;
    private AppBarConfiguration appBarConfiguration;
    private LinearLayout puzzleLayout;
    private XToast puzzleToast;
    /**
     * Set only after a Firestore coin write succeeds, shown by a rewarded-ad dismissal, and
     * cleared by showToast.
     */
    private String pendingMessage;
    private String searchQuery;
    private TextView moveTextView, earnTextView;
    /**
     * Popup width in pixels: the screen width less 60 dp. For example, 1080 px at density 3 gives
     * 1080 - 180 = 900.
     */
    private int toastWidth;
    private SearchView searchView;
    private MainActivityBinding binding;
    /**
     * Both are null until onCreateOptionsMenu runs; setTitle checks for that before touching them.
     */
    private MenuItem searchMenuItem, locationMenuItem;
    private NavController navController;
    /**
     * Held per instance, so a recreated activity can prompt again.
     */
    private boolean updatePrompted;
    private final String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};


    private void openSearch(){
        Bundle bundle = new Bundle();
        // The search destination reads the query under the key "searchKey".
        bundle.putString("searchKey", searchQuery);
        navController.navigate(R.id.nav_search, bundle);
    }


    /**
     * Acts only on ACTION_SEARCH while status.unsplash is non-empty. Queries of 3 to 29 characters
     * open search: "cat" opens it, while "ab" or a 30-character query is stored in searchQuery but
     * ignored.
     */
    private void handleSearchIntent(Intent intent){
        String action = intent.getAction();
        if (Intent.ACTION_SEARCH.equals(action) && MyApplication.status.unsplash != null
                && !MyApplication.status.unsplash.isEmpty()){
            searchQuery = intent.getStringExtra(SearchManager.QUERY);
            int length = searchQuery.length();
            if (length > 2 && length < 30)
               openSearch();
        }
    }


    /**
     * Completion callback of MobileAds.initialize; the status is not inspected. The plain rewarded
     * ad is loaded only when the rewarded-interstitial load fails, or by its own callbacks.
     */
    private void initAds(InitializationStatus initializationStatus){
        loadRewardedInterstitialAd();
        loadInterstitialAd();
        loadBannerAd();
    }


    /**
     * Reward callback for the plain rewarded ad, giving 3 + randomInt(5) coins. If randomInt
     * returns 2, a balance of 40 becomes 45 and the message reads "<coins> +5", shown after the ad
     * is dismissed.
     */
    private void grantRewardedCoins(RewardItem rewardItem){
        int reward = 3 + AdUtils.randomInt(5);
        ++MyApplication.user.watchAd;
        saveCoins(getString(R.string.coins) + " +" + reward, MyApplication.user.coins + reward);
    }


    /**
     * Same flow as grantRewardedCoins but with a base of 2 and randomInt(6).
     */
    private void grantRewardedInterstitialCoins(RewardItem rewardItem){
        int reward = 2 + AdUtils.randomInt(6);
        ++MyApplication.user.watchAd;
        saveCoins(getString(R.string.coins) + " +" + reward,
                MyApplication.user.coins + reward);
    }


    /**
     * Success-listener target for the Firestore write; the Void result is unused. A null message
     * overwrites and so clears any earlier pending text.
     */
    private void storePendingMessage(String message, Void v){
        pendingMessage = message;
    }


    private void loadBannerAd() {
        // A banner is built only when none exists. Its width in dp is widthPixels / density minus
        // 60: 1080 px at density 3 gives 360 - 60 = 300 dp.
        if (bannerAd == null) {
            bannerAd = new AdView(this);
            bannerAd.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
            AdRequest adRequest = new AdRequest.Builder().build();
            AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerSize(this,
                    (int) (MyApplication.displayMetrics.widthPixels /
                    MyApplication.displayMetrics.density) - 60);
            bannerAd.setAdSize(adSize);
            bannerAd.loadAd(adRequest);
            bannerAd.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {}

                @Override
                public void onAdClosed() {
                    // A closed banner is dropped and a new one built at once.
                    bannerAd = null;
                    loadBannerAd();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // Failure only clears the field; nothing retries here, so the next
                    // loadBannerAd call builds a fresh one.
                    bannerAd = null;
                }

                @Override
                public void onAdImpression() {}

                @Override
                public void onAdOpened() {
                    AnalyticsEvents.logEvent("openBannerAds");
                }
            });
        }
    }


    private void loadInterstitialAd(){
        if (interstitialAd == null){
            InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", new AdRequest.Builder().build(),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            interstitialAd = ad;
                            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                                // A shown interstitial cannot be reused, so preload the next one
                                @Override
                                public void onAdShowedFullScreenContent() {
                                    interstitialAd = null;
                                    loadInterstitialAd();
                                }
                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {}
                                @Override
                                public void onAdDismissedFullScreenContent() {}
                            });
                        }
                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            // Nothing retries after a failed load; a later loadInterstitialAd call
                            // starts over.
                            interstitialAd = null;
                        }
                    });
        }
    }


    /**
     * The ad is cleared and reloaded after dismissal or a failed show, so a later onAdRewarded
     * call can find one ready.
     */
    private void loadRewardedAd(){
        if (rewardedAd == null){
            RewardedAd.load(this, "YOUR_REWARDED_AD_UNIT_ID", new AdRequest.Builder().build(),
                    new RewardedAdLoadCallback() {
                        @Override
                        public void onAdLoaded(RewardedAd ad) {
                            rewardedAd = ad;
                            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdShowedFullScreenContent() {}
                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    rewardedAd = null;
                                    loadRewardedAd();
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    rewardedAd = null;
                                    loadRewardedAd();
                                    // If the coin write has not yet succeeded, the message stays
                                    // pending until a later dismissal shows it.
                                    if (pendingMessage != null)
                                        showToast(pendingMessage, 1);
                                }
                            });
                        }
                        @Override
                        public void onAdFailedToLoad(LoadAdError err){
                            rewardedAd = null;
                        }
                    });
        }
    }


    private void loadRewardedInterstitialAd(){
        // onAdRewarded prefers this ad type over the plain rewarded ad.
        if (rewardedInterstitialAd == null){
            RewardedInterstitialAd.load(this, "YOUR_REWARDED_INTERSTITIAL_AD_UNIT_ID", new AdRequest.Builder().build(),
                    new RewardedInterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(RewardedInterstitialAd ad) {
                            rewardedInterstitialAd = ad;
                            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdShowedFullScreenContent() {}
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    rewardedInterstitialAd = null;
                                    loadRewardedInterstitialAd();
                                    if (pendingMessage != null)
                                        showToast(pendingMessage, 1);
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    rewardedInterstitialAd = null;
                                    loadRewardedInterstitialAd();
                                }
                            });
                        }

                        // Falls back to a plain rewarded ad
                        @Override
                        public void onAdFailedToLoad(LoadAdError err) {
                            rewardedInterstitialAd = null;
                            loadRewardedAd();
                        }
                    });
        }
    }


    // Picks a random grid size together with the move limit that still earns coins
    private void showJigsawPuzzle(Bitmap bitmap){
        // rand picks both the PuzzleView size argument and the move limit: 0 gives 4 and 80, 1
        // gives 4 and 100, 2 gives 5 and 120, 3 gives 5 and 150, 4 gives 6 and 200, and any other
        // value gives 3 with a 10-move limit and a reward of 1. onComplete reads rand again to
        // choose the reward band.
        PuzzleView puzzle;
        int num = 0;
        int rand = AdUtils.randomInt(8);
        switch (rand){
            case 0:
                num = 80;
                puzzle = new PuzzleView(this, 4, true, false);
                break;
            case 1:
                num = 100;
                puzzle = new PuzzleView(this, 4, false, false);
                break;
            case 2:
                num = 120;
                puzzle = new PuzzleView(this, 5, true, false);
                break;
            case 3:
                num = 150;
                puzzle = new PuzzleView(this, 5, false, false);
                break;
            case 4:
                num = 200;
                puzzle = new PuzzleView(this, 6, true, false);
                break;
            default:
                num = 10;
                puzzle = new PuzzleView(this, 3, true, false);
                break;
        }
        // Copied into a final local so the anonymous callback can read it, because num is
        // reassigned in the switch.
        final int maxMoves = num;
        earnTextView.setText(getString(R.string.jigsawTips, num + ""));
       MoveCounter moveCounter = new MoveCounter();
        // The same counter goes into the config and is read by onMove and onComplete.
        PuzzleConfig config = new PuzzleConfig(bitmap, moveCounter);
        puzzle.setPuzzle(config);
        puzzle.setPuzzleCompleted(new PuzzleCallback() {
            @Override
            public void onStateChanged(boolean inPlace) {}

            @Override
            public void onMove(){
                int moves = moveCounter.count();
                moveTextView.setText(getString(R.string.move, moves > 0 ? "" + moves : 0));
                // The first move replaces the limit tip. The fifth move shows the balance, but
                // only when it is positive and not exactly 20.
                if (moves == 1)
                    earnTextView.setText(getString(R.string.jigsawTipsA));

                else if (moves == 5){
                    if (MyApplication.user.coins > 0 && MyApplication.user.coins != 20)
                           earnTextView.setText(getString(R.string.coins) + ":" + MyApplication.user.coins);
                }
            }

            @Override
            public void onComplete() {
                // The limit is inclusive: 120 moves on a 120-move limit still pays, while 121 pays
                // nothing and changes nothing.
                if (moveCounter.count() > maxMoves) return;
                int reward = 0;
                // The band follows the same rand as the size; for example, rand 3 pays 2 +
                // randomInt(5).
                switch (rand){
                    case 0:
                        reward = 1 + AdUtils.randomInt(2);
                        break;
                    case 1:
                        reward = 1 + AdUtils.randomInt(3);
                        break;
                    case 2:
                        reward = 1 + AdUtils.randomInt(4);
                        break;
                    case 3:
                        reward = 2 + AdUtils.randomInt(5);
                        break;
                    case 4:
                        reward = 2 + AdUtils.randomInt(6);
                        break;
                    default:
                        reward = 1;
                        break;
                }
                earnTextView.setText(getString(R.string.coins) + ":" + MyApplication.user.coins + " + " + reward);
                ++MyApplication.user.completePuzzle;
                // Passing a null message means no coin toast follows a later ad dismissal.
                saveCoins(null, MyApplication.user.coins + reward);
            }
        });
        // puzzleLayout and both text views are assigned in openPreview before this call.
        puzzleLayout.addView(puzzle);
    }


    private void cancelToast(){
        // Called before each new preview, so only the latest puzzle popup is tracked.
        if (puzzleToast != null){
            puzzleToast.cancel();
            puzzleToast = null;
        }
    }


    private void showRewardedAd(){
        // The caller must check rewardedAd for null first, as onAdRewarded does.
        rewardedAd.show(MainActivity.this, this::grantRewardedCoins);
    }


    private void showRewardedInterstitialAd(){
        rewardedInterstitialAd.show(MainActivity.this, this::grantRewardedInterstitialCoins);
    }


    private void showToast(CharSequence message, int type){
        // Cleared first so a pending message is shown once. Type 1 shows the coins icon for 1.5 s,
        // type 2 the download icon for 2 s, type 100 for 3 s, and any other type for 1 s.
        pendingMessage = null;
        int icon, duration;
        if (type == 1){
            icon = R.drawable.ic_coins_golden;
            duration = 1500;
        }
        else {
            icon = R.drawable.ic_download_golden;
            if (type == 2)
                duration = 2000;
            else if (type == 100)
                duration = 3000;
            else
                duration = 1000;
        }
        new XToast<>(this)
                .setDuration(duration)
                .setView(R.layout.toast_hint)
                .setAnimStyle(android.R.style.Animation_Dialog)
                .setImageDrawable(android.R.id.icon, icon)
                .setText(android.R.id.message, message)
                .show();
    }


    private void saveCoins(String message, int count){
        // The shared user record is changed in memory before the write; createdAt is filled only
        // on the first save.
        MyApplication.user.coins = count;
        MyApplication.user.updatedAt = new Date();
        MyApplication.user.version = MyApplication.versionCode;
        if (MyApplication.user.createdAt == null)
            MyApplication.user.createdAt = MyApplication.user.updatedAt;
        // requireNonNull throws when no user is signed in, before the cache or Firestore write
        // happens.
        MyApplication.user.uid = Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getUid() + "";
        MyApplication.cache.put("coins", MyApplication.user.coins);
        // The document is keyed by androidId, not uid. A merge keeps the stored fields that this
        // object does not set.
        MyApplication.firestoreRef.get().collection("users").document(MyApplication.androidId)
                .set(MyApplication.user, SetOptions.merge())
                .addOnSuccessListener(v->{
                    storePendingMessage(message, v);
                });
    }


    /**
     * With this annotation, EasyPermissions calls the method again once code 100 is granted.
     */
    @AfterPermissionGranted(100)
    private void requiresStoragePermission(){
        if (!EasyPermissions.hasPermissions(this, storagePermissions)){
            EasyPermissions.requestPermissions(this,
                    getString(R.string.required_storage),
                    100,
                    storagePermissions);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This forwarding is what triggers onPermissionsGranted, onPermissionsDenied and the
        // annotated re-call.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    @Override
    public void setSubtitle(String subTitle) {
        // A fragment setting its subtitle collapses any open search box. A null subtitle leaves
        // the toolbar title unchanged.
        if (searchView != null) // not made yet when a search intent starts the screen
            searchView.onActionViewCollapsed();
        if (subTitle != null){
            binding.toolbar.setTitle(subTitle);
        }
    }


    @Override
    public boolean onSupportNavigateUp(){
        // nav_home is the only top-level destination, so it shows no up arrow; other cases fall
        // back to the default handling.
        return (NavigationUI.navigateUp(navController, appBarConfiguration)
                || super.onSupportNavigateUp());
    }


    @Override
    public void setTitle(String title){
        binding.toolbar.setTitle(title);
        if (searchMenuItem == null)
           return;
        // Compared against the localized bookmark string. Only with storage granted does the
        // location action replace search; any other title restores search.
        if (title.equals(getString(R.string.menu_bookmark)) && EasyPermissions.hasPermissions(this,
                storagePermissions)){
            searchMenuItem.setVisible(false);
            locationMenuItem.setVisible(true);
        }
        else {
            searchMenuItem.setVisible(true);
            locationMenuItem.setVisible(false);
        }
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_loc){
            // The location action swaps the icons back before opening the local media destination.
            searchMenuItem.setVisible(true);
            locationMenuItem.setVisible(false);
            navController.navigate(R.id.nav_local);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed(){
        // Sends the task to the background instead of finishing, so Back never destroys this
        // activity.
        moveTaskToBack(true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        binding = MainActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // The toolbar must be the action bar before setupActionBarWithNavController uses it.
        setSupportActionBar(binding.toolbar);
        appBarConfiguration = new AppBarConfiguration.Builder(R.id.nav_home).build();
        navController = Navigation.findNavController(this, R.id.nav_host_fragment_content_main);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        if (searchQuery != null){
            Bundle bundle = new Bundle();
            bundle.putString("searchKey", searchQuery);
            navController.navigate(R.id.action_nav_home_to_nav_search, bundle);
        }
        // Handles a search that launched the screen; setSubtitle tolerates the still-null
        // searchView in this case.
        handleSearchIntent(getIntent());
        // initAds runs when initialization completes. The app volume of 0.5 scales ad audio
        // relative to device volume.
        MobileAds.initialize(this, this::initAds);
        MobileAds.setAppVolume(0.5f);
        requiresStoragePermission();
        toastWidth = MyApplication.displayMetrics.widthPixels
                - (int) (60 * MyApplication.displayMetrics.density);
        // Creates the activity-scoped view model, so fragments asking the same provider for this
        // activity get this instance.
        WallpaperViewModel viewModel = new ViewModelProvider(this).get(WallpaperViewModel.class);
        // The registrations are static and repeated on every onCreate, so the newest instance
        // receives the fragment callbacks.
        VideoGridFragment.setListener(this);
        VideoListFragment.setCallback(this);
        app.wallpapers.browse.WallpaperListFragment.setCallback(this);
        LocalMediaFragment.setCallback(this);
        WallpaperListFragment.setListener(this);
        WallpaperSettingActivity.setAdListener(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Kept for setTitle and onOptionsItemSelected, which swap the visibility of these two
        // items.
        locationMenuItem = menu.findItem(R.id.action_loc);
        searchMenuItem = menu.findItem(R.id.search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) searchMenuItem.getActionView();
        // Submitted queries come back as ACTION_SEARCH intents, which handleSearchIntent
        // processes.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setSubmitButtonEnabled(true);
        return true;
    }


    @Override
    public void onDestroy(){
        super.onDestroy();
        binding = null;
        // Work is scheduled each time the activity is destroyed.
        WallpaperActions.scheduleWallpaperWork(this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // Replacing the intent makes later getIntent calls see this search rather than the launch
        // intent.
        setIntent(intent);
        handleSearchIntent(intent);
    }


    @Override
    public boolean onSearchRequested() {
        return super.onSearchRequested();
    }


    @Override
    public void onResume(){
        // Forces portrait before super.onResume runs.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onResume();
        // Once per activity: point the user to the store when a newer version is published
        if (!updatePrompted && MyApplication.versionCode < MyApplication.status.version){
            updatePrompted = true;
            // Type 100 keeps the toast up for 3 s. The store launch throws when no app handles the
            // market URI, and that exception is ignored.
            showToast(getString(R.string.ver), 100);
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (Exception ignored) {
            }
        }
    }


    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {}


    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Check whether the user denied permissions and checked NEVER ASK AGAIN.
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)){
            new AppSettingsDialog.Builder(this).build().show();
        }
    }


    @Override
    public void onStart(){
        super.onStart();
    }


    @Override
    public void onStop(){
        super.onStop();
    }


    @Override
    public void setCoins(int count) {
        saveCoins(null, count);
    }


    @Override
    public void onAdRewarded() {
        // Coins come only from the reward callbacks. If neither ad is loaded, nothing is shown,
        // yet the event is still logged.
        if (rewardedInterstitialAd != null){
                showRewardedInterstitialAd();
        }
        else if (rewardedAd != null){
              showRewardedAd();
        }
        AnalyticsEvents.logEvent("watchAds");
    }


    @Override
    public void showMessage(String message, int type) {
        // Passes the callers' type codes straight to showToast.
        showToast(message, type);
    }


    @Override
    public void openPreview(String previewUrl, boolean save, String filename) {
        // Drops the reference to any earlier puzzle popup before loading a new image.
        cancelToast();
        final String localPath = ImageUtils.getExternalDir(this, "image") + "/" + filename;
        // A copy already saved under the external image dir is loaded instead of the URL.
        boolean exists = new File(localPath).exists();
        Glide.with(this)
                .asBitmap()
                .transform(new ImageOptions())
                .load(exists ? localPath : previewUrl)
                .listener(new RequestListener<Bitmap>(){

                    private void dismissPuzzle(XToast toast, View view){
                        // Exit-button handler: it cancels the popup and empties the layout so the
                        // next puzzle starts from a fresh view.
                        toast.cancel();
                        puzzleToast = null;
                        if (puzzleLayout != null){
                            puzzleLayout.removeAllViews();
                            puzzleLayout = null;
                        }
                    }


                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // Returning true consumes the failure, so no popup appears and nothing is
                        // saved.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        if (bitmap != null){
                            // submit() hands the image over on a loader thread; views are made on the main thread.
                            runOnUiThread(() -> {
                                // Width is toastWidth and height is the full screen width in
                                // pixels, with a draggable popup over a 0.2 dim.
                                puzzleToast = new XToast<>(MainActivity.this)
                                        .setWidth(toastWidth)
                                        .setHeight(MyApplication.displayMetrics.widthPixels)
                                        .setView(R.layout.layout_puzzle)
                                        .setDraggable()
                                        .setBackgroundDimAmount(0.2f)
                                        .setOutsideTouchable(false)
                                        .setOnClickListener(R.id.exit, this::dismissPuzzle);
                                View contentView = puzzleToast.getView();
                                // These must be assigned before showJigsawPuzzle, which writes to
                                // earnTextView and adds the puzzle to puzzleLayout.
                                puzzleLayout = contentView.findViewById(R.id.puzzle);
                                moveTextView = contentView.findViewById(R.id.move);
                                earnTextView = contentView.findViewById(R.id.earn);
                                moveTextView.setText(getString(R.string.move, "0"));
                                showJigsawPuzzle(bitmap);
                                puzzleToast.show();
                            });
                            // Saving runs in this callback outside the runOnUiThread block, and
                            // only when requested and no copy exists yet.
                            if (save && !exists){
                                ImageUtils.saveBitmap(MainActivity.this, bitmap,
                                        ImageUtils.getExternalDir(MainActivity.this, "image") + "/" +
                                                filename);
                            }
                        }
                        // submit() gives no view target to update, so the listener reports the
                        // result as handled.
                        return true;
                    }
                })
                .submit();
    }


    @Override
    public void showPermissionDenied() {
        // A fragment reporting a denial triggers a fresh storage permission request.
        requiresStoragePermission();
    }
}
