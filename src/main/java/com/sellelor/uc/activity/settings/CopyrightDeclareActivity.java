/*
 * Activity that only calls the base onCreate; it sets no layout, and its click handler does
 * nothing.
 */
package com.sellelor.uc.activity.settings;

import android.os.Bundle;
import android.view.View;

import com.sellelor.uc.activity.BaseActivity;

public class CopyrightDeclareActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
	}
}
