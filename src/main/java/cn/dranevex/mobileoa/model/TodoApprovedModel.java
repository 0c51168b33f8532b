/*
 * All five fields, the counts included, are public strings with no parsing.
 */
package cn.dranevex.mobileoa.model;

public class TodoApprovedModel {
    public String errorCode;
    public String errorMessage;
    public String result;
    public String successCount;
    public String errorCount;
}
