package eu.galriro.check.framework.core;

import java.util.HashMap;
import java.util.Map;

/**
 *  Providing an input type for the list of property names and according values
 * 	to avoid overloading the check.createFinding(...) method
 */
public class FindingPropertyList {

	/**
	 * Each property name is mapped to its value
	 */
	private Map<String, Object> propertyList = new HashMap<String, Object>();
	
	/** Creates a list containing a single property. */
	public static FindingPropertyList singleton(String propertyName, String propertyValue) {
		FindingPropertyList propertyToAdd = new FindingPropertyList();
		propertyToAdd.addProperty(propertyName, propertyValue);
		return propertyToAdd;
	}
	
	/**
	 * This is the add function for finding properties. An existing value for
	 * the same property name is replaced.
	 * @param propertyName is the name of the property that can be used
	 * 					   in CQL
	 * @param value is the value of the property
	 */
	public void addProperty(String propertyName, Object value) {
		// Null names and values are accepted, as HashMap allows both.
		propertyList.put(propertyName, value);
		
	}

	/**
	 * Returns the backing map itself, so changes made through it change this list.
	 */
	public Map<String, Object> getPropertyList() {
		return propertyList;
	}
}
