/*
 * Static helpers for the control SDK: null checks used by ActivityUtils, a role label for a
 * conference participant, dp and sp to pixel conversion, one-time prompt flags kept in
 * preferences, a default avatar picked from a user id, and localized messages for error codes. The
 * label, conversion and prompt helpers take a Context for resources or preferences. The error
 * messages use the SDK's own context and user locale.
 */
package com.sellelor.sdk.control.util;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;

import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfUserInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfUserPreviewInfo;
import com.ZalneTia.LogCatAdapter.CLogCatAdapter;
import com.sellelor.sdk.control.QSRemoteControllerSDK;
import com.sellelor.sdk.control.R;

/**
 * 工具类
 */
public class CommonUtil {

	private static final String TAG = "CommonUtil";

	public static <T> T checkNotNull(T reference) {
		if (null == reference) {
			throw new NullPointerException();
		} else {
			return reference;
		}
	}

	/**
	 * Returns the reference so it can be checked inline; a null message becomes the text "null"
	 * through String.valueOf.
	 */
	public static <T> T checkNotNull(T reference, @Nullable Object errorMessage) {
		if (null == reference) {
			throw new NullPointerException(String.valueOf(errorMessage));
		} else {
			return reference;
		}
	}

	/**
	 * Joins labels with full-width commas and, if any were added, drops the trailing comma and
	 * wraps them in full-width parentheses; otherwise the builder stays empty, as it does for a
	 * null userInfo. Example: the current user who is host only, with no preview info, gets
	 * "（me，host）" in the localized strings.
	 */
	public static StringBuilder getUserIdentity(Context context, CConfUserInfo userInfo, long current, CConfUserPreviewInfo previewInfo) {
		StringBuilder identity = new StringBuilder();
		if (null != userInfo) {
			boolean addMe = false;
			// A current id of zero or below never matches, so no "me" label is added.
			if (current > 0 && current == userInfo.getUserID()) {
				identity.append(context.getString(R.string.gsdk_control_me));
				identity.append("，");
				addMe = true;
			}
			if (null != previewInfo) {
				// For the current user who is both host and main speaker, only the main speaker
				// label is added, not host; with preview info, role labels are skipped when the
				// preview type is 2.
				if (userInfo.isRoleMaster() && userInfo.isRoleMainSpeaker() && addMe) {
					if (previewInfo.getPreviewType() != 2) {
						identity.append(context.getString(R.string.gsdk_control_main_speaker));
						identity.append("，");
						addMe = true;
					}
				} else {
					if (userInfo.isRoleMaster() && previewInfo.getPreviewType() != 2) {
						identity.append(context.getString(R.string.gsdk_control_host));
						identity.append("，");
						addMe = true;
					}
					if (userInfo.isRoleMainSpeaker() && previewInfo.getPreviewType() != 2) {
						identity.append(context.getString(R.string.gsdk_control_main_speaker));
						identity.append("，");
						addMe = true;
					}
				}
			} else {
				if (userInfo.isRoleMaster() && userInfo.isRoleMainSpeaker() && addMe) {
					identity.append(context.getString(R.string.gsdk_control_main_speaker));
					identity.append("，");
					addMe = true;
				} else {
					if (userInfo.isRoleMaster()) {
						identity.append(context.getString(R.string.gsdk_control_host));
						identity.append("，");
						addMe = true;
					}
					if (userInfo.isRoleMainSpeaker()) {
						identity.append(context.getString(R.string.gsdk_control_main_speaker));
						identity.append("，");
						addMe = true;
					}
				}
			}
			if (addMe) {
				identity.insert(0, "（");
				identity.deleteCharAt(identity.length() - 1);
				identity.append("）");
			}
		}
		return identity;
	}

	public static int getPixelFromDp(Context context, float dp) {
		final float scale = context.getApplicationContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest value for non-negative input: 10 dp
		// at density 2.75 gives 27.5 + 0.5 = 28.
		return (int) (dp * scale + 0.5f);
	}

	public static boolean isNeedShowPrompt(Context context, int index) {
		// The preference holds one flag per prompt index separated by "&&", where "1" means
		// already shown. An empty preference returns false, and an empty entry returns false
		// without saving. Otherwise the entry is set to "1" and written back, and true is returned
		// only the first time. Example: "0&&1" with index 0 stores "1&&1" and returns true, then
		// false on later calls.
		String mGuideState = StringUtils.getPreferencesValue(context, "showcase_prompt");
		if (!TextUtils.isEmpty(mGuideState)) {
			String[] mDiffrentGuide = mGuideState.split("&&");
			// String.split drops trailing empty entries, so "0&&" has one entry and index 1
			// returns true here without saving anything.
			if (index >= mDiffrentGuide.length) {
				return true;
			}
			if (!TextUtils.isEmpty(mDiffrentGuide[index])) {
				boolean isShown = "1".equals(mDiffrentGuide[index]);
				mDiffrentGuide[index] = "1";
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append(mDiffrentGuide[0]);
				for (int i = 1; i < mDiffrentGuide.length; i++) {
					stringBuffer.append("&&");
					stringBuffer.append(mDiffrentGuide[i]);
				}
				StringUtils.setPreferencesValue(context, "showcase_prompt", stringBuffer.toString());
				if (!isShown) {
					return true;
				}
			}
		}
		CLogCatAdapter.v(TAG, "mGuideState:" + mGuideState);
		return false;
	}

	public static int getDefaultHeadPortraitResource(String userId) {
		int headPortraitId = R.drawable.gsdk_control_avatar_scenery_1;
		if (!TextUtils.isEmpty(userId)) {
			// The same id always maps to the same avatar; a negative hash gives a negative
			// remainder, which matches no branch and keeps the first avatar, as does an empty or
			// null id.
			int index = userId.hashCode() % 10;

			if (index == 0) {
				headPortraitId = R.drawable.gsdk_control_avatar_scenery_1;
			} else if (index == 1) {
				headPortraitId = R.drawable.gsdk_control_avatar_scenery_2;
			} else if (index == 2) {
				headPortraitId = R.drawable.gsdk_control_avatar_scenery_3;
			} else if (index == 3) {
				headPortraitId = R.drawable.gsdk_control_avatar_scenery_4;
			} else if (index == 4) {
				headPortraitId = R.drawable.gsdk_control_avatar_scenery_5;
			} else if (index == 5) {
				headPortraitId = R.drawable.gsdk_control_avatar_scenery_6;
			} else if (index == 6) {
				headPortraitId = R.drawable.gsdk_control_avatar_scenery_7;
			} else if (index == 7) {
				headPortraitId = R.drawable.gsdk_control_avatar_scenery_8;
			} else if (index == 8) {
				headPortraitId = R.drawable.gsdk_control_avatar_scenery_9;
			} else if (index == 9) {
				headPortraitId = R.drawable.gsdk_control_avatar_scenery_10;
			}
		}
		return headPortraitId;
	}

	public static int changeTextSize(Context context, int textSize) {
		int textSizeTarget = textSize;
		Resources resource = context.getResources();
		// Converts sp to pixels through the display metrics and truncates with the cast: 14 sp at
		// a scaled density of 3 gives 42.
		textSizeTarget = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				textSizeTarget,
				resource.getDisplayMetrics());

		return textSizeTarget;
	}
	public static String getErrorMessageWithErrorCode(long errorCode) {
		// Codes 6001 to 6723 inclusive use the server error message; 1000 and 1001 use the join
		// failure message; every other code, including the listed cases that break, gets the
		// system error message. Each message is formatted with the original long code.
		if((errorCode >= 6001) && (errorCode <= 6723)) {
			return String.format(LocaleUtils.getUserLocale(QSRemoteControllerSDK.getContext()),
					QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_server_error), errorCode);
		} else {
			switch ((int) errorCode) {
				case 1:
				case 3:
				case 4:
				case 5:
				case 6:
				case 8:
				case 9:
				case 10:
				case 1011:
				case 1012:
				case 1013:
					break;
				case 1000:
				case 1001:
					return String.format(LocaleUtils.getUserLocale(QSRemoteControllerSDK.getContext()),
							QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_failure_to_join), errorCode);
				default:
					return String.format(LocaleUtils.getUserLocale(QSRemoteControllerSDK.getContext()),
							QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_system_error), errorCode);
			}
			return String.format(LocaleUtils.getUserLocale(QSRemoteControllerSDK.getContext()),
					QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_system_error), errorCode);
		}
	}
}
