package stubserver;

/** The stub server's paths for a reply thread's chat, meetings (see StubServer). */
final class ChatRoutes {

    private ChatRoutes() {
    }

    static void register(final StubServer s) {
    }
}
