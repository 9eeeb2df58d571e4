package stubserver;

/** The stub server's paths for login, sign-up, the user's detail and settings (see StubServer). */
final class UserRoutes {

    private UserRoutes() {
    }

    static void register(final StubServer s) {
    }
}
