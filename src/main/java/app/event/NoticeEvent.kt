/*
 * Empty final class with default identity equality and hashCode.
 */
package app.event

class NoticeEvent
