/*
 * Builds a list of banner items from server data and shows them as a paged banner in a fixed-size,
 * non-cancellable notice dialog. Either initOperationBanner or initOwnBanner must fill
 * bannerItemList first; gaeaGameNotice then inflates the dialog. While the list is built, each
 * image URL is also sent to GaeaGame.GaeaGameHandler as message 14. The dialog, its views, the
 * context and the "not today" flag live in static fields shared by the nested listeners. Closing
 * with the box ticked stores today's date, and tapping a banner opens its link in a browser or in
 * GaeaGameNoticeWebview, chosen per position by a bit mask.
 */
package com.welbetec.gaeagame.base.gaeagameaccount.notice;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.model.BannerItem;
import com.welbetec.gaeagame.base.android.utils.GaeaGameImageUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.base.android.utils.InterfaceBitmap;
import com.welbetec.gaeagame.base.android.view.Banner;
import com.welbetec.gaeagame.base.sqlite.GaeaGameSharedPreferencesUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class GaeaGameGaeaLoginNotice {
	private static final String TAG = "GaeaGameGaeaLoginNotice";

	public static View rootViewNotice;
	static Dialog dialog;
	static ImageView btn_close;
	static ImageView im_checked;
	static ImageView im_unchecked;
	static RelativeLayout tl_isNoToday;
	/**
	 * True means the notice may show again. The "not today" row sets it to false while the row is
	 * ticked.
	 */
	static boolean isNoticeDialogShow = true;
	/**
	 * Read by the adapter and by the item click listener, and a banner position indexes straight
	 * into this list.
	 */
	public static List<BannerItem> bannerItemList = null;
	static Banner banner;
	static Context mContext;
	static WebView gaeanoticewebview;
	
	public static void gaeaGameNotice(Context context) {
		// Stored even when there is nothing to show, because banner clicks later open links
		// through mContext.
		mContext = context;
		
		// A null or empty list, for example after onDestroy or when bannerUrls was "0", means no
		// dialog is built.
		if (bannerItemList == null || bannerItemList.size() <= 0) {
			return;
		}
		initView(context);
		dialog.show();

	}

	/**
	 * Expects comma-separated entries, each "image" or "image|link", split at the first "|". The
	 * value "0" means no banners and leaves the previous list as it is. For example, "i1|p1,i2"
	 * gives two items: image i1 with link p1 at position 0, and image i2 with a null link at
	 * position 1.
	 */
	public static void initOperationBanner(Context context, String bannerUrls) {
		WeakReference<Context> weak = new WeakReference<Context>(context);
		try {
			// A null bannerUrls throws here, and the catch below only logs it.
			if (!bannerUrls.equals("0")) {
				String[] bannerStrs = bannerUrls.split(",");
				if ((bannerStrs == null)) {
					return;
				}
				// The list is replaced before the loop, so an exception partway through leaves
				// only the items built so far.
				bannerItemList = new ArrayList<BannerItem>();
				if (bannerStrs != null) {
					for (int i = 0; i < bannerStrs.length; i++) {
						String bannerItemUrl = bannerStrs[i];
						GaeaLog.i(TAG, "bannerStrs[" + i + "] = "
								+ bannerItemUrl);
						String imageURL = bannerItemUrl;
						String linkURL = null;
						if (bannerItemUrl != null
								&& bannerItemUrl.contains("|")) {
							int index = bannerItemUrl.indexOf("|");
							imageURL = bannerItemUrl.substring(0, index);
							linkURL = bannerItemUrl.substring(index + 1);
						}
						GaeaLog.i(TAG, "imageURL = " + imageURL);
						GaeaLog.i(TAG, "linkURL = " + linkURL);
						// Empty entries, as in "i1,,i2", still become items, but their empty image
						// URL is not posted for loading.
						if (imageURL != null && !imageURL.isEmpty()) {
							Message message = new Message();
							message.obj = imageURL;
							message.what = 14;
							GaeaGame.GaeaGameHandler.sendMessage(message);
						}
						BannerItem bannerItem = new BannerItem();
						bannerItem.setImageURL(imageURL);
						bannerItem.setLinkURL(linkURL);
						bannerItem
								.setImageResouceId(GaeaGameRhelperUtil
										.getDrawableResIDByName(weak.get(),
												"com_gaeagame_notice_cache"));
						// The position is the entry's index, and it is later used as the bit
						// number in GaeaConfig.getBrowserOpen().
						bannerItem.setShowPosition(i);
						bannerItemList.add(bannerItem);
					}
				}
			}
		} catch (Exception e) {
			e.getStackTrace();
			GaeaLog.e(TAG, e.getMessage());
		}
	}

	/**
	 * Image and link objects are keyed "1", "2", and so on up to the image object's length, and a
	 * key missing from either gives a null URL. For example, images {"1":a,"3":c} have length 2,
	 * so keys "1" and "2" are read, giving items a and null, and "3" is never read. Items fill a
	 * temporary list that replaces bannerItemList only after the loop, so an exception keeps the
	 * old list. An empty or null image object changes nothing.
	 */
	public static void initOwnBanner(Context context,
			JSONObject imageJSONObject, JSONObject linkJSONObject) {
		WeakReference<Context> weak_context = new WeakReference<Context>(
				context);
		if (imageJSONObject != null && imageJSONObject.length() > 0) {
			try {
				String imageURL = "";
				String linkURL = "";
				BannerItem bannerItem;
				List<BannerItem> tempBannerItemList = new ArrayList<BannerItem>();
				int position;
				for (position = 1; position <= imageJSONObject.length(); position++) {
					String key = String.valueOf(position);
					GaeaLog.i(TAG, "imageURL key: " + key);
					if (imageJSONObject.has(key)) {
						imageURL = imageJSONObject.getString(key);
						Message message = new Message();
						message.obj = imageURL;
						message.what = 14;
						GaeaGame.GaeaGameHandler.sendMessage(message);
					} else {
						imageURL = null;
					}
					GaeaLog.i(TAG, "imageURL: " + imageURL);
					if (linkJSONObject != null && linkJSONObject.has(key)) {
						linkURL = linkJSONObject.getString(key);
					} else {
						linkURL = null;
					}
					GaeaLog.i(TAG, "linkURL: " + linkURL);
					bannerItem = new BannerItem();
					bannerItem.setImageURL(imageURL);
					bannerItem.setLinkURL(linkURL);
					bannerItem
							.setImageResouceId(GaeaGameRhelperUtil
									.getDrawableResIDByName(weak_context.get(),
											"com_gaeagame_notice_cache"));
					// Keys start at 1, so key "1" becomes show position 0.
					bannerItem.setShowPosition(position - 1);
					tempBannerItemList.add(bannerItem);
				}
				bannerItemList = tempBannerItemList;
				GaeaLog.i(TAG, "bannerItemList.size(): "
						+ bannerItemList.size());
			} catch (Exception e) {
				e.getStackTrace();
				GaeaLog.e(TAG, e.getMessage());
			}
		}
	}

	/**
	 * Builds a new dialog on each call and adds it to GaeaGame.dialogs. The window is fixed at 500
	 * by 300 dp, centred, with no decor padding.
	 */
	static void initView(final Context context) {

		rootViewNotice = LayoutInflater.from(context).inflate(
				GaeaGameRhelperUtil.getLayoutResIDByName(context,
						"com_gaeagame_login_notice"), null);
		dialog = new Dialog(context, GaeaGameRhelperUtil.getStyleIdByName(
				context, "Translucent_NoTitle"));
		dialog.setContentView(rootViewNotice);
		// Neither outside taps nor the back key close the dialog; only the close button does.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		GaeaGame.dialogs.add(dialog);
		GaeaLog.i(TAG, "GaeaGame.dialogs.size()="+GaeaGame.dialogs.size());
		ViewGroup.LayoutParams layoutParams = rootViewNotice.getLayoutParams();
		FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams)layoutParams;
		Window window = dialog.getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.setGravity(Gravity.CENTER);
		window.setLayout(GaeaGameUtil.dip2px(context, 500),
				GaeaGameUtil.dip2px(context, 300));

		banner = (Banner) rootViewNotice.findViewById(GaeaGameRhelperUtil
				.getIdResIDByName(context, "banner_notice"));
		btn_close = (ImageView) rootViewNotice.findViewById(GaeaGameRhelperUtil
				.getIdResIDByName(context, "im_close_btn"));

		tl_isNoToday = (RelativeLayout) rootViewNotice
				.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context,
						"rl_isNoToday"));
		im_checked = (ImageView) rootViewNotice
				.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context,
						"im_checked"));
		im_unchecked = (ImageView) rootViewNotice
				.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context,
						"im_unchecked"));
		isNoticeDialogShow = true; // the "not today" row starts unticked, as the layout shows it
		btn_close.setOnClickListener(new CloseClickListener(context));
		tl_isNoToday.setOnClickListener(new NotTodayClickListener());
		// The adapter holds the same list object, so onDestroy's clear() empties the adapter's
		// data as well.
		NoticeBannerAdapter bannerAdapter = new NoticeBannerAdapter(bannerItemList);
		banner.setOnBannerItemClickListener(new BannerItemClickListener());
		banner.setBannerAdapter(bannerAdapter);
		banner.notifyDataHasChanged();
	}
	
	/**
	 * Clears bannerItemList in place rather than dropping it, so gaeaGameNotice returns early
	 * until a banner init method runs again.
	 */
	public static void onDestroy(){
		if (gaeanoticewebview != null) {
			gaeanoticewebview.destroy();
			gaeanoticewebview = null;
		}
		if (dialog != null ) {				
			dialog.dismiss();
			dialog = null;
		}
		
		if (bannerItemList != null) {
			bannerItemList.clear();
		}
		rootViewNotice = null;
		banner = null;		
		btn_close = null;
		im_checked = null;
		im_unchecked = null;
		tl_isNoToday = null;
		mContext = null;
	}

	private static final class CloseClickListener implements View.OnClickListener {
		final Context context;

		CloseClickListener(Context context) {
			this.context = context;
		}

		@Override
		public void onClick(View v) {
			// Only a ticked box records the date, and closing while unticked stores nothing.
			if (!GaeaGameGaeaLoginNotice.isNoticeDialogShow) {
				GaeaGameSharedPreferencesUtil.setNoticeDialogShow(this.context, new Date());
			}
			// Dismisses without releasing the views; onDestroy does that.
			GaeaGameGaeaLoginNotice.dialog.dismiss();
		}
	}

	/**
	 * The "not again today" row: ticks or unticks it.
	 */
	private static final class NotTodayClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Flips the flag, then shows the ticked image when the flag is false and the unticked
			// image otherwise.
			GaeaGameGaeaLoginNotice.isNoticeDialogShow = !GaeaGameGaeaLoginNotice.isNoticeDialogShow;
			boolean ticked = !GaeaGameGaeaLoginNotice.isNoticeDialogShow;
			GaeaGameGaeaLoginNotice.im_checked.setVisibility(ticked ? View.VISIBLE : View.GONE);
			GaeaGameGaeaLoginNotice.im_unchecked.setVisibility(ticked ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * The notice banner's pages: each item's image, with its placeholder until the image is loaded.
	 */
	private static final class NoticeBannerAdapter extends Banner.BannerAdapter<BannerItem> {

		NoticeBannerAdapter(List<BannerItem> bannerItems) {
			super(bannerItems);
		}

		@Override
		public View getView(Context context, int position) {
			final BannerItem bannerItem = mDatas.get(position);
			final ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// The placeholder shows first. The callback replaces it only with a non-null bitmap
			// whose URL still matches this item, so a late result for another URL is ignored.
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

	private static final class BannerItemClickListener implements Banner.OnBannerItemClickListener {
		@Override
		public void onItemClick(int position) {
			GaeaLog.i("GaeaGameGaeaLoginNotice", "onItemClick position: " + position);
			BannerItem bannerItem = GaeaGameGaeaLoginNotice.bannerItemList.get(position);
			GaeaLog.i("GaeaGameGaeaLoginNotice", "getLinkURL:" + bannerItem.getLinkURL());
			// Items with no link ignore taps.
			if (!GaeaGameStringUtil.isEmpty(bannerItem.getLinkURL())) {
				// Bit showPosition of the browser mask chooses the target. With a mask of 5
				// (binary 101), positions 0 and 2 open an external browser and position 1 opens
				// the in-app web view.
				int flag = 1 << bannerItem.getShowPosition();
				if ((GaeaConfig.getBrowserOpen() & flag) > 0) {
					Uri uri = Uri.parse(bannerItem.getLinkURL());
					Intent intent = new Intent("android.intent.action.VIEW", uri);
					// NEW_TASK is required because the activity is started from the application
					// context, not from an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					GaeaGameGaeaLoginNotice.mContext.getApplicationContext().startActivity(intent);

				} else {
					GaeaGameNoticeWebview gaeaGameNoticeWebview = new GaeaGameNoticeWebview(GaeaGameGaeaLoginNotice.mContext, bannerItem);
					gaeaGameNoticeWebview.show();
				}
			}
		}
	}
	
}
