package cn.dranevex.mobileoa.model;

/**
 * Reply of an approval: result "0" approved, "4" already approved by someone, "7" withdrawn.
 */
public class ResultModel {

    private String result;

    public String getResult() {
        return result;
    }
}
