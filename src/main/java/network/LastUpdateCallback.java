/*
 * Passes the update-stamp body, or null on failure, to the checker's lastUpdateHandler, which is
 * read when the answer arrives.
 */
package network;

public class LastUpdateCallback extends HttpRequestOK.Answer {

    private final HttpRequestOK checker;

    public LastUpdateCallback(HttpRequestOK checker) {
        this.checker = checker;
    }

    @Override
    protected void onAnswer(String body) {
        checker.lastUpdateHandler.onLastUpdate(body);
    }
}
