// Small replacement of the camera library's future type.
package concurrent

import java.util.concurrent.CompletableFuture

typealias PendingResult = CompletableFuture<Any?>
