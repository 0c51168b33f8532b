/*
 * Serializable holder for an option's uid, integer value and name, whose toString quotes only the
 * name.
 */
package com.sellelor.uc.biz.appcenter;

import java.io.Serializable;

public class BBSOption implements Serializable {

    public String uid;
    public int value;
    public String name;

    @Override
    public String toString() {
        return "BBSOption{" +
                "uid=" + uid +
                ", value=" + value +
                ", name='" + name + '\'' +
                '}';
    }
}
