/*
 * Type with no fields or methods, so it carries no data.
 */
package app.verify;

public class EmptyResult {
}
