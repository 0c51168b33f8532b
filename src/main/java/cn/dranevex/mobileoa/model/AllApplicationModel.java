/*
 * Wraps the full list of application groups in one object; the no-argument constructor leaves the
 * list null until setApplicationList is called, and the list is stored by reference, not copied.
 */
package cn.dranevex.mobileoa.model;

import java.util.List;

public class AllApplicationModel {

    private List<ApplicationGroupModel> applicationList;

    public AllApplicationModel() {

    }

    public AllApplicationModel(List<ApplicationGroupModel> applicationList) {
        this.applicationList = applicationList;
    }

    public List<ApplicationGroupModel> getApplicationList() {
        return applicationList;
    }

    public void setApplicationList(List<ApplicationGroupModel> applicationList) {
        this.applicationList = applicationList;
    }

    @Override
    public String toString() {
        return "AllApplicationModel{" +
                "applicationList=" + applicationList +
                '}';
    }
}
