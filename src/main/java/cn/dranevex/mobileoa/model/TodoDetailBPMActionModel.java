/*
 * Public key, value and required strings with a selected flag. The class is Serializable, so
 * instances can go through Java serialization.
 */
package cn.dranevex.mobileoa.model;

import java.io.Serializable;

public class TodoDetailBPMActionModel implements Serializable{
    public String key;
    public String value;
    public String required;
    public boolean selected;
}
