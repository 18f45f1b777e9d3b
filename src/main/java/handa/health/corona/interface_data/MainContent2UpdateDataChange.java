/*
 * Implementers receive two argument-less callbacks, update and goShare, returning nothing.
 */
package handa.health.corona.interface_data;

public interface MainContent2UpdateDataChange {
    void update();

    void goShare();
}
