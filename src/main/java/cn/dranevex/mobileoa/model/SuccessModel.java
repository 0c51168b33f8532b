/*
 * Wraps a success status string. getSuccess parses it with Integer.valueOf, so null or non-numeric
 * text throws NumberFormatException instead of returning a value.
 */
package cn.dranevex.mobileoa.model;

public class SuccessModel {
    private String success;

    public SuccessModel(String success) {
        this.success = success;
    }

    public int getSuccess() {
        return Integer.valueOf(success);
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    @Override
    public String toString() {
        return "SuccessModel{" +
                "success='" + success + '\'' +
                '}';
    }
}
