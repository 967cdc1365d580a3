package eu.galriro.check.framework.core;

import eu.galriro.check.framework.core.option.CheckOptionWrapper;

import org.solmerio.lib.commons.assertion.CCSMAssert;
import org.solmerio.lib.commons.reflect.ReflectionUtils;

/**
 * Contains the instance of the check. This is the wrapper for the actual check
 * {@link Class}implementation.
 */
public class CheckInstance {

	/** The actual check implementation class that is wrapped here */
	private final CheckImplementationBase checkImplementation;

	/**
	 * The wrapper that contains information for the implementation of this check.
	 */
	private final CheckInfo checkInfo;

	/**
	 * Creates the instance wrapper for a check class. The check class is instantiated
	 * through the referenced {@link CheckInfo}.
	 */
	public CheckInstance(CheckInfo checkInfo) throws CheckException {
		CCSMAssert.isNotNull(checkInfo);

		this.checkInfo = checkInfo;

		// The check object is created eagerly, so a class without a usable default constructor
		// fails here with CheckException.
		checkImplementation = checkInfo.instantiateCheckImplementation();
	}

	/** Initialize the check */
	public void initialize() throws CheckException {
		checkImplementation.initialize();
	}

	/** Execute the check */
	public void execute() throws CheckException {
		checkImplementation.execute();
	}

	/** Return the check's wrapped {@link CheckImplementationBase} class */
	public CheckImplementationBase getCheckImplementation() {
		return checkImplementation;
	}

	/**
	 * Return the wrapping {@link CheckInfo} class
	 */
	public CheckInfo getCheckInfo() {
		return checkInfo;
	}

	/**
	 * Initializes the wrapped check and sets a context for it afterwards.
	 * 
	 * @param context
	 *            that provides results of the individual phases.
	 */
	public void initializeAndSetContext(ICheckContext context) throws CheckException {
		CCSMAssert.isNotNull(context);

		// Asserts that no context has been set yet
		checkImplementation.setContext(null);
		// Initialization runs while no context is set, so initialize() must not rely on the
		// context.
		initialize();

		// Set the context after initialization
		checkImplementation.setContext(context);
	}
	
	/**
	 * This sets an option of the specified check instance by calling
	 * {@link CheckOptionWrapper#setOption(CheckImplementationBase, Object)} on the attached
	 * {@link CheckOptionWrapper} - but only if there exists such wrapper, as specified by {@code name}.
	 * 
	 * @param <T>    The Type of the option. This is used to check if the value is
	 *               the right type.
	 * @param name   The name of the option.
	 * @param option The value of the option.
	 */
	@SuppressWarnings("unchecked")
	public <T> void setOption(String name, T option) {
		// A null option with a known name throws NullPointerException at option.getClass() in the
		// type assertion below.
		CheckOptionWrapper<?> wrappedOption = checkInfo.getOptions().get(name);

		if (wrappedOption == null) {
			/* Ignore values without an assigned CheckOptionWrapper */
			return;
		}

		/* This is for type-safety and to avoid class cast exceptions */
		CCSMAssert.isTrue(ReflectionUtils.isAssignable(option.getClass(), wrappedOption.getType()),
				"The given value must have the same type as the option to set.");

		// The assertion above makes this unchecked cast agree with the wrapper's type.
		CheckOptionWrapper<T> castedWrappedOption = (CheckOptionWrapper<T>) wrappedOption;
		castedWrappedOption.setOption(checkImplementation, option);
	}

}
