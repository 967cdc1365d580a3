package eu.galriro.check.framework.core;

import eu.galriro.check.framework.scanner.ELanguage;

import java.util.Map;
import java.util.function.Function;

import org.solmerio.lib.commons.collections.CollectionUtils;
import org.solmerio.lib.commons.collections.UnmodifiableMap;

/**
 * Storage for the finding properties of a check per language.
 * <p>
 * Languages without an own entry fall back to the default finding properties.
 */
public class CheckFindingPropertiesByLanguage {

	/**
	 * Each per-language map is held as an UnmodifiableMap, so callers of getFindingProperties
	 * cannot change the stored properties through the returned map.
	 */
	private final Map<ELanguage, UnmodifiableMap<String, String>> checkFindingPropertiesByLanguage;
	
	private final UnmodifiableMap<String, String> defaultCheckFindingProperties;
	
	/**
	 * Constructor.
	 * 
	 * @param checkfindingPropertiesByLanguage mapping between languages and the finding properties relevant for this check-language combination
	 * @param defaultCheckFindingProperties finding properties relevant for the given language, when there is no entry in the
	 * 		  first map.
	 */
	public CheckFindingPropertiesByLanguage(Map<ELanguage, Map<String, String>> checkfindingPropertiesByLanguage,
			Map<String, String> defaultCheckFindingProperties) {
		this.checkFindingPropertiesByLanguage = CollectionUtils.map(checkfindingPropertiesByLanguage, Function.identity(), UnmodifiableMap::new);
		this.defaultCheckFindingProperties = new UnmodifiableMap<>(defaultCheckFindingProperties);
	}
	
	/**
	 * Gets the finding properties for the given {@link ELanguage}.
	 * <p>
	 * Falls back to the default finding properties if none are found
	 * 
	 * @param language the Language of this Check-Combination
	 * @return an {@link UnmodifiableMap} containing the property names and the property values
	 */
	public UnmodifiableMap<String, String> getFindingProperties(ELanguage language) {
		// Languages without an entry all share the default map. A language whose entry is an empty
		// map gets that empty map and does not fall back.
		return this.checkFindingPropertiesByLanguage.getOrDefault(language, defaultCheckFindingProperties);
	}

}
