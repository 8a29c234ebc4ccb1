/*
 * Banner strip for a live room that stays hidden until setData gets a non-empty list. setData
 * builds a banner adapter, ties the banner to the activity lifecycle and handles item taps: jump
 * types 1 to 3 open a valid web address in MallActivity, and type 5 posts a ChangeLiveRoomEvent
 * when the target is a different room. The page indicator is shown only for two or more items.
 */
package com.ixvolio.mallsdk.live.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.ixvolio.mallsdk.R;
import com.ixvolio.mallsdk.common.event.ChangeLiveRoomEvent;
import com.ixvolio.mallsdk.common.ui.BaseActivity;
import com.ixvolio.mallsdk.live.adapter.LiveRoomBannerAdapter;
import com.ixvolio.mallsdk.live.model.LiveRoomBannerBean;
import com.ixvolio.mallsdk.mall.MallActivity;
import com.youth.banner.Banner;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LiveRoomBannerView extends LinearLayout {

    public LiveRoomBannerView(Context context) {
        this(context, null);
    }

    public LiveRoomBannerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveRoomBannerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LiveRoomBannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private ViewGroup bannerLayout;
    private Banner banner;
    private LiveRoomBannerIndicator indicator;

    public void init(Context context) {
        View view = inflate(context, R.layout.layout_live_banner, this);
        bannerLayout = view.findViewById(R.id.live_banner_ly);
        banner = view.findViewById(R.id.live_banner);
        indicator = view.findViewById(R.id.live_banner_indicator);

        // Hidden from the start so a banner that never gets data takes no space.
        this.setVisibility(View.GONE);
    }

    public void setData(BaseActivity activity, List<LiveRoomBannerBean> list, String liveRoomId) {
        // A null or empty list leaves the view as it was, including any earlier adapter and
        // visibility.
        if (list == null || list.isEmpty()) {
            return;
        }

        LiveRoomBannerAdapter bannerAdapter = new LiveRoomBannerAdapter(list);
        banner.setAdapter(bannerAdapter)
                .addBannerLifecycleObserver(activity)
                .setOnBannerListener((data, position) -> {
                    // The banner hands back the tapped list item, so this cast holds as long as
                    // the adapter was built from LiveRoomBannerBean items.
                    LiveRoomBannerBean liveRoomBannerBean = (LiveRoomBannerBean) data;
                    String jumpObject = liveRoomBannerBean.getJumpObject();
                    // Types 1, 2 and 3 share the web-page path; type 4, and any value outside 1 to
                    // 5, does nothing.
                    if (liveRoomBannerBean.getJumpType() > 0 && liveRoomBannerBean.getJumpType() < 4) {
                        if (isValid(jumpObject)) {
                            // An invalid address makes the tap do nothing, with no message shown.
                            MallActivity.Companion.startActivity(activity, jumpObject, false, null);
                        }
                    }

                    // liveRoomId must not be null or this throws on a type 5 tap, and tapping a
                    // banner for the room already being shown is ignored.
                    if (liveRoomBannerBean.getJumpType() == 5 && !liveRoomId.equals(jumpObject)) {
                        EventBus.getDefault().post(new ChangeLiveRoomEvent(jumpObject));
                    }
                });

        // A single item needs no page dots, so the indicator is attached and shown only from two
        // items on.
        if (list.size() > 1) {
            banner.setIndicator(indicator, false);
            indicator.setVisibility(View.VISIBLE);
        } else {
            indicator.setVisibility(View.GONE);
        }

        setVisibility(VISIBLE);
    }

    /**
     * The address must pass all three checks: it parses as a java.net.URL, URLUtil.isValidUrl
     * accepts it, and Patterns.WEB_URL matches the whole string; any MalformedURLException from
     * parsing gives false.
     */
    private boolean isValid(String url) {
        try {
            new URL(url);
            return (URLUtil.isValidUrl(url) && Patterns.WEB_URL.matcher(url).matches());
        } catch (MalformedURLException e) {
            return false;
        }
    }
}
