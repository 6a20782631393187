/*
 * Pairs a list of CallParty objects with an id that defaults to an empty string.
 */
package app.event

import org.pjsip.pjsua2.app.CallParty

class CallPartyRemoval(val needRemove: List<CallParty>, val id: String = "")
