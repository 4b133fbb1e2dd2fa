/*
 * Binds album entries to list rows: each row shows the album's bucket name, its photo count and
 * its cover photo, loaded as an imageSize by imageSize square.
 */
package com.calnotix.astraea.publish.adapter;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.adapter.BaseViewHolder;
import com.calnotix.astraea.R;
import com.calnotix.astraea.model.entity.AlbumEntry;

import java.util.List;

/**
 * 相册列表适配器
 */
public class AlbumAdapter extends BaseQuickAdapter<AlbumEntry> {

    private int imageSize;

    public AlbumAdapter(int layoutId, List<AlbumEntry> data, int imageSize) {
        super(layoutId, data);
        this.imageSize = imageSize;
    }

    @Override
    protected void convert(BaseViewHolder helper, AlbumEntry item, int position) {
        bindAlbum(helper, item, position);
    }

    protected void bindAlbum(BaseViewHolder helper, AlbumEntry item, int position) {
        // The count is photos.size() as plain text, so 12 entries show "12"; photos and coverPhoto
        // must not be null or binding throws.
        helper.setText(R.id.gallery_album_tv_name, item.bucketName)
                .setText(R.id.gallery_album_tv_count, String.valueOf(item.photos.size()))
                .setImageFile(R.id.gallery_album_sdv_cover, item.coverPhoto.path, imageSize, imageSize);
    }

}
