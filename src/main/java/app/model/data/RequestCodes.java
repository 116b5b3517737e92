/*
 * Holds one shared request code, 126, in a mutable static field.
 */
package app.model.data;

public class RequestCodes {
    public static int requestCode = 126;
}
