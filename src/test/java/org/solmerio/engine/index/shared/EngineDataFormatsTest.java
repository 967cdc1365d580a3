/*
 * The tests write and read engine data objects as JSON and check that only fields, not getters,
 * make up the properties. They also check that a merge commit keeps its parents, that index
 * findings sort in a fixed order, and that a token element's filtered text drops its deletions.
 */
package org.solmerio.engine.index.shared;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import eu.galriro.check.framework.scanner.ELanguage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.solmerio.engine.commons.findings.DetachedFinding;
import org.solmerio.engine.commons.findings.location.ElementLocation;
import org.solmerio.engine.commons.util.JsonUtils;
import org.solmerio.engine.resource.text.filter.base.Deletion;
import org.solmerio.lib.commons.uniformpath.UniformPathCompatibilityUtil;

/** Tests the JSON form of the engine data classes and the rules they hold. */
class EngineDataFormatsTest {

	/** JSON goes through annotated fields only: getters add no properties. */
	@Test
	void jsonUsesFieldsNotGetters() throws Exception {
		PreCommitUploadData upload = new PreCommitUploadData(
				Map.of(UniformPathCompatibilityUtil.convert("src/A.java"), "class A {}"), Set.of());
		String json = JsonUtils.serializeToJSON(upload);
		// isValid or isEmpty style getters would add such properties if getters were serialized.
		assertFalse(json.contains("valid") || json.contains("empty"), json);
		assertEquals(upload.getUniformPathToContentMap(),
				JsonUtils.deserializeFromJson(json, PreCommitUploadData.class).getUniformPathToContentMap());

		// A merge commit with two parents; the descriptor itself is main at 30.
		ParentedCommitDescriptor merge = new ParentedCommitDescriptor(new CommitDescriptor("main", 30),
				new CommitDescriptor("main", 10), new CommitDescriptor("feature", 20));
		ParentedCommitDescriptor read = JsonUtils.deserializeFromJson(JsonUtils.serializeToJSON(merge),
				ParentedCommitDescriptor.class);
		assertEquals(merge.getParentCommits(), read.getParentCommits());
		// The service call form carries only the commit itself, not its parents.
		assertEquals("main:30", read.toServiceCallFormat());
	}

	/** Index findings sort by location, then type, then message. */
	@Test
	void sortsIndexFindingsStably() {
		IndexFinding second = new IndexFinding(new DetachedFinding("G", "B", "m", new ElementLocation("a")), 1);
		// This one has the same location as second, but type A before B wins over its later
		// message "z".
		IndexFinding first = new IndexFinding(new DetachedFinding("G", "A", "z", new ElementLocation("a")), 1);
		// Location "b" sorts after "a" even though its type and message are smallest.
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
