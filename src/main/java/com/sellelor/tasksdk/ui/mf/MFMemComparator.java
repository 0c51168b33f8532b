/*
 * Orders members for a manifest's member list: the member with userId 0 sorts first, then the
 * manifest's manager, matched by comparing the userId as a string with getManagerId(), then the
 * current user, then the rest by namePinyin ascending, with null pinyin last.
 */
package com.sellelor.tasksdk.ui.mf;

import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Member;

import java.util.Comparator;

public class MFMemComparator implements Comparator<Member> {
	
	private Manifest manifest;
	
	public MFMemComparator(Manifest manifest) {
		this.manifest = manifest;
	}
	
	@Override
	public int compare(Member lhs, Member rhs) {
		if (lhs.userId == 0) {
			return -1;
		} else if (rhs.userId == 0) {
			return 1;
		}
		
		//mf manager first
		if (manifest != null) {
			if (String.valueOf(lhs.userId).equals(manifest.getManagerId())) {
				return -1;
			}
			
			if (String.valueOf(rhs.userId).equals(manifest.getManagerId())) {
				return 1;
			}
		}
		
		//me second
		if (lhs.userId == CacheManager.instance().getUserId()) {
			return -1;
		}
		
		if (rhs.userId == CacheManager.instance().getUserId()) {
			return 1;
		}
		
        if (lhs.namePinyin ==null) {
            return rhs.namePinyin==null ? 0 : 1;
        }

        if (rhs.namePinyin==null) {
            return -1;
        }
        return lhs.namePinyin.compareTo(rhs.namePinyin);
	}
	
	public void setManifest(Manifest manifest) {
		this.manifest = manifest;
	}

}
