/*
 * Two integer result codes, OK as 1 and ERROR as 2, shared as constants.
 */
package handa.health.corona.db.type;

public class ResultType {
    public static final int OK = 1;

    public static final int ERROR = 2;
}
