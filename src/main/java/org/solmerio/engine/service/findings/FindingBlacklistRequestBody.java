package org.solmerio.engine.service.findings;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import org.solmerio.engine.service.shared.data.FindingBlacklistInfo;

/** The body of a request that flags findings: the flagging and the ids of the findings it applies to. */
public class FindingBlacklistRequestBody {

	/** The flagging. */
	@JsonProperty("blacklistInfo")
	private final FindingBlacklistInfo blacklistInfo;

	/** The ids of the findings. */
	@JsonProperty("findingIds")
	private final ArrayList<String> findingIds;

	/** Constructor. */
	@JsonCreator
	public FindingBlacklistRequestBody(@JsonProperty("blacklistInfo") FindingBlacklistInfo blacklistInfo,
			@JsonProperty("findingIds") List<String> findingIds) {
		this.blacklistInfo = blacklistInfo;
		this.findingIds = new ArrayList<>(findingIds);
	}
}
