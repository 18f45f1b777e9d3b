/*
 * Holds one user_info row as UserDataBase reads it: nDBIndex stays -1 until filled from the id
 * column, and the selection flag can be reached both as the public field and through isSelector
 * and setSelector. Implements Serializable, so whole instances can go through Java serialization.
 */
package handa.health.corona.db;

import java.io.Serializable;

public class UserInfo implements Serializable {
    public int nDBIndex = -1; // DB INDEX
    public int nRelationShip = 0;

    String strBirthYear1;
    String strBirthYear2;
    String strBirthYear3;
    String strBirthYear4;

    public boolean isSelector;

    public String getStrBirthYear1() {
        return strBirthYear1;
    }

    public void setStrBirthYear1(String strBirthYear1) {
        this.strBirthYear1 = strBirthYear1;
    }

    public String getStrBirthYear2() {
        return strBirthYear2;
    }

    public void setStrBirthYear2(String strBirthYear2) {
        this.strBirthYear2 = strBirthYear2;
    }

    public String getStrBirthYear3() {
        return strBirthYear3;
    }

    public void setStrBirthYear3(String strBirthYear3) {
        this.strBirthYear3 = strBirthYear3;
    }

    public String getStrBirthYear4() {
        return strBirthYear4;
    }

    public void setStrBirthYear4(String strBirthYear4) {
        this.strBirthYear4 = strBirthYear4;
    }

    public boolean isSelector() {
        return isSelector;
    }

    public void setSelector(boolean selector) {
        isSelector = selector;
    }

    public int getnRelationShip() {
        return nRelationShip;
    }

    public void setnRelationShip(int nRelationShip) {
        this.nRelationShip = nRelationShip;
    }
}
