package com.melnevo.ide.commons.notification.services.impl;

import com.google.common.base.Preconditions;
import com.melnevo.ide.commons.mappings.MappingResult;
import com.melnevo.ide.commons.mappings.util.EMappingFailureType;
import com.melnevo.ide.commons.mappings.util.MappingFailure;
import com.melnevo.ide.commons.model.IIDEProject;
import com.melnevo.ide.commons.model.IPhysicalResource;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.notification.services.INotificationService;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public abstract class NotificationServiceBase implements INotificationService {

    /**
     * A cache maintaining the last result per mapping root. Used to avoid
     * showing the same message repeatedly.
     */
    private final ConcurrentMap<ResourceReference, MappingResult> mappingResultCache = new ConcurrentHashMap<>();

    @Override
    public void clearCachedMappingFailureNotification(ResourceReference mappingResource) {
        mappingResultCache.remove(mappingResource);
    }

    @Override
    public final void showFailedMappingMessage(ECause cause, IPhysicalResource resource, MappingResult mappingResult) {
        Preconditions.checkArgument(mappingResult.getMappingFailure().isPresent(), mappingResult);

        IIDEProject mappingProject = resource.getIDEProject().orElse(null);

        if (mappingProject == null) {
            showResourceOutsideMappingRootWarning(resource.toReference());
            return;
        }

        ResourceReference mappingRoot = mappingProject.getRootDirectory().toReference();

        MappingResult cachedMappingResult = mappingResultCache.put(mappingRoot, mappingResult);

        if (cause != ECause.DIRECT) {
            if (mappingResult.equals(cachedMappingResult)) {
                return; // duplicate attempt, don't bother the user
            }

            mappingResultCache.replace(mappingRoot, mappingResult);
        }

        showFailedMappingMessage(mappingResult.getMappingFailure().get(), mappingRoot, resource.toReference());
    }

    private void showFailedMappingMessage(MappingFailure mappingFailure, ResourceReference mappingRoot,
            ResourceReference resource) {
        switch (mappingFailure.type) {

        case RESOURCE_OUTSIDE_MAPPING_ROOT:
            // this case is handled before the mapping root is determined
            throw new AssertionError("Should already be handled above.");
        case NO_SERVERS_CONFIGURED: {
            showNoServersConfiguredWarning();
            return;
        }
        case MAPPING_ROOT_NOT_CONFIGURED: {
            showMappingRootNotConfiguredWarning(mappingRoot);
            return;
        }
        case NO_MELNEVO_SERVER: {
            showNoMelnevoServerWarning(mappingRoot);
            return;
        }
        case NO_MELNEVO_PROJECT: {
            showNoMelnevoProjectWarning(mappingRoot);
            return;
        }
        case MELNEVO_SERVER_UNKNOWN: {
            showMelnevoServerUnknownWarning(resource, mappingFailure.context[0]);
            return;
        }
        case NO_MAPPING_FOUND: {
            showNoMappingFoundWarning(resource, mappingRoot);
            return;
        }
        default:
            throw new IllegalArgumentException("Unknown mapping failure: " + mappingFailure);
        }
    }

    /** Called with the same semantics as {@link #showFailedMappingMessage}. */
    protected abstract void showResourceOutsideMappingRootWarning(ResourceReference resourceReference);

    /** Called with the same semantics as {@link #showFailedMappingMessage}. */
    protected abstract void showNoServersConfiguredWarning();

    /** Called with the same semantics as {@link #showFailedMappingMessage}. */
    protected abstract void showMappingRootNotConfiguredWarning(ResourceReference mappingRoot);

    /** Called with the same semantics as {@link #showFailedMappingMessage}. */
    protected abstract void showNoMelnevoServerWarning(ResourceReference mappingRoot);

    /** Called with the same semantics as {@link #showFailedMappingMessage}. */
    protected abstract void showNoMelnevoProjectWarning(ResourceReference mappingRoot);

    /** Called with the same semantics as {@link #showFailedMappingMessage}. */
    protected abstract void showMelnevoServerUnknownWarning(ResourceReference resource, String context);

    /** Called with the same semantics as {@link #showFailedMappingMessage}. */
    protected abstract void showNoMappingFoundWarning(ResourceReference resource, ResourceReference mappingRoot);
}
