/*
 * Same four callbacks as MainContent1UpdateDataChange: update, refresh, goBack and loadUrl.
 */
package handa.health.corona.interface_data;

public interface MainContent3UpdateDataChange {
    void update();

    void refresh();

    void goBack();

    void loadUrl(String url);
}
