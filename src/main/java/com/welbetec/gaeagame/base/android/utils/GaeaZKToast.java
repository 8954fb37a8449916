/*
 * Shows a short message bar, with an optional icon at each end, by adding one shared inflated view
 * to the WindowManager and removing it after a set time. makeZKToast builds a new settings object,
 * records the context and inflates the shared view on first use. The show overloads store timing
 * and position, then post the instance to a main-looper Handler whose handleMessage calls the
 * no-argument show. That show copies the settings into the shared views, adds or updates the
 * window, and schedules the dismiss Runnable. All view, window and showing state is static, so
 * every instance draws into the same view, and onDestroy clears it, so makeZKToast must run again
 * before the next show.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.lib.log.GaeaLog;

/**
 * 通过WindowManager弹出的自定义提示框
 */
public class GaeaZKToast {

	/**
	 * These ids are looked up once, when the class initializes, through GaeaGame.CONTEXT;
	 * makeZKToast does its own lookups with the context it is given.
	 */
	public static final int ID_zktoast_iv_start = GaeaGameRhelperUtil.getIdResIDByName(
			GaeaGame.CONTEXT, "zktoast_iv_start");

	public static final int ID_zktoast_iv_end = GaeaGameRhelperUtil.getIdResIDByName(
			GaeaGame.CONTEXT, "zktoast_iv_end");

	public static final int ID_zktoast_tv_message = GaeaGameRhelperUtil.getIdResIDByName(
			GaeaGame.CONTEXT, "zktoast_tv_message");

	private final static String TAG = "GaeaGameZKToast";

	/**
	 * 专属提示框
	 */
	private static GaeaZKToast mZkToast;

	/** 动画ID */
	private int animations = android.R.style.Animation_Translucent;

	/**
	 * Replaced by every makeZKToast call and used to inflate the view and fetch the WindowManager;
	 * onDestroy clears it.
	 */
	private static Context mContext;

	/** 窗口管理器 */
	static WindowManager windowManager;

	/** 弹出窗口管理参数 */
	private static LayoutParams windowManagerParams;

	/** 主窗体 */
	static View popToastView;

	/** 加载视图管理器 */
	private static LayoutInflater mLayoutInflater;

	/** 开始图标 */
	private static ImageView zktoast_iv_start;

	/** 结束图标 */
	private static ImageView zktoast_iv_end;

	/** 消息内容 */
	private static TextView zktoast_tv_message;

	/** 显示时长（毫秒） */
	private int durationMillis;

	/** 开始图标ID */
	private int startIconRes;

	/** 结束图标ID */
	private int endIconRes;

	/** 字符信息 */
	private String strMessge;

	/** 消息显示位置 */
	private int messageGravity;

	/** 是否显示 */
	public static boolean isShowing = false;

	/** 点击被调用 */
	private OnClickListener mClickListener;

	/** 颜色 */
	private int messageColor;

	/** 自定义位置X */
	private int x;

	/** 自定义位置Y */
	private int y;

	/**
	 * Handler延迟
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.obj is the instance posted by the five-argument show; show() reads its fields at
			// delivery, so changes made after posting but before delivery still apply.
			GaeaZKToast zkToast = (GaeaZKToast) msg.obj;
			zkToast.show();
		}

	};

	/**
	 * Created on the first makeZKToast call and reused afterwards; onDestroy leaves it in place,
	 * and its null checks let it run harmlessly after the views are gone.
	 */
	private static Runnable rDismissToast;

	private GaeaZKToast() {
	}

	/** 构造提示消息 */
	public static GaeaZKToast makeZKToast(Context context, String strMessage) {
		return GaeaZKToast.makeZKToast(context, strMessage, -1, -1, null);
	}

	/**
	 * 构造提示消息
	 * @param strMessage
	 * @param startIconRes
	 * @param endIconRes
	 */
	public static GaeaZKToast makeZKToast(Context context, String strMessage, int startIconRes,
			final int endIconRes, OnClickListener pClickListener) {
		// Each call replaces the static mZkToast, but the returned object keeps its own settings;
		// only the views it fills are shared.
		mZkToast = new GaeaZKToast();
		mZkToast.setStrMessge(strMessage);
		mZkToast.setEndIconRes(endIconRes);
		mZkToast.setStartIconRes(startIconRes);
		mZkToast.setmClickListener(pClickListener);
		mZkToast.setMessageColor(Color.BLACK);
		// This default is overwritten by every show overload: show(int) passes 0, which show()
		// turns into Gravity.CENTER.
		mZkToast.setMessageGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		GaeaZKToast.mContext = context;
		if (mHandler == null)
			mHandler = new Handler();
		if (rDismissToast == null) {
			rDismissToast = new Runnable() {

				@Override
				public void run() {

					if (windowManager != null && popToastView != null) {
						// isAttachedToWindow exists from API 19, so older releases remove the view
						// without that check.
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
							if (popToastView.isAttachedToWindow()) {
								windowManager.removeView(popToastView);
							}
						} else {
							windowManager.removeView(popToastView);
						}
					}

					// Cleared even when there was no view to remove, so the next show adds the
					// view again instead of updating it.
					isShowing = false;

				}
			};
		}

		// The view and its three children are inflated once between onDestroy calls; later
		// makeZKToast calls reuse them even when given a different context.
		if (popToastView == null) {
			if (mLayoutInflater == null)
				mLayoutInflater = (LayoutInflater) GaeaZKToast.mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			popToastView = mLayoutInflater.inflate(GaeaGameRhelperUtil.getLayoutResIDByName(
					GaeaZKToast.mContext, "com_gaeagame_zktoast"), null);
			zktoast_iv_start = (ImageView) popToastView.findViewById(GaeaGameRhelperUtil
					.getIdResIDByName(GaeaZKToast.mContext, "zktoast_iv_start"));
			zktoast_iv_end = (ImageView) popToastView.findViewById(GaeaGameRhelperUtil
					.getIdResIDByName(GaeaZKToast.mContext, "zktoast_iv_end"));
			zktoast_tv_message = (TextView) popToastView.findViewById(GaeaGameRhelperUtil
					.getIdResIDByName(GaeaZKToast.mContext, "zktoast_tv_message"));

		}

		return mZkToast;
	}

	/**
	*	关闭使用Activity，结束时候调用
	*/
	public static void onDestroy() {
		GaeaLog.i(TAG, "onDestroy");

		// removeViewImmediate detaches synchronously, before the view references below are
		// dropped.
		if (isShowing) {
			if (windowManager != null) {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
					if (popToastView.isAttachedToWindow()) {
						windowManager.removeViewImmediate(popToastView);
					}
				} else {
					windowManager.removeViewImmediate(popToastView);
				}
			}
			isShowing = false;
		}
		// Shows still queued are dropped with the views they would use.
		mHandler.removeCallbacksAndMessages(null);
		// After these resets show() would hit null views, so a new makeZKToast call is needed
		// first.
		mContext = null;
		windowManager = null;
		popToastView = null;
		mLayoutInflater = null;
		windowManagerParams = null;
		mZkToast = null;
		zktoast_iv_start = null;
		zktoast_iv_end = null;
		zktoast_tv_message = null;
	}

	/**
	 * Touches views and the WindowManager, so it must run on the main looper, which is where
	 * mHandler delivers it.
	 */
	final void show() {

		// An icon id of 0 hides that ImageView; any other value is loaded as a drawable.
		if (startIconRes == 0) {
			zktoast_iv_start.setVisibility(View.GONE);
		} else {
			zktoast_iv_start.setImageResource(startIconRes);
			zktoast_iv_start.setVisibility(View.VISIBLE);
		}

		if (endIconRes == 0) {
			zktoast_iv_end.setVisibility(View.GONE);
		} else {
			zktoast_iv_end.setImageResource(endIconRes);
			zktoast_iv_end.setVisibility(View.VISIBLE);
		}
		// A color of 0, which is also Color.TRANSPARENT, falls back to black.
		if (messageColor != 0) {
			zktoast_tv_message.setTextColor(messageColor);
		} else {
			zktoast_tv_message.setTextColor(Color.BLACK);
		}

		zktoast_tv_message.setText(strMessge);

		// 设置点击Liener
		zktoast_iv_start.setOnClickListener(mClickListener);
		zktoast_iv_end.setOnClickListener(mClickListener);
		zktoast_tv_message.setOnClickListener(mClickListener);

		if (windowManager == null) {
			windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		}

		// Fresh params on each call let updateViewLayout pick up changed gravity, offsets and
		// animation too.
		windowManagerParams = new LayoutParams();

		windowManagerParams.type = LayoutParams.TYPE_APPLICATION;
		windowManagerParams.format = PixelFormat.RGBA_8888;
		// FLAG_NOT_FOCUSABLE leaves key input with the activity, and FLAG_NOT_TOUCH_MODAL lets
		// touches outside the bar reach the windows below.
		windowManagerParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_FULLSCREEN;

		// 设置窗口大小
		windowManagerParams.width = LayoutParams.WRAP_CONTENT;
		windowManagerParams.height = LayoutParams.WRAP_CONTENT;

		// 设置显示位置
		windowManagerParams.gravity = Gravity.CENTER;
		if (messageGravity != 0) {
			windowManagerParams.gravity = messageGravity;
		}
		// -1 means keep the default offset of 0; any value from 0 upward is applied. For example,
		// show(2000) passes x = -1 and y = -1, so no offset is set.
		if (x > -1)
			windowManagerParams.x = x;
		if (y > -1)
			windowManagerParams.y = y;

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			GaeaLog.i(TAG, "mView.getClipToOutline() ========== "
					+ popToastView.getClipToOutline());
			// Turns off outline clipping so content drawn past the view's outline stays visible;
			// the log records the previous setting.
			popToastView.setClipToOutline(false);
		}

		// 动画
		windowManagerParams.windowAnimations = android.R.style.Animation_Translucent;
		// animations starts as Animation_Translucent, so this fallback only matters after
		// setShowAnimations(0).
		if (animations != 0) {
			windowManagerParams.windowAnimations = animations;
		}

		if (!isShowing) {

			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {

				if (!popToastView.isAttachedToWindow()) {
					windowManager.addView(popToastView, windowManagerParams);
				}
			} else {
				windowManager.addView(popToastView, windowManagerParams);
			}

			// Removing first keeps a single pending dismiss, so repeated shows restart the timer
			// rather than stacking removals.
			mHandler.removeCallbacks(rDismissToast);
			mHandler.postDelayed(rDismissToast, durationMillis);

			isShowing = true;
		} else {
			// When already showing, the window is re-laid out and the dismiss timer restarted: a
			// second show(3000) made one second into a 2000 ms bar keeps it up until 4000 ms after
			// the first. If updateViewLayout throws, the stack trace is printed and the old timer
			// stays.
			try {
				windowManager.updateViewLayout(popToastView, windowManagerParams);
				mHandler.removeCallbacks(rDismissToast);
				mHandler.postDelayed(rDismissToast, durationMillis);
				isShowing = true;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	public int getDurationMillis() {
		return durationMillis;
	}

	/**
	 * @return the endIconRes
	 */
	public int getEndIconRes() {
		return endIconRes;
	}

	public int getMessageColor() {
		return messageColor;
	}

	/**
	 * @return the messageGravity
	 */
	public int getMessageGravity() {
		return messageGravity;
	}

	/**
	 * @return the startIconRes
	 */
	public int getStartIconRes() {
		return startIconRes;
	}

	/**
	 * @return the strMessge
	 */
	public String getStrMessge() {
		return strMessge;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public OnClickListener getmClickListener() {
		return mClickListener;
	}

	/**
	 * Every show overload overwrites this with its own duration argument.
	 */
	public void setDurationMillis(int durationMillis) {
		this.durationMillis = durationMillis;
	}

	public void setEndIconRes(int endIconRes) {
		this.endIconRes = endIconRes;
	}

	/**
	 * 传递开始图标参数
	 * @param startIconRes:开始图片的id（例如：R.drawable.icon）
	 */
	public GaeaZKToast setImageStart(int startIconRes) {
		this.startIconRes = startIconRes;
		return this;
	}

	/**
	 * 传递结束图标参数
	 * @param endIconRes:结束图片的id（例如：R.drawable.icon）
	 */
	public GaeaZKToast setImagenEnd(int endIconRes) {
		this.endIconRes = endIconRes;
		return this;
	}

	public void setMessageColor(int messageColor) {
		this.messageColor = messageColor;
	}

	public void setMessageGravity(int messageGravity) {
		this.messageGravity = messageGravity;
	}

	/**
	 * 设置动画id（例如：R.style.animations_1s）
	 * @param animations
	 */
	public GaeaZKToast setShowAnimations(int animations) {
		this.animations = animations;
		return this;
	}

	/**
	 * 设置显示朝向（例如：Gravity.TOP | Gravity.CENTER_HORIZONTAL或Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL）
	 * @param messageGravity
	 */
	public GaeaZKToast setShowGravity(int messageGravity) {
		this.messageGravity = messageGravity;
		return this;
	}

	public void setStartIconRes(int startIconRes) {
		this.startIconRes = startIconRes;
	}

	public void setStrMessge(String strMessge) {
		this.strMessge = strMessge;
	}

	/**
	 * 传递字符颜色参数
	 * @param messageColor:颜色值(例如：Color.BLACK)
	 */
	public GaeaZKToast setTextColor(int messageColor) {
		this.messageColor = messageColor;
		return this;
	}

	/**
	 * X轴调整
	 */
	public void setX(int x) {
		this.x = x;
	}

	/**
	 * Y轴调整	<br/>
	 */
	public void setY(int y) {
		this.y = y;
	}

	/**
	 * 设置点击监听	(设置所有的都有点击事件)<br/>
	 */
	public void setmClickListener(OnClickListener mClickListener) {
		this.mClickListener = mClickListener;
	}

	/**
	 * @param durationMillis：持续显示时间
	 */
	public void show(int durationMillis) {
		// No delay, gravity 0 so the bar is centred, and no offsets.
		show(durationMillis, 0, 0, -1, -1);
		return;
	}

	public void show(int durationMillis, int messageGravity) {
		show(durationMillis, 0, messageGravity, -1, -1);
		return;
	}

	/**
	 * 通过主线程Handler延迟显示提示框
	 * @param durationMillis			显示毫秒时长
	 * @param delayMillis				延迟显示多少毫秒
	 * @param messageGravity		显示位置
	 * @param x									X轴调整
	 * @param y 								Y轴调整	<br/>
	 */
	public void show(int durationMillis, int delayMillis, int messageGravity, int x, int y) {
		// Written now but read only when the message is handled, after delayMillis on the main
		// looper.
		this.messageGravity = messageGravity;
		this.durationMillis = durationMillis;
		this.x = x;
		this.y = y;

		Message message = Message.obtain();
		message.obj = this;

		// Even with a delay of 0 the message goes through the queue, so show() never runs inside
		// this call, even on the main thread.
		mHandler.sendMessageDelayed(message, delayMillis);

	}

	/**
	 * 自定义显示毫秒和延迟显示时间
	 * @param durationMillis
	 * @param delayMillis:延迟时间
	 */
	public void showDelayed(int durationMillis, int delayMillis) {
		// Gravity 0 centres the bar, replacing the top position set by makeZKToast.
		show(durationMillis, delayMillis, 0, -1, -1);
		return;
	}

	/**
	 * 自定义显示毫秒和延迟显示时间
	 * @param durationMillis
	 * @param delayMillis
	 * @param messageGravity
	 */
	public void showDelayed(int durationMillis, int delayMillis, int messageGravity) {
		show(durationMillis, delayMillis, messageGravity, -1, -1);
		return;
	}

	/**
	 * 自定义显示毫秒和延迟显示时间
	 * @param durationMillis
	 * @param delayMillis
	 * @param messageGravity
	 * @param x
	 * @param y
	 */
	public void showDelayed(int durationMillis, int delayMillis, int messageGravity, int x, int y) {
		// Forwards unchanged to the five-argument show.
		show(durationMillis, delayMillis, messageGravity, x, y);
		return;
	}

}
