package com.dranevex.ssoapi;

import com.baomidou.kisso.service.ConfigurableAbstractKissoService;

/**
 * kisso's SSOHelper, whose service also reads the uid (the SSO server's ticket) out of the SSO
 * cookie's ciphertext. kisso's own static methods use the same service.
 */
public class SSOHelper extends com.baomidou.kisso.SSOHelper {

    public static KissoUidService getKissoService() {
        if (!(kissService instanceof KissoUidService)) {
            kissService = new KissoUidService();
        }
        return (KissoUidService) kissService;
    }

    public static class KissoUidService extends ConfigurableAbstractKissoService {

        /**
         * The uid of the token in a cookie value as kisso writes it (the token's JSON, "#", a
         * browser mark, encrypted with the secret key); null when it does not decrypt.
         */
        public String getUid(String ciphertext) {
            try {
                String json = config.getEncrypt().decrypt(ciphertext, config.getSecretkey()).split("#")[0];
                return config.getToken().parseToken(json).getUid();
            } catch (Exception e) {
                return null;
            }
        }
    }
}
