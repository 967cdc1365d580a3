/*
 * Binds the blacklist base to the false-positive type and its dialog title; all dialog and task
 * behaviour is inherited.
 */
package com.melnevo.ide.eclipse.findings.handlers;

import com.melnevo.ide.commons.plugin.IServiceRegistry;

import javax.inject.Inject;

import org.solmerio.engine.service.shared.data.EFindingBlacklistType;

/**
 * Flags the selected finding as false positive.
 */
public class FlagFindingAsFalsePositiveHandler extends BlacklistFindingHandlerBase {

	@Inject
	public FlagFindingAsFalsePositiveHandler(IServiceRegistry serviceRegistry) {
		// The title string is shown as the rationale dialog's caption.
		super(serviceRegistry, "Flag Finding as False Positive", EFindingBlacklistType.FALSE_POSITIVE);
	}
}
