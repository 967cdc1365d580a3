package com.melnevo.ide.commons.vcs.svn;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.melnevo.ide.commons.util.UriUtils;

import java.net.URI;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubversionUtils {

    private static final Pattern CHECKOUT_ROOT_PATTERN = Pattern.compile("^([^/]+/)*?(trunk|branches/[^/]+)(?=(/|$))");

    /** @see SubversionUtils#getBranchRoot(URI, URI) */
    public static Optional<String> guessBranchName(URI repositoryRootUri, URI resourceUri) {
        URI checkoutRoot = getBranchRoot(repositoryRootUri, resourceUri)
                .orElse(null);
        if (checkoutRoot == null) {
            return Optional.empty();
        }
        return Optional.of(Iterables.getLast(UriUtils.getPathSegments(checkoutRoot)));
    }

    /**
     * Tries to match the path of <i>resourceUri</i> to common version control layouts to determine the root of the
     * repository checkout. Currently only supports the {@code 'trunk'} and {@code 'branches/<branch>'} version
     * control layouts.
     * <p>
     * Both <i>repositoryRootUri</i> and <i>resourceUri</i> <strong>must</strong> be {@linkplain URI#isAbsolute()
     * absolute} URIs.
     *
     * @return The URI of the matched branch root, {@link Optional#empty()} if no pattern could be matched
     * @throws IllegalArgumentException if either <i>repositoryRootUri</i> or <i>resourceUri</i> is not an absolute URI
     */
    public static Optional<URI> getBranchRoot(URI repositoryRootUri, URI resourceUri) {
        Preconditions.checkArgument(repositoryRootUri.isAbsolute(), "SVN repository root URI is not absolute: <%s>", repositoryRootUri);
        Preconditions.checkArgument(resourceUri.isAbsolute(), "SVN repository resource URI is not absolute: <%s>", resourceUri);

        URI relativeRepositoryPath = repositoryRootUri.relativize(resourceUri);
        Preconditions.checkArgument(!relativeRepositoryPath.isAbsolute(), "Expected relative URI but got <%s> from resource URI <%s> and expected prefixing root URI <%s>.", relativeRepositoryPath, resourceUri, repositoryRootUri);

        String path = relativeRepositoryPath.getRawPath();
        Matcher trunkMatcher = CHECKOUT_ROOT_PATTERN.matcher(path);
        if (trunkMatcher.find()) {
            return Optional.of(UriUtils.ensurePathHasTrailingSlash(repositoryRootUri).resolve(trunkMatcher.group()));
        }
        // never matched anything, so we can't determine root
        return Optional.empty();

    }
}
