package infogeonserver;

/**
 * Part of the stand-in for the company server (see StubServer): the one list of route sets.
 *
 * To add the paths of an area (the direct POSTs of its screens, say), write a class implementing
 * Routes in this folder, e.g. FormsUploadRoutes, register its paths in register(server) with
 * server.post("/infocapture/...", r -> ...) (session needed) or server.openPost(...) (none), read
 * and change the data through r.store (Store.touch(record) on each record you add or change, so
 * the next pull brings it), and add one line for it here. A path registered twice fails at start.
 */
final class Areas {
    static final Routes[] ALL = {
            new AuthRoutes(),       // login, push tokens, Firebase token
            new ProfileRoutes(),    // profile and groups, profile picture, app version, files, leaderboard
            new FormsRoutes(),      // report list, webforms, rules, field points
            new ContentRoutes(),    // channels, modules, documents
            new AccountsRoutes(),   // accounts, account profile fields and data, taxonomy
            new LeadsRoutes(),      // lead config, attribute fields and data, leads, lead actions
            new PulseCheckRoutes(), // pulse-check questions and responses
            new CodesRoutes(),      // code search headers and values
            new AlertsRoutes(),     // instant alerts
            new PlacesRoutes(),     // Google Places autocomplete and details (account address)
            // area helpers: add your routes classes below this line
            new FormsUploadRoutes(), // form submission upload (outbox)
            new PushRoutes(),       // lead actions and content results (the push service)
            new TrainingRoutes(),   // quizzes, HTML5 scores, the documents' files
            new InviteRoutes(),     // invite activation, forgot/reset password, user list, invite a user
            new ProfilePulseRoutes(), // pulse-check question created and answers, rewards, points page
    };

    private Areas() {
    }
}
