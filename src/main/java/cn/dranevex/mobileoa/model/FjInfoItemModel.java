/*
 * A labelled group of file entries whose list starts empty, not null.
 */
package cn.dranevex.mobileoa.model;

import java.util.ArrayList;
import java.util.List;

public class FjInfoItemModel {

    public String label;
    public List<FjInfoFieldModel> fieldList = new ArrayList<>();

}
