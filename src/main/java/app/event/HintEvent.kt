/*
 * Stateless final class; it cannot be extended and carries no fields.
 */
package app.event

class HintEvent
