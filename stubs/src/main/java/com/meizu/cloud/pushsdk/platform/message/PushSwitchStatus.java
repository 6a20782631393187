// Stand-in for the Meizu push SDK's PushSwitchStatus (com.meizu.cloud.pushsdk.platform.message), a vendor SDK no registry serves.
package com.meizu.cloud.pushsdk.platform.message;

/** The outcome of a push switch query; the stand-in never makes one, as no caller starts that call. */
public class PushSwitchStatus {
}
