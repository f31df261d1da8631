/*
 * Passes the favorites body, or null on failure, to the checker's favoritesHandler, which is read
 * when the answer arrives.
 */
package network;

public class FavoritesCallback extends HttpRequestOK.Answer {

    private final HttpRequestOK checker;

    public FavoritesCallback(HttpRequestOK checker) {
        this.checker = checker;
    }

    @Override
    protected void onAnswer(String body) {
        checker.favoritesHandler.onFavorites(body);
    }
}
