/*
 * Creates one Rajawali wallpaper engine per wallpaper instance, home screen or preview. Each
 * engine gets its own VideoWallpaperEngine renderer without anti-aliasing.
 */
package cn.velratix.live.video.wallpapers.lwp;

import android.view.SurfaceHolder;

import org.rajawali3d.view.ISurface;
import org.rajawali3d.wallpaper.Wallpaper;

import live.wallpaper.video.VideoWallpaperEngine;
import live.wallpaper.video.WallpaperConfig;

/** The live wallpaper: Rajawali's wallpaper service drawing a VideoWallpaperEngine, which gets the touches. */
public class WallpaperService extends Wallpaper {

    @Override
    public Engine onCreateEngine() {
        VideoWallpaperEngine renderer = new VideoWallpaperEngine(this);
        WallpaperConfig config = new WallpaperConfig(ISurface.ANTI_ALIASING_CONFIG.NONE);
        return new WallpaperEngine(this, renderer, config.antiAliasing) {
            @Override
            public void onCreate(SurfaceHolder surfaceHolder) {
                super.onCreate(surfaceHolder);
                // Runs after the base engine's onCreate, and tells the renderer whether this
                // instance is the picker's preview.
                renderer.initialize(isPreview(), config);
            }
        };
    }
}
