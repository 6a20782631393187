package app.event

/**
 * Posted when my role changed; screens re-read what the role allows.
 */
class RoleChangedEvent
