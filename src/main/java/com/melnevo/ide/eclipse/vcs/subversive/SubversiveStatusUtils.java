package com.melnevo.ide.eclipse.vcs.subversive;

import org.eclipse.team.svn.core.connector.SVNChangeStatus;
import org.eclipse.team.svn.core.connector.SVNEntryStatus.Kind;

/**
 * Accessors for the status of {@link SVNChangeStatus}. Changes on the text or property status of a file imply a
 * change on the file, used to decide which checked-in files should be marked as having changed.
 */
public class SubversiveStatusUtils {

	/**
	 * @return {@code true} for managed files; {@code false} if the text status is {@link Kind#UNVERSIONED},
	 *         {@link Kind#NONE} or {@link Kind#IGNORED}
	 */
	public static boolean isManaged(SVNChangeStatus status) {
		Kind textStatus = status.textStatus;
		if (textStatus.equals(Kind.UNVERSIONED) || textStatus.equals(Kind.NONE) || textStatus.equals(Kind.IGNORED)) {
			return false;
		}
		return true;
	}

	/** Is file scheduled for addition? */
	public static boolean isAdded(SVNChangeStatus status) {
		if (status.textStatus == Kind.ADDED) {
			return true;
		}
		return false;
	}

	/** Is file scheduled for deletion? */
	public static boolean isDeleted(SVNChangeStatus status) {
		if (status.textStatus == Kind.DELETED) {
			return true;
		}
		return false;
	}

	/** Is file replaced */
	public static boolean isReplaced(SVNChangeStatus status) {
		if (status.textStatus == Kind.REPLACED) {
			return true;
		}
		return false;
	}

	/** Is file ignored? */
	public static boolean isIgnored(SVNChangeStatus status) {
		if (status.textStatus == Kind.IGNORED) {
			return true;
		}
		return false;
	}

	/** Is the text content modified? */
	public static boolean isTextModified(SVNChangeStatus status) {
		if (status.textStatus == Kind.MODIFIED) {
			return true;
		}
		return false;
	}

	/** Is the text content conflicted? */
	public static boolean isTextConflicted(SVNChangeStatus status) {
		if (status.textStatus == Kind.CONFLICTED) {
			return true;
		}
		return false;
	}

	/** Are the properties modified? */
	public static boolean isPropModified(SVNChangeStatus status) {
		if (status.propStatus == Kind.MODIFIED) {
			return true;
		}
		return false;
	}

	/** Are the properties conflicted? */
	public static boolean isPropConflicted(SVNChangeStatus status) {
		if (status.propStatus == Kind.CONFLICTED) {
			return true;
		}
		return false;
	}

	/**
	 * Is file ready for committing to the repository.
	 */
	public static boolean isReadyForCommit(SVNChangeStatus status) {
		if (!isTextModified(status) && !isAdded(status) && !isDeleted(status) && !isReplaced(status) && !isPropModified(status)
				&& !isTextConflicted(status) && !isPropConflicted(status) && (isManaged(status) || isIgnored(status))) {
			return false;
		}
		return true;
	}

}
