/*
 * Subclasses the support-library FileProvider without adding or overriding any behavior.
 */
package com.sellelor.uc.activity.chat;

import android.support.v4.content.FileProvider;

public class GNetIMSDKFileProvider extends FileProvider
{

}
