/*
 * Bundles a ChatMessage with three read-only flags and an IntArray wh; only wh can be reassigned,
 * and isResend is false unless given.
 */
package app.event

import ak.im.module.ChatMessage

class ImageSendRequest (val msg:ChatMessage, val isRef:Boolean, val doNotScale:Boolean, var wh:IntArray, val isResend:Boolean = false)
