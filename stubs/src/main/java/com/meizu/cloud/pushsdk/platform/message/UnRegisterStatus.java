// Stand-in for the Meizu push SDK's UnRegisterStatus (com.meizu.cloud.pushsdk.platform.message), a vendor SDK no registry serves.
package com.meizu.cloud.pushsdk.platform.message;

/** The outcome of an unregistration; the stand-in never makes one, as no caller starts that call. */
public class UnRegisterStatus {
}
