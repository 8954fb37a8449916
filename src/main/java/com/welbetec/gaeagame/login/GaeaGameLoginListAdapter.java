/*
 * Feeds a drop-down list of saved accounts, where each row shows the account's nick name, a logo
 * chosen by its type and a delete icon. The list is held by reference, so getCount and getView
 * always read whatever the caller has put in it. Clicks on a row's name or delete icon do not
 * change the list here. They post a message with the row index to the given Handler, and that
 * Handler's code acts on it.
 */
package com.welbetec.gaeagame.login;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil;
import com.welbetec.gaeagame.base.gaeagameaccount.dao.GaeaGamePerson;

import java.util.ArrayList;

/**
 * 下拉列表适配器
 */
public class GaeaGameLoginListAdapter extends BaseAdapter {
	/**
	 * Backing list, public and shared with the caller; row positions index straight into it.
	 */
	public ArrayList<GaeaGamePerson> list;
	private Context context;
	/**
	 * Receives the select and delete messages; their what codes come from
	 * GaeaGameLoginCenterTwice.
	 */
	Handler handler;

	public GaeaGameLoginListAdapter(Context context, Handler handler, ArrayList<GaeaGamePerson> list) {
		this.context = context;
		this.handler = handler;
		this.list = list;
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
		// The position doubles as the id, so an id names a different account once earlier rows are
		// removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
    	ViewHolderLoginList holder;

		// Views are inflated and looked up only when no recycled row is passed in; the holder is
		// stored in the tag and reused on later calls.
		if (convertView == null) {
			holder = new ViewHolderLoginList();

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Layout and view ids are resolved by name at run time through GaeaGameRhelperUtil;
			// with a null parent the item root's layout params are not applied.
			convertView = inflater.inflate(GaeaGameRhelperUtil.getLayoutResIDByName(context, "com_gaeagame_logintwice_droplist_item"), null);
			holder.imageType = (ImageView) convertView.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "im_xlitem_typelogo"));
			holder.textView = (TextView) convertView.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "et_xlitem_username"));
			holder.imageView = (ImageView) convertView.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "im_xlitem_delete"));

			convertView.setTag(holder);
		} else {
			holder = (ViewHolderLoginList) convertView.getTag();
		}

		// Every row's getType() must be non-null, since equals is called on it.
		holder.textView.setText(list.get(position).getNick_name());
        // A type outside these six leaves the logo background untouched, so a recycled row keeps
        // the previous row's logo.
        if (list.get(position).getType().equals("gaea")){
        	holder.imageType.setBackgroundResource(GaeaGameRhelperUtil.getDrawableResIDByName(context, "com_gaeagame_logintwice_gaea_logo"));
        }else if (list.get(position).getType().equals("guest"))
        	holder.imageType.setBackgroundResource(GaeaGameRhelperUtil.getDrawableResIDByName(context, "com_gaeagame_logintwice_guest_logo"));
        else if (list.get(position).getType().equals("facebook"))
        	holder.imageType.setBackgroundResource(GaeaGameRhelperUtil.getDrawableResIDByName(context, "com_gaeagame_logintwice_facebook_logo"));
        else if (list.get(position).getType().equals("twitter"))
        	holder.imageType.setBackgroundResource(GaeaGameRhelperUtil.getDrawableResIDByName(context, "com_gaeagame_logintwice_twitter_logo"));
        else if (list.get(position).getType().equals("google"))
        	holder.imageType.setBackgroundResource(GaeaGameRhelperUtil.getDrawableResIDByName(context, "com_gaeagame_logintwice_google_logo"));
        else if (list.get(position).getType().equals("other"))
        	holder.imageType.setBackgroundColor(Color.WHITE);

         /**
          * 点击选择或删除行
          */
		if (!list.get(position).getType().equals("other")){
			// Rows of type "other" get no click handlers (a recycled row's are removed), so they can
			// be neither chosen nor deleted.
			holder.textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// POPU_SELECT_ITEM means "select this row", with the row index in selIndex.
					Message msg = handler.obtainMessage(GaeaGameLoginCenterTwice.POPU_SELECT_ITEM);
					// The final position is captured by this listener, so each click reports the
					// row it was bound to; rebinding a recycled row installs fresh listeners.
					msg.getData().putInt("selIndex", position);
					msg.sendToTarget();
				}
			});
			holder.imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// POPU_DELETE_ITEM means "delete this row", with the row index in delIndex.
					Message msg = handler.obtainMessage(GaeaGameLoginCenterTwice.POPU_DELETE_ITEM);
					msg.getData().putInt("delIndex", position);
					msg.sendToTarget();

				}
			});
		} else {
			holder.textView.setOnClickListener(null);
			holder.imageView.setOnClickListener(null);
		}

		return convertView;

	}

}
