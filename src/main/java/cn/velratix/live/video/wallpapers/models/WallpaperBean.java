/*
 * Mutable settings for one wallpaper: a type code, a background color, image or video paths, a
 * rotation, the chosen item and display flags. Callers set wallpaperType to 0 together with
 * backVideoPath, and to 1 together with imagePath.
 */
package cn.velratix.live.video.wallpapers.models;

public class WallpaperBean {

    public int wallpaperType = 1;
    public int bgColor = 0xFF0C4F5A;

    public String imagePath, backVideoPath, frontVideoPath;
    public int videoRotation;
    public VideoAndImage videoAndImage;

    public boolean mutePlay = true;
    public boolean showShadow = true;
    public boolean attach;
    public boolean spread = false;
    public boolean openSetting;

    public double aspect;
    public boolean enableHydrogen;
    public boolean inPicture;
}
