package com.lormeren.appengine.privacymanager

/**
 * Enum for origins of user permissions.
 */
enum class PermissionSource {
    /**
     * Each constant names where a permission decision came from, such as the user, cache, service
     * or configuration.
     */
    USER_CONSENT,
    CACHED_USER_CONSENT,
    SERVICE_USER_CONSENT,
    OVERRIDE_CONFIG,
    OPTOUT_CONFIG,
    OFFLINE_CONFIG,
    PERMISSION_NOT_REQUIRED,
    DEFINED_BY_SYSTEM
}
