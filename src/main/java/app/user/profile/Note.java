/*
 * Type with no fields or methods; it is the element type of ProfileBundle entries.
 */
package app.user.profile;

public class Note {
}
