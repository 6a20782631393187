/*
 * Adapts a SendChannel to FlowCollector, where each emit suspends in send until the channel
 * accepts the value.
 */
package app.flow

import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.FlowCollector

internal class ChannelCollector<T>(private val channel: SendChannel<T>): FlowCollector<T> {
    override suspend fun emit(value: T) {
        channel.send(value)
    }
}
