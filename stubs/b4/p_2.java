// Stand-in for a Google Play services task: a future that the remote call completes.
package b4;

import java.util.concurrent.CompletableFuture;

public final class p_2 extends CompletableFuture<Object> {
}
