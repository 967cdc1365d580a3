package org.solmerio.engine.service.shared.data;

/** Why a finding is blacklisted (flagged). */
public enum EFindingBlacklistType {

	/** The finding is wrong. */
	FALSE_POSITIVE,

	/** The finding is right but tolerated. */
	TOLERATION
}
