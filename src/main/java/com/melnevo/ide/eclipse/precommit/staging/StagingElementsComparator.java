/*
 * Orders viewer elements so upload targets (category 1) precede upload items (category 2); any
 * other element keeps the default category of 0 and sorts before both.
 */
package com.melnevo.ide.eclipse.precommit.staging;

import com.melnevo.ide.commons.precommit.UploadItem;
import com.melnevo.ide.commons.precommit.UploadTarget;

import org.eclipse.jface.viewers.ViewerComparator;

/**
 * Sorts upload targets first, followed by upload items.
 */
class StagingElementsComparator extends ViewerComparator {

	@Override
	public int category(Object element) {
		if (element instanceof UploadTarget) {
			return 1;
		} else if (element instanceof UploadItem) {
			return 2;
		}
		return super.category(element);
	}

}
