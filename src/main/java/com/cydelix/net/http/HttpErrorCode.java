/*
 * Turns numeric server status codes into user-facing text. init stores an application Context and
 * fills a static table from code to string resource id; getCodeMessage looks a code up and
 * resolves the id through that Context. Until init has run the table is empty, so every code comes
 * back as "unknownStatusCode(n)". If init got a null Context, known codes come back as
 * "[ContextIsNull]".
 */
package com.cydelix.net.http;

import android.content.Context;

import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.R;

import java.util.HashMap;
import java.util.Map;

public class HttpErrorCode {
    public static final String tag = "HttpErrorCode";

    /**
     * Held statically for the life of the process and replaced on each init call; getResString
     * reads it.
     */
    private static Context mContext;

    /**
     * A null context is logged but still stored, and the table is still filled. Calling init again
     * re-puts the same entries, which replace the old ones, so nothing is duplicated.
     */
    public static void init(Context context) {
        if (context == null) {
            LogUtil.e(tag, "ERROR! init() context==null");
        }
        mContext = context;
        initMap();
    }

    /**
     * Resources.getString throws Resources.NotFoundException for an id with no resource, so a
     * table id whose resource no longer exists raises out of this method and out of
     * getCodeMessage.
     */
    public static String getResString(int resID) {
        if (mContext == null) {
            LogUtil.e(tag, "ERROR! init() mContext==null");
            return "[ContextIsNull]";
        }
        String str = mContext.getResources().getString(resID);
        if (str == null) {
            return "[InvalidResId]";
        }
        return str;
    }

    /**
     * Keys are status codes as sent by the server and values are R.string ids; the map is written
     * only in initMap and read in getCodeMessage.
     */
    private static Map<Integer, Integer> code2StringMap = new HashMap<Integer, Integer>();

    /**
     * Entries are independent and their order does not matter, except that putting the same code
     * twice keeps the later resource id. New codes can be added anywhere in this method.
     */
    private static void initMap() {

        // -1 has no resource of its own and shows the same text as 50104.
        code2StringMap.put(-1,R.string.e50104);

        code2StringMap.put(1001,R.string.e1001);
        code2StringMap.put(1002,R.string.e1002);

        code2StringMap.put(1003,R.string.e1003);
        code2StringMap.put(1004,R.string.e1004);

        // 0 is the only code isSuccess accepts, and it maps to the success string.
        code2StringMap.put(0, R.string.success);

        code2StringMap.put(50001, R.string.e50001);
        code2StringMap.put(50002, R.string.e50002);
        code2StringMap.put(50003, R.string.e50003);
        code2StringMap.put(50004, R.string.e50004);
        code2StringMap.put(50005, R.string.e50005);

        code2StringMap.put(50020, R.string.e50020);
        code2StringMap.put(50021, R.string.e50021);
        code2StringMap.put(50022, R.string.e50022);
        code2StringMap.put(50023, R.string.e50023);
        code2StringMap.put(50024, R.string.e50024);
        code2StringMap.put(50025, R.string.e50025);
        code2StringMap.put(50026, R.string.e50026);
        code2StringMap.put(50027, R.string.e50027);
        code2StringMap.put(50028, R.string.e50028);

        code2StringMap.put(50040, R.string.e50040);
        code2StringMap.put(50041, R.string.e50041);
        code2StringMap.put(50042, R.string.e50042);
        code2StringMap.put(50043, R.string.e50043);
        code2StringMap.put(50044, R.string.e50044);
        code2StringMap.put(50045, R.string.e50045);
        code2StringMap.put(50046, R.string.e50046);
        code2StringMap.put(50047, R.string.e50047);
        code2StringMap.put(50048, R.string.e50048);
        code2StringMap.put(50049, R.string.e50049);

        code2StringMap.put(50060, R.string.e50060);
        code2StringMap.put(50061, R.string.e50061);

        code2StringMap.put(50080, R.string.e50080);
        code2StringMap.put(50081, R.string.e50081);
        code2StringMap.put(50082, R.string.e50082);
        code2StringMap.put(50083, R.string.e50083);
        code2StringMap.put(50084, R.string.e50084);
        code2StringMap.put(50085, R.string.e50085);

        code2StringMap.put(50101, R.string.e50101);
        code2StringMap.put(50102, R.string.e50102);
        code2StringMap.put(50103, R.string.e50103);
        code2StringMap.put(50104, R.string.e50104);
        code2StringMap.put(50105, R.string.e50105);
        code2StringMap.put(50106, R.string.e50106);
        code2StringMap.put(50107, R.string.e50107);
        // 50130 maps to R.string.e51300, so here the resource name does not match the code;
        // changing either side alone changes which text the code shows.
        code2StringMap.put(50130, R.string.e51300);

        code2StringMap.put(50200, R.string.e50200);
        code2StringMap.put(50201, R.string.e50201);
        code2StringMap.put(50202, R.string.e50202);
        code2StringMap.put(50203, R.string.e50203);
        code2StringMap.put(50204, R.string.e50204);
        code2StringMap.put(50205, R.string.e50205);
        code2StringMap.put(50206, R.string.e50206);
        code2StringMap.put(50207, R.string.e50207);
        code2StringMap.put(50208, R.string.e50208);
        code2StringMap.put(50209, R.string.e50209);

        // 50310 is listed ahead of 50301; lookup is by key, so placement has no effect.
        code2StringMap.put(50310, R.string.e50310);

        code2StringMap.put(50301, R.string.e50301);
        code2StringMap.put(50302, R.string.e50302);
        code2StringMap.put(50303, R.string.e50303);
        code2StringMap.put(50304, R.string.e50304);

        code2StringMap.put(50401, R.string.e50401);
        code2StringMap.put(50402, R.string.e50402);
        code2StringMap.put(50403, R.string.e50403);
        code2StringMap.put(50404, R.string.e50404);
        code2StringMap.put(50405, R.string.e50405);
        code2StringMap.put(50406, R.string.e50406);
        code2StringMap.put(50407, R.string.e50407);
        code2StringMap.put(50408, R.string.e50408);
        code2StringMap.put(50409, R.string.e50409);
        code2StringMap.put(50410, R.string.e50410);
        code2StringMap.put(50411, R.string.e50411);
        code2StringMap.put(50412, R.string.e50412);

        code2StringMap.put(50501, R.string.e50501);
        code2StringMap.put(50502, R.string.e50502);
        code2StringMap.put(50503, R.string.e50503);
        code2StringMap.put(50504, R.string.e50504);
        code2StringMap.put(50505, R.string.e50505);


        code2StringMap.put(50781, R.string.e50781);
        code2StringMap.put(50782, R.string.e50782);
        code2StringMap.put(50783, R.string.e50783);
        code2StringMap.put(50784, R.string.e50784);
        code2StringMap.put(50785, R.string.e50785);
        code2StringMap.put(50786, R.string.e50786);
        code2StringMap.put(50787, R.string.e50787);
        code2StringMap.put(50788, R.string.e50788);

        code2StringMap.put(50789, R.string.e50789);
        code2StringMap.put(50790, R.string.e50790);
        code2StringMap.put(50791, R.string.e50791);
        code2StringMap.put(50792, R.string.e50792);
        code2StringMap.put(50793, R.string.e50793);
        code2StringMap.put(50794, R.string.e50794);

        // 50701 comes just before the invitation group but is not part of it. 50702 and 50706 have
        // no entry and fall through to the unknown-code text.
        code2StringMap.put(50701, R.string.e50701);
        // 以下目前为邀请处理错误
        code2StringMap.put(50703, R.string.e50703);
        code2StringMap.put(50704, R.string.e50704);
        code2StringMap.put(50705, R.string.e50705);
        code2StringMap.put(50707, R.string.e50707);
        code2StringMap.put(50708, R.string.e50708);
        code2StringMap.put(50709, R.string.e50709);
        code2StringMap.put(50710, R.string.e50710);
        code2StringMap.put(50711, R.string.e50711);
        code2StringMap.put(50712, R.string.e50712);
        // 50738 sits inside the 5071x run of the invitation group, not next to 50735 and 50740.
        code2StringMap.put(50738, R.string.e50738);
        code2StringMap.put(50713, R.string.e50713);
        code2StringMap.put(50714, R.string.e50714);
        code2StringMap.put(50715, R.string.e50715);
        code2StringMap.put(50716, R.string.e50716);
        code2StringMap.put(50717, R.string.e50717);
        code2StringMap.put(50718, R.string.e50718);
        code2StringMap.put(50719, R.string.e50719);
        code2StringMap.put(50720, R.string.e50720);
        code2StringMap.put(50721, R.string.e50721);
        code2StringMap.put(50722, R.string.e50722);
        code2StringMap.put(50723, R.string.e50723);
        code2StringMap.put(50724, R.string.e50724);
        code2StringMap.put(50725, R.string.e50725);
        code2StringMap.put(50726, R.string.e50726);
        code2StringMap.put(50727, R.string.e50727);
        code2StringMap.put(50728, R.string.e50728);
        code2StringMap.put(50729, R.string.e50729);

        code2StringMap.put(50730, R.string.e50730);

        code2StringMap.put(50311, R.string.e50311);
        code2StringMap.put(50312, R.string.e50312);
        code2StringMap.put(50735, R.string.e50735);

        code2StringMap.put(52000, R.string.e52000);
        code2StringMap.put(52001, R.string.e52001);
        code2StringMap.put(52002, R.string.e52002);
        code2StringMap.put(52003, R.string.e52003);
        code2StringMap.put(52004, R.string.e52004);
        code2StringMap.put(52005, R.string.e52005);
        code2StringMap.put(52006, R.string.e52006);
        code2StringMap.put(52007, R.string.e52007);

        code2StringMap.put(52008, R.string.e52008);
        // 90007 is kept among the 52xxx codes; 90008 appears further down.
        code2StringMap.put(90007, R.string.e90007);
        code2StringMap.put(52009, R.string.e52009);
        code2StringMap.put(52010, R.string.e52010);
        code2StringMap.put(52011, R.string.e52011);
        code2StringMap.put(52012, R.string.e52012);
        code2StringMap.put(52013, R.string.e52013);
        code2StringMap.put(52014, R.string.e52014);
        code2StringMap.put(52015, R.string.e52015);
        code2StringMap.put(52016, R.string.e52016);
        code2StringMap.put(52017, R.string.e52017);
        code2StringMap.put(52018, R.string.e52018);
        code2StringMap.put(52019, R.string.e52019);
        code2StringMap.put(52020, R.string.e52020);

        // Single-digit codes 1 to 3 each have their own resource, separate from 0 and -1.
        code2StringMap.put(1,	R.string.e1);
        code2StringMap.put(2,	R.string.e2);
        code2StringMap.put(3,	R.string.e3);
        code2StringMap.put(70013,			R.string.e70013);// 消息接口调用过于频繁，请稍候再试

        code2StringMap.put(70016,			R.string.e70016);// 密码错误

        code2StringMap.put(70008,			R.string.e70008);// 企业目录树没有网络
        code2StringMap.put(70009,			R.string.e70009);// 分组邀请全部失败
        code2StringMap.put(70010,			R.string.e70010);// 联系人、分组邀请部分失败

        code2StringMap.put(53201,			R.string.e53201);// 点击挂断 ，提示应用正使用麦克风
        code2StringMap.put(90008, R.string.e90008);

        code2StringMap.put(50313, R.string.e50313);//主持人不在会议中，无法关闭会议
        code2StringMap.put(50314, R.string.e50314);//主持人已离开

        code2StringMap.put(52230, R.string.e52230);//正在升级TANG
        code2StringMap.put(52232, R.string.e52232);//当前会议不支持旧版本TANG加入

        // 53506 and 53507 are put apart, and 50740 to 50746 are not in numeric order; 50744 and
        // 50745 have no entry.
        code2StringMap.put(53506, R.string.e53506);
        code2StringMap.put(50740,R.string.e50740);
        code2StringMap.put(50741,R.string.e50741);
        code2StringMap.put(53040,R.string.e53040);
        // 50743 maps to a resource not named in the eNNNNN form, so a search by code number will
        // not find its text.
        code2StringMap.put(50743,R.string.gnet_sdk_error_contains_illegal_characters);
        code2StringMap.put(50742,R.string.e50742);
        code2StringMap.put(50746,R.string.e50746);
        code2StringMap.put(53507,R.string.e53507);
    }

    /**
     * containsKey is checked first, so the stored Integer is unboxed only when present, and every
     * stored value is a non-null id. For example, 50104 yields R.string.e50104 and then its text
     * through getResString, while 12345 yields "unknownStatusCode(12345)" without touching the
     * Context.
     */
    public static String getCodeMessage(int code) {
        int value;
        if (code2StringMap.containsKey(code)) {
            value = code2StringMap.get(code);
            return getResString(value);
        } else {
            return "unknownStatusCode(" + code + ")";
        }
    }

    /**
     * Compares against 0 only, so codes such as 1, which also have a message, count as failures.
     */
    public static boolean isSuccess(int code) {
        return (code == 0);
    }

}
