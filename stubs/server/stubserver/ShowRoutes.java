package stubserver;

/** The stub server's paths for a post's detail and the actions on it and its replies (see StubServer). */
final class ShowRoutes {

    private ShowRoutes() {
    }

    static void register(final StubServer s) {
    }
}
