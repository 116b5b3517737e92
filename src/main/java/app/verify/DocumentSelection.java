/*
 * Holds one document choice; the select methods set docType to pan or aadhaar.
 */
package app.verify;

public class DocumentSelection {
    public String value, label, hint, code, docType;

    public void selectPan() {
        docType = "pan";
    }

    /**
     * The constant is compared first, so a null docType gives false.
     */
    public boolean isPan() {
        return "pan".equals(docType);
    }

    public void selectAadhaar() {
        docType = "aadhaar";
    }
}
