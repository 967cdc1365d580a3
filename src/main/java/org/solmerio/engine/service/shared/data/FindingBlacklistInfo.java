package org.solmerio.engine.service.shared.data;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/** The flagging (blacklisting) of a finding: who flagged it when, why, and as what. */
public class FindingBlacklistInfo implements Serializable {

	/** Version for serialization. */
	private static final long serialVersionUID = 1L;

	/** The id of the finding. */
	@JsonProperty("findingId")
	private final String findingId;

	/** When the finding was flagged (ms). */
	@JsonProperty("timestamp")
	private final long timestamp;

	/** Who flagged the finding. */
	@JsonProperty("username")
	private final String username;

	/** Why the finding was flagged. */
	@JsonProperty("rationale")
	private final String rationale;

	/** The kind of flagging, null for servers that know only one kind. */
	@JsonProperty("type")
	private final EFindingBlacklistType type;

	/** Constructor. */
	@JsonCreator
	public FindingBlacklistInfo(@JsonProperty("findingId") String findingId, @JsonProperty("timestamp") long timestamp,
			@JsonProperty("username") String username, @JsonProperty("rationale") String rationale,
			@JsonProperty("type") EFindingBlacklistType type) {
		this.findingId = findingId;
		this.timestamp = timestamp;
		this.username = username;
		this.rationale = rationale;
		this.type = type;
	}

	/** Returns the id of the finding. */
	public String getFindingId() {
		return findingId;
	}

	/** Returns the kind of flagging. */
	public EFindingBlacklistType getType() {
		return type;
	}

	/** Returns a copy with the given type. */
	public FindingBlacklistInfo cloneWithNewType(EFindingBlacklistType newType) {
		return new FindingBlacklistInfo(findingId, timestamp, username, rationale, newType);
	}
}
