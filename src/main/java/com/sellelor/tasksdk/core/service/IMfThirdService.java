/*
 * Declares creation, deletion and lookups of links between a manifest and a third-party record, by
 * uid, by manifest id, by third type and id, or by external and company ids.
 */
package com.sellelor.tasksdk.core.service;

import com.sellelor.tasksdk.core.entity.MfThird;

public interface IMfThirdService {

    int create(MfThird mfThird);
    int delete(String mfManifestThird);

    int get(String uid);
    int getByMf(long mfId);
    int getByThird(long manifestId, long thirdType, long thirdId);
    int getByThirdExternal(long thirdType, long thirdId, long externalId, long companyId, boolean isExactlyMatch);

}
