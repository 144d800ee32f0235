// Small replacements of the camera library's capture and creation types.
package creation

class CaptureCallback(@JvmField val persistent: Boolean)

class CreationRequest

enum class CreationState { PENDING, CREATING, CREATED }
