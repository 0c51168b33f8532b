/*
 * Serializable holder for the forum service's plain HTTP and HTTPS domains.
 */
package com.sellelor.uc.biz.settings;

import java.io.Serializable;

public class BBSConfig implements Serializable {
    private static final long serialVersionUID = 9033815125557540359L;
    
    /** http域名 */
    public String httpDomain;
    /** https域名 */
    public String httpsDomain;
    
    @Override
    public String toString() {
        return "BBSConfig{" + "httpDomain='" + httpDomain + '\'' + ", httpsDomain='" + httpsDomain
                + '\'' + '}';
    }
}
