/*
 * Displays the static activity_gywm layout and has no other behaviour or state.
 */
package com.jalmerio;

import android.app.Activity;
import android.os.Bundle;

import com.belnotra.R;

public class GywmActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_gywm);
	}

	
}
