package com.melnevo.ide.client.adt;

import com.google.common.base.Strings;
import com.sap.adt.tools.core.urimapping.AdtUriMappingServiceFactory;
import com.sap.adt.tools.core.urimapping.IAdtUriMappingService;
import com.melnevo.ide.MelnevoIDEActivator;
import com.melnevo.ide.client.MappedResource;
import com.melnevo.ide.client.NamedServerDetails;
import com.melnevo.ide.client.PrefixMappingRegistry;
import com.melnevo.ide.client.ResourceMapperException;
import com.melnevo.ide.client.MelnevoConnectionRegistry;
import com.melnevo.ide.commons.client.services.IMelnevoConnectorService;
import com.melnevo.ide.eclipse.plugin.EclipseServiceRegistry;
import com.melnevo.ide.eclipse.util.LegacyConversionUtils;

import eu.galriro.check.framework.scanner.ELanguage;
import eu.galriro.check.framework.scanner.ETokenType;
import eu.galriro.check.framework.scanner.IToken;
import eu.galriro.check.framework.scanner.ScannerFactory;
import eu.galriro.check.framework.scanner.ScannerUtils;
import eu.galriro.check.framework.shallowparser.TokenStreamUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.solmerio.engine.index.shared.CommitDescriptor;
import org.solmerio.engine.service.shared.client.ServiceCallException;
import org.solmerio.engine.service.shared.data.ProjectMapping;
import org.solmerio.ide.commons.ui.logging.LoggingUtils;
import org.solmerio.lib.commons.assertion.CCSMAssert;
import org.solmerio.lib.commons.string.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * Maps ABAP resources in ADT to ABAP names in Melnevo.
 */
public class AdtUriMapping {

	/**
	 * The maximum length of a class name in ABAP resource URI. If it is shorter than 30 characters, it is filled up
	 * with "=".
	 */
	private static final int MAX_CLASS_NAME_LENGTH = 30;

	/** Token sequence to identify the include statement of a function module */
	private static final ETokenType[] FMODULE_INCLUDE_SEQUENCE = { ETokenType.INCLUDE, ETokenType.IDENTIFIER,
			ETokenType.DOT, ETokenType.END_OF_LINE_COMMENT };

	/** Melnevo service used in the plugin. */
	private static final IMelnevoConnectorService CONNECTOR_SERVICE = EclipseServiceRegistry.getInstance().getService(
			IMelnevoConnectorService.class);

	/** Format string for class files */
	private static final String MELNEVO_PATH_CLAS = "CLAS/%s.abap";

	/** Format string for programs */
	private static final String MELNEVO_PATH_PROG = "PROG/%s.abap";

	/** Format string for interfaces */
	private static final String MELNEVO_PATH_INTF = "INTF/%s.abap";

	/** Format string for test classes */
	private static final String MELNEVO_PATH_CLAS_CCAU = "CLAS/%s/%sCCAU.abap";

	/** Format string for class definitions */
	private static final String MELNEVO_PATH_CLAS_CCDEF = "CLAS/%s/%sCCDEF.abap";

	/** Format string for class macros */
	private static final String MELNEVO_PATH_CLAS_CCMAC = "CLAS/%s/%sCCMAC.abap";

	/** Format string for class implementations */
	private static final String MELNEVO_PATH_CLAS_CCIMP = "CLAS/%s/%sCCIMP.abap";

	/** Format string for class localtypes */
	private static final String MELNEVO_PATH_CLAS_CL = "CLAS/%s/%sCL.abap";

	/** Format string for program includes */
	private static final String MELNEVO_PATH_PROG_INC = "PROG/%s.abap";

	/** Format string for function groups */
	private static final String MELNEVO_PATH_FUGR = "FUGR/%s/%s.abap";

	/** Format string for function group includes */
	private static final String MELNEVO_PATH_FUGR_INC = "FUGR/%s/%s.abap";

	/** Format string for function modules */
	private static final String MELNEVO_PATH_FUGR_FM = "FUGR/%s/%s.abap";

	/** Pattern for the ADT URIs of ABAP classes */
	private static final Pattern ADT_URL_PATH_CLAS = Pattern
			.compile("/sap/bc/adt/oo/classes/(?<name>.+)/source/main");

	/** Pattern for the ADT URIs of ABAP classes definitions */
	private static final Pattern ADT_URL_PATH_CLAS_CCDEF = Pattern
			.compile("/sap/bc/adt/oo/classes/(?<name>.+)/includes/definitions");

	/** Pattern for the ADT URIs of ABAP classes implementations */
	private static final Pattern ADT_URL_PATH_CLAS_CCIMP = Pattern
			.compile("/sap/bc/adt/oo/classes/(?<name>.+)/includes/implementations");

	/** Pattern for the ADT URIs of ABAP classes local types */
	private static final Pattern ADT_URL_PATH_CLAS_CL = Pattern
			.compile("/sap/bc/adt/oo/classes/(?<name>.+)/includes/localtypes");

	/** Pattern for the ADT URIs of ABAP classes test classes */
	private static final Pattern ADT_URL_PATH_CLAS_CCAU = Pattern
			.compile("/sap/bc/adt/oo/classes/(?<name>.+)/includes/testclasses");

	/** Pattern for the ADT URIs of ABAP class macros */
	private static final Pattern ADT_URL_PATH_CLAS_CCMAC = Pattern
			.compile("/sap/bc/adt/oo/classes/(?<name>.+)/includes/macros");

	/** Pattern for the ADT URIs of ABAP interfaces */
	private static final Pattern ADT_URL_PATH_INTF = Pattern
			.compile("/sap/bc/adt/oo/interfaces/(?<name>.+)/source/main");

	/** Pattern for the ADT URIs of ABAP programs */
	private static final Pattern ADT_URL_PATH_PROG = Pattern
			.compile("/sap/bc/adt/programs/programs/(?<name>.+)/source/main");

	/** Pattern for the ADT URIs of ABAP program includes */
	private static final Pattern ADT_URL_PATH_PROG_INCLUDE = Pattern
			.compile("/sap/bc/adt/programs/includes/(?<name>.+)/source/main");

	/** Pattern for the ADT URIs of ABAP function groups */
	private static final Pattern ADT_URL_PATH_FUGR = Pattern
			.compile("/sap/bc/adt/functions/groups/(?<name>.+)/source/main");

	/** Pattern for the ADT URIs of ABAP function modules */
	private static final Pattern ADT_URL_PATH_FUGR_FMODULE = Pattern
			.compile("/sap/bc/adt/functions/groups/(?<fugrname>.+)/fmodules/(?<name>.+)/source/main");

	/** Pattern for the ADT URIs of ABAP function group includes */
	private static final Pattern ADT_URL_PATH_FUGR_INCLUDE = Pattern
			.compile("/sap/bc/adt/functions/groups/(?<fugrname>.+)/includes/(?<name>.+)/source/main");

	/** Map of patterns to the format strings used to calculate the path. */
	private static final HashMap<Pattern, String> PATTERN_FORMAT_LOOKUP = new HashMap<>();

	/** Patterns for programs, classes and interfaces. */
	private static final Pattern[] PROGRAM_CLASS_INTERFACE;

	/** Patterns for class includes. */
	private static final Pattern[] CLASS_ADDITIONS;

	static {
		PATTERN_FORMAT_LOOKUP.put(ADT_URL_PATH_CLAS_CCAU, MELNEVO_PATH_CLAS_CCAU);
		PATTERN_FORMAT_LOOKUP.put(ADT_URL_PATH_CLAS_CCDEF, MELNEVO_PATH_CLAS_CCDEF);
		PATTERN_FORMAT_LOOKUP.put(ADT_URL_PATH_CLAS_CCIMP, MELNEVO_PATH_CLAS_CCIMP);
		PATTERN_FORMAT_LOOKUP.put(ADT_URL_PATH_CLAS_CL, MELNEVO_PATH_CLAS_CL);
		PATTERN_FORMAT_LOOKUP.put(ADT_URL_PATH_CLAS_CCMAC, MELNEVO_PATH_CLAS_CCMAC);
		PATTERN_FORMAT_LOOKUP.put(ADT_URL_PATH_FUGR, MELNEVO_PATH_FUGR);
		PATTERN_FORMAT_LOOKUP.put(ADT_URL_PATH_FUGR_FMODULE, MELNEVO_PATH_FUGR_FM);
		PATTERN_FORMAT_LOOKUP.put(ADT_URL_PATH_FUGR_INCLUDE, MELNEVO_PATH_FUGR_INC);
		PATTERN_FORMAT_LOOKUP.put(ADT_URL_PATH_INTF, MELNEVO_PATH_INTF);
		PATTERN_FORMAT_LOOKUP.put(ADT_URL_PATH_PROG, MELNEVO_PATH_PROG);
		PATTERN_FORMAT_LOOKUP.put(ADT_URL_PATH_PROG_INCLUDE, MELNEVO_PATH_PROG_INC);
		PATTERN_FORMAT_LOOKUP.put(ADT_URL_PATH_CLAS, MELNEVO_PATH_CLAS);

		PROGRAM_CLASS_INTERFACE = new Pattern[] { ADT_URL_PATH_CLAS, ADT_URL_PATH_PROG, ADT_URL_PATH_INTF,
				ADT_URL_PATH_PROG_INCLUDE };

		CLASS_ADDITIONS = new Pattern[] { ADT_URL_PATH_CLAS_CCAU, ADT_URL_PATH_CLAS_CCDEF, ADT_URL_PATH_CLAS_CCIMP,
				ADT_URL_PATH_CLAS_CCMAC, ADT_URL_PATH_CLAS_CL };

	}

	/** Calculates the corresponding Melnevo path for the given eclipse resource. */
	public static MappedResource mapAdtToMelnevo(IResource resource) throws ResourceMapperException {
		if (!(resource instanceof IFile)) {
			return null;
		}

		// This is the ADT service used to get the ADT URL of a resource.
		IAdtUriMappingService adtUriMappingService = AdtUriMappingServiceFactory.createUriMappingService();

		// This is the Melnevo path calculated e.g. CLAS/ZCL_SPAIR.abap.
		String melnevoName = getMelnevoName(adtUriMappingService.getAdtUri(resource).getPath(),
				resource.getProject());
		return mapAdtToMelnevo(resource.getProject(), melnevoName);
	}

	/** Calculates the corresponding Melnevo path for the given project and Melnevo name. */
	public static MappedResource mapAdtToMelnevo(IProject project, String melnevoName)
			throws ResourceMapperException {
		// This is the mapping from eclipse project to Melnevo project.
		PrefixMappingRegistry prefixMappingRegistry = PrefixMappingRegistry.getInstance(project);

		if (prefixMappingRegistry == null) {
			throw new ResourceMapperException("Unable to get the PrefixMappingRegistry for project " + project.getName());
		}

		// The Melnevo server details.
		NamedServerDetails serverDetails = MelnevoConnectionRegistry.getInstance().getServer(
				prefixMappingRegistry.getMelnevoServer());

		if (serverDetails == null || !serverDetails.isEnabled()) {
			throw new ResourceMapperException("Unable to get an active server for project " + project.getName());
		}

		try {
			List<String> pathList = new ArrayList<>();
			pathList.add(melnevoName);

			List<ProjectMapping> mappings = CONNECTOR_SERVICE.getProjectMappings(
					LegacyConversionUtils.toCommonsNamedServerDetails(serverDetails),
					prefixMappingRegistry.getMelnevoProject(), "", pathList);

			return createMappedResource(mappings, melnevoName, prefixMappingRegistry);

		} catch (ServiceCallException e) {
			throw new ResourceMapperException("Unable to calculate project mappings for " + melnevoName, e);
		}
	}

	/**
	 * Create the path as uniform path using the {@link ProjectMapping} from {@link #CONNECTOR_SERVICE}.
	 */
	private static MappedResource createMappedResource(List<ProjectMapping> mappings, String path,
			PrefixMappingRegistry prefixMappingRegistry) throws ResourceMapperException {
		if (mappings == null || mappings.isEmpty()) {
			throw new ResourceMapperException("No mapping found for " + path);
		}

		CCSMAssert.isTrue(mappings.size() == 1, "More than one valid mapping found. The ABAP resource " + path
				+ " is not unique in Melnevo.");

		return new MappedResource(mappings.get(0).fullFilePath, prefixMappingRegistry.getMelnevoProject(),
				prefixMappingRegistry.getBranch(), prefixMappingRegistry.getMelnevoServer());
	}

	/**
	 * Calculates the Melnevo path of the resource identified by the given ADT URI path.
	 * <p>
	 * This implementation is based on the undocumented conventions of Eclipse ADT.
	 */
	static String getMelnevoName(String uriPath, IProject project) throws ResourceMapperException {
		/** First check all simple cases: Class, Interface, Program. */
		for (Pattern pattern : PROGRAM_CLASS_INTERFACE) {
			Matcher matcher = pattern.matcher(uriPath);
			if (matcher.matches()) {
				String fileName = convertFileNameToAbapName(matcher.group("name"));
				return String.format(PATTERN_FORMAT_LOOKUP.get(pattern), fileName);
			}
		}

		/** Then check all simple cases: class files */
		for (Pattern pattern : CLASS_ADDITIONS) {
			Matcher matcher = pattern.matcher(uriPath);
			if (matcher.matches()) {
				String fileName = convertFileNameToAbapName(matcher.group("name"));
				return String.format(PATTERN_FORMAT_LOOKUP.get(pattern), fileName, fileName
						+ Strings.repeat("=", MAX_CLASS_NAME_LENGTH - fileName.length()));
			}
		}

		return getMelnevoNameFunctionGroups(uriPath, project);
	}

	/**
	 * Computes the Melnevo name from an ADT URI path for function groups, function modules and includes. This is
	 * encapsulated from {@link #getMelnevoName(String, IProject)} for better readability.
	 */
	private static String getMelnevoNameFunctionGroups(String uriPath, IProject project)
			throws ResourceMapperException {
		Matcher includeMatcher = ADT_URL_PATH_FUGR_INCLUDE.matcher(uriPath);
		if (includeMatcher.matches()) {
			return String.format(PATTERN_FORMAT_LOOKUP.get(ADT_URL_PATH_FUGR_INCLUDE),
					convertFileNameToAbapName(includeMatcher.group("fugrname")),
					convertFileNameToAbapName(includeMatcher.group("name")));
		}

		Matcher functionModuleMatcher = ADT_URL_PATH_FUGR_FMODULE.matcher(uriPath);
		if (functionModuleMatcher.matches()) {
			return getMappingForFunctionModules(uriPath, convertFileNameToAbapName(functionModuleMatcher.group("fugrname")),
					URLDecoder.decode(functionModuleMatcher.group("name"), StandardCharsets.UTF_8).toUpperCase(), project);
		}

		Matcher functionGroupMatcher = ADT_URL_PATH_FUGR.matcher(uriPath);
		if (functionGroupMatcher.matches()) {
			String functionGroupName = convertFileNameToAbapName(functionGroupMatcher.group("name"));
			return String.format(PATTERN_FORMAT_LOOKUP.get(ADT_URL_PATH_FUGR), functionGroupName,
					getFunctionGroupNameWithPrefix(functionGroupName, "SAPL"));
		}

		throw new ResourceMapperException("URI " + uriPath + " can not be parsed as path to an ABAP element.");
	}

	/**
	 * Function groups of custom namespaces have names such as <code>!CUSTOM_NAME!ZFUGR</code>, other function groups
	 * have names such as <code>ZFUGR</code>.
	 * <p>
	 * The prefix (e.g. <b>L</b> or <b>SAPL</b>) is inserted between the custom namespace, if any, and the rest of the
	 * function group name.
	 * <ul>
	 * <li>Example: !CUSTOM_NAME!SAPLZFUGR</li>
	 * </ul>
	 */
	private static String getFunctionGroupNameWithPrefix(String functionGroupName, String prefixToInsert) {
		/** We use regex here, because it is easier to read in this case */
		Pattern regex = Pattern.compile("(?<customNamespace>!.*!)?(?<name>.*)");
		Matcher matcher = regex.matcher(functionGroupName);
		CCSMAssert.isTrue(matcher.matches(), "Invalid function group name");
		return StringUtils.emptyIfNull(matcher.group("customNamespace")) + prefixToInsert + matcher.group("name");
	}

	/**
	 * Calculates the Melnevo name of a function module. The UXX file of the function group contains an include
	 * statement for each function module, followed by a comment with the name of the function module. The UXX file
	 * is requested from Melnevo and the include whose comment names the function module is looked up.
	 */
	private static String getMappingForFunctionModules(String uri, String functionGroupName, String functionModule,
			IProject project) throws ResourceMapperException {

		// Calculate the name of the corresponding L-file.
		String fugrLName = getFunctionGroupNameWithPrefix(functionGroupName, "L");

		// Calculate the name of the corresponding UXX-file.
		String fugrUxxName = fugrLName + "UXX";
		String melnevoUxxName = String.format(MELNEVO_PATH_FUGR_FM, functionGroupName, fugrUxxName);

		MappedResource mappedResource = mapAdtToMelnevo(project, melnevoUxxName);

		try {
			String branch = mappedResource.getBranch();
			String content = CONNECTOR_SERVICE.getSourceCode(
					LegacyConversionUtils.toCommonsNamedServerDetails(mappedResource.getServerDetails()),
					mappedResource.getProjectName(), mappedResource.getUniformPath(),
					CommitDescriptor.latestOnBranch(branch));

			if (content == null) {
				throw new ResourceMapperException("Was not able to get the file " + mappedResource.getUniformPath()
						+ " from Melnevo.");
			}

			return String.format(MELNEVO_PATH_FUGR_FM, functionGroupName,
					getMelnevoIncludeName(content, functionModule));
		} catch (ServiceCallException e) {
			throw new ResourceMapperException("URI " + uri + " cannot be parsed as path to an ABAP element.", e);
		}
	}

	/**
	 * Returns the Melnevo name of the include whose trailing comment names the given function module, or an empty
	 * string if there is none.
	 */
	private static String getMelnevoIncludeName(String content, String functionModule) {
		try {
			List<IToken> tokens = ScannerUtils.readTokens(ScannerFactory.newLenientScanner(ELanguage.ABAP, content, ""));

			HashMap<String, String> includesMap = new HashMap<>();

			for (Integer startPosition : TokenStreamUtils.firstTokenOfTypeSequences(tokens, 0,
					FMODULE_INCLUDE_SEQUENCE)) {
				String functionModuleName = tokens.get(startPosition + 3).getText().replace("\"", "").trim();
				String includeName = tokens.get(startPosition + 1).getText().toUpperCase();
				includesMap.put(functionModuleName, includeName);
			}

			String includeName = includesMap.getOrDefault(functionModule, "");
			return convertFileNameToAbapName(includeName);
		} catch (IOException e) {
			LoggingUtils.error(MelnevoIDEActivator.getDefault(), e);
		}

		return "";
	}

	/**
	 * Converts the file name from the used url scheme into the abap file names in Melnevo: the name is URL decoded,
	 * special characters are escaped and the result is upper-cased.
	 */
	public static String convertFileNameToAbapName(String urlFragment) {
		try {
			String decodedName = URLDecoder.decode(urlFragment, StandardCharsets.UTF_8.name());
			return decodedName
					.replace("!", "#excl#") // MUST be first, because used in other replaces
					.replace("/", "!")
					.replace("\\", "#rsol#")
					.replace("<", "#lt#")
					.replace(">", "#gt#")
					.replace(":", "#colon#")
					.replace("|", "#verbar#")
					.replace("?", "#quest#")
					.replace("*", "#ast#")
					.replace("\"", "#quot#")
					.toUpperCase(); // Must be last
		} catch (UnsupportedEncodingException ex) {
			/** UTF-8 is guaranteed to be known by every Java runtime, so this should never happen. */
			return null;
		}
	}
}
