// Small replacement of the profile installer's diagnostics callback.
package profile

interface DiagnosticsCallback {
    fun onProfileCompressed()
    fun onResultCode(resultCode: Int, data: Any?)
}
