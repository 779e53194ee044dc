package infogeonserver;

/** Part of the stand-in for the company server (see StubServer): the handler of one path. */
public interface Route {
    Reply handle(Request request) throws Exception;
}
