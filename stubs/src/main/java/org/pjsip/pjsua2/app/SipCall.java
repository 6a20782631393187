// Stand-in for the pjsip (pjsua2) VoIP layer's SipCall (org.pjsip.pjsua2.app), native code no registry serves.
package org.pjsip.pjsua2.app;

/** A SIP call. The stand-in VoIP layer never has one: VoIpManager reports no current call. */
public class SipCall {
}
