/*
 * Feeds a looping RollPagerView banner. Each page is a new CircleRactImagView that loads one
 * BannerBean's image URL through ImageUtils, cropped to fill the pager, while getRealCount reports
 * the true number of banners for the loop.
 */
package com.app.redshirt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.redshirt.model.home.BannerBean;
import com.app.redshirt.utils.ImageUtils;
import com.app.redshirt.views.CircleRactImagView;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends LoopPagerAdapter {
    /**
     * Starts empty, so the one-argument constructor, which also leaves context null, yields zero
     * real pages.
     */
    private List<BannerBean> banners=new ArrayList<>();
    private Context context;

    public BannerPagerAdapter(RollPagerView viewPager){
        super(viewPager);
    }

    public BannerPagerAdapter(RollPagerView viewPager, List<BannerBean> banners, Context context){
        super(viewPager);
        this.banners=banners;
        this.context=context;
    }

    @Override
    public View getView(ViewGroup container, int position) {
        CircleRactImagView view = new CircleRactImagView(container.getContext());
        // Wraps the pager position onto the list: position 4 with 3 banners shows index 1. The
        // list must be non-empty, or the modulo divides by zero.
        String imageUrl=banners.get(position%banners.size()).getAbImgUrl();

        ImageUtils.withUrlInfoImage(context,imageUrl,view);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public int getRealCount() {
        return banners.size();
    }
}
