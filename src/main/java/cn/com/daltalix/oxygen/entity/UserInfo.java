/*
 * Serializable account holder with id, open id, registration time, email, status and the family
 * member list.
 */
package cn.com.daltalix.oxygen.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class UserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public int id;
    public String open_id;
    public String reg_time;
    public String email;
    public int status;
    public ArrayList<Familyinfo> usermember;

    /**
     * Delegates to Object.toString, so it prints the class name and hash code, not the fields.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
