/*
 * Options type passed through FaceUtils text building; it declares no members.
 */
package app.ui.face;

public class FaceOptions {
}
