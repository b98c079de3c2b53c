package com.jalmerio.Adapter.alert;

import android.app.Activity;
import android.view.View;

import com.belnotra.R;

/**
 * The my-page login popup: its login button calls the activity's on_lognin, which reads the
 * usercode and pwd fields; register and reset go to the listener.
 */
public class LoginPopupWindow_wd extends AlertPopup {

	public LoginPopupWindow_wd(Activity context, View.OnClickListener itemsOnClick) {
		super(context, R.layout.activity_login_alert_wode);
		listen(itemsOnClick, R.id.l_zhuc, R.id.l_wjmm);
	}
}
