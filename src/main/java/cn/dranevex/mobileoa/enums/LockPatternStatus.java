/*
 * Maps each stage of creating or checking a lock pattern to a hint string resource and a colour
 * resource, so a single value gives both the message and its tint. LESSERROR, CONFIRMERROR,
 * CHECK_ERROR and CHECK_STRONG_BACK share one colour, and the other five states share the other.
 */
package cn.dranevex.mobileoa.enums;

import cn.dranevex.mobileoa.R;

public enum LockPatternStatus {
    // 手势密码，默认
    DEFAULT(R.string.lock_pattern_create_hine, R.color.color_0099E6),
    CORRECT(R.string.lock_pattern_create_hine_again, R.color.color_0099E6),
    LESSERROR(R.string.lock_pattern_create_hine_number_error, R.color.color_e6175c),
    CONFIRMERROR(R.string.lock_pattern_create_hine_error, R.color.color_e6175c),
    CONFIRMCORRECT(R.string.lock_pattern_create_hine_success, R.color.color_0099E6),
    CHECK_DEFAULT(R.string.lock_pattern_check_hine, R.color.color_0099E6),
    CHECK_ERROR(R.string.lock_pattern_check_error_hine, R.color.color_e6175c),
    CHECK_CORRECT(R.string.lock_pattern_check_success_hine, R.color.color_0099E6),
    CHECK_STRONG_BACK(R.string.lock_pattern_check_strong_back_hine, R.color.color_e6175c);

    /**
     * 私有的构造函数
     * @param strId
     * @param colorId
     */
    private LockPatternStatus(int strId, int colorId) {
        this.strId = strId;
        this.colorId = colorId;
    }
    /**
     * These public resource IDs are read directly by callers, since there are no getters.
     */
    public int strId;
    public int colorId;
}
