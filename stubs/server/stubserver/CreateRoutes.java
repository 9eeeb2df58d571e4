package stubserver;

/** The stub server's paths for posting a question or a reply, item types (see StubServer). */
final class CreateRoutes {

    private CreateRoutes() {
    }

    static void register(final StubServer s) {
    }
}
