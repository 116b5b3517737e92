/*
 * Plain holder of work details such as role, team and company.
 */
package app.user.profile;

public class Employment {
    public String role, team, company, department, jobTitle, level, template;
}
