/*
 * Holds the values one video row had at bind time (listener, item, grid position, local path and
 * cache flag) and, on a tap, forwards them through ItemViewHolder.playClick to onItemPlay, which
 * is skipped when the listener is null.
 */
package app.video.list;

import android.view.View;

import cn.velratix.live.video.wallpapers.models.VideoAndImage;

public final class ItemClickListener implements View.OnClickListener {

    public final AdInterleavedAdapter.ItemActionListener listener;

    public final VideoAndImage image;

    public final int position;

    public final String localPath;

    public final boolean cached;

    public ItemClickListener(AdInterleavedAdapter.ItemActionListener listener, VideoAndImage image, int position, String localPath, boolean cached) {
        this.listener = listener;
        this.image = image;
        this.position = position;
        this.localPath = localPath;
        this.cached = cached;
    }

    @Override
    public final void onClick(View view) {
        AdInterleavedAdapter.ItemViewHolder.playClick(listener, image, position, localPath, cached, view);
    }
}
