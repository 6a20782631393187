/*
 * A singleton collector that discards every emitted value, whatever its type.
 */
package app.flow

import kotlinx.coroutines.flow.FlowCollector

internal object NoOpCollector : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // just drop it
    }
}
