package eu.galriro.check.framework.core.xpath;

import eu.galriro.check.framework.core.CheckException;
import eu.galriro.check.framework.shallowparser.framework.ShallowEntity;

import java.util.List;

import org.jaxen.BaseXPath;
import org.jaxen.Context;
import org.jaxen.FunctionCallException;
import org.jaxen.JaxenException;
import org.jaxen.XPathFunctionContext;
import org.jaxen.function.StringFunction;

/**
 * Compiles selection XPaths over {@link ShallowEntity} trees, e.g. {@code //METHOD//STATEMENT[subtype('catch')]}.
 * Element names are entity types; the function {@code subtype('x')} selects the context entity if its subtype is x.
 */
public final class CheckXPathUtils {

	/** The navigator over entities. */
	private static final ShallowEntityNavigator NAVIGATOR = new ShallowEntityNavigator();

	/** The XPath core functions plus {@code subtype}. */
	private static final XPathFunctionContext FUNCTIONS = new XPathFunctionContext(false);

	static {
		FUNCTIONS.registerFunction(null, "subtype", CheckXPathUtils::subtype);
	}

	private CheckXPathUtils() {
		// static only
	}

	/** Returns the compiled XPath; throws if it is not valid XPath. */
	public static BaseXPath getXPath(String xpath) throws CheckException {
		try {
			BaseXPath result = new BaseXPath(xpath, NAVIGATOR);
			result.setFunctionContext(FUNCTIONS);
			return result;
		} catch (JaxenException e) {
			throw new CheckException("Invalid selection XPath '" + xpath + "'", e);
		}
	}

	/**
	 * The function subtype(s): the node-set of the context node if it is an entity with the subtype s, else the empty
	 * node-set. As a node-set it works both as a predicate and in a union such as {@code subtype('a') | subtype('b')}.
	 */
	private static Object subtype(Context context, @SuppressWarnings("rawtypes") List args)
			throws FunctionCallException {
		if (args.size() != 1) {
			throw new FunctionCallException("subtype() takes one argument.");
		}
		String subtype = StringFunction.evaluate(args.get(0), context.getNavigator());
		List<?> nodes = context.getNodeSet();
		if (!nodes.isEmpty() && nodes.get(0) instanceof ShallowEntity
				&& subtype.equals(((ShallowEntity) nodes.get(0)).getSubtype())) {
			return List.of(nodes.get(0));
		}
		return List.of();
	}
}
