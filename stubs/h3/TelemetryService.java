// Stand-in for the Google Play services telemetry service, which can't run here: it keeps what it
// was sent.
package h3;

import java.util.ArrayList;
import java.util.List;

public final class TelemetryService {
   public final List<Object> sent = new ArrayList<>();
}
