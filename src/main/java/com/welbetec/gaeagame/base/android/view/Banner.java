package com.welbetec.gaeagame.base.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * Shows the pages of its adapter one at a time, turning to the next every few seconds; a tap on a
 * page reports its position.
 */
public class Banner extends ViewFlipper {
	/**
	 * Time between pages in milliseconds.
	 */
	private static final int FLIP_INTERVAL = 4000;

	private BannerAdapter<?> bannerAdapter;
	private OnBannerItemClickListener onBannerItemClickListener;

	public interface OnBannerItemClickListener {
		void onItemClick(int position);
	}

	/**
	 * Makes the view of each page.
	 */
	public abstract static class BannerAdapter<T> {
		protected final List<T> mDatas;

		public BannerAdapter(List<T> datas) {
			mDatas = datas;
		}

		public int getCount() {
			return mDatas == null ? 0 : mDatas.size();
		}

		public abstract View getView(Context context, int position);
	}

	public Banner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFlipInterval(FLIP_INTERVAL);
	}

	/**
	 * Pages are built only in notifyDataHasChanged, so call it after setting an adapter.
	 */
	public void setBannerAdapter(BannerAdapter<?> adapter) {
		bannerAdapter = adapter;
	}

	public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
		onBannerItemClickListener = listener;
	}

	/**
	 * Rebuilds the pages from the adapter and starts at the first one.
	 */
	public void notifyDataHasChanged() {
		// Stopped first so the flipper does not turn while its pages are replaced.
		stopFlipping();
		removeAllViews();
		int count = bannerAdapter == null ? 0 : bannerAdapter.getCount();
		for (int i = 0; i < count; i++) {
			// Kept in a final copy so each page reports its own index.
			final int position = i;
			View page = bannerAdapter.getView(getContext(), position);
			page.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onBannerItemClickListener != null) {
						onBannerItemClickListener.onItemClick(position);
					}
				}
			});
			addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		// A single page never flips; with no pages the view is empty.
		if (count > 1) {
			startFlipping();
		}
	}
}
