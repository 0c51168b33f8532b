package com.cydelix.tangmeeting.invitation.newsearch;

import android.os.Bundle;

import com.cydelix.tangmeeting.invitation.Search.SearchActivity;

/**
 * The search of the invitation pages: the directory and address-book search, in invite mode
 * (results without a phone number are left out, chosen ones are invited).
 */
public class InvitationSearchActivity extends SearchActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("isInvite", true);
        super.onCreate(savedInstanceState);
    }
}
