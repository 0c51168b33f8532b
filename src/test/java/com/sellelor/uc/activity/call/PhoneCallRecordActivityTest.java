package com.sellelor.uc.activity.call;

import android.widget.EditText;

import cn.dranevex.mobileoa.MoaTests;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.conf.ConfTestSupport;
import com.sellelor.uc.biz.call.CallManager;
import com.sellelor.uc.biz.call.CallRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import android.support.v7.widget.RecyclerView;
import standin.StandInRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(StandInRunner.class)
public class PhoneCallRecordActivityTest {

    /**
     * A call to 李四 that 张三 cancels leaves its record: the records screen lists it, its detail opens
     * the user's records; the dial pad finds a phone call by a part of its number; calling nothing is refused.
     */
    @Test
    public void callRecordListedDetailedAndFoundOnTheDialPad() {
        // 张三 calls 李四 and hangs up before the answer: CallActivity records the cancelled call
        MainActivity main = CallActivityTest.shell();
        CallActivity call = CallActivityTest.callFromCard(main, 1002);
        CallActivityTest.invitationTo(1002);
        call.findViewById(com.tang.gnettangsdkui.R.id.tangsdk_call_hangup).performClick();

        PhoneCallRecordActivity records = ImFlow.tab(main, R.id.home_pbx_radiobtn, PhoneCallRecordActivity.class);
        ConfTestSupport.await("the call listed", () -> ConfTestSupport.texts(records).contains("李四"),
                () -> ConfTestSupport.texts(records));
        ConfTestSupport.tap(MoaTests.near(records.findViewById(R.id.phone_record_listview), "李四", R.id.record_item_detail_iv));
        PhoneCallUserRecordActivity user = ImFlow.next(PhoneCallUserRecordActivity.class);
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
        records.findViewById(R.id.common_option_btn).performClick();
        PhoneCallDialActivity dial = ImFlow.next(PhoneCallDialActivity.class);
        dial.findViewById(R.id.call_dialpad_call_btn).performClick();
        assertEquals(dial.getString(R.string.uc_call_empty_number_msg), ShadowToast.getTextOfLatestToast());
        // the dial pad's keys type the number
        for (int key : new int[] {R.id.common_button_number_8, R.id.common_button_number_0, R.id.common_button_star}) {
            dial.findViewById(key).performClick();
        }
        assertEquals("80*", ((EditText) dial.findViewById(R.id.uc_phone_call_number_edit)).getText().toString());
        ((EditText) dial.findViewById(R.id.uc_phone_call_number_edit)).setText("800000");
        RecyclerView found = (RecyclerView) dial.findViewById(R.id.uc_phone_contacts_view);
        ConfTestSupport.await("the record found by its number", () -> ConfTestSupport.texts(found).contains("李四")
                && ConfTestSupport.texts(found).contains("13800000002"), () -> ConfTestSupport.texts(dial));
    }
}
