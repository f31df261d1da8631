/*
 * Immutable value passed from HttpRequestOK.checkRedirect to its RedirectListener when the server
 * reports an active redirect.
 */
package utils;

/**
 * The server's redirect: a dialog's title and message, and the url that its positive button opens.
 */
public class Redirect {

    public final String title;
    public final String message;
    public final String url;

    public Redirect(String title, String message, String url) {
        this.title = title;
        this.message = message;
        this.url = url;
    }
}
