/*
 * Forwards each radio group selection to the main activity, passing the checked button id to
 * showPage unchanged.
 */
package com.cylalix.miaozhao;

import android.widget.RadioGroup;

class MainRadioCheckListener implements RadioGroup.OnCheckedChangeListener {

	final MainActivity target;
	MainRadioCheckListener(MainActivity mainActivity) {
		target = mainActivity;
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		target.showPage(checkedId);
	}

}
