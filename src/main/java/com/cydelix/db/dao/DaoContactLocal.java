package com.cydelix.db.dao;

import com.cydelix.TangSdkApp;
import com.cydelix.db.bean.BeanContact;
import com.cydelix.db.bean.BeanContactLocal;
import com.cydelix.net.utils.LogUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's address book as last read, in pinyin order.
 */
public class DaoContactLocal {
    private static final String TAG = "DaoContactLocal";
    private static DaoContactLocal instance;

    public static synchronized DaoContactLocal getInstance() {
        if (instance == null) {
            instance = new DaoContactLocal();
        }
        return instance;
    }

    private Dao<BeanContactLocal, Long> dao() {
        return TangSdkApp.getDbManager().dao(BeanContactLocal.class);
    }

    public synchronized void clearContactLocal() {
        try {
            dao().deleteBuilder().delete();
        } catch (SQLException e) {
            LogUtil.e(TAG, "clearContactLocal failed: " + e.getMessage());
        }
    }

    public synchronized void addContactLocal(BeanContactLocal contact) {
        try {
            dao().create(contact);
        } catch (SQLException e) {
            LogUtil.e(TAG, "addContactLocal failed: " + e.getMessage());
        }
    }

    /** True when the address book was never read, so it must be read now. */
    public synchronized boolean isNeedSyncData() {
        return getContactCount() == 0;
    }

    public synchronized long getContactCount() {
        try {
            return dao().countOf();
        } catch (SQLException e) {
            return 0;
        }
    }

    public synchronized List<BeanContactLocal> getAllContact() {
        try {
            return dao().queryBuilder().orderBy("letters", true).query();
        } catch (SQLException e) {
            LogUtil.e(TAG, "getAllContact failed: " + e.getMessage());
            return new ArrayList<>();
        }
    }

    public synchronized List<BeanContactLocal> getContactsByOrgName(String orgName) {
        try {
            return dao().queryBuilder().orderBy("letters", true).where().eq("orgName", orgName).query();
        } catch (SQLException e) {
            return new ArrayList<>();
        }
    }

    /** Contacts whose name, pinyin, initials or phone contain the key. */
    public synchronized List<BeanContactLocal> searchKeyWord(String key) {
        try {
            String like = "%" + key + "%";
            String upper = "%" + key.toUpperCase() + "%";
            QueryBuilder<BeanContactLocal, Long> qb = dao().queryBuilder();
            qb.orderBy("letters", true).where().like("name", like).or().like("letters", upper)
                    .or().like("nameAbb", upper).or().like("phone", like);
            return qb.query();
        } catch (SQLException e) {
            LogUtil.e(TAG, "searchKeyWord failed: " + e.getMessage());
            return new ArrayList<>();
        }
    }

    public List<BeanContact> localToBeanContact(List<BeanContactLocal> locals) {
        List<BeanContact> result = new ArrayList<>();
        for (BeanContactLocal local : locals) {
            BeanContact contact = new BeanContact();
            contact.setId(local.getId());
            contact.setUserId(local.getUserId());
            contact.setName(local.getName());
            contact.setPhone(local.getPhone());
            contact.setEmail(local.getEmail());
            contact.setAvatar(local.getAvatar());
            contact.setCompany(local.getCompany());
            contact.setLetters(local.getLetters());
            contact.setNameAbb(local.getNameAbb());
            contact.setSzm(local.getSzm());
            contact.setStatus(local.getStatus());
            result.add(contact);
        }
        return result;
    }
}
