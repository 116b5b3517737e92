/*
 * Plain holder of a person's first and last name strings.
 */
package app.user.profile;

public class Name {
    public String firstName, lastName;
}
