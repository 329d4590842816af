/*
 * Checked exception with only a message; FileConverter's constructor throws it.
 */
package dordaNex;

class FileConverterException extends Exception {
    private static final long serialVersionUID = 1L;
    FileConverterException(String message) { super(message); }
}
