// Stand-in for the pjsip (pjsua2) VoIP layer's CallParty (org.pjsip.pjsua2.app), native code no registry serves.
package org.pjsip.pjsua2.app;

/** A participant of a conference call; the stand-in VoIP layer never has a call, so never one either. */
public class CallParty {
}
