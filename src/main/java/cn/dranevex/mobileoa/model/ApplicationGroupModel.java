/*
 * Names one category of applications and holds the applications in it, which lets
 * AllApplicationModel nest groups inside one object. The list is stored by reference, not copied,
 * and it stays null when the empty constructor is used.
 */
package cn.dranevex.mobileoa.model;

import java.util.List;

public class ApplicationGroupModel {

    private String applicationTypeName;
    private List<ApplicationModel> applicationDetailList;

    public ApplicationGroupModel() {

    }

    public ApplicationGroupModel(String applicationTypeName, List<ApplicationModel> applicationDetailList) {
        this.applicationTypeName = applicationTypeName;
        this.applicationDetailList = applicationDetailList;
    }

    public String getApplicationTypeName() {
        return applicationTypeName;
    }

    public void setApplicationTypeName(String applicationTypeName) {
        this.applicationTypeName = applicationTypeName;
    }

    public List<ApplicationModel> getApplicationDetailList() {
        return applicationDetailList;
    }

    public void setApplicationDetailList(List<ApplicationModel> applicationDetailList) {
        this.applicationDetailList = applicationDetailList;
    }

    @Override
    public String toString() {
        // The nested list prints through each ApplicationModel's own toString.
        return "ApplicationGroupModel{" +
                "applicationTypeName='" + applicationTypeName + '\'' +
                ", applicationDetailList=" + applicationDetailList +
                '}';
    }
}
