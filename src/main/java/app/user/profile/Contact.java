/*
 * Plain holder of phone, fax, email and postal address strings.
 */
package app.user.profile;

public class Contact {
    public String phone, fax, email, zip, street, city, country;
}
