/*
 * Serializable group of three public strings: type, key and value.
 */
package cn.dranevex.mobileoa.model;

import java.io.Serializable;

public class TodoDetailBPMAttributeTabModel implements Serializable {
    public String type;
    public String key;
    public String value;
}
