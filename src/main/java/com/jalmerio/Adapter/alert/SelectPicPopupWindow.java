package com.jalmerio.Adapter.alert;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.belnotra.R;

import org.json.JSONObject;

/**
 * VIP on-demand popup: shows the user's remaining on-demand chapters and how many are still
 * locked; one chapter, all remaining and buy VIP go to the listener.
 */
public class SelectPicPopupWindow extends AlertPopup {

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick, JSONObject msg) {
		super(context, R.layout.goumaimanhua_vip);
		((TextView) view.findViewById(R.id.t_surpluschapternumber)).setText(msg.optString("surpluschapternumber"));
		((TextView) view.findViewById(R.id.t_col)).setText(msg.optString("col"));
		listen(itemsOnClick, R.id.vipdo_dz, R.id.vipdo_sy, R.id.l_gmvip);
	}
}
