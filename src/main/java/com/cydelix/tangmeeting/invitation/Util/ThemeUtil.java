/*
 * Holds static helpers for the contact-invitation screens: it turns a string into a one-digit
 * avatar key and paints the matching background, updates the invite text from the shared
 * ContactCollection, shows a limit dialog and defers a horizontal scroll. getRandomAvator and
 * setHeadImage work as a pair, the first producing the string the second parses, so the same input
 * always gets the same background.
 */
package com.cydelix.tangmeeting.invitation.Util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.cydelix.TangSdkApp;
import org.apache.commons.lang3.StringUtils;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.invitation.ContactCollection.ContactCollection;

public class ThemeUtil {
    /**
     * Maps a string to a key from "0" to "9" by taking its hash modulo 10, so equal strings get
     * equal avatars, and blank or null input gives "0". Example: "ab" hashes to 97*31+98 = 3105,
     * and 3105 % 10 gives "5".
     */
    public static String getRandomAvator(String phone) {
        int hashCode = 0;
        if (StringUtils.isNotBlank(phone)) {
            hashCode = phone.hashCode();
            // Negation keeps the remainder non-negative, except for Integer.MIN_VALUE, which stays
            // negative and gives "-8", a key that setHeadImage sends to its default branch.
            if (hashCode < 0) {
                hashCode = 0 - hashCode;
            }
        }
        return hashCode % 10 + "";
    }

    /**
     * Enables the text and formats the selected count into it only when the shared collection
     * holds at least one contact; with zero it is disabled and shows the plain label.
     */
    public static void controlInvitation(@Nullable TextView mInvitationText) {
        int count = ContactCollection.getInstance().getContacts().size();

        if (count > 0) {
            mInvitationText.setEnabled(true);
            mInvitationText.setText(String.format(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_invitation_count), count));
        } else {
            mInvitationText.setEnabled(false);
            mInvitationText.setText(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_invitation));
        }
    }

    public static void setHeadImage(String id, TextView headCiv) {
        int headId;
        try {
            // Any key that does not parse as an integer, including null or blank, falls back to 0.
            headId = Integer.valueOf(id);
        } catch (Exception e) {
            headId = 0;
        }
        // Keys 1 to 9 select the drawable with the same number; 0 and every other value, negatives
        // included, share gnet_contact_radom_10.
        switch (headId) {
            case 0:
                headCiv.setBackgroundResource(R.drawable.gnet_contact_radom_10);
                break;
            case 1:
                headCiv.setBackgroundResource(R.drawable.gnet_contact_radom_1);
                break;
            case 2:
                headCiv.setBackgroundResource(R.drawable.gnet_contact_radom_2);
                break;
            case 3:
                headCiv.setBackgroundResource(R.drawable.gnet_contact_radom_3);
                break;
            case 4:
                headCiv.setBackgroundResource(R.drawable.gnet_contact_radom_4);
                break;
            case 5:
                headCiv.setBackgroundResource(R.drawable.gnet_contact_radom_5);
                break;
            case 6:
                headCiv.setBackgroundResource(R.drawable.gnet_contact_radom_6);
                break;
            case 7:
                headCiv.setBackgroundResource(R.drawable.gnet_contact_radom_7);
                break;
            case 8:
                headCiv.setBackgroundResource(R.drawable.gnet_contact_radom_8);
                break;
            case 9:
                headCiv.setBackgroundResource(R.drawable.gnet_contact_radom_9);
                break;
            default:
                headCiv.setBackgroundResource(R.drawable.gnet_contact_radom_10);
                break;
        }
    }

    /**
     * Builds and shows a dialog with the invitation limit title and message; its single positive
     * button only dismisses it.
     */
    public static void showAlertDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.gnet_meeting_invitation_count_limit));
        builder.setMessage(context.getString(R.string.gnet_meeting_invitation_limit_info));
        builder.setPositiveButton(context.getString(R.string.gnet_meeting_invitation_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public static void scrollToBottom(final View scrollView, final View child) {
        // The Handler binds to the calling thread's looper, so the caller needs a thread with one;
        // posting runs the scroll after the message being handled now, not inside the caller.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (scrollView == null || child == null) {
                    return;
                }
                // Scrolls horizontally so the child's right edge meets the container's right edge;
                // a child 800 px wide in a 600 px view gives offset 200, and a narrower child
                // clamps to 0 so it stays at the start.
                int offset = child.getMeasuredWidth() - scrollView.getWidth();
                if (offset < 0) {
                    offset = 0;
                }
                scrollView.scrollTo(offset, 0);
            }
        });
    }
}
