// Small replacement of a library's event source.
package events

class EventSource
