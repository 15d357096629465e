// Part of the stand-in for the app's back-end server (stubs/server), not the real server.
package stubserver;

import org.json.JSONObject;

/** One server operation: computes the reply {returnCode, rmk, data} from the call and the store. */
@FunctionalInterface
public interface Op {
    JSONObject handle(Call c) throws Exception;
}
