package com.welbetec.gaeagame.base.gaeagameaccount.notice;

import android.content.Intent;
import android.net.Uri;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.model.BannerItem;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.base.android.view.Banner;
import com.welbetec.gaeagame.lib.log.GaeaLog;

final class GaeaGameGaeaLoginNotice$4 implements Banner.OnBannerItemClickListener {
    @Override
    public void onItemClick(int position) {
        GaeaLog.i("GaeaGameGaeaLoginNotice", "onItemClick position: " + position);
        BannerItem bannerItem = GaeaGameGaeaLoginNotice.bannerItemList.get(position);
        GaeaLog.i("GaeaGameGaeaLoginNotice", "getLinkURL:" + bannerItem.getLinkURL());
        if (!GaeaGameStringUtil.isEmpty(bannerItem.getLinkURL())) {
            int flag = 1 << bannerItem.getShowPosition();
            if ((GaeaConfig.getBrowserOpen() & flag) > 0) {
                Uri uri = Uri.parse(bannerItem.getLinkURL());
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                intent.addFlags(0x10000000);
                GaeaGameGaeaLoginNotice.mContext.getApplicationContext().startActivity(intent);
                
            } else {
                GaeaGameNoticeWebview gaeaGameNoticeWebview = new GaeaGameNoticeWebview(GaeaGameGaeaLoginNotice.mContext, bannerItem);
                gaeaGameNoticeWebview.show();
            }
        }
    }
}
