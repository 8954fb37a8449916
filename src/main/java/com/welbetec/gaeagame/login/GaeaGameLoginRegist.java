/*
 * Drives one login dialog per Activity in which three screens, each inflated from a ViewStub on
 * first use, are switched by visibility: account login/register, forgot password, and the
 * second-login screen wired by GaeaGameLoginCenterTwice. A single shared instance keeps the
 * dialog, the views and the flags isRegist and isForgetPsw. The Back key and the back icon read
 * these flags, plus isTwiceForget of GaeaGameLoginCenterTwice, to step back one screen.
 * gaeaLoginOrRegist must run first, since every view method uses dialogLoginCenter and mContext.
 * Submitting sends the name and password, or the forgotten-password email, to
 * GaeaGameAccountLoginManager.
 */
package com.welbetec.gaeagame.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameToastUtil;
import com.welbetec.gaeagame.base.android.view.MainDialog;
import com.welbetec.gaeagame.base.gaeagameaccount.dao.GaeaUserEntityRq;
import com.welbetec.gaeagame.lib.log.GaeaLog;

/**
 * GaeaGame 帐号登录或是注册窗口
 * 负责显示注册登录界面
 * 
 * */


public class GaeaGameLoginRegist{
	private static final String TAG = "GaeaGameLoginOrRegist";
	
	/**
	 * Created on the first getInstance call; later calls return the same object.
	 */
	public static GaeaGameLoginRegist gaeaGameLoginRegist = null;
	/**
	 * True while the login screen is in register mode; it decides whether the submit button
	 * registers or logs in.
	 */
	public Boolean isRegist = false;
	/**
	 * True while the forgot-password screen is showing, so Back returns to the login screen.
	 */
	Boolean isForgetPsw = false;
	/**
	 * Must be an Activity, because gaeaLoginOrRegist casts it; a change of context discards the
	 * cached dialog.
	 */
	Context mContext;
	
	public MainDialog dialogLoginCenter;
	
	ImageView btn_back,btn_showPwd,btn_hidePwd;
	TextView btn_agreement, tv_zc_forgotpsw, tv_zc_justregist;
	View loginTwiceContent,loginRegistContent,forgetContent;
	ViewStub vs_loginregist,vs_logintwice,vs_fgpsw;
	Button btn_registOrlogin;
	EditText userName, userPwd, userName_forget;
	IGaeaLoginCenterListener igaeaLoginCenterListener;
	
	private GaeaGameLoginRegist() {
		
	}
	
	public static GaeaGameLoginRegist getInstance() {
		if (gaeaGameLoginRegist == null) {
			synchronized (GaeaGameLoginRegist.class) {
				if (gaeaGameLoginRegist == null) {
					gaeaGameLoginRegist = new GaeaGameLoginRegist();
				}
			}
		}
		return gaeaGameLoginRegist;
	}
	
	private void initGaeaLoginCenter() {
		GaeaGame.verifyLanguage();
		// The dialog is built once for each Activity; later calls from the same Activity reuse it.
		if (dialogLoginCenter ==null){  
			// The dialog theme is looked up by name in the app's own package.
			dialogLoginCenter = new MainDialog(mContext, mContext.getResources().getIdentifier("Translucent_NoTitle", "style",  
					mContext.getPackageName()));  
			// Back and outside touches do not cancel the dialog; the key listener below handles
			// Back instead.
			dialogLoginCenter.setCancelable(false);
			dialogLoginCenter.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// The Back key steps back one screen in this order: twice-forget to twice
					// view, forget or register to login view, otherwise back to the login center
					// dialog. It never dismisses this dialog. One press steps once: it acts on the
					// key down only.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
						if (GaeaGameLoginCenterTwice.getInstance().isTwiceForget) {
							GaeaGameLoginCenterTwice.getInstance().isTwiceForget = false;
							initGaeaLoginTwiceView();
							return true;
					 	 }
						if (isForgetPsw) {
							initGaeaLoginView();
							isForgetPsw = false;
							return true;
						}
						if (isRegist) {
							initGaeaLoginView();
							return true;
						}
						if (GaeaGameLoginCenter.dialogLoginCenter != null) {
							if (GaeaGameLoginCenter.dialogLoginCenter.isShowing()==false) {
								GaeaGameLoginCenter.dialogLoginCenter.show();
							}
						}else {
							GaeaGameLoginCenter.gaeaLoginCenter(mContext, igaeaLoginCenterListener, GaeaGameLoginCenter.SHOWBACK);
						}
						return true;
					}
					return false;
				}
			});
			// The root layout holds the three ViewStubs and the back icon, so this is set once
			// before any screen is inflated.
			dialogLoginCenter.setContentView(GaeaGameRhelperUtil.getLayoutResIDByName(mContext, "com_gaeagame_gaea_login_root"));
			btn_back = (ImageView) dialogLoginCenter.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext, "im_zc_fh"));
			// The back icon's listener is installed once for each new dialog.
			initGlobalClickListener();
		}
		
		
		
	}
	
	/**
	 * 切换注册登录
	 * */
	public void gaeaLoginOrRegist(Context context, IGaeaLoginCenterListener igaeaLoginCenterListener, Boolean isLoginView){
		// Replaced on every call, so later callbacks go to the most recent caller.
		this.igaeaLoginCenterListener = igaeaLoginCenterListener;
		// A new context drops the dialog and all three screens so they are rebuilt for the new
		// Activity; the ViewStub fields are reassigned when each screen is next inflated.
		if (mContext != context) {
			dialogLoginCenter = null;
			loginTwiceContent = loginRegistContent = forgetContent = null;
		}
		this.mContext = context;
		
			initGaeaLoginCenter();
			// true opens the login screen and false opens the second-login screen.
			if (isLoginView) {
				initGaeaLoginView();
			}else {
				initGaeaLoginTwiceView();
			}
			
			// The dialog is not shown for an Activity that is already finishing, so no window is
			// added to a closing screen.
			if (!((Activity) context).isFinishing()) {
				dialogLoginCenter.show();
			}  
	}
	
	/**
	 * 初始化用忘记密码界面
	 * */
	void initGaeaForgetPswView() {
		GaeaLog.i(TAG, "initGaeaForgetPswView");
		// The first call inflates the stub and wires the submit button; later calls only switch
		// visibility and refill the email.
		if (forgetContent == null) {
			vs_fgpsw = (ViewStub) dialogLoginCenter.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext, "vs_fgpsw"));
			forgetContent = vs_fgpsw.inflate();
			
			Button btn_fgpsw_commit = (Button) dialogLoginCenter.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext, "btn_fgpsw_commit"));
			TextView tv_fgpsw_lxkf = (TextView) dialogLoginCenter.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext, "tv_fgpsw_lxkf"));
			// Builds the help text as HTML: the tip string, then the support email from GaeaConfig
			// in light blue inside full-width brackets.
			tv_fgpsw_lxkf.setText(Html.fromHtml(GaeaGameStringUtil.resIdtoString(mContext, "eamil_verify_tip") +"<font color='#a5d1f9'>（"+GaeaConfig.getCs_email() +"）</font>" ));
			
			userName_forget = (EditText) dialogLoginCenter.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext, "et_username"));
	
			btn_fgpsw_commit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String emailStr = userName_forget.getText().toString().trim();
					//处理输入邮箱为空的情况
					if (TextUtils.isEmpty(emailStr)) {
						GaeaGameToastUtil.ShowLongInfo(GaeaGameStringUtil.resIdtoString("input_email"));
						return;
					}
					
					// Any non-empty trimmed text is sent as the email; no format check is made
					// here.
					GaeaGameAccountLoginManager.gaeaMissPwd(mContext, emailStr, igaeaLoginCenterListener);
				}
			});
		}
		if (loginRegistContent != null)
			loginRegistContent.setVisibility(View.GONE);
		if (forgetContent != null)
			forgetContent.setVisibility(View.VISIBLE);
		if (loginTwiceContent != null)
			loginTwiceContent.setVisibility(View.GONE);
		String email = null;
		if (userName != null)
			email = userName.getText().toString().trim();
		if (GaeaGameLoginCenterTwice.getInstance().userName != null && GaeaGameLoginCenterTwice.getInstance().isTwiceForget) {
			email = GaeaGameLoginCenterTwice.getInstance().userName.getText().toString().trim();
		}
		if (!GaeaGameStringUtil.isEmpty(email)) {
			userName_forget.setText(email);
		}
		// Read by the Back key and the back icon to return to the login screen.
		isForgetPsw = true;
		btn_back.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 登录二次弹窗
	 */
	public void initGaeaLoginTwiceView() {
		GaeaLog.i(TAG, "initGaeaLoginTwiceView");
		GaeaLog.i(TAG, "loginTwiceContent = " + (loginTwiceContent==null));
		// On first show the screen is inflated and handed to GaeaGameLoginCenterTwice together
		// with the dialog and listener, which wires its contents.
		if (loginTwiceContent == null) {
			vs_logintwice = (ViewStub) dialogLoginCenter.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext, "vs_logintwice"));
			loginTwiceContent = vs_logintwice.inflate();
			GaeaGameLoginCenterTwice.getInstance().gaeaLoginCenterTwice(mContext,dialogLoginCenter,igaeaLoginCenterListener);
		}

		// These calls go through the ViewStub fields, and once a stub is inflated its
		// setVisibility applies to the inflated view, so the effect matches the other screens. The
		// null checks skip screens not inflated since the last context change.
		if (loginRegistContent != null) 
			vs_loginregist.setVisibility(View.GONE);
		if (forgetContent != null) 
			vs_fgpsw.setVisibility(View.GONE);
		
		if (loginTwiceContent != null) 
			vs_logintwice.setVisibility(View.VISIBLE);
		// No back icon is shown on this screen, so only the Back key leaves it.
		btn_back.setVisibility(View.GONE);
	}
	
	/**
	 * 初始化用户登录界面
	 * */
	void initGaeaLoginView() {
		GaeaLog.i(TAG, "initGaeaLoginView");
		// The first call inflates the stub and caches the views that the listeners and the
		// register mode use.
		if (loginRegistContent == null) {
			vs_loginregist = (ViewStub) dialogLoginCenter.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext, "vs_loginregist"));
			loginRegistContent = vs_loginregist.inflate();
			
			btn_registOrlogin = (Button) dialogLoginCenter.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext, "btn_zc_registorlogin"));
			btn_hidePwd = (ImageView) dialogLoginCenter.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext, "im_zc_mm_by"));
			btn_showPwd = (ImageView) dialogLoginCenter.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext, "im_zc_mm_zy"));
			btn_agreement = (TextView) dialogLoginCenter.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext, "tv_zc_detail"));
			userName = (EditText) dialogLoginCenter.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext, "et_username"));
			userPwd = (EditText) dialogLoginCenter.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext, "et_userpsw"));
			tv_zc_forgotpsw = (TextView) dialogLoginCenter.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext, "tv_zc_forgotpsw"));
			tv_zc_justregist = (TextView) dialogLoginCenter.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext, "tv_zc_justregist"));
		}
		
		// Hint and button text are reset on every call, which undoes register mode.
		userName.setHint(GaeaGameRhelperUtil.getStringResIDByName(mContext, "login_regist_username_hint"));
		btn_registOrlogin.setText(GaeaGameRhelperUtil.getStringResIDByName(mContext, "login_game"));
		
		if (loginRegistContent != null) 
			loginRegistContent.setVisibility(View.VISIBLE);
		if (forgetContent != null) 
			forgetContent.setVisibility(View.GONE);
		if (loginTwiceContent != null) 
			loginTwiceContent.setVisibility(View.GONE);
		tv_zc_forgotpsw.setVisibility(View.VISIBLE);
		tv_zc_justregist.setVisibility(View.VISIBLE);
		btn_back.setVisibility(View.VISIBLE);
		// Listeners are set again on each show, and each one replaces the one before it.
		initLoginRegistClickListener();
		// Only register mode is cleared here; callers coming from the forgot screen clear
		// isForgetPsw themselves.
		isRegist = false;
	}
	
	/**
	 * 用户登录界面中切换注册或返回的注册界面
	 * */
	void initGaeaRegistView() {
		GaeaLog.i(TAG, "initGaeaRegistView");
		// If the login screen is not yet inflated, it is built first and the method calls itself
		// once; that second call takes this branch because loginRegistContent is now set.
		if (loginRegistContent != null) {
			// Register mode reuses the login fields and button with a different hint and label,
			// and hides the forgot and register links.
			userName.setHint(GaeaGameRhelperUtil.getStringResIDByName(mContext, "input_email"));
			btn_registOrlogin.setText(GaeaGameRhelperUtil.getStringResIDByName(mContext, "login_regist_just_regist"));
			tv_zc_forgotpsw.setVisibility(View.GONE);
			tv_zc_justregist.setVisibility(View.GONE);
			isRegist = true;
		}else {
			initGaeaLoginView();
			initGaeaRegistView();
		}
	}
	
	
	/**
	 * A single handler for the back icon, installed when the dialog is built.
	 */
	void initGlobalClickListener() {
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

					// Checks run in the same order as the Back key handler, and clear the same
					// flags.
					if (GaeaGameLoginCenterTwice.getInstance().isTwiceForget) {
						GaeaLog.i(TAG, "GaeaGameLoginCenterTwice.getInstance().isTwiceForget:"+GaeaGameLoginCenterTwice.getInstance().isTwiceForget);
					   GaeaGameLoginCenterTwice.getInstance().isTwiceForget =false;
					   initGaeaLoginTwiceView();
					}
					else if (isForgetPsw) {
					   initGaeaLoginView();
					   isForgetPsw = false;
					} 
					else if (isRegist) {
					   initGaeaLoginView();
					} 
					else {
					   //隐藏界面回到没有登录的界面
				    	dialogLoginCenter.dismiss();
				    	// The dialog was just dismissed, unlike with the Back key, then the login
				    	// center dialog is shown again or built with SHOWBACK if none exists.
				    	if (GaeaGameLoginCenter.dialogLoginCenter != null)
				    		GaeaGameLoginCenter.dialogLoginCenter.show();
				    	else // 帐号二次登录和通用界面，点击back，再次创建gae go 失败界面
				    		GaeaGameLoginCenter.gaeaLoginCenter(mContext, igaeaLoginCenterListener, GaeaGameLoginCenter.SHOWBACK);
				    	}
			}
		});
	}
	
	/**
	 * 注册或登录界面 点击监听
	 */
	void initLoginRegistClickListener() {	
		// Each field swaps between the focused and normal drawables as focus moves.
		userName.setOnFocusChangeListener(new OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					userName.setBackgroundResource(GaeaGameRhelperUtil.getDrawableResIDByName(mContext, "com_gaeagame_edittext_focused"));
				}else {
					userName.setBackgroundResource(GaeaGameRhelperUtil.getDrawableResIDByName(mContext, "com_gaeagame_edittext_normal"));
				}				
			}
		});
		userPwd.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					userPwd.setBackgroundResource(GaeaGameRhelperUtil.getDrawableResIDByName(mContext, "com_gaeagame_edittext_focused"));
				}else {
					userPwd.setBackgroundResource(GaeaGameRhelperUtil.getDrawableResIDByName(mContext, "com_gaeagame_edittext_normal"));
				}				
			}
		});
		btn_registOrlogin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both values are trimmed, so a name or password of only spaces counts as empty.
				String username = userName.getText().toString().trim();
				String userpwd = userPwd.getText().toString().trim();
				GaeaUserEntityRq accountRegist = new GaeaUserEntityRq();
				
				// If either value is empty, a toast is shown and no request is sent.
				if(GaeaGameStringUtil.isEmpty(username) || GaeaGameStringUtil.isEmpty(userpwd)){
					GaeaGameToastUtil.ShowShortInfo(mContext, mContext.getString(GaeaGameRhelperUtil.getStringResIDByName(mContext, "name_is_null")));
					return;
				}
				
				accountRegist.setName(username);
				accountRegist.setPwd(userpwd);
				// isRegist picks registration or login; both requests get the dialog and the
				// listener.
				if (isRegist) GaeaGameAccountLoginManager.gaeaRegistRequest(mContext,accountRegist,dialogLoginCenter,igaeaLoginCenterListener);
				else GaeaGameAccountLoginManager.gaeaLoginRequest(mContext, accountRegist, dialogLoginCenter, igaeaLoginCenterListener);	
			}
		});
		tv_zc_justregist.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initGaeaRegistView();
				
			}
		});
		tv_zc_forgotpsw.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {			
				initGaeaForgetPswView();
			}
		});
		
		//显示密码,自动把EditText里的密码设置成输入明文
		btn_showPwd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the icon for the next action stays visible; HideReturnsTransformationMethod
				// shows the password as plain text.
				btn_hidePwd.setVisibility(View.VISIBLE);
				btn_showPwd.setVisibility(View.GONE);
				userPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());  

			}
		});
		
		//隐藏密码,自动把EditText里的密码设置成输入暗文
		btn_hidePwd.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						btn_hidePwd.setVisibility(View.GONE);
						btn_showPwd.setVisibility(View.VISIBLE);
						// PasswordTransformationMethod masks the text again, and the icons swap
						// back.
						userPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());  
					}
				});

	}
}
