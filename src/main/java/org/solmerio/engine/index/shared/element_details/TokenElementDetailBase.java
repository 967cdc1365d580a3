package org.solmerio.engine.index.shared.element_details;

import java.io.Serializable;

/** Base of the details that the analysis attaches to a token element. */
public abstract class TokenElementDetailBase implements Serializable {

	/** Version for serialization. */
	private static final long serialVersionUID = 1L;
}
