/*
 * Turns the location of one ResourceReference inside another into a RelativeUniformPath. It
 * relativizes the URIs, escapes each path segment for uniform paths and drops the last segment
 * when the resource is a folder.
 */
package com.melnevo.ide.commons.model;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.melnevo.ide.commons.util.UriUtils;

import java.net.URI;
import java.util.List;

import org.solmerio.lib.commons.uniformpath.RelativeUniformPath;
import org.solmerio.lib.commons.uniformpath.UniformPath;

/**
 * Utilities for {@link ResourceReference}.
 */
public class ResourceReferenceUtils {

	/**
	 * Creates a relative path from the given base reference to the given resource reference.
	 */
	public static RelativeUniformPath create(ResourceReference base, ResourceReference resource) {
		// This check makes sure the base is a prefix of the resource, so the relativized URI below
		// cannot climb above the base.
		Preconditions.checkArgument(resource.isAtOrBelow(base), "Reference %s must be at or below base %s",
				resource, base);

		URI baseURI = base.toUri();
		URI resourceURI = resource.toUri();
		URI relativeURI = baseURI.relativize(resourceURI);

		// For base file:/a/ and resource file:/a/b/c.txt, the relative URI is b/c.txt, which gives
		// the segments b and c.txt.
		List<String> unescapedSegments = UriUtils.getPathSegments(relativeURI);
		List<String> uniformPathSegments = Lists.transform(unescapedSegments, UniformPath::escapeSegment);
		// Folder URIs end in a slash, so for folders the final element of the segment list is
		// removed before building the path.
		if (resource.isFolder()) {
			uniformPathSegments = uniformPathSegments.subList(0, uniformPathSegments.size() - 1);
		}

		return RelativeUniformPath.of(uniformPathSegments);
	}
}
