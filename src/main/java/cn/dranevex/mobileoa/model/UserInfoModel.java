package cn.dranevex.mobileoa.model;

import android.text.TextUtils;

import java.io.Serializable;

import cn.dranevex.mobileoa.util.AESForField;

/**
 * The signed-in user, as AppConfig.setUserInfo stores it: staff number (compno), name,
 * department, user type and portrait URL. The mail address comes encrypted where the reply says
 * so; decryptSomeField opens it.
 */
public class UserInfoModel implements Serializable {

    private String compno;
    private String name;
    private String dept;
    private String deptid;
    private int type;
    private String email;
    private String portrait;

    public String getCompno() {
        return compno;
    }

    public String getName() {
        return name;
    }

    public String getDept() {
        return dept;
    }

    public String getDeptid() {
        return deptid;
    }

    public int getType() {
        return type;
    }

    public String getEmail() {
        return email;
    }

    public String getPortrait() {
        return portrait;
    }

    public void decryptSomeField() {
        if (!TextUtils.isEmpty(email)) email = AESForField.decrypt(email);
    }

    @Override
    public String toString() {
        return "UserInfoModel{" +
                "compno='" + compno + '\'' +
                ", name='" + name + '\'' +
                ", dept='" + dept + '\'' +
                ", type=" + type +
                '}';
    }
}
