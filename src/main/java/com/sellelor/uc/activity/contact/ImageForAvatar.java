/*
 * Returns a picked image to the activity that asked for an avatar. When the result list is
 * non-empty, the first item's data goes back as the file name with RESULT_OK, and the activity
 * closes.
 */
package com.sellelor.uc.activity.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sellelor.uc.activity.chat.ImageForWhat;
import com.sellelor.uc.activity.chat.MediaInfo;
import com.sellelor.uc.base.util.VerifyUtil;

import java.util.List;

public class ImageForAvatar extends ImageForWhat {

	public ImageForAvatar() {
		super(2);
	}

	@Override
	public <T> void onFinish(Context cxt, Bundle binfo, List<T> result) {
		if (VerifyUtil.isNullOrEmpty(result)) {
			return;
		}
		MediaInfo mediaInfo = (MediaInfo) result.get(0);
		Intent data = new Intent();
		data.putExtra("extra_file_name", mediaInfo.data);

		// Only an Activity context can receive the result, so for any other context nothing is
		// returned and nothing is finished.
		if (cxt instanceof Activity) {
			Activity act = (Activity) cxt;
			act.setResult(Activity.RESULT_OK, data);
			act.finish();
		}
	}

}
