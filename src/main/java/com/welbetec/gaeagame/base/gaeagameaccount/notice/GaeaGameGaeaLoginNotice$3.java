package com.welbetec.gaeagame.base.gaeagameaccount.notice;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.welbetec.gaeagame.base.android.model.BannerItem;
import com.welbetec.gaeagame.base.android.utils.GaeaGameImageUtil;
import com.welbetec.gaeagame.base.android.utils.InterfaceBitmap;
import com.welbetec.gaeagame.base.android.view.Banner;

import java.util.List;

/**
 * The notice banner's pages: each item's image, with its placeholder until the image is loaded.
 */
final class GaeaGameGaeaLoginNotice$3 extends Banner.BannerAdapter<BannerItem> {

    GaeaGameGaeaLoginNotice$3(List<BannerItem> bannerItems) {
        super(bannerItems);
    }

    @Override
    public View getView(Context context, int position) {
        final BannerItem bannerItem = mDatas.get(position);
        final ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(bannerItem.getImageResouceId());
        GaeaGameImageUtil.getInstance().getLocalImage(bannerItem.getImageURL(), new InterfaceBitmap() {
            @Override
            public void getDataOfBitmap(String url, Bitmap bmp) {
                if (bmp != null && url.equals(bannerItem.getImageURL())) {
                    imageView.setImageBitmap(bmp);
                }
            }
        });
        return imageView;
    }
}
