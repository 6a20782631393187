// Stand-in for the Meizu push SDK's SubAliasStatus (com.meizu.cloud.pushsdk.platform.message), a vendor SDK no registry serves.
package com.meizu.cloud.pushsdk.platform.message;

/** The outcome of an alias subscription; the stand-in never makes one, as no caller starts that call. */
public class SubAliasStatus {
}
