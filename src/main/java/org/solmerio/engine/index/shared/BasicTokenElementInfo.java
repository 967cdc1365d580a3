package org.solmerio.engine.index.shared;

import com.fasterxml.jackson.annotation.JsonProperty;

import eu.galriro.check.framework.scanner.ELanguage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.solmerio.engine.index.shared.element_details.TokenElementDetailBase;
import org.solmerio.engine.resource.text.filter.base.Deletion;
import org.solmerio.engine.resource.text.filter.util.StringOffsetTransformer;
import org.solmerio.lib.commons.collections.CollectionUtils;
import org.solmerio.lib.commons.collections.UnmodifiableList;
import org.solmerio.lib.commons.js_export.ExportToTypeScript;

/**
 * Basic token-based element information.
 */
@ExportToTypeScript
public class BasicTokenElementInfo implements Serializable {

	/** Serial version UID */
	private static final long serialVersionUID = 1L;

	/** The uniform path of this element. */
	@JsonProperty("uniformPath")
	protected final String uniformPath;

	/** The programming language this element has been from. */
	@JsonProperty("language")
	protected final ELanguage language;

	/**
	 * The unfiltered text of this element.
	 */
	@JsonProperty("text")
	protected final String text;

	/** The deletions to apply to the text of this element. */
	@JsonProperty("filterDeletions")
	protected final ArrayList<Deletion> filterDeletions;

	/**
	 * Optional further details. See {@link TokenElementDetailBase} for details.
	 */
	@JsonProperty("details")
	protected final ArrayList<TokenElementDetailBase> details;

	/** Constructor */
	public BasicTokenElementInfo(String uniformPath, ELanguage language, String text,
			Collection<Deletion> filterDeletions, Collection<TokenElementDetailBase> details) {
		this.uniformPath = uniformPath;
		this.language = language;
		this.text = text;
		this.filterDeletions = new ArrayList<>(filterDeletions);
		Collections.sort(this.filterDeletions);
		this.details = new ArrayList<>(details);
	}

	/**
	 * Copy constructor.
	 */
	protected BasicTokenElementInfo(BasicTokenElementInfo element) {
		this(element.uniformPath, element.language, element.text, element.filterDeletions, element.details);
	}

	/** Returns the uniform path of this element. */
	public String getUniformPath() {
		return uniformPath;
	}

	/** Returns the programming language this element has been from. */
	public ELanguage getLanguage() {
		return language;
	}

	/** Returns the unfiltered text of this element. */
	public String getText() {
		return text;
	}

	/** Returns the filtered text of this element. */
	public String getFilteredText() {
		return new StringOffsetTransformer(filterDeletions).filterString(text);
	}

	/** Returns the deletions to apply to the token text of this element. */
	public UnmodifiableList<Deletion> getFilterDeletions() {
		return CollectionUtils.asUnmodifiable(filterDeletions);
	}

	/** Returns further details for the token element. */
	public UnmodifiableList<TokenElementDetailBase> getDetails() {
		return CollectionUtils.asUnmodifiable(details);
	}

	/** Returns the first detail of a certain type, or none if no such detail exists. */
	public <T extends TokenElementDetailBase> Optional<T> getFirstDetailOfType(Class<T> type) {
		return getFirstDetailOfType(type, details);
	}

	/**
	 * Allows to query an arbitrary set of token element details for a token element detail of a given type by using
	 * the runtime type information.
	 */
	public static <T extends TokenElementDetailBase> Optional<T> getFirstDetailOfType(Class<T> type,
			List<TokenElementDetailBase> details) {
		for (TokenElementDetailBase detail : details) {
			if (type.isInstance(detail)) {
				return Optional.of((T) detail);
			}
		}
		return Optional.empty();
	}

	@Override
	public String toString() {
		return uniformPath;
	}

}
