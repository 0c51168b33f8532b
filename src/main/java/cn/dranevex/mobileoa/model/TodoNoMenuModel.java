/*
 * A plain holder with two public fields and no methods; both fields start null.
 */
package cn.dranevex.mobileoa.model;

public class TodoNoMenuModel {
    /**
     * label-显示上去的值 value-需要传入的参数
     */
    public String label;
    public String value;
}
