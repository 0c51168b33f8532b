/*
 * Identifies five navigation destinations; ordinals follow declaration order.
 */
package cn.dranevex.mobileoa.enums;

public enum NavigationType {
    // 消息，日历，首页，待办，我的
    MESSAGE, CLANDER, HOME, TODO, MINE;
}
