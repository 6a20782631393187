// Stand-in for the Meizu push SDK's SubTagsStatus (com.meizu.cloud.pushsdk.platform.message), a vendor SDK no registry serves.
package com.meizu.cloud.pushsdk.platform.message;

/** The outcome of a tag subscription; the stand-in never makes one, as no caller starts that call. */
public class SubTagsStatus {
}
