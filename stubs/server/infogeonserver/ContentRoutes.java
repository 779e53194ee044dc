package infogeonserver;

/**
 * Part of the stand-in for the company server (see StubServer): the training content lists
 * (channels, modules, module documents), each honouring the last pulled time.
 */
final class ContentRoutes implements Routes {
    @Override
    public void register(StubServer server) {
        server.pulledList("/infocapture/channels", "channels");
        server.pulledList("/infocapture/modules", "modules");
        server.pulledList("/infocapture/module_documents", "module_documents");
    }
}
