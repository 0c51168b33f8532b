/*
 * Shows the QR code layout with a tab bar whose back action comes from the inherited backListener.
 * onCreate runs initView, loadDataAndShowUi and registerListener in that order.
 */
package cn.dranevex.mobileoa.ui.acttivity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.ui.BaseActivity;
import cn.dranevex.mobileoa.view.TabBarView;

public class QrCodeActivity extends BaseActivity {

	private static final String TAG = "QrCodeActivity";

	private TabBarView mTbvBar;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_code_layout);
		initView();
		loadDataAndShowUi();
		registerListener();
	}


	@Override
	public void initView() {
		mTbvBar = (TabBarView) findViewById(R.id.tbv_activity_qr_code_bar);
	}

	@Override
	public void loadDataAndShowUi() {

	}

	@Override
	public void registerListener() {
		// Relies on initView having run first, because mTbvBar is null until then.
		mTbvBar.setBackListener(backListener);
	}
}
