package eu.galriro.check.framework.shallowparser.framework;

import eu.galriro.check.framework.scanner.IToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.solmerio.lib.commons.assertion.CCSMAssert;
import org.solmerio.lib.commons.collections.UnmodifiableList;

/**
 * An entity found by a shallow parser: its type, subtype (e.g. "catch"), name, tokens and child entities. An entity
 * without parent stands for a whole file; selection XPaths treat it as the document.
 */
public class ShallowEntity {

	/** The type. */
	private final EShallowEntityType type;

	/** The subtype, e.g. "catch" or "method implementation". */
	private final String subtype;

	/** The name, null if the entity has none. */
	private final String name;

	/** All tokens of the entity, including those of its children. */
	private final UnmodifiableList<IToken> includedTokens;

	/** The number of leading tokens that belong to this entity itself, e.g. the header of a method. */
	private final int ownStartTokenCount;

	/** The parent, null for the root. */
	private ShallowEntity parent;

	/** The child entities in order. */
	private final List<ShallowEntity> children = new ArrayList<>();

	/**
	 * Creates an entity from its tokens (the first {@code ownStartTokenCount} of them are its own start tokens); add
	 * children with {@link #addChild(ShallowEntity)}.
	 */
	public ShallowEntity(EShallowEntityType type, String subtype, String name, List<IToken> includedTokens,
			int ownStartTokenCount) {
		CCSMAssert.isTrue(ownStartTokenCount >= 0 && ownStartTokenCount <= includedTokens.size(),
				"Own start tokens must be among the included tokens.");
		this.type = type;
		this.subtype = subtype;
		this.name = name;
		this.includedTokens = new UnmodifiableList<>(new ArrayList<>(includedTokens));
		this.ownStartTokenCount = ownStartTokenCount;
	}

	/** Appends a child entity and returns it. */
	public ShallowEntity addChild(ShallowEntity child) {
		CCSMAssert.isTrue(child.parent == null, "The entity has a parent already.");
		child.parent = this;
		children.add(child);
		return child;
	}

	/** Returns the type. */
	public EShallowEntityType getType() {
		return type;
	}

	/** Returns the subtype. */
	public String getSubtype() {
		return subtype;
	}

	/** Returns the name, null if the entity has none. */
	public String getName() {
		return name;
	}

	/** Returns the parent, null for the root. */
	public ShallowEntity getParent() {
		return parent;
	}

	/** Returns the child entities. */
	public List<ShallowEntity> getChildren() {
		return Collections.unmodifiableList(children);
	}

	/** Returns the child entities of the given type. */
	public List<ShallowEntity> getChildrenOfType(EShallowEntityType childType) {
		return children.stream().filter(child -> child.type == childType).collect(Collectors.toList());
	}

	/** Returns the tokens that belong to this entity itself, before any child. */
	public List<IToken> ownStartTokens() {
		return includedTokens.subList(0, ownStartTokenCount);
	}

	/** Returns all tokens of the entity, including those of its children. */
	public UnmodifiableList<IToken> includedTokens() {
		return includedTokens;
	}

	/** Returns the offset of the first token. */
	public int getStartOffset() {
		return includedTokens.get(0).getOffset();
	}

	/** Returns the inclusive end offset of the last token. */
	public int getEndOffset() {
		return includedTokens.get(includedTokens.size() - 1).getEndOffset();
	}

	/** Returns the line of the first token. */
	public int getStartLine() {
		return includedTokens.get(0).getLineNumber();
	}

	/** Returns type, subtype and name, e.g. "STATEMENT catch". */
	@Override
	public String toString() {
		return type + " " + subtype + (name == null ? "" : " " + name);
	}
}
