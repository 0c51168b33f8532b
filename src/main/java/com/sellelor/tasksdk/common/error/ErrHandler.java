/*
 * Turns error codes into user-facing toast messages and classifies the codes meaning the target
 * data is gone. All methods are static, and each toast text comes from a string resource of the
 * given context.
 */
package com.sellelor.tasksdk.common.error;

import android.content.Context;
import android.widget.Toast;

import com.sellelor.tasksdk.R;

public class ErrHandler {

	public static void handleErrorCode(Context ctx, int errorCode) {

		switch (errorCode) {
			case ErrCode.CODE_NO_NETWORK_ERROR:
				Toast.makeText(ctx, ctx.getString(R.string.common_nonetwork_msg),
						Toast.LENGTH_LONG).show();
				break;
			case ErrCode.CODE_NETWORK_CONNECT_ERROR:
				Toast.makeText(ctx, ctx.getString(R.string.common_network_error_msg),
						Toast.LENGTH_LONG).show();
				break;
			case ErrCode.CODE_SERVER_RESPONSE_ERROR:
			// Three server-side failure codes share one message. Any code not listed, including
			// every task-layer code declared in ErrCode, falls through to the generic
			// operation-failed message.
			case ErrCode.CODE_JSON_PARSE_ERROR:
			case ErrCode.CODE_HTTP_RESPONSE_ERROR:
				Toast.makeText(ctx, ctx.getString(R.string.common_server_response_error_msg),
						Toast.LENGTH_LONG).show();
				break;
			default:
				Toast.makeText(ctx, ctx.getString(R.string.ts_err_common_operate_failed),
						Toast.LENGTH_LONG).show();
				break;
		}

	}

	/**
	 * Uses the short toast duration, while handleErrorCode always uses the long one.
	 */
	public static void toastTimeout(Context ctx) {

		Toast.makeText(ctx, ctx.getString(R.string.ts_timeout_error),
				Toast.LENGTH_SHORT).show();
	}

	public static boolean canIgnoreServerError(int errorCode) {
		// This is always the exact negation of isDataDeleted: only the not-exist and deleted codes
		// count as not ignorable.
		return errorCode != ErrCode.CODE_DATA_NOT_EXIST_ERROR &&
			errorCode != ErrCode.CODE_DATA_DELETE_ERROR;
	}

	/**
	 * 判断当前错误码是否标识数据不存在
	 */
	public static boolean isDataDeleted(int errorCode) {
		return errorCode == ErrCode.CODE_DATA_NOT_EXIST_ERROR
			|| errorCode == ErrCode.CODE_DATA_DELETE_ERROR;
	}


}
