/*
 * Modes a lock pattern screen can run in: creation, checking, recreation and change.
 */
package cn.dranevex.mobileoa.enums;

public enum LockPatternType {
    // 创建手势密码，校验手势密码，再次创建手势密码，修改手势密码
    CREATE, CHECK, AGAIN_CREATE, CHANGED
}
