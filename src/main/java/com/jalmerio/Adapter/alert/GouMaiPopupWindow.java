package com.jalmerio.Adapter.alert;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.belnotra.R;

import org.json.JSONObject;

/**
 * Purchase popup: this chapter's price, the number of chapters still locked and their total;
 * buy one, buy the remaining and buy VIP go to the listener.
 */
public class GouMaiPopupWindow extends AlertPopup {

	public GouMaiPopupWindow(Activity context, View.OnClickListener itemsOnClick, JSONObject msg, String chapterprice) {
		super(context, R.layout.goumaimanhua_zf);
		((TextView) view.findViewById(R.id.t_dzje)).setText(chapterprice);
		((TextView) view.findViewById(R.id.t_col)).setText(msg.optString("col"));
		((TextView) view.findViewById(R.id.t_zje)).setText(msg.optString("allprices"));
		listen(itemsOnClick, R.id.zfdo_dz, R.id.zfdo_sy, R.id.l_gmvip);
	}
}
