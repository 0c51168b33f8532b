/*
 * Groups a ManifestInternal, an MfThirdInternal and a list of MfMemInternal into one object so
 * they can be handed around together.
 */
package com.sellelor.tasksdk.core.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.sellelor.tasksdk.core.entity.internal.ManifestInternal;
import com.sellelor.tasksdk.core.entity.internal.MfMemInternal;
import com.sellelor.tasksdk.core.entity.internal.MfThirdInternal;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings({"unused"})
public class MfThirdCreateResult {
    public ManifestInternal manifestInternal;
    public MfThirdInternal mfThirdInternal;
    public List<MfMemInternal> mfMemInternalList;

    // Parameters arrive as manifest, member list, then third link, which differs from the field
    // declaration order.
    public MfThirdCreateResult(ManifestInternal manifestInternal, List<MfMemInternal> mfMemInternalList, MfThirdInternal mfThirdInternal) {
        this.manifestInternal = manifestInternal;
        this.mfMemInternalList = mfMemInternalList;
        this.mfThirdInternal = mfThirdInternal;
    }
}
