/*
 * A singleton that builds and shows a modal consent dialog for a user agreement and a privacy
 * policy, then starts login once the user accepts. showAgreementDialog stores the Context and
 * listener, then showDialog runs on the UI thread. showDialog inflates the views in
 * initAgreementDialog, attaches click handlers in setListener, may preset both consent flags from
 * GaeaConfig, and then applies setVisibility. Each document's text is downloaded by searchRequest
 * on its own background thread. The result is posted to the shared Handler with what code 1 or 2,
 * which fills the matching TextView.
 */
package com.welbetec.gaeagame.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.base.android.view.MainDialog;
import com.welbetec.gaeagame.base.sqlite.GaeaGameSharedPreferencesUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class GaeaGameUserAgreementPolicyDialog {

    /**
     * Created lazily and never replaced, so every caller shares the same dialog, view fields and
     * consent flags.
     */
    private static GaeaGameUserAgreementPolicyDialog instance = null;
    /**
     * Null until the first initAgreementDialog call. It is set back to null when the dialog is
     * closed or accepted, so the next show builds a new MainDialog.
     */
    public MainDialog userAgreementDialog;
    private final String TAG = "GaeaGameUserAgreementPolicyDialog";
    private View.OnClickListener mClickListener;
    private Context mContext;

    TextView tv_registagreement,tv_registpolicy;
    private ImageView im_closebtn ,im_detail_useragreement1,im_detail_useragreement2,im_detail_userunagreement1,im_detail_userunagreement2;
    private RelativeLayout rl_myagreet1,rl_myagreet2;
    private Button agreeBtn;
    private TextView txt_agree1,txt_agree2,tv_detail_useragreement,tv_detail_useragreement2;

    /**
     * Created with the no-argument constructor, so it uses the looper of the thread that first
     * calls getInstance. The text is built by concatenating with "", so a null obj would show as
     * "null".
     */
    Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            if (msg.what == 1) {
                tv_registagreement.setText(""+msg.obj);
            } else if (msg.what == 2) {
                tv_registpolicy.setText(""+msg.obj);
            }
        }
    };

    private GaeaGameUserAgreementPolicyDialog() {

    }

    /**
     * Synchronized so that two threads making the first call at the same time still end up with
     * one instance.
     */
    public static synchronized GaeaGameUserAgreementPolicyDialog getInstance() {
        if (instance == null) {
            instance = new GaeaGameUserAgreementPolicyDialog();
        }

        return instance;
    }

    /**
     * Calls setContentView on each run, even when the dialog is reused, so all view fields point
     * at freshly inflated views. Layout, ids and strings are looked up by name at run time through
     * GaeaGameRhelperUtil.
     */
    private void initAgreementDialog(Context context) {
        if (userAgreementDialog == null) {
            userAgreementDialog = new MainDialog(context,
                    context.getResources().getIdentifier("Translucent_NoTitle", "style", context.getPackageName()));

        }
        // Back presses and outside touches cannot dismiss the dialog; only the button handlers set
        // in setListener can close it.
        userAgreementDialog.setCancelable(false);
        userAgreementDialog.setContentView(GaeaGameRhelperUtil.getLayoutResIDByName(context, "com_gaeagame_regist_policy"));
        RelativeLayout ll_registpolicy_root = (RelativeLayout) userAgreementDialog
                .findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "ll_registpolicy_root"));
        im_closebtn =(ImageView)userAgreementDialog
                .findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "im_closebtn"));
        // Hidden here, so the close handler attached in setListener cannot be tapped unless this
        // visibility is changed.
        im_closebtn.setVisibility(View.INVISIBLE);
        agreeBtn = (Button)userAgreementDialog
                .findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "btn_xieyi_commit"));
        rl_myagreet1=(RelativeLayout)userAgreementDialog
                .findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "rl_myagreet1"));
        rl_myagreet2=(RelativeLayout)userAgreementDialog
                .findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "rl_myagreet2"));
        im_detail_useragreement1=(ImageView)userAgreementDialog
                .findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "im_agree_kuang1"));
        im_detail_userunagreement1=(ImageView)userAgreementDialog
                .findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "im_unagree_kuang1"));
        im_detail_useragreement2=(ImageView)userAgreementDialog
                .findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "im_agree_kuang2"));
        im_detail_userunagreement2=(ImageView)userAgreementDialog
                .findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "im_unagree_kuang2"));
        tv_detail_useragreement=(TextView) userAgreementDialog
                .findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "tv_detail_useragreement"));
        // setText receives a string resource id, so the text comes from the app's resources rather
        // than from the network.
        tv_detail_useragreement.setText(GaeaGameRhelperUtil.getStringResIDByName(context, "login_regist_policy_useragreement"));
        tv_detail_useragreement2=(TextView) userAgreementDialog
                .findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "tv_detail_useragreement2"));
        tv_detail_useragreement2.setText(GaeaGameRhelperUtil.getStringResIDByName(context, "login_regist_policy_privatepolicy"));
        txt_agree1=(TextView) userAgreementDialog
                .findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "txt_agree1"));
        txt_agree1.setText(GaeaGameRhelperUtil.getStringResIDByName(context, "login_regist_policy_agree_text"));
        txt_agree2=(TextView) userAgreementDialog
                .findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "txt_agree2"));
        txt_agree2.setText(GaeaGameRhelperUtil.getStringResIDByName(context, "login_regist_policy_agree_text"));
        tv_registagreement =(TextView)userAgreementDialog
                .findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "tv_registagreement"));
        // Lets the downloaded text, which can be long, scroll inside the TextView.
        tv_registagreement.setMovementMethod(ScrollingMovementMethod.getInstance());
         // The download runs off the UI thread because Android forbids network calls there. The
         // text appears after the dialog is shown, and the two downloads may finish in either
         // order.
         new Thread( new Runnable() {
            @Override
            public void  run() {
                String str = searchRequest(GaeaConfig.getUserAgreementURL());
                Message msg = new Message();
                msg.obj = str;
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }).start();
        // Same pattern as the agreement text, but it uses the privacy policy URL and what code 2.
        tv_registpolicy =(TextView)userAgreementDialog
                .findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "tv_registpolicy"));
        tv_registpolicy.setMovementMethod(ScrollingMovementMethod.getInstance());
        new Thread( new Runnable() {
            @Override
            public void  run() {
                String str = searchRequest(GaeaConfig.getPrivacyPolicyURL());
                Message msg = new Message();
                msg.obj = str;
                msg.what = 2;
                handler.sendMessage(msg);
            }
        }).start();

        userAgreementDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }

    /**
     * Must run after initAgreementDialog, because it uses the view fields that method assigns.
     * agreeListener only decides whether the agree button gets a handler; that handler runs its
     * own fixed steps instead.
     */
    private void setListener(final Context context, View.OnClickListener agreeListener) {

        im_closebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nulling the field after dismiss forces the next showDialog to build a new
                // dialog.
                userAgreementDialog.dismiss();
                userAgreementDialog = null;
            }
        });
        if (agreeListener != null) {

            // 同意隐私政策
            agreeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Order: close the dialog, drop the reference, save that the policy no longer
                    // needs to be shown, then start the login center with false as its third
                    // argument.
                    userAgreementDialog.dismiss();
                    userAgreementDialog = null;
                    GaeaGameSharedPreferencesUtil.setPolicyShow(context,false);
                    GaeaGameLoginCenter.gaeaLoginCenter(GaeaConfig.getContext(),GaeaGameLogin.iGaeaLoginCenterListener,false);
                }
            });
        }
        // Each tap flips the agreement flag. setVisibility then redraws both check images and the
        // button state from the flags.
        rl_myagreet1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if(isUserAgreement) {
                    isUserAgreement = false;
                }
                else {
                    isUserAgreement = true;
                }
                setVisibility();
            }
        });

        rl_myagreet2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if(isUserPolicy){
                    isUserPolicy = false;
                }
                else {
                    isUserPolicy = true;
                }
                setVisibility();
            }
        });

    }
    /**
     * Because the object is a singleton, these flags keep their values across shows. showDialog
     * only ever sets them to true.
     */
    boolean isUserAgreement = false;
    boolean isUserPolicy = false;
    /**
     * Example: agreement true and policy false disables the button at 0.5 alpha, shows the agreed
     * image in the first row and the unagreed image in the second.
     */
    final void setVisibility( ){
        if(isUserPolicy && isUserAgreement) {
            agreeBtn.setEnabled(true);
            agreeBtn.setAlpha(1.0f);
        }
        else {
            agreeBtn.setEnabled(false);
            agreeBtn.setAlpha(0.5f);
        }

        if(isUserAgreement){
            im_detail_userunagreement1.setVisibility(View.INVISIBLE);
            im_detail_useragreement1.setVisibility(View.VISIBLE);
        }else{
            im_detail_userunagreement1.setVisibility(View.VISIBLE);
            im_detail_useragreement1.setVisibility(View.INVISIBLE);
        }
        if(isUserPolicy){
            im_detail_userunagreement2.setVisibility(View.INVISIBLE);
            im_detail_useragreement2.setVisibility(View.VISIBLE);
        }else{
            im_detail_userunagreement2.setVisibility(View.VISIBLE);
            im_detail_useragreement2.setVisibility(View.INVISIBLE);
       }
    }
    /**
     * Fetches a URL with GET and returns its body as text. On a non-200 status it returns
     * "code,message" instead, and on any exception the network error text and the exception's
     * message, so the dialog shows why the text is missing. Timeouts are 15 s to connect and
     * 10 s for each read.
     */
    public String searchRequest(String searchStr) {
        HttpURLConnection connection = null;
        try {
            StringBuilder strReturn = new StringBuilder();
            GaeaLog.i("gsearch", "gsearch url:" + searchStr);
            URL url = new URL(searchStr);
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();
            // For example, a 404 response skips the body and yields the code followed by a comma
            // and the server's reason text.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) { // 请求成功响应码是200
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()),
                        8192);
                String strLine;
                while ((strLine = reader.readLine()) != null) {
                    GaeaLog.i(TAG, "strLine : " + strLine);
                    // readLine has already removed the line terminator, so each line ends with
                    // exactly one appended "\n", and the text ends with a trailing newline.
                    strLine = strLine.replaceAll("\n", "");
                    strReturn.append(strLine + "\n");
                }
                reader.close();
            } else {
                strReturn.append(connection.getResponseCode() + "," + connection.getResponseMessage());
            }
            String result = strReturn.toString();
            // Both the body and the "code,message" text pass through these two conversions. The
            // exception path below skips them.
            result = GaeaGameUtil.ToDBC(result);
            result = GaeaGameUtil.StringFilter(result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return GaeaGameStringUtil.resIdtoString("network_error") + "," + e.getMessage();
        } finally {
            // Runs on success, on a non-200 status and on an exception, so the connection is
            // released in every case.
            if (connection != null) {
                connection.disconnect();
            }
        }

    }

    /**
     * The Context must be an Activity because it is cast for runOnUiThread. It is kept in a shared
     * field that showDialog later reads.
     */
    public void showAgreementDialog(Context context ,  View.OnClickListener agreeListener) {
        mContext = context;
        mClickListener = agreeListener;
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDialog();
            }
        });
    }

    public  void showDialog(){
        initAgreementDialog(mContext);
        setListener(mContext, mClickListener);
        // When the config value is 1, both boxes start checked and the button is enabled.
        // Otherwise the flags keep whatever values they had before.
        if(GaeaConfig.getAccept_privacy()==1){
            isUserAgreement=true;
            isUserPolicy=true;
        }
        setVisibility();
        // Showing a dialog over an Activity that is finishing can fail with a window token error,
        // so show is skipped in that case.
        if (!((Activity)mContext).isFinishing()){
                    userAgreementDialog.show();
        }
    }
}
