/*
 * A comment author's name and email, as addComment sends them. The empty constructor leaves both
 * null.
 */
package com.zalverel.object;

/** A comment author. */
public class User {
    private String name;
    private String email;

    public User() {
    }

    public User(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public String getName() { return name; }
    public String getEmail() { return email; }
}
