package com.cydelix.db.dao;

import com.cydelix.TangSdkApp;
import com.cydelix.db.bean.BeanInvitationDepartment;
import com.cydelix.http.biz.resp.GetAllContactsResp;
import com.cydelix.net.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/**
 * The contacts of the departments chosen for the invitation, fetched once per department.
 */
public class DaoInvitationDepartment {
    private static final String TAG = "DaoInvitationDepartment";
    private static DaoInvitationDepartment instance;

    public static synchronized DaoInvitationDepartment getInstance() {
        if (instance == null) {
            instance = new DaoInvitationDepartment();
        }
        return instance;
    }

    private Dao<BeanInvitationDepartment, String> dao() {
        return TangSdkApp.getDbManager().dao(BeanInvitationDepartment.class);
    }

    /** null when the department was not fetched yet. */
    public synchronized List<GetAllContactsResp.Contacts> getContactByDepartment(String departmentId) {
        try {
            BeanInvitationDepartment row = dao().queryForId(departmentId);
            if (row == null) {
                return null;
            }
            return new Gson().fromJson(row.getContactsJson(), new TypeToken<List<GetAllContactsResp.Contacts>>() {
            }.getType());
        } catch (SQLException e) {
            LogUtil.e(TAG, "getContactByDepartment failed: " + e.getMessage());
            return null;
        }
    }

    public synchronized void addOne(List<GetAllContactsResp.Contacts> contacts, String departmentId) {
        try {
            dao().createOrUpdate(new BeanInvitationDepartment(departmentId, new Gson().toJson(contacts)));
        } catch (SQLException e) {
            LogUtil.e(TAG, "addOne failed: " + e.getMessage());
        }
    }

    public synchronized void clearData() {
        try {
            dao().deleteBuilder().delete();
        } catch (SQLException e) {
            LogUtil.e(TAG, "clearData failed: " + e.getMessage());
        }
    }
}
