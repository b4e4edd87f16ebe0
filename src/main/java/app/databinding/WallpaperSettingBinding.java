/*
 * Binds R.layout.wallpaper_setting, a RelativeLayout screen with back, menu, next and play image
 * buttons, a wallpaper Button and a settings LinearLayout, plus five CheckBox options each paired
 * with a RelativeLayout whose ID adds an rl_ prefix. inflate builds the tree; bind looks up all
 * sixteen required children in a fixed order and throws a NullPointerException naming the first
 * missing ID, so a binding exists only when the whole layout is present. The private constructor
 * sets each public final field once.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.views.ViewLookup;

import cn.velratix.live.video.wallpapers.R;

public final class WallpaperSettingBinding {
    private final RelativeLayout rootView;

    /**
     * From R.id.attach; its row attachLayout uses R.id.rl_attach.
     */
    public final CheckBox attachCheck;

    public final ImageView backButton;

    /**
     * From R.id.inPicture, paired with inPictureLayout from R.id.rl_inPicture.
     */
    public final CheckBox inPictureCheck;

    public final ImageView menuButton;

    /**
     * From R.id.mute, paired with muteLayout from R.id.rl_mute.
     */
    public final CheckBox muteCheck;

    public final ImageView nextButton;

    public final ImageView playButton;

    public final RelativeLayout attachLayout;

    public final RelativeLayout inPictureLayout;

    public final RelativeLayout muteLayout;

    public final RelativeLayout shadowLayout;

    public final RelativeLayout spreadLayout;

    /**
     * From R.id.settings; the only LinearLayout here, so a different type at that ID throws
     * ClassCastException.
     */
    public final LinearLayout settingsLayout;

    /**
     * From R.id.shadow, paired with shadowLayout from R.id.rl_shadow.
     */
    public final CheckBox shadowCheck;

    /**
     * From R.id.spread, paired with spreadLayout from R.id.rl_spread.
     */
    public final CheckBox spreadCheck;

    /**
     * From R.id.wallpaper and typed as Button, unlike the ImageView buttons above.
     */
    public final Button wallpaperButton;

    private WallpaperSettingBinding(RelativeLayout rootView, CheckBox attachCheck,
                                    ImageView backButton, CheckBox inPictureCheck,
                                    ImageView menuButton, CheckBox muteCheck,
                                    ImageView nextButton, ImageView playButton,
                                    RelativeLayout attachLayout,
                                    RelativeLayout inPictureLayout,
                                    RelativeLayout muteLayout,
                                    RelativeLayout shadowLayout,
                                    RelativeLayout spreadLayout,
                                    LinearLayout settingsLayout,
                                    CheckBox shadowCheck, CheckBox spreadCheck,
                                    Button wallpaperButton) {
        this.rootView = rootView;
        this.attachCheck = attachCheck;
        this.backButton = backButton;
        this.inPictureCheck = inPictureCheck;
        this.menuButton = menuButton;
        this.muteCheck = muteCheck;
        this.nextButton = nextButton;
        this.playButton = playButton;
        this.attachLayout = attachLayout;
        this.inPictureLayout = inPictureLayout;
        this.muteLayout = muteLayout;
        this.shadowLayout = shadowLayout;
        this.spreadLayout = spreadLayout;
        this.settingsLayout = settingsLayout;
        this.shadowCheck = shadowCheck;
        this.spreadCheck = spreadCheck;
        this.wallpaperButton = wallpaperButton;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * No-parent overload; the root gets no container layout params and is not attached.
     */
    public static WallpaperSettingBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static WallpaperSettingBinding inflate(LayoutInflater inflater,
                                                  ViewGroup parent, boolean attachToParent) {
        // Not attaching keeps the return value at the layout's own root, which bind needs; the
        // parent only lends layout params, and attachToParent true with a null parent throws at
        // addView.
        View root = inflater.inflate(R.layout.wallpaper_setting, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return WallpaperSettingBinding.bind(root);
    }

    public static WallpaperSettingBinding bind(View rootView) {
        int viewId;

        // Lookups run in alphabetical order of ID name, attach through wallpaper, and the first
        // null breaks out with viewId unchanged; a layout missing both spread and back reports
        // back.
        missingId: {
            viewId = R.id.attach;
            CheckBox attachCheck = (CheckBox) ViewLookup.findChild(rootView, viewId);
            if (attachCheck == null) {
                break missingId;
            }

            viewId = R.id.back;
            ImageView backButton = (ImageView) ViewLookup.findChild(rootView, viewId);
            if (backButton == null) {
                break missingId;
            }

            viewId = R.id.inPicture;
            CheckBox inPictureCheck = (CheckBox) ViewLookup.findChild(rootView, viewId);
            if (inPictureCheck == null) {
                break missingId;
            }

            viewId = R.id.menu;
            ImageView menuButton = (ImageView) ViewLookup.findChild(rootView, viewId);
            if (menuButton == null) {
                break missingId;
            }

            viewId = R.id.mute;
            CheckBox muteCheck = (CheckBox) ViewLookup.findChild(rootView, viewId);
            if (muteCheck == null) {
                break missingId;
            }

            // R.id.next and R.id.play are also looked up by CameraActivityBinding; each bind
            // passes its own root.
            viewId = R.id.next;
            ImageView nextButton = (ImageView) ViewLookup.findChild(rootView, viewId);
            if (nextButton == null) {
                break missingId;
            }

            viewId = R.id.play;
            ImageView playButton = (ImageView) ViewLookup.findChild(rootView, viewId);
            if (playButton == null) {
                break missingId;
            }

            viewId = R.id.rl_attach;
            RelativeLayout attachLayout = (RelativeLayout) ViewLookup.findChild(rootView, viewId);
            if (attachLayout == null) {
                break missingId;
            }

            viewId = R.id.rl_inPicture;
            RelativeLayout inPictureLayout = (RelativeLayout) ViewLookup.findChild(rootView, viewId);
            if (inPictureLayout == null) {
                break missingId;
            }

            viewId = R.id.rl_mute;
            RelativeLayout muteLayout = (RelativeLayout) ViewLookup.findChild(rootView, viewId);
            if (muteLayout == null) {
                break missingId;
            }

            viewId = R.id.rl_shadow;
            RelativeLayout shadowLayout = (RelativeLayout) ViewLookup.findChild(rootView, viewId);
            if (shadowLayout == null) {
                break missingId;
            }

            viewId = R.id.rl_spread;
            RelativeLayout spreadLayout = (RelativeLayout) ViewLookup.findChild(rootView, viewId);
            if (spreadLayout == null) {
                break missingId;
            }

            viewId = R.id.settings;
            LinearLayout settingsLayout = (LinearLayout) ViewLookup.findChild(rootView, viewId);
            if (settingsLayout == null) {
                break missingId;
            }

            viewId = R.id.shadow;
            CheckBox shadowCheck = (CheckBox) ViewLookup.findChild(rootView, viewId);
            if (shadowCheck == null) {
                break missingId;
            }

            viewId = R.id.spread;
            CheckBox spreadCheck = (CheckBox) ViewLookup.findChild(rootView, viewId);
            if (spreadCheck == null) {
                break missingId;
            }

            viewId = R.id.wallpaper;
            Button wallpaperButton = (Button) ViewLookup.findChild(rootView, viewId);
            if (wallpaperButton == null) {
                break missingId;
            }

            return new WallpaperSettingBinding((RelativeLayout) rootView, attachCheck, backButton,
                    inPictureCheck, menuButton, muteCheck, nextButton, playButton, attachLayout,
                    inPictureLayout, muteLayout, shadowLayout, spreadLayout, settingsLayout,
                    shadowCheck, spreadCheck, wallpaperButton);
        }
        // Reached only by a break; getResourceName turns viewId into package:type/entry text for
        // the message.
        String missingId = rootView.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
