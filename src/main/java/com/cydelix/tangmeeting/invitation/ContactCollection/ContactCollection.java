package com.cydelix.tangmeeting.invitation.ContactCollection;

import android.text.TextUtils;

import com.cydelix.db.bean.BeanContactLocal;
import com.cydelix.db.dao.DaoContactLocal;
import com.cydelix.db.dao.DaoInvitationDepartment;
import com.cydelix.http.biz.resp.GetAllContactsResp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * What the user chose to invite so far: contacts and whole departments or groups, in the order
 * chosen. TransitActivity hands the choice made before the join to the meeting.
 */
public class ContactCollection {
    private static final ContactCollection instance = new ContactCollection();
    private final List<BeanCollection> contacts = new ArrayList<>();

    public static ContactCollection getInstance() {
        return instance;
    }

    public synchronized List<BeanCollection> getContacts() {
        return contacts;
    }

    public synchronized boolean haveContact(BeanCollection contact) {
        return contacts.contains(contact);
    }

    public synchronized void addContact(BeanCollection contact) {
        if (!contacts.contains(contact)) {
            contacts.add(contact);
        }
    }

    public synchronized void addContacts(Collection<BeanCollection> list) {
        for (BeanCollection c : list) {
            addContact(c);
        }
    }

    public synchronized void removeContact(BeanCollection contact) {
        contacts.remove(contact);
    }

    public synchronized void addNode(BeanCollection node) {
        node.setType(BeanCollection.TYPE_ORG);
        addContact(node);
    }

    public synchronized boolean hasNode(String nodeId) {
        for (BeanCollection c : contacts) {
            if (c.getType() == BeanCollection.TYPE_ORG && TextUtils.equals(c.getNode_id(), nodeId)) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean hasOrg(String name) {
        for (BeanCollection c : contacts) {
            if (c.getType() == BeanCollection.TYPE_ORG && TextUtils.equals(c.getName(), name)) {
                return true;
            }
        }
        return false;
    }

    public synchronized void removeOrg(BeanCollection org) {
        for (int i = contacts.size() - 1; i >= 0; i--) {
            BeanCollection c = contacts.get(i);
            if (c.getType() == BeanCollection.TYPE_ORG && TextUtils.equals(c.getName(), org.getName())) {
                contacts.remove(i);
            }
        }
    }

    public synchronized void clearContracts() {
        contacts.clear();
    }

    /**
     * Everyone the choice invites, each once: the contacts, the members of the chosen departments
     * (from the directory cache) and of the chosen address-book groups.
     */
    public synchronized Set<GetAllContactsResp.Contacts> getInvitationContractSet() {
        Set<GetAllContactsResp.Contacts> set = new LinkedHashSet<>();
        for (BeanCollection c : contacts) {
            if (c.getType() == BeanCollection.TYPE_CONTACT) {
                set.add(new GetAllContactsResp.Contacts(c.getUid(), c.getName(), c.getPhone(), c.getEmail(),
                        c.getAvatar(), c.getFrom()));
            } else if (!TextUtils.isEmpty(c.getNode_id())) {
                List<GetAllContactsResp.Contacts> members =
                        DaoInvitationDepartment.getInstance().getContactByDepartment(c.getNode_id());
                if (members != null) {
                    set.addAll(members);
                }
            } else {
                for (BeanContactLocal local : DaoContactLocal.getInstance().getAllContact()) {
                    if (TextUtils.equals(local.getOrgName(), c.getName())) {
                        set.add(new GetAllContactsResp.Contacts(local.getUserId(), local.getName(), local.getPhone(),
                                local.getEmail(), local.getAvatar(), 2));
                    }
                }
            }
        }
        return set;
    }
}
