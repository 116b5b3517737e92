/*
 * Groups a list of notes with records of other types: account holds a Name, address holds an
 * Employment.
 */
package app.user.profile;

import java.util.List;

public class ProfileBundle {
    public List<Note> entries;
    public Name account;
    public Employment address;
    public Contact contact;

}
