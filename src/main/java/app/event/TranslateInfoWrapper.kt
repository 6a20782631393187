/*
 * Wraps one Akeychat.TranslateInfoResponse protobuf message, stored as passed in.
 */
package app.event

import com.asim.protobuf.Akeychat

class TranslateInfoWrapper(val res: Akeychat.TranslateInfoResponse)
