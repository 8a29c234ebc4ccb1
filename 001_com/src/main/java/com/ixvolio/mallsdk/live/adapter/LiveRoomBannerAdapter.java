/*
 * Banner adapter that binds each LiveRoomBannerBean's image into the holder's ImageView through
 * GlideUtils.
 */
package com.ixvolio.mallsdk.live.adapter;

import com.ixvolio.mallsdk.R;
import com.ixvolio.mallsdk.common.utils.glide.GlideUtils;
import com.ixvolio.mallsdk.live.model.LiveRoomBannerBean;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;

import java.util.List;

/**
 * The room's resource slots (banner): one picture a slide, rounded like the room's other cards.
 */
public class LiveRoomBannerAdapter extends BannerImageAdapter<LiveRoomBannerBean> {

    public LiveRoomBannerAdapter(List<LiveRoomBannerBean> list) {
        super(list);
    }

    @Override
    public void onBindView(BannerImageHolder holder, LiveRoomBannerBean data, int position, int size) {
        // position and size are unused: every slide shows only its bean's image, with the default
        // placeholder until it loads.
        GlideUtils.INSTANCE.load(holder.imageView, data.getBannerImg(), R.drawable.ic_default_placeholder, 5f);
    }
}
