package com.tellalix;

/**
 * A person's name.
 */
public class Name {
    private String title;
    private String firstName;
    private String initials;
    private String lastName;

    public String getTitle() {
        return title;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getInitials() {
        return initials;
    }

    public String getLastName() {
        return lastName;
    }

    public boolean isEmpty() {
        return title == null && firstName == null && initials == null && lastName == null;
    }
}
