package eu.galriro.check.framework.typetracker.java;

import com.google.common.collect.Iterables;

import eu.galriro.check.framework.core.CheckException;
import eu.galriro.check.framework.core.CheckImplementationBase;
import eu.galriro.check.framework.scanner.ETokenType;
import eu.galriro.check.framework.scanner.IToken;
import eu.galriro.check.framework.shallowparser.TokenStreamTextUtils;
import eu.galriro.check.framework.shallowparser.TokenStreamUtils;
import eu.galriro.check.framework.shallowparser.framework.ShallowEntity;
import eu.galriro.check.framework.typetracker.ScopedTypeLookup;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.solmerio.lib.commons.assertion.CCSMAssert;
import org.solmerio.lib.commons.collections.Pair;
import org.solmerio.lib.commons.string.StringUtils;

/**
 * Resolves simple type names against the import declarations of a Java file and checks whether
 * tokens denote a given type.
 */
public class JavaImportSensitiveTypeResolver {

	/** Maps simple (imported) type names to fully qualified type names. */
	private final Map<String, String> typeImports;
	/** Contains packages that are wildcard imported */
	private final Set<String> wildcardImports = new HashSet<>();

	public JavaImportSensitiveTypeResolver(ShallowEntity root) throws CheckException {
		typeImports = new HashMap<>();
		List<ShallowEntity> importEntities = CheckImplementationBase.select(root,
				"/META[subtype('import')]");
		for (ShallowEntity entity : importEntities) {
			// static imports are skipped
			if (TokenStreamUtils.firstTokenOfType(entity.ownStartTokens(), ETokenType.STATIC) != -1) {
				continue;
			}
			String importIdentifier = entity.getName();
			// Splits at the last dot, so "java.util.*" gives the package "java.util" and the
			// simple part "*".
			Pair<String, String> packageAndSimpleName = StringUtils.splitAtLast(importIdentifier, '.');
			
			if (packageAndSimpleName.getSecond().equals("*")) {
				wildcardImports.add(packageAndSimpleName.getFirst());
				continue;
			}
			
 			// A later import with the same simple name overwrites an earlier one, so only one
 			// fully qualified name is kept per simple name.
 			typeImports.put(packageAndSimpleName.getSecond(), importIdentifier);
		}
	}

	/**
	 * Return fully qualified type name of the given identifier(given as a string). May return
	 * empty optional if the type cannot be determined.
	 */
	public Optional<String> getFullyQualifiedTypeOfIdentifier(String identifier,
			ScopedTypeLookup lookup) {
		return Optional
				.ofNullable(lookup.getTypeInfo(identifier))
				.map(typedVariable -> getFullyQualifiedTypeName(typedVariable.getTypeName()));
	}

	/**
	 * Maps a simple type name (non-qualified) to a fully qualified type name. This will only work
	 * properly when the given simple type name is imported by the analyzed file. If the simple type
	 * name is not imported the simple name itself is returned.
	 */
	public String getFullyQualifiedTypeName(String simpleType) {
		// Names that are not imported, including wildcard-imported ones, come back unchanged.
		return typeImports.getOrDefault(simpleType, simpleType);
	}

	/**
	 * Check if trailing symbols of the given token list denote an instance of one of the given
	 * types. This method may return a negative result for some edge cases. For the common cases it
	 * should work.
	 */
	public Optional<Boolean> isOfType(List<IToken> tokens, Set<String> fullyQualifiedTypeNames,
			ScopedTypeLookup lookup) {
		return isOfType(tokens, fullyQualifiedTypeNames, lookup, Collections.emptySet());
	}

	/**
	 * Check if trailing symbols of the given token list denote an instance of one of the given
	 * types. This method may return a negative result for some edge cases. For the common cases it
	 * should work.
	 */
	public Optional<Boolean> isOfType(List<IToken> tokens, Set<String> fullyQualifiedTypeNames,
			ScopedTypeLookup lookup, Set<String> methods) {

		if (tokens.isEmpty()) {
			return Optional.empty();
		}
		IToken last = Iterables.getLast(tokens);
		// Empty means unknown, while false means the type is known and does not match.
		switch (last.getType()) {
		case IDENTIFIER:
			return Optional
					.ofNullable(lookup.getTypeInfo(last.getText()))
					.map(typedVariable -> typeIsOf(typedVariable.getTypeName(),
							fullyQualifiedTypeNames));
		case RPAREN:
			return callReturnsType(tokens, fullyQualifiedTypeNames, methods);
		default:
			return Optional.empty();
		}
	}

	/**
	 * Checks whether the call at the end of the tokens is a constructor call of one of the given
	 * types or a call of one of the given methods.
	 */
	private Optional<Boolean> callReturnsType(List<IToken> tokens, Set<String> fullyQualifiedTypeNames, Set<String> methods) {
		// The last token is the closing parenthesis, so the search for its partner starts one
		// token earlier.
		int indexMatchingLparen = TokenStreamUtils.findMatchingOpeningToken(tokens, tokens.size() - 2,
				ETokenType.LPAREN, ETokenType.RPAREN);
		CCSMAssert.isFalse(indexMatchingLparen == -1, "tokens must include the opening parenthesis");
		// A parenthesis at index 0 has no name before it, so neither a constructor nor a method
		// call can be recognised.
		if (indexMatchingLparen == 0) {
			return Optional.empty();
		}

		Optional<Boolean> constructor = checkConstructor(tokens, fullyQualifiedTypeNames,
				indexMatchingLparen);
		if (constructor.isPresent()) {
			return constructor;
		}
		
		// Only the simple method name is compared. The qualifier or receiver before it is ignored.
		if (tokens.get(indexMatchingLparen - 1).getType() == ETokenType.IDENTIFIER) return Optional.of(methods.contains(tokens.get(indexMatchingLparen - 1).getText()));
		else return Optional.empty();
		}
	
	private Optional<Boolean> checkConstructor(List<IToken> tokens, Set<String> fullyQualifiedTypeNames, int indexMatchingLparen) {
		int qSequenceEndNonInclusive = indexMatchingLparen;
		// Skips type arguments of a generic constructor. For "new Foo < Bar > ( )" the parenthesis
		// is at 5, the matching "<" is at 2, and the name is read from indices 1 to 2, giving
		// "Foo".
		if (indexMatchingLparen - 2 >= 0 && tokens.get(indexMatchingLparen - 1).getType() == ETokenType.GT) {
			qSequenceEndNonInclusive = TokenStreamUtils.findMatchingOpeningToken(tokens, indexMatchingLparen - 2,
					ETokenType.LT, ETokenType.GT);
			CCSMAssert.isFalse(qSequenceEndNonInclusive == -1,
					"tokens must include opening generics delimiter");
		}

		int qSequenceStart = TokenStreamUtils.firstTokenOfAlternatingTypes(tokens, qSequenceEndNonInclusive - 1,
				ETokenType.IDENTIFIER, ETokenType.DOT);
		if (qSequenceStart != -1) {
			String qSequence = TokenStreamTextUtils.concatTokenTexts(
					tokens.subList(qSequenceStart, qSequenceEndNonInclusive));
			// A dotted name counts as a constructor only when "new" directly precedes it.
			// Otherwise the caller tries the method check.
			if (qSequenceStart - 1 >= 0 && tokens.get(qSequenceStart - 1).getType() == ETokenType.NEW) {
				return Optional.of(typeIsOf(qSequence, fullyQualifiedTypeNames));
			}
			// no constructor
		}
		//could be return of a method
		return Optional.empty();
	}

	/** Checks if type is one of the given types */
	public boolean typeIsOf(String type, Set<String> fullyQualifiedTypeNames) {
		if (fullyQualifiedTypeNames.contains(type)) {
			return true;
		}

		// A qualified name that is not listed exactly is never resolved further.
		if (type.contains(".")) {
			return false;
		}
		// An explicit single-type import takes precedence over wildcard imports.
		String fullTypeName = typeImports.get(type);
		if (fullTypeName != null) {
			return fullyQualifiedTypeNames.contains(fullTypeName);
		}

		// overapproximate if no import matches this type
		return fullyQualifiedTypeNames
	            .stream()
	            .filter(fqType -> fqType.endsWith("." + type))
	            .anyMatch(this::isWildcardImported);
	}
	
	/**
     * Returns true, if this type's simple name is imported and the imported path matches or this type's 
     * package is wildcard imported 
     */
    public boolean isImported(String fullyQualifiedName) {
        String simpleName = StringUtils.getLastPart(fullyQualifiedName, '.');
        // A single-type import of the same simple name from another package shadows any wildcard
        // import.
        if (typeImports.containsKey(simpleName)) {
            return typeImports.get(simpleName).equals(fullyQualifiedName);
        }
        
        return isWildcardImported(fullyQualifiedName);
    }
    
    /**
     * Returns true, if this type's package is wildcard imported
     */
    private boolean isWildcardImported(String fullyQualifiedName) {
        return wildcardImports.contains(StringUtils.removeLastPart(fullyQualifiedName, '.'));
    }

}
