package live.wallpaper.video;

import org.rajawali3d.view.ISurface;

/** How the wallpaper service sets up the GL surface that hosts a VideoWallpaperEngine. */
public class WallpaperConfig {

    public final ISurface.ANTI_ALIASING_CONFIG antiAliasing;

    public WallpaperConfig(ISurface.ANTI_ALIASING_CONFIG antiAliasing) {
        this.antiAliasing = antiAliasing;
    }
}
