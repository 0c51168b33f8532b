package com.sellelor.uc.base.util;

/**
 * 可携带一个标记对象的基类：列表的holder用它记住当前绑定的数据（例如联系人id），
 * 异步加载返回时据此判断holder是否已被复用
 */
public class Tag {
    private Object tag;

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
