/*
 * Name and URL of one file, set directly through public fields.
 */
package cn.dranevex.mobileoa.model;

public class FjInfoFieldModel {

    public String fileName;
    public String fileUrl;

}
