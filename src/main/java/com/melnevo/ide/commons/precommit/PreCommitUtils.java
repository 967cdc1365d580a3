package com.melnevo.ide.commons.precommit;

import java.util.Locale;

import org.solmerio.engine.index.shared.CommitDescriptor;
import org.solmerio.engine.service.shared.client.ServerDetails;

/**
 * Pre-commit utility class with methods to determine a branch's relation to the pre-commit feature.
 */
public class PreCommitUtils {

	/**
	 * Prefix of all pre-commit branch names: {@value}.
	 */
	private static final String PRE_COMMIT_BRANCH_PREFIX = "__precommit__";

	/**
	 * Determines whether the given branch is reserved for uploads from IDEs.
	 */
	public static boolean isPreCommitBranch(String branchName) {
		if (branchName == null) {
			return false;
		}

		return branchName.startsWith(PRE_COMMIT_BRANCH_PREFIX);
	}

	/**
	 * Determines whether the given branch is reserved for uploads from IDEs.
	 * <p>
	 * See {@link #isPreCommitBranch(String)} for details.
	 */
	public static boolean isPreCommitBranch(CommitDescriptor commitDescriptor) {
		return isPreCommitBranch(commitDescriptor.getBranchName());
	}

	/**
	 * Calculates the pre-commit branch name for the given username.
	 */
	public static String getPreCommitBranch(String userName) {
		return new StringBuilder(PRE_COMMIT_BRANCH_PREFIX)
				.append(userName.toLowerCase(Locale.ROOT))
				.toString();
	}

	/**
	 * Calculates the pre-commit branch name for the user of the given server details.
	 * <p>
	 * See {@link #getPreCommitBranch(String)} for details.
	 */
	public static String getPreCommitBranch(ServerDetails serverDetails) {
		return getPreCommitBranch(serverDetails.getUsername());
	}

}
