/*
 * Holds one text value, txt, with a plain getter and setter.
 */
package handa.health.corona.data;

public class DefiniteRoute {

    String txt;

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }
}
