/*
 * Wraps one Server; equality is by instance, not by the Server's content.
 */
package app.event

import ak.im.module.Server

class ServerHolder(val s: Server)
