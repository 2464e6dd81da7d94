package com.melsavia.gafferscontrol.state;

import java.util.Date;

/**
 * A library as read from the remote repository; its fixtures are read and stored apart.
 */
public class LibraryModel {

    private final String name;
    private final Date dateCreated;

    public LibraryModel(String name, Date dateCreated) {
        this.name = name;
        this.dateCreated = dateCreated;
    }

    public String getName() {
        return name;
    }

    public Date getDateCreated() {
        return dateCreated;
    }
}
