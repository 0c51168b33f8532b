package com.sellelor.uc.activity.call;

import android.content.Intent;
import android.widget.EditText;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.conf.ConfTestSupport;
import com.sellelor.uc.biz.call.CallManager;
import com.sellelor.uc.biz.call.CallRecord;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.mq.msgprocessor.AudioMsgProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.support.v7.widget.RecyclerView;
import standin.StandInRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StandInRunner.class)
public class PhoneCallRecordActivityTest {

    /**
     * A finished call with 李四 leaves its record: the records screen lists it, its detail opens the
     * user's records; the dial pad finds a phone call by a part of its number; calling nothing is refused.
     */
    @Test
    public void callRecordListedDetailedAndFoundOnTheDialPad() {
        ConfTestSupport.imStart(1001);
        // a call is made to a known contact: the record takes its name from the contacts
        ConfTestSupport.await("李四 known", () -> ContacterMgr.getInstance().getContacter(1002) != null);
        // the record as TangCallUtil fills it for a call to 李四, saved as CallActivity does at the call's end
        CallRecord r = AudioMsgProcessor.getInstance().getCallRecord();
        r.callType = 1;
        r.contactType = 1;
        r.userId = 1002;
        AudioMsgProcessor.getInstance().sendRecordRefreshData();

        PhoneCallRecordActivity records = Robolectric.buildActivity(PhoneCallRecordActivity.class).setup().get();
        ConfTestSupport.await("the call listed", () -> ConfTestSupport.texts(records).contains("李四"),
                () -> ConfTestSupport.texts(records));
        records.onDetailClick(null, 0);
        Intent detail = shadowOf(records).getNextStartedActivity();
        assertEquals(PhoneCallUserRecordActivity.class.getName(), detail.getComponent().getClassName());
        PhoneCallUserRecordActivity user = Robolectric.buildActivity(PhoneCallUserRecordActivity.class, detail).setup().get();
        ConfTestSupport.await("the user's calls", () -> ConfTestSupport.texts(user).contains("李四"),
                () -> ConfTestSupport.texts(user));

        // a phone call to 李四's number in the phone book (its record as CallManager stores one)
        CallRecord phone = new CallRecord();
        phone.callMode = 2;
        phone.contactType = com.sellelor.uc.biz.call.CallConstants.CALL_CONTACT_TYPE_LOCALADDR;
        phone.phoneNumber = "13800000002";
        phone.userName = "李四";
        phone.timestamp = System.currentTimeMillis();
        assertTrue(CallManager.getInstance().saveRecord(phone).isSuccessFul());
        PhoneCallDialActivity dial = Robolectric.buildActivity(PhoneCallDialActivity.class).setup().get();
        dial.onCallBtnClicked();
        assertEquals(dial.getString(R.string.uc_call_empty_number_msg), ShadowToast.getTextOfLatestToast());
        ((EditText) dial.findViewById(R.id.uc_phone_call_number_edit)).setText("800000");
        RecyclerView found = (RecyclerView) dial.findViewById(R.id.uc_phone_contacts_view);
        ConfTestSupport.await("the record found by its number", () -> ConfTestSupport.texts(found).contains("李四")
                && ConfTestSupport.texts(found).contains("13800000002"), () -> ConfTestSupport.texts(dial));
    }
}
