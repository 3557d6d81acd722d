/*
 * A device group of one account, named by the user (strUser), with a checked flag for selection.
 */
package com.callatix.smasterFitment.data;

import java.io.Serializable;

/**
 * A device group of one account. Id -999 is the account's "other" group.
 */
public class GroupInfoCache implements Serializable {

    private int id;
    private String name;
    private String strUser;
    /**
     * Not set by the constructor, so every new group starts unchecked.
     */
    private boolean checked;

    public GroupInfoCache(int id, String name, String strUser) {
        this.id = id;
        this.name = name;
        this.strUser = strUser;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStrUser() {
        return strUser;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
