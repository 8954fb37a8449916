/*
 * Builds and shows the login-choice dialog, a one-row grid with an icon for each login type
 * enabled in GaeaConfig's bitmask. gaeaLoginCenter drives the order: initData rebuilds the icon
 * list, initGaeaLoginCenter creates or reuses the dialog and binds the list, then the dialog is
 * shown. State lives in public static fields, which GaeaGameLogin clears on teardown and
 * GaeaGameLoginCenterFirst reads to dismiss the dialog. Tapping an icon passes its id, one of the
 * five constants below, to GaeaGameLoginCenterFirst.gaeaLoginCenterFirst.
 */
package com.welbetec.gaeagame.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.base.android.IShowTipsDialogListener;
import com.welbetec.gaeagame.base.android.dao.GaeaGameDBDao;
import com.welbetec.gaeagame.base.android.model.GaeaLogoImage;
import com.welbetec.gaeagame.base.android.utils.GaeaGameExceptionUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.base.android.view.MainDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@SuppressLint("UseSparseArrays")
public class GaeaGameLoginCenter {

	private static final String TAG = "GaeaGameGaeaLoginCenter";

	/**
	 * Rebuilt by every initData call; the adapter is pointed at the new list after each rebuild.
	 */
	public static ArrayList<GaeaLogoImage> icon;

	public static LoginIconGvAdapter loginIconGvAdapter;

	public static MainDialog dialogLoginCenter;

	// 设置背景根布局
	public static RelativeLayout rl_root;

	// 返回按钮
	public static ImageView btnBack;

	// 图标
	public static GridView gv_logincenter;

	/** Google账号登录按钮id=1 **/
	public static final int GOOGLELOGO = 1;
	/** Facebook账号登录按钮id=2 **/
	public static final int FACEBOOKLOGO = 2;
	/** Twitter账号登录按钮id=3 **/
	public static final int TWITTERLOGO = 3;
	/** 游客账号登录按钮id=4 **/
	public static final int GUESTLOGO = 4;
	/** GaeaGame账号登录按钮id=5 **/
	public static final int GAEALOGO = 5;

	/**
	 * Closed and cleared in gaeaLoginCenter's finally block whenever it is non-null.
	 */
	public static Cursor c = null;

	// tag=true时显示返回键，tag=false时隐藏返回键
	public static boolean SHOWBACK = false;

	/**
	 * Gaea登录中心（<b>包含</b>登录按钮）
	 * 
	 * @param context
	 *            当前activity
	 * @param tag
	 *            SHOWBACK
	 * @param listener
	 *            协议监听
	 * */
	public static void gaeaLoginCenter(Context context,
			final IGaeaLoginCenterListener listener,boolean tag) {

		// With tag true the dialog is always shown, with the back button; with false it is shown
		// only when the local database holds a Gaea account, and otherwise the login-or-register
		// screen opens instead.
		SHOWBACK = tag;

		GaeaGame.verifyLanguage();
		if (tag) {
			initData(context);
			initGaeaLoginCenter(context, tag);
			// The context must be an Activity, since it is cast to check isFinishing before
			// showing.
			if (null != context && !((Activity) context).isFinishing()) {
				dialogLoginCenter.show();
			}
		} else {

			try {
				GaeaGameDBDao dbDao = GaeaGameDBDao.getInstance(context);
				if (dbDao.isHaveGaeaAccount()) {
					initData(context);
					initGaeaLoginCenter(context, false);
					if (null != context
							&& !((Activity) context).isFinishing()) {
						dialogLoginCenter.show();
					}
				} else {
					GaeaGameLoginRegist.getInstance().gaeaLoginOrRegist(context,
							listener, false);
				}
			} catch (Exception e) {
				// Failures from the database or dialog setup go to the exception helper instead of
				// reaching the caller.
				GaeaGameExceptionUtil.handle(e);
			} finally {
				if (c != null) {
					c.close();
					c = null;
				}
			}
		}
	}

	/**
	 * Rebuilds icon from GaeaConfig's login options, one bit per button in fixed order: 1 Google,
	 * 2 Facebook, 4 Twitter, 8 guest, 0x10 Gaea; e.g. options 0x13 yield Google, Facebook and
	 * Gaea.
	 */
	private static void initData(Context context) {
		// 先加载登陆选项
		icon = new ArrayList<GaeaLogoImage>();
		// gooleplus||g+||谷歌
		if ((GaeaConfig.getLoginTypeOptions() & 1) > 0) {
			icon.add(new GaeaLogoImage(
					GOOGLELOGO,
					GaeaGameRhelperUtil.getDrawableResIDByName(context,
							"com_gaeagame_googlelogo_selector")));
		}

		// facebook || FB||脸谱
		if ((GaeaConfig.getLoginTypeOptions() & 2) > 0) {
			icon.add(new GaeaLogoImage(
					FACEBOOKLOGO,
					GaeaGameRhelperUtil.getDrawableResIDByName(context,
							"com_gaeagame_facebooklogo_selector")));
		}

		// twitter || ||推特
		if ((GaeaConfig.getLoginTypeOptions() & 4) > 0) {
			icon.add(new GaeaLogoImage(
					TWITTERLOGO,
					GaeaGameRhelperUtil.getDrawableResIDByName(context,
							"com_gaeagame_twitterlogo_selector")));
		}

		// guest|| 游客登陆|| G
		if ((GaeaConfig.getLoginTypeOptions() & 8) > 0) {
			// 允许游客登陆时才加上游客按钮
			if (GaeaGameLoginCenterTwice.getInstance().isOnlyGuest) {
				// The guest button needs both bit 8 and GaeaGameLoginCenterTwice's isOnlyGuest
				// flag.
				icon.add(new GaeaLogoImage(
						GUESTLOGO,
						GaeaGameRhelperUtil.getDrawableResIDByName(context,
								"com_gaeagame_guestlogo_selector")));
			}

		}

		// gaea|| Gaea||G-logo
		if ((GaeaConfig.getLoginTypeOptions() & 0x10) > 0) {
			icon.add(new GaeaLogoImage(
					GAEALOGO,
					GaeaGameRhelperUtil.getDrawableResIDByName(context,
							"com_gaeagame_gaealogo_selector")));
		}

	}

	/**
	 * 登陆界面根据平台选项初值
	 * */
	private static void initGaeaLoginCenter(final Context context, boolean tag) {

		// The dialog and adapter are built once for each Activity. Later calls from the same Activity
		// reuse them, and the adapter is handed the list rebuilt by initData.
		if (dialogLoginCenter == null || loginIconGvAdapter.context.get() != context) {
			// The style and every view are looked up by resource name at runtime, so the layout
			// must define rl_root2, im_lg_back and gv_logincenter.
			dialogLoginCenter = new MainDialog(
					context,
					context.getResources().getIdentifier("Translucent_NoTitle",
							"style", context.getPackageName()));

			// Not cancelable, so Back does not close the dialog. The key listener instead shows a
			// tips dialog on key down and on repeats, and its Yes callback does nothing.
			dialogLoginCenter.setCancelable(false);
			dialogLoginCenter.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getAction() != KeyEvent.ACTION_UP) {

						GaeaGameUtil
								.getInstance()
								.showTipsDialog(
										context,
										GaeaGameStringUtil
												.resIdtoString(
														context,
														"dialog_message_1"),
										new IShowTipsDialogListener() {
											@Override
											public void onClickYes() {

											}
										});
					}
					return false;
				}
			});

			dialogLoginCenter.setContentView(GaeaGameRhelperUtil
					.getLayoutResIDByName(context,
							"com_gaeagame_skinlayout_root"));

			rl_root = (RelativeLayout) dialogLoginCenter
					.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context,
							"rl_root2"));

			btnBack = (ImageView) dialogLoginCenter
					.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context,
							"im_lg_back"));

			gv_logincenter = (GridView) dialogLoginCenter
					.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context,
							"gv_logincenter"));

			// The adapter's weak context is what the reuse check above compares, so it must be
			// created alongside the dialog.
			loginIconGvAdapter = new LoginIconGvAdapter(context,
					icon);

			gv_logincenter.setAdapter(loginIconGvAdapter);
		}

		if (tag) {
			btnBack.setVisibility(View.VISIBLE);
			// The listener is reattached on every call. A click dismisses this dialog and goes
			// back to whichever screen still has a dialog: GaeaGameLoginCenterTwice's dialog
			// (resetting isTwiceForget) or the login-or-register dialog. If both exist, both
			// branches run.
			btnBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (GaeaGameLoginCenterTwice.getInstance().dialog != null) {
						dialogLoginCenter.dismiss();
						GaeaGameLoginCenterTwice.getInstance().dialog.show();
						GaeaGameLoginCenterTwice.getInstance().isTwiceForget = false;
					}
					if (GaeaGameLoginRegist.getInstance().dialogLoginCenter != null) {
						dialogLoginCenter.dismiss();
						GaeaGameLoginRegist.getInstance().gaeaLoginOrRegist(
								context, GaeaGameLogin.iGaeaLoginCenterListener , false);
					}
				}
			});

		} else {
			btnBack.setVisibility(View.GONE);
		}

		// One column per icon keeps all buttons on a single row; the list is reassigned because a
		// reused adapter still holds the previous one.
		gv_logincenter.setNumColumns(icon.size());
		loginIconGvAdapter.list = icon;
		loginIconGvAdapter.notifyDataSetChanged();
	}

	/**
	 * 单独加载登录列表Gridview数据adapter
	 * */
	static class LoginIconGvAdapter extends BaseAdapter {

		public ArrayList<GaeaLogoImage> list;

		/**
		 * Held weakly, so the static adapter alone does not keep the Activity reachable; getView
		 * and the icon clicks read it through get().
		 */
		WeakReference<Context> context;

		public LoginIconGvAdapter(Context context,
				ArrayList<GaeaLogoImage> logoImages) {
			this.context = new WeakReference<Context>(context);
			this.list = logoImages;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolderLoginList holder = null;

			// A null convertView gets a newly inflated item whose child views are cached in a
			// holder via setTag; recycled views reuse that holder.
			if (convertView == null) {
				holder = new ViewHolderLoginList();
				if (context.get() != null) {
					convertView = ((LayoutInflater) context.get()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(GaeaGameRhelperUtil.getLayoutResIDByName(
									context.get(),
									"com_gaeagame_logincenter_gvitem"), null);

					holder.iv_icon = (ImageView) convertView
							.findViewById(GaeaGameRhelperUtil.getIdResIDByName(
									context.get(), "iv_icon"));

					holder.iv_tuijian = (ImageView) convertView
							.findViewById(GaeaGameRhelperUtil.getIdResIDByName(
									context.get(), "iv_tuijian"));

					holder.tv_tuijian = (TextView) convertView
							.findViewById(GaeaGameRhelperUtil.getIdResIDByName(
									context.get(), "tv_tuijian"));
					convertView.setTag(holder);
				}
			} else {
				holder = (ViewHolderLoginList) convertView.getTag();
			}
			// Only the Gaea button gets a recommendation badge: text for the zh-Hant-TW, zh-CN,
			// ko-KR and ja-JP languages, an image for any other.
			if (list.get(position).getLogoName() == GAEALOGO) {

				if (GaeaConfig.getLanguage().equals("zh-Hant-TW")
						|| GaeaConfig.getLanguage().equals("zh-CN")
						|| GaeaConfig.getLanguage().equals("ko-KR")
						|| GaeaConfig.getLanguage().equals("ja-JP")) {
					holder.tv_tuijian.setVisibility(View.VISIBLE);

				} else {
					holder.iv_tuijian.setVisibility(View.VISIBLE);
				}

			}
			holder.iv_icon.setImageResource(list.get(position).getResourceId());
			// The click listener captures position, so the id it dispatches belongs to the item
			// this view shows now.
			holder.iv_icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					GaeaGameLoginCenterFirst.gaeaLoginCenterFirst(context
							.get(), list.get(position).getLogoName(),
							GaeaGameLogin.iGaeaLoginCenterListener);
				}
			});
			return convertView;
		}
	}

	/**
	 * 
	 * 用于优化Logincenter gridview图标加载
	 * */
	static class ViewHolderLoginList {
		/**
		 * Child views of one grid item, looked up once when the item is inflated.
		 */
		ImageView iv_icon;
		ImageView iv_tuijian;
		TextView tv_tuijian;
	}

}
