package eu.galriro.check.framework.scanner;

import org.solmerio.lib.commons.equals.IEquator;

/** Equator under which two tokens are equal if they have the same type and text, wherever they stand. */
public class TokenEquator implements IEquator<IToken> {

	/** The single instance. */
	public static final TokenEquator INSTANCE = new TokenEquator();

	/** Use {@link #INSTANCE}. */
	private TokenEquator() {
	}

	@Override
	public boolean equals(IToken first, IToken second) {
		return first.getType() == second.getType() && first.getText().equals(second.getText());
	}
}
