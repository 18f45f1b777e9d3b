/*
 * Implementers receive update, refresh, back-navigation and URL-loading requests through four
 * callbacks.
 */
package handa.health.corona.interface_data;

public interface MainContent1UpdateDataChange {
    void update();

    void refresh();

    void goBack();

    void loadUrl(String url);
}
