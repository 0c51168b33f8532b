package com.lanrelor.daemon;

import android.app.Activity;
import android.os.Bundle;

import cn.dranevex.mobileoa.R;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Watcher watch = new Watcher();
		// Starts native monitoring of this activity by passing its full component name.
		watch.createActivityMonitor("com.lanrelor.daemon/com.lanrelor.daemon.MainActivity");
		
	}

}
