package com.melnevo.ide.commons.notification.services;

import com.melnevo.ide.commons.mappings.MappingResult;
import com.melnevo.ide.commons.model.IPhysicalResource;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.plugin.IPluginService;
import com.melnevo.ide.commons.precommit.FindingUpdate;
import com.melnevo.ide.commons.precommit.TargetSlot;
import com.melnevo.ide.commons.servers.EMelnevoServerState;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Service for showing notifications to the user.
 *
 * <p>
 * Example: {@code getService(INotificationService.class).reportUserFriendlyError(errorMessage)}.
 * </p>
 *
 */

public interface INotificationService extends IPluginService {

    /** The cause for a mapping result. */
    public static enum ECause {
        /** Mapping result in response to a direct query/interaction. */
        DIRECT,
        /** Mapping result produced in the background. */
        INDIRECT;

    }

    /**
     * Shows a message to the user, that there was a problem connecting to the
     * Melnevo server.
     */
    void showConnectionError(String errorMessage);

    /**
     * Shows a message to the user explaining the result of a failed mapping
     * attempt. Typically used in situations where a failed mapping result will
     * likely be repeated, for example because of automatic selection updates.
     */
    void showFailedMappingMessage(ECause cause, IPhysicalResource resource, MappingResult mappingResult);

    /**
     * If the cache is still populated with the {@code mappingResource} this
     * removes it, indicating that the user should be notified again when a
     * subsequent mapping attempt fails.
     */
    void clearCachedMappingFailureNotification(ResourceReference mappingResource);

    /**
     * Shows a user-friendly error message.
     */
    void reportUserFriendlyError(String message);

    /**
     * Shows a user-friendly warning message.
     */
    void reportUserFriendlyWarning(String message);

    /**
     * Shows a user-friendly info message.
     */
    void reportUserFriendlyInfo(String message);

    /**
     * This can be used if a stored server id could not be found. It shows an
     * error to the user indicating that the server may have been deleted.
     */
    default void showServerIdNotFoundError(String serverId) {
        showConnectionError(getMissingServerIdError(serverId));
    }

    /** Tries to transform connection error messages into more friendly ones. */
    default String rewriteConnectionErrorMessage(String errorMessage) {
        if (errorMessage.contains("Connection refused")) {
            return EMelnevoServerState.UNREACHABLE.getDescription();
        }
        return errorMessage;
    }

    /** Show that the pre-commit results are available as a notification. */
    void showPreCommitResultsAvailableInfo(TargetSlot targetSlot, Collection<FindingUpdate> findingUpdates);

    /** Returns the summary of the finding updates. */
    static List<String> summarize(Collection<FindingUpdate> findingUpdates) {
        if (findingUpdates.isEmpty()) {
            return Collections.singletonList("No change to the number of findings.");
        } else {
            return Arrays.asList(
                    MessageFormat.format("{0,choice,0#No findings|1#{0} finding|1<{0} findings} added.",
                            (int) findingUpdates.stream().filter(update -> update.getType() == FindingUpdate.EType.ADDED)
                                    .count()),
                    MessageFormat.format("{0,choice,0#No findings|1#{0} finding|1<{0} findings} removed.",
                            (int) findingUpdates.stream().filter(update -> update.getType() == FindingUpdate.EType.REMOVED)
                                    .count()),
                    MessageFormat.format(
                            "{0,choice,0#No findings|1#{0} finding|1<{0} findings} missed in changed code.",
                            (int) findingUpdates.stream().filter(update -> update.getType() == FindingUpdate.EType.MISSED)
                                    .count()));
        }
    }

    /** Returns a summary of a target slot. */
    static String summarize(TargetSlot targetSlot) {
        return MessageFormat.format("Pre-Commit Results for {1} @ {0}", targetSlot.getServerId(),
                targetSlot.getProjectId());
    }

    /** Error message shown if a server id is missing. */
    static String getMissingServerIdError(String missingServerId) {
        return "Melnevo server " + missingServerId + " could not be found anymore. It may have been deleted.";
    }

}
