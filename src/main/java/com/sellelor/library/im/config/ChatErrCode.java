/*
 * Chat-side error-code type; it adds no members and inherits everything from CommonErrCode.
 */
package com.sellelor.library.im.config;

import com.sellelor.base.local.CommonErrCode;

public class ChatErrCode extends CommonErrCode{
}
