package eu.galriro.check.framework.preprocessor.c;

/** A macro provider that knows no macros. */
public class EmptyMacroProvider implements IMacroProvider {

	/** {@inheritDoc} */
	@Override
	public boolean isDefined(String name) {
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public String getDefinition(String name) {
		return null;
	}
}
