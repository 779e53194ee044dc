package infogeonserver;

/**
 * Part of the stand-in for the company server (see StubServer): one area's set of routes, which
 * registers its paths with server.get / server.post (session required) or server.openGet /
 * server.openPost (no session). List the class in Areas.ALL.
 */
public interface Routes {
    void register(StubServer server);
}
