package org.solmerio.engine.index.shared;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.melnevo.index.findings.calculation.FindingsWithCount;

import eu.galriro.check.framework.scanner.ELanguage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.solmerio.engine.commons.findings.DetachedFinding;
import org.solmerio.engine.commons.findings.location.ElementLocation;
import org.solmerio.engine.commons.findings.location.TextRegionLocation;
import org.solmerio.engine.commons.util.JsonUtils;
import org.solmerio.engine.resource.text.filter.base.Deletion;
import org.solmerio.engine.service.shared.XmlSerializationUtils;
import org.solmerio.engine.service.shared.data.ServiceApiInfo;
import org.solmerio.lib.commons.assessment.ETrafficLightColor;
import org.solmerio.lib.commons.uniformpath.UniformPathCompatibilityUtil;

/** Tests the JSON and XML forms of the engine data classes and the rules they hold (job L4). */
class EngineDataFormatsTest {

	/** A clone finding on lines 3-5 with a sibling that is a whole file. */
	private static final TrackedFinding CLONE = new TrackedFinding("F1", "Redundancy", "Clones", "Clone found",
			new TextRegionLocation("src/A.java", 10, 40, 3, 5), ETrafficLightColor.YELLOW,
			new CommitDescriptor("main", 1700000000000L), List.of(new ElementLocation("src/B.java")));

	/**
	 * Findings keep their kind of location through JSON (as the 6.x server sends them) and XML (legacy, markers); XML
	 * reads old class names only through aliases.
	 */
	@Test
	void findingsKeepLocationsThroughJsonAndXml() throws Exception {
		String json = JsonUtils.serializeToJSON(new FindingsWithCount(List.of(CLONE), 1, 0, 0));
		TrackedFinding fromJson = JsonUtils.deserializeFromJson(json, FindingsWithCount.class).getFindings().get(0);
		TrackedFinding fromXml = XmlSerializationUtils
				.deserializeFromXML(XmlSerializationUtils.serializeToXML(CLONE), TrackedFinding.class);

		for (TrackedFinding finding : List.of(fromJson, fromXml)) {
			assertEquals(CLONE.getLocation(), finding.getLocation());
			assertEquals(List.of(new ElementLocation("src/B.java")), finding.getSiblingLocations());
			assertInstanceOf(ElementLocation.class, finding.getSiblingLocations().get(0));
			assertEquals(CLONE.getBirthCommit(), finding.getBirthCommit());
			assertEquals(ETrafficLightColor.YELLOW, finding.getAssessment());
			assertEquals("Clones/Redundancy", finding.getTypeId());
		}
		assertEquals(7, XmlSerializationUtils.deserializeFromXML(XmlSerializationUtils.serializeToXML(
				new ServiceApiInfo(7)), ServiceApiInfo.class).getApiVersion());
		assertEquals(7, XmlSerializationUtils.deserializeFromXMLWithAliases(
				"<old.ApiInfo><apiVersion>7</apiVersion></old.ApiInfo>", ServiceApiInfo.class,
				Map.of("old.ApiInfo", ServiceApiInfo.class)).getApiVersion());
		assertThrows(IOException.class, () -> XmlSerializationUtils.deserializeFromXML(
				"<old.ApiInfo><apiVersion>7</apiVersion></old.ApiInfo>", ServiceApiInfo.class));
		ELanguage[] languages = XmlSerializationUtils.deserializeFromXML(
				XmlSerializationUtils.serializeToXML(new ELanguage[] { ELanguage.JAVA }), ELanguage[].class);
		assertEquals(ELanguage.JAVA, languages[0]);
	}

	/** JSON goes through annotated fields only: getters add no properties. */
	@Test
	void jsonUsesFieldsNotGetters() throws Exception {
		PreCommitUploadData upload = new PreCommitUploadData(
				Map.of(UniformPathCompatibilityUtil.convert("src/A.java"), "class A {}"), Set.of());
		String json = JsonUtils.serializeToJSON(upload);
		assertFalse(json.contains("valid") || json.contains("empty"), json);
		assertEquals(upload.getUniformPathToContentMap(),
				JsonUtils.deserializeFromJson(json, PreCommitUploadData.class).getUniformPathToContentMap());

		ParentedCommitDescriptor merge = new ParentedCommitDescriptor(new CommitDescriptor("main", 30),
				new CommitDescriptor("main", 10), new CommitDescriptor("feature", 20));
		ParentedCommitDescriptor read = JsonUtils.deserializeFromJson(JsonUtils.serializeToJSON(merge),
				ParentedCommitDescriptor.class);
		assertEquals(merge.getParentCommits(), read.getParentCommits());
		assertEquals("main:30", read.toServiceCallFormat());
	}

	/** Index findings sort by location, then type, then message. */
	@Test
	void sortsIndexFindingsStably() {
		IndexFinding second = new IndexFinding(new DetachedFinding("G", "B", "m", new ElementLocation("a")), 1);
		IndexFinding first = new IndexFinding(new DetachedFinding("G", "A", "z", new ElementLocation("a")), 1);
		IndexFinding last = new IndexFinding(new DetachedFinding("G", "A", "a", new ElementLocation("b")), 1);
		List<IndexFinding> findings = new ArrayList<>(List.of(last, second, first));
		findings.sort(IndexFinding.STABLE_INDEX_FINDING_COMPARATOR);
		assertEquals(List.of(first, second, last), findings);
	}

	/** The filtered text of a token element leaves out the filter's deletions. */
	@Test
	void filtersTokenElementText() {
		BasicTokenElementInfo element = new BasicTokenElementInfo("src/A.java", ELanguage.JAVA,
				"int a; /* x */ int b; // y", List.of(new Deletion(21, 26), new Deletion(7, 15)), List.of());
		assertEquals("int a; int b;", element.getFilteredText());
	}
}
