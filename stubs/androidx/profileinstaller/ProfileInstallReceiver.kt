// Stand-in for the ART profile installer's receiver. The installer is a host that isn't here, so
// every request reports RESULT_UNSUPPORTED_ART_VERSION (3) with no cause.
package androidx.profileinstaller

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.processing.Processor

class ProfileInstallReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        // Ignores the action, unlike the real receiver.
        Processor(2, this).onResultCode(3, null)
    }
}
