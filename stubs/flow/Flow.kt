// Small replacements of a flow library's types.
package flow

import events.EventSource

class DataFlow

class StateHolder(@JvmField val source: EventSource)
