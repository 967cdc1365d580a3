/*
 * Checks that the plug-in's declaration files agree with the code. Both files are read from the
 * test classpath and walked by one recursive collector that fills a shared set of declared ids and
 * a list of named classes. Every collected class must load, and every id in the fixed list must be
 * declared. Each command that the fragment imports must also be declared exactly once as a command
 * in plugin.xml, which is parsed again for each count.
 */
package com.melnevo.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melnevo.ide.findings.FindingsMarkerUtils;
import com.melnevo.ide.findings.view.FindingsMarkerView;
import com.melnevo.ide.testcoverage.TestCoverageAnnotationModel;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.solmerio.ide.commons.ui.clone.ClonePairEditor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/** Checks plugin.xml and fragment.e4xmi: every class they name is there, every id the code fixes is declared. */
class PluginDeclarationsTest {

	/** Ids that the code fixes (constants or literals in the code) and that the declarations must hold. */
	private static final List<String> FIXED_IDS = List.of(FindingsMarkerView.VIEW_ID,
			"com.melnevo.ide.findingsMarkerContentGenerator", FindingsMarkerUtils.MARKER_ID, ClonePairEditor.ID,
			TestCoverageAnnotationModel.UNCOVERED_ID, TestCoverageAnnotationModel.PARTIALLY_COVERED_ID,
			TestCoverageAnnotationModel.FULLY_COVERED_ID, MelnevoIDEActivator.SHOW_FINDINGS_COMMAND_ID,
			"com.melnevo.ide.showTestCoverage", "com.melnevo.ide.openServerPreferences",
			"com.melnevo.ide.eclipse.commands.openInBrowser#delegatee",
			"com.melnevo.ide.eclipse.commands.openInEditor#delegatee", "com.melnevo.ide.IndexServerPreferencePage",
			EclipseUtils.PROJECT_PROPERTY_PAGE_ID, "com.melnevo.ide.eclipse.descriptors.preCommitResults",
			"com.melnevo.ide.eclipse.popupMenu.preCommitResults#PopupMenu",
			"com.melnevo.ide.eclipse.tags.fetchPreCommitResults");

	@Test
	void declarationsNameExistingClassesAndTheFixedIds() throws Exception {
		Set<String> declaredIds = new HashSet<>();
		List<String> classNames = new ArrayList<>();
		// Both files feed the same set and list, so an id declared in either file satisfies the
		// fixed-id check.
		collect(parse("plugin.xml").getDocumentElement(), declaredIds, classNames);
		Document fragment = parse("fragment.e4xmi");
		collect(fragment.getDocumentElement(), declaredIds, classNames);

		for (String className : classNames) {
			// With initialize set to false, the class is only loaded and no static initializer
			// runs; a missing class fails the test with ClassNotFoundException.
			Class.forName(className, false, getClass().getClassLoader());
		}
		// Without this lower bound, a walk that found almost nothing would let the loading loop
		// pass without checking anything.
		assertTrue(classNames.size() > 30, "classes found: " + classNames);
		for (String id : FIXED_IDS) {
			assertTrue(declaredIds.contains(id), "not declared: " + id);
		}
		NodeList imports = fragment.getElementsByTagName("imports");
		for (int i = 0; i < imports.getLength(); i++) {
			// An imports element without elementId yields an empty string, which matches only
			// commands that have no id attribute.
			String command = ((Element) imports.item(i)).getAttribute("elementId");
			assertEquals(1, countCommands(command), "command of the fragment declared once in plugin.xml: " + command);
		}
	}

	/** Collects the ids, tags and class names of the element and its descendants. */
	private static void collect(Element element, Set<String> ids, List<String> classNames) {
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			String name = attributes.item(i).getNodeName();
			String value = attributes.item(i).getNodeValue();
			if (name.equals("id") || name.equals("elementId") || name.equals("name")) {
				ids.add(value);
				// The value is also stored with the plug-in id in front, so a relative declaration
				// "x" counts as the full id PLUGIN_ID.x.
				ids.add(MelnevoIDEActivator.PLUGIN_ID + "." + value);
			} else if (name.equals("class") || name.equals("contributorClass") || name.equals("values")) {
				// Everything from the first colon on is dropped: "a.B:extra" becomes "a.B", and a
				// value without a colon is kept whole.
				classNames.add(value.replaceFirst(":.*", ""));
			} else if (name.equals("contributionURI")) {
				classNames.add(value.replaceFirst("bundleclass://" + MelnevoIDEActivator.PLUGIN_ID + "/", ""));
			}
		}
		if (element.getTagName().equals("tags")) {
			// The text of a tags element counts as an id, so tags that the code fixes can be
			// checked too.
			ids.add(element.getTextContent());
		}
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			// Only element children are visited; text and comment nodes are skipped.
			if (children.item(i) instanceof Element) {
				collect((Element) children.item(i), ids, classNames);
			}
		}
	}

	/** Returns how often plugin.xml declares a command with the given id. */
	private int countCommands(String commandId) throws Exception {
		NodeList commands = parse("plugin.xml").getElementsByTagName("command");
		int count = 0;
		for (int i = 0; i < commands.getLength(); i++) {
			if (commandId.equals(((Element) commands.item(i)).getAttribute("id"))) {
				count++;
			}
		}
		return count;
	}

	/** Parses a file of the bundle. */
	private Document parse(String path) throws Exception {
		try (InputStream stream = getClass().getClassLoader().getResourceAsStream(path)) {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
		}
	}
}
