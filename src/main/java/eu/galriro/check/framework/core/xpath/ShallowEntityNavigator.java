/*
 * Adapts ShallowEntity trees to jaxen so that CheckXPathUtils can evaluate selection XPaths on
 * them through one shared instance, which works because the navigator keeps no state. jaxen can
 * walk the tree only through the child and parent axes; the attribute axis is always empty, and
 * the tests for attributes, namespaces, comments, text and processing instructions all answer
 * false. Objects that are not entities become dead ends: empty iterators, null parents and false
 * tests.
 */
package eu.galriro.check.framework.core.xpath;

import eu.galriro.check.framework.shallowparser.framework.ShallowEntity;

import java.util.Collections;
import java.util.Iterator;

import org.jaxen.BaseXPath;
import org.jaxen.DefaultNavigator;
import org.jaxen.JaxenConstants;
import org.jaxen.XPath;
import org.jaxen.saxpath.SAXPathException;

/**
 * Lets jaxen walk {@link ShallowEntity} trees: an entity without parent is the document, every other entity is an
 * element named by its type, and child entities are child elements. Entities have no attributes, text or namespaces.
 */
class ShallowEntityNavigator extends DefaultNavigator {

	private static final long serialVersionUID = 1L;

	/** Returns the entity as such, or null for any other node. */
	private static ShallowEntity entity(Object node) {
		if (node instanceof ShallowEntity) {
			return (ShallowEntity) node;
		}
		return null;
	}

	@Override
	public Iterator<?> getChildAxisIterator(Object contextNode) {
		ShallowEntity entity = entity(contextNode);
		if (entity == null) {
			return JaxenConstants.EMPTY_ITERATOR;
		}
		// The order in which the entity holds its children becomes document order, so it decides
		// the order of the selected nodes.
		return entity.getChildren().iterator();
	}

	@Override
	public Iterator<?> getParentAxisIterator(Object contextNode) {
		// Built on getParentNode, so the root entity and non-entities get an empty parent axis.
		Object parent = getParentNode(contextNode);
		if (parent == null) {
			return JaxenConstants.EMPTY_ITERATOR;
		}
		return Collections.singletonList(parent).iterator();
	}

	@Override
	public Object getParentNode(Object contextNode) {
		ShallowEntity entity = entity(contextNode);
		if (entity == null) {
			return null;
		}
		return entity.getParent();
	}

	@Override
	public Object getDocumentNode(Object contextNode) {
		ShallowEntity entity = entity(contextNode);
		// Climbs to the entity without a parent; for a non-entity the loop never runs and null is
		// returned.
		while (entity != null && entity.getParent() != null) {
			entity = entity.getParent();
		}
		return entity;
	}

	@Override
	public Iterator<?> getAttributeAxisIterator(Object contextNode) {
		return JaxenConstants.EMPTY_ITERATOR;
	}

	@Override
	public boolean isDocument(Object object) {
		ShallowEntity entity = entity(object);
		// Only the root counts as the document, and it is never an element, so a name step cannot
		// match it: on a root with a METHOD child, /METHOD selects that child.
		return entity != null && entity.getParent() == null;
	}

	@Override
	public boolean isElement(Object object) {
		ShallowEntity entity = entity(object);
		return entity != null && entity.getParent() != null;
	}

	@Override
	public String getElementName(Object element) {
		// Uses the enum constant name of the type, so XPath steps must spell it exactly, e.g.
		// METHOD.
		return entity(element).getType().name();
	}

	@Override
	public String getElementQName(Object element) {
		return getElementName(element);
	}

	@Override
	public String getElementNamespaceUri(Object element) {
		// The empty URI lets unprefixed name steps match.
		return "";
	}

	@Override
	public String getElementStringValue(Object element) {
		String name = entity(element).getName();
		// An entity without a name gives the empty string, so string() and comparisons against the
		// context node see either the name or nothing.
		if (name == null) {
			return "";
		}
		return name;
	}

	@Override
	public boolean isAttribute(Object object) {
		return false;
	}

	@Override
	public boolean isNamespace(Object object) {
		return false;
	}

	@Override
	public boolean isComment(Object object) {
		return false;
	}

	@Override
	public boolean isText(Object object) {
		return false;
	}

	@Override
	public boolean isProcessingInstruction(Object object) {
		return false;
	}

	@Override
	public String getAttributeName(Object attribute) {
		return null;
	}

	@Override
	public String getAttributeQName(Object attribute) {
		return null;
	}

	@Override
	public String getAttributeNamespaceUri(Object attribute) {
		return null;
	}

	@Override
	public String getAttributeStringValue(Object attribute) {
		return null;
	}

	@Override
	public String getCommentStringValue(Object comment) {
		return null;
	}

	@Override
	public String getNamespaceStringValue(Object namespace) {
		return null;
	}

	@Override
	public String getNamespacePrefix(Object namespace) {
		return null;
	}

	@Override
	public String getTextStringValue(Object text) {
		return null;
	}

	@Override
	public XPath parseXPath(String xpath) throws SAXPathException {
		// This does not set the function context to which CheckXPathUtils adds subtype().
		return new BaseXPath(xpath, this);
	}
}
