package garmevo.infogeonlib.Activity;

/**
 * A link document (extra "url" = its doc_link), shown and tracked as UrlWebviewActivity does.
 */
public class UrlLinkWebviewActivity extends UrlWebviewActivity {
}
