package com.jalmerio.Adapter.alert;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * What the popups share: a full-width PopupWindow over a layout, shown at the bottom by the
 * screens. It wraps the PopupWindow rather than extending it, as the android-all jar's
 * PopupWindow also has a public showAtLocation(IBinder, ...), which leaves the screens' calls
 * with a findViewById argument ambiguous.
 */
public class AlertPopup {

	private final PopupWindow window;
	protected final View view;

	protected AlertPopup(Activity context, int layout) {
		view = LayoutInflater.from(context).inflate(layout, null);
		window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}

	protected void listen(View.OnClickListener listener, int... ids) {
		for (int id : ids) {
			view.findViewById(id).setOnClickListener(listener);
		}
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		window.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		window.dismiss();
	}
}
