package org.solmerio.engine.core.configuration;

import org.solmerio.lib.commons.js_export.ExportToTypeScript;

/** All feature toggles that are in use in the product */
@ExportToTypeScript
public enum EFeatureToggle {

	/** Feature toggle enabling requirements tracing */
	REQUIREMENTS_TRACING("com.melnevo.feature-toggle.requirements-tracing"),

	/** Show code usage widget for Java open source projects */
	CODE_USAGE_WIDGET("com.melnevo.feature-toggle.code-usage-widget"),

	/** Filter to exclude different abstraction volumes based on their level of abstraction */
	BMW_COVERABLE_VOLUME_FILTER("bmw.melnevo.feature-toggle.coverable-volume-filter"),

	/** Enables demo landing page */
	ENABLE_DEMO_LANDING_PAGE("com.melnevo.landing.enable"),

	/** Disable memory check on startup */
	DISABLE_MEMORY_CHECK("com.melnevo.disable-memory-check"),

	/**
	 * Disables the commit chart widget on the dashboard
	 */
	DISABLE_COMMIT_CHART_WIDGET("com.melnevo.feature-toggle.disable-commit-chart-widget"),

	/**
	 * Disables the statement coverage filter
	 * {@link org.solmerio.engine.sourcecode.coverage.CoverableLinesElementWriter}
	 */
	USE_COVERABLE_LINES_FROM_COVERAGE_REPORTS("com.melnevo.feature-toggle.use-coverable-lines-from-coverage-reports"),

	/**
	 * Disables the coverage filtering of elements with children, applicable only for demo mode purposes in order to
	 * display coverage for elements with children
	 */
	SKIP_CLASS_ATTRIBUTES_FOR_COVERAGE("com.melnevo.feature-toggle.skip-class-attributes-for-coverage"),

	/**
	 * Enables SolmeRio in-file metric rating for imported findings
	 * 
	 * @see CheckIdConstants#SOLMERIO_MELNEVO_ID_ON_FILE_ELEMENT
	 * @see CheckIdConstants#SOLMERIO_MELNEVO_ID_ON_CLASS_ELEMENT
	 */
	ENABLE_SOLMERIO_INFILE_RATING("com.melnevo.feature-toggle.solmerio-infile-rating"),

	/**
	 * Enables SolmeRio logic for monitoring uploads.
	 */
	ENABLE_MONITORING_UPLOAD("com.melnevo.enable-monitoring-uploads"),

	/**
	 * Enables display of the RAEX elements in the UI
	 */
	ENABLE_RAEX("com.melnevo.feature-toggle.raex"),

	/**
	 * Enables special features for developer mode.
	 */
	ENABLE_DEV_MODE("com.melnevo.dev-mode"),

	/**
	 * Can be used to disable webpack debug mode, where all css is embedded inside of javascript
	 */
	DISABLE_WEBPACK_MODE("com.melnevo.ui-disable-webpack-mode"),

	/**
	 * Enables the IO mode, in which thread dumps are written periodically into files if threads are blocked, and onto
	 * the dev portal if it is active.
	 */
	MELNEVO_IO_MODE("melnevo.io-mode"),

	/**
	 * Can be used to disable the dependency extraction for Simulink models.
	 */
	DISABLE_SIMULINK_DEPENDENCY_EXTRACTION("com.melnevo.simulink.dependency-extracion.disable"),

	/**
	 * Enables authentication options for the instance label
	 */
	INSTANCE_LABEL_OPTION_VISIBLE("com.melnevo.instance-label-option.visible"),

	/**
	 * Disables the creation of the default analysis profile.
	 */
	DISABLE_DEFAULT_ANALYSIS_PROFILES_CREATION("com.melnevo.feature-toggle.disable-default-analysis-profiles-creation"),

	/**
	 * Prevents warnings on unsafe admin users.
	 */
	NO_WARN_ON_UNSAFE_ADMIN_USER("com.melnevo.feature-toggle.no-warn-on-unsafe-admin-user"),

	/** Enables the model advisor report item */
	ENABLE_NORDEX_MODEL_ADVISOR_REPORT_ITEM("com.melnevo.feature-toggle.enable-nordex-model-advisor-report-item"),

	/** Enables logging of analysis metric internal performance data */
	ENABLE_LOG_PERFORMANCE_DETAILS("com.melnevo.log_performance_details"),

	/** Enables logging of scheduler internal performance data */
	ENABLE_LOG_SCHEDULER_PERFORMANCE_DETAILS("com.melnevo.log_scheduler_performance_details"),

	/** Enables the auto GC on Git repositories. */
	ENABLE_GIT_AUTO_GC("com.melnevo.experimental.git-auto-gc"),

	/** Enables customer-specific features */
	ENABLE_APPLE_SPECIFIC_FEATURES("com.melnevo.customers.enable-apple-features"),

	/**
	 * If enabled Melnevo runs in test mode. For technical/technology related tests that don't involve any behavior
	 * Melnevo doesn't yet support.
	 */
	ENABLE_TEST_MODE("com.melnevo.test-mode"),

	/**
	 * Allows the customer-specific Simulink checks to work on models where big business logic blocks exist.
	 */
	ENABLE_ENERCON_SIMULINK_CHECKS("com.melnevo.enercon-simulink-checks");

	private final String id;

	/**
	 * Returns true if this feature is enabled in Melnevo. This can be the case because we enable the feature
	 * ourselves in {@link org.solmerio.engine.model_analysis.start.melnevo.MelnevoMain}, or because someone
	 * specifically enabled the feature through a system property.
	 */
	public boolean isEnabled() {
		return Boolean.getBoolean(id);
	}

	/**
	 * Sets this feature to the given enabled value through System.properties.
	 */
	public void setFeatureToggle(boolean enabled) {
		System.setProperty(id, Boolean.toString(enabled));
	}

	private EFeatureToggle(String id) {
		this.id = id;
	}

	/** Returns the id with which the feature is enabled in the system properties. */
	public String getId() {
		return id;
	}
}
