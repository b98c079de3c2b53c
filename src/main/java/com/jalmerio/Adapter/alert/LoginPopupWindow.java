package com.jalmerio.Adapter.alert;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.belnotra.R;
import com.jalmerio.LoginActivity;

/** Bottom popup asking a logged-out user to log in, register or reset the password. */
public class LoginPopupWindow extends AlertPopup {

	public LoginPopupWindow(final Activity context, View.OnClickListener itemsOnClick) {
		super(context, R.layout.activity_login_alert);
		listen(itemsOnClick, R.id.l_zhuc, R.id.l_wjmm);
		listen(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				context.startActivity(new Intent(context, LoginActivity.class));
			}
		}, R.id.btn_login);
	}
}
