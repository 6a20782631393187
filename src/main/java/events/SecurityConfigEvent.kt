package events

/**
 * Posted after the security configuration was loaded.
 */
class SecurityConfigEvent
