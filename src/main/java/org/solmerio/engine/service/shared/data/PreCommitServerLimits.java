package org.solmerio.engine.service.shared.data;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/** The limits that a server sets on pre-commit uploads. */
public class PreCommitServerLimits implements Serializable {

	/** Version for serialization. */
	private static final long serialVersionUID = 1L;

	/** No limits at all. */
	public static final PreCommitServerLimits NO_LIMITS = new PreCommitServerLimits(Long.MAX_VALUE, Integer.MAX_VALUE);

	/** The maximum size of one file in bytes. */
	@JsonProperty("fileSizeLimitInBytes")
	private final long fileSizeLimitInBytes;

	/** The maximum number of files. */
	@JsonProperty("fileCountLimit")
	private final int fileCountLimit;

	/** Constructor. */
	@JsonCreator
	public PreCommitServerLimits(@JsonProperty("fileSizeLimitInBytes") long fileSizeLimitInBytes,
			@JsonProperty("fileCountLimit") int fileCountLimit) {
		this.fileSizeLimitInBytes = fileSizeLimitInBytes;
		this.fileCountLimit = fileCountLimit;
	}

	/** Returns the maximum size of one file in bytes. */
	public long getFileSizeLimitInBytes() {
		return fileSizeLimitInBytes;
	}

	/** Returns the maximum number of files. */
	public int getFileCountLimit() {
		return fileCountLimit;
	}
}
