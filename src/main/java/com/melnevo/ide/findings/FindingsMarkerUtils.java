package com.melnevo.ide.findings;

import com.melnevo.ide.MelnevoIDEActivator;
import com.melnevo.ide.client.EclipseMelnevoConnectorServiceFacade;
import com.melnevo.ide.client.ResourceMapper;
import com.melnevo.ide.client.ResourceMapperException;
import com.melnevo.ide.commons.findings.Finding;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.solmerio.engine.commons.findings.location.ElementLocation;
import org.solmerio.engine.commons.findings.location.LocationAdjuster;
import org.solmerio.engine.commons.findings.location.TextRegionLocation;
import org.solmerio.engine.index.shared.TrackedFinding;
import org.solmerio.engine.service.shared.XmlSerializationUtils;
import org.solmerio.engine.service.shared.client.ServiceCallException;
import org.solmerio.ide.commons.ui.logging.LoggingUtils;
import org.solmerio.ide.commons.ui.marker.MarkerUtils;
import org.solmerio.lib.commons.assertion.CCSMAssert;
import org.solmerio.lib.commons.collections.CollectionUtils;
import org.solmerio.lib.commons.collections.ListMap;
import org.solmerio.lib.commons.collections.Pair;
import org.solmerio.lib.commons.filesystem.FileSystemUtils;
import org.solmerio.lib.commons.string.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/** Marker utility methods specific to Melnevo and the {@value #MARKER_ID} marker. */
public class FindingsMarkerUtils {

	/** Logger. */
	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * ID of the findings marker type defined in the plugin.xml. All created findings marker must be of this type.
	 */
	public static final String MARKER_ID = "com.melnevo.ide.findingsMarker";

	/** Marker attribute storing the end line of the marker. */
	public static final String END_LINE_NUMBER_KEY = "endLineNumber";

	/** Marker attribute key under which the serialized finding XML is stored on the marker. */
	private static final String FINDING_KEY = "finding";

	/**
	 * Marker attribute key under which the serialized JSON representation of the {@link Finding} is stored on the
	 * marker.
	 */
	private static final String COMMONS_FINDING_KEY = "commonsFinding";

	/** Marker attribute key under which the finding's group is stored on the marker. */
	public static final String GROUP_KEY = "group";
	/** Marker attribute key under which the finding's category is stored on the marker. */
	public static final String CATEGORY_KEY = "category";
	/** Marker attribute key under which the finding's assessment is stored on the marker. */
	public static final String ASSESSMENT_KEY = "assessment";
	/** Marker attribute key under which the finding's origin is stored on the marker. */
	public static final String ORIGIN_KEY = "origin";

	/** Creates a matching {@link LocationAdjuster} for the given resource, if possible. */
	public static LocationAdjuster createLocationAdjuster(IResource resource) {
		if (!(resource instanceof IFile)) {
			return null;
		}

		IFile file = (IFile) resource;

		String serverFileContent = loadServerContent(file);
		String localFileContent = readFileContent(file);
		if (serverFileContent != null && localFileContent != null) {
			return new LocationAdjuster(serverFileContent, localFileContent);
		}
		return null;

	}

	/** Returns the file contents for the given file. */
	private static String readFileContent(IFile file) {
		try {
			if (!file.exists()) {
				return null;
			}
			try (InputStream inputStream = file.getContents()) {
				return FileSystemUtils.readStream(inputStream);
			}
		} catch (IOException | CoreException e) {
			LoggingUtils.error(MelnevoIDEActivator.getDefault(), e);
		}
		return null;
	}

	/** Loads the source code for this file from the Melnevo server. */
	private static String loadServerContent(IFile file) {
		try {
			return EclipseMelnevoConnectorServiceFacade.getSourceCode(file);
		} catch (ServiceCallException e) {
			LoggingUtils.error(MelnevoIDEActivator.getDefault(), e);
		}
		return null;
	}

	/** Creates markers for all given findings on the specified resources. */
	public static void createMarkers(EclipseMelnevoConnectorServiceFacade.FetchedFindings findingsInformation,
			IResource resource) {
		if (resource instanceof IFile) {
			createMarkersForFile(findingsInformation.getFindingsWithCount().getFindings(),
					findingsInformation.getCommonsFindingsById(), (IFile) resource, false);
		} else {
			createMarkersForFolder(findingsInformation, resource);
		}
	}

	private static void createMarkersForFile(List<TrackedFinding> trackedFindings,
			Map<String, Finding> commonsFindings, IFile resource, boolean alwaysSetLocation) {
		for (TrackedFinding trackedFinding : trackedFindings) {
			createMarker(trackedFinding, commonsFindings, resource, alwaysSetLocation);
		}
	}

	private static void createMarkersForFolder(
			EclipseMelnevoConnectorServiceFacade.FetchedFindings findingsInformation, IResource resource) {
		ListMap<String, TrackedFinding> findingsPerFile = mapFindingsToFiles(
				findingsInformation.getFindingsWithCount().getFindings());

		for (String uniformPath : findingsPerFile.getKeys()) {
			try {
				Optional<IFile> optionalFile = ResourceMapper.melnevoToLocalResourceInSameProjectAs(resource,
						uniformPath);
				if (optionalFile.isPresent()) {
					IFile file = optionalFile.get();
					createMarkersForFile(findingsPerFile.getCollection(uniformPath),
							findingsInformation.getCommonsFindingsById(), file, true);
				}
			} catch (ResourceMapperException e) {
				LoggingUtils.error(MelnevoIDEActivator.getDefault(), e);
			}
		}
	}

	private static ListMap<String, TrackedFinding> mapFindingsToFiles(List<TrackedFinding> trackedFindings) {
		ListMap<String, TrackedFinding> findingsPerFile = new ListMap<>();
		for (TrackedFinding trackedFinding : trackedFindings) {
			findingsPerFile.add(trackedFinding.getLocation().getUniformPath(), trackedFinding);
		}
		return findingsPerFile;
	}

	/** Returns all finding markers for the given file from the Melnevo plugin (findings markers). */
	public static IMarker[] getFindingMarkers(IFile file) throws CoreException {
		return file.findMarkers(MARKER_ID, false, IResource.DEPTH_ZERO);
	}

	/** Removes all Melnevo findings markers from the given IResource. */
	public static void removeAllMarkers(IResource resource) {
		MarkerUtils.removeMarkers(resource, MARKER_ID);
	}

	/**
	 * Creates a new marker on the given {@link IFile} resource with the given tracked finding and the corresponding
	 * commons finding.
	 */
	private static void createMarker(TrackedFinding trackedFinding, Map<String, Finding> commonsFindings,
			IFile resource, boolean alwaysSetLocation) {
		if (!resource.isAccessible()) {
			return;
		}

		try {
			Optional<Finding> optionalCommonsFinding = Optional.ofNullable(commonsFindings.get(trackedFinding.getId()));
			String message = trackedFinding.getMessage();
			if (!trackedFinding.isRealTime()) {
				message += " (nightly)";
			}
			IMarker marker = createMarker(resource, message);

			marker.setAttribute(FINDING_KEY, XmlSerializationUtils.serializeToXML(trackedFinding));

			if (optionalCommonsFinding.isPresent()) {
				marker.setAttribute(COMMONS_FINDING_KEY, optionalCommonsFinding.get().toJson());
			}

			marker.setAttribute(CATEGORY_KEY, trackedFinding.getCategoryName());
			marker.setAttribute(GROUP_KEY, trackedFinding.getGroupName());
			if (trackedFinding.getAssessment() == null) {
				LOGGER.warn("Could not extract finding from DTO: {}", optionalCommonsFinding);
				return;
			}

			marker.setAttribute(ASSESSMENT_KEY, trackedFinding.getAssessment().toString());
			marker.setAttribute(ORIGIN_KEY, trackedFinding.getBirthCommit().getBranchName());

			ElementLocation location = trackedFinding.getLocation();
			if (alwaysSetLocation) {
				setLocation(marker, location);
			}
		} catch (CoreException e) {
			LoggingUtils.error(MelnevoIDEActivator.getDefault(), "Marker could not be created", e);
		}
	}

	/**
	 * Returns a new {@link TrackedFinding} representation from a findings marker attribute (see
	 * {@link #FINDING_KEY}). Returns empty if the marker is not a findings marker.
	 */
	public static Optional<TrackedFinding> getFindingFromMarker(IMarker marker) {
		return deserializeFromMarker(marker, FINDING_KEY,
				string -> XmlSerializationUtils.deserializeFromXML(string, TrackedFinding.class));
	}

	/**
	 * Returns a new {@link Finding} representation from a findings marker attribute (see
	 * {@link #COMMONS_FINDING_KEY}). Returns empty if the marker is not a findings marker.
	 */
	public static Optional<Finding> getCommonsFindingFromMarker(IMarker marker) {
		return deserializeFromMarker(marker, COMMONS_FINDING_KEY, Finding::fromJson);
	}

	private static <T> Optional<T> deserializeFromMarker(IMarker marker, String attributeKey,
			CollectionUtils.FunctionWithException<String, T, Exception> deserializationFunction) {
		try {
			String serialized = marker.getAttribute(attributeKey, null);
			if (serialized == null) {
				String message = "No persisted finding found in marker with message '"
						+ marker.getAttribute(IMarker.MESSAGE) + "' in resource '" + marker.getResource() + "'";
				LoggingUtils.error(MelnevoIDEActivator.getDefault(), message, null);
				return Optional.empty();
			}
			return Optional.of(deserializationFunction.apply(serialized));
		} catch (Exception e) {
			LoggingUtils.error(MelnevoIDEActivator.getDefault(), e);
			return Optional.empty();
		}
	}

	/** Creates a marker on the given {@link IFile} of the appropriate type. */
	private static IMarker createMarker(IFile resource, String message) throws CoreException {
		IMarker marker = MarkerUtils.createMarker(resource, message, MARKER_ID);
		marker.setAttribute(IMarker.MESSAGE, message);
		return marker;
	}

	/**
	 * Splits the line information string (single integer or start-end) into the start and end line.
	 *
	 * @param locationString
	 *            the string with format either "start-end" (end included) or "line"
	 * @return two-tuple (start,end), where both are "line" if no range was passed.
	 */
	public static Pair<Integer, Integer> splitLocationString(String locationString) {
		CCSMAssert.isFalse(StringUtils.isEmpty(locationString), "Expected non-empty location string");

		String[] split = locationString.split("-");
		if (split.length == 1) {
			return new Pair<>(Integer.valueOf(split[0]), Integer.valueOf(split[0]));
		}
		return new Pair<>(Integer.valueOf(split[0]), Integer.valueOf(split[1]));
	}

	/** Generates the location string for the given start and end line. */
	public static String getLocationString(int startLine, int endLine) {
		if (startLine == endLine) {
			return String.valueOf(startLine);
		}
		return startLine + "-" + endLine;
	}

	/** Updates the given marker for the specified {@link ElementLocation}. */
	public static void setLocation(IMarker marker, ElementLocation elementLocation) throws CoreException {
		int startLineNumber = 1, endLineNumber = 1;
		int charStart = -1, charEnd = -1;
		if (elementLocation instanceof TextRegionLocation) {
			TextRegionLocation location = (TextRegionLocation) elementLocation;

			startLineNumber = location.getRawStartLine();
			endLineNumber = location.getRawEndLine();
			charStart = location.getRawStartOffset();
			charEnd = location.getRawEndOffset();
		}

		marker.setAttribute(IMarker.LOCATION, getLocationString(startLineNumber, endLineNumber));
		marker.setAttribute(IMarker.LINE_NUMBER, startLineNumber);
		marker.setAttribute(END_LINE_NUMBER_KEY, endLineNumber);
		if (charStart >= 0) {
			marker.setAttribute(IMarker.CHAR_START, charStart);
		}
		if (charEnd >= 0) {
			marker.setAttribute(IMarker.CHAR_END, charEnd + 1);
		}
	}

}
