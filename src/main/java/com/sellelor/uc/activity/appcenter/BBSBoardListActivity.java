package com.sellelor.uc.activity.appcenter;

import com.sellelor.uc.activity.contact.IBroadActivity;

/**
 * The BBS board list as the app center and the session list open it: the same screen as the
 * address book's board list (IBroadActivity).
 */
public class BBSBoardListActivity extends IBroadActivity
{
}
