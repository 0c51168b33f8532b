package com.sellelor.tasksdk.ui.mf;

import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.core.entity.Folder;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.SmartManifest;

import java.util.Comparator;

/**
 * Orders a mixed list of Manifest, SmartManifest and Folder items. Smart manifests come before
 * manifests and folders. Null and unknown items sort after known ones. A negative result means lhs
 * is shown first.
 */
public class MFListComparator implements Comparator {
	
	@Override
	public int compare(Object lhs, Object rhs) {
		// A null item is sorted after any non-null one.
		if (lhs == null) {
			return 1;
		} else if (rhs == null) {
			return -1;
		}

		if (lhs instanceof Manifest) {
			if (rhs instanceof Manifest) {
				return compareManifestAndManifest((Manifest)lhs, (Manifest)rhs);   
			} else if (rhs instanceof SmartManifest){
				return compareManifestAndSmartMf((Manifest)lhs, (SmartManifest)rhs);
			} else if (rhs instanceof Folder) {
				return compareManifestAndFolder((Manifest)lhs, (Folder)rhs);
			} else {
				return -1;
			}
		} else if (lhs instanceof SmartManifest) {
			if (rhs instanceof Manifest) {
				// Mixed pairs reuse the handler for the opposite order and negate its result, so
				// each pair of types follows one rule.
				return -compareManifestAndSmartMf((Manifest)rhs, (SmartManifest)lhs);   
			} else if (rhs instanceof SmartManifest){
				return compareSmartMfAndSmartMf((SmartManifest)lhs, (SmartManifest)rhs);
			} else if (rhs instanceof Folder) {
				return compareSmartMfAndFolder((SmartManifest)lhs, (Folder)rhs);
			} else {
				return -1;
			}
		} else if (lhs instanceof Folder) {
			if (rhs instanceof Manifest) {
				return -compareManifestAndFolder((Manifest)rhs, (Folder)lhs);   
			} else if (rhs instanceof SmartManifest){
				return -compareSmartMfAndFolder((SmartManifest)rhs, (Folder)lhs);
			} else if (rhs instanceof Folder) {
				return compareFolderAndFolder((Folder)lhs, (Folder)rhs);
			} else {
				return -1;
			}
		}
		
		return 1;
	}

	/**
	 * compare two mf
	 * @return >0 lhs's show position behind rhs 
	 *         <0 lhs's show position before rhs
	 */
	private int compareManifestAndManifest(Manifest lhs, Manifest rhs) {
		// A manifest with mfType 2 goes before any other manifest.
		if (lhs.mfType == Constants.MF_TYPE_TO_ASSIGN && rhs.mfType != Constants.MF_TYPE_TO_ASSIGN) {
			return -1;
		}

		if (rhs.mfType == Constants.MF_TYPE_TO_ASSIGN && lhs.mfType != Constants.MF_TYPE_TO_ASSIGN) {
			return 1;
		}

		// A higher orderNum is shown first: orderNum 5 against 3 gives -1. Equal orderNum gives 0.
		return lhs.orderNum == rhs.orderNum ? 0 : (lhs.orderNum - rhs.orderNum) > 0 ? -1 : 1;
	}

	/**
	 * compare mf and smart mf, a mf is always shown behind a smart mf
	 * @return >0 lhs's show position behind rhs 
	 */
	public int compareManifestAndSmartMf(Manifest lhs, SmartManifest rhs) {
		return 1;
	}

	/**
	 * compare mf and folder
	 * @return >0 lhs's show position behind rhs 
	 *         <0 lhs's show position before rhs
	 */
	public int compareManifestAndFolder(Manifest lhs, Folder rhs) {
		if (lhs.mfType == Constants.MF_TYPE_TO_ASSIGN) {
			return -1;
		}

		// Folders of type 1 or 2 go before a manifest, unless the manifest has mfType 2, which is
		// checked first.
		if (rhs.folderType == Constants.FOLDER_TYPE_INBOX) {
			return 1;
		}

		if (rhs.folderType == Constants.FOLDER_TYPE_CALENDAR) {
			return 1;
		}

		return (lhs.orderNum - rhs.orderNum) > 0 ? -1 : 1;
	}

	/**
	 * compare smart mf and smart mf, mfType asc
	 * @return <0:less, 0:equal, >0:greater
	 */
	public int compareSmartMfAndSmartMf(SmartManifest lhs, SmartManifest rhs) {
		// Ascending mfType: 1 against 3 gives -2.
		return lhs.mfType - rhs.mfType;
	}

	/**
	 * compare smart mf and folder, a smart mf is always shown before a folder
	 * @return -1:less
	 */
	public int compareSmartMfAndFolder(SmartManifest lhs, Folder rhs) {
		return -1;
	}

	/**
	 * compare folder and folder
	 * @return >0 lhs's show position behind rhs 
	 *         <0 lhs's show position before rhs
	 */
	public int compareFolderAndFolder(Folder lhs, Folder rhs) {
		// Folder priority is folderType 1, then 2, then higher orderNum first.
		if (lhs.folderType == Constants.FOLDER_TYPE_INBOX && rhs.folderType != Constants.FOLDER_TYPE_INBOX) {
			return -1;
		}
		
		if (rhs.folderType == Constants.FOLDER_TYPE_INBOX && lhs.folderType != Constants.FOLDER_TYPE_INBOX) {
			return 1;
		}
		if (lhs.folderType == Constants.FOLDER_TYPE_CALENDAR && rhs.folderType != Constants.FOLDER_TYPE_CALENDAR) {
			return -1;
		}
		
		if (rhs.folderType == Constants.FOLDER_TYPE_CALENDAR && lhs.folderType != Constants.FOLDER_TYPE_CALENDAR) {
			return 1;
		}
		
		return lhs.orderNum == rhs.orderNum ? 0 : (lhs.orderNum - rhs.orderNum) > 0 ? -1 : 1;
	}

	@Override
	public boolean equals(Object object) {
		return false;
	}


}
