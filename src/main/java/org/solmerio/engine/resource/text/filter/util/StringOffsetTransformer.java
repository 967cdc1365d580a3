package org.solmerio.engine.resource.text.filter.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.solmerio.engine.resource.text.filter.base.Deletion;

/** Applies filter deletions to a text. */
public class StringOffsetTransformer {

	/** The deletions, sorted. */
	private final List<Deletion> deletions;

	/** Constructor. */
	public StringOffsetTransformer(List<Deletion> deletions) {
		this.deletions = new ArrayList<>(deletions);
		Collections.sort(this.deletions);
	}

	/** Returns the text without the deleted ranges (overlapping ranges are allowed). */
	public String filterString(String text) {
		StringBuilder result = new StringBuilder();
		int position = 0;
		for (Deletion deletion : deletions) {
			if (deletion.getStartOffset() > position) {
				result.append(text, position, deletion.getStartOffset());
			}
			position = Math.max(position, deletion.getEndOffset());
		}
		if (position < text.length()) {
			result.append(text.substring(position));
		}
		return result.toString();
	}
}
