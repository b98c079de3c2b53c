/*
 * Builds a progress dialog with its own style and spinner layout. createDialog sets the content
 * view first, because setMessage looks the text view up inside that layout.
 */
package com.jalmerio.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.belnotra.R;

/** A small undecorated dialog with a spinner and a line of text. */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		return dialog;
	}

	public void setMessage(String strMessage) {
		TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
		// When the layout holds no such view, the message is dropped rather than throwing.
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
	}
}
