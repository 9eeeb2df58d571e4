package stubserver;

/** The stub server's paths for the user's lists, messages, subscriptions, wallet and pay, feedback (see StubServer). */
final class ListsRoutes {

    private ListsRoutes() {
    }

    static void register(final StubServer s) {
    }
}
