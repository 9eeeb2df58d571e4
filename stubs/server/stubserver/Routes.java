package stubserver;

import org.json.JSONObject;

/** The stub server's paths (see StubServer): each reads the params the app sends and answers the fields it reads. */
final class Routes {

    private Routes() {
    }

    static void register(final StubServer s) {
        // Client config (type=android) and key config (type=key); the shipped data holds neither.
        s.route("/scfg", r -> {
            JSONObject config = s.data.optJSONObject("android".equals(r.get("type")) ? "config" : "key");
            if (config == null) return StubServer.error(1, "msg_load_network_error");
            JSONObject answer = StubServer.ok("");
            for (java.util.Iterator<String> it = config.keys(); it.hasNext(); ) {
                String k = it.next();
                answer.put(k, config.get(k));
            }
            return answer;
        });
    }
}
