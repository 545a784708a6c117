/*
 * Checked exception reporting an image that failed to load or holds too little data.
 */
package stego;

public class InvalidPNGException extends Exception {

    private static final long serialVersionUID = 1;

    public InvalidPNGException(String msg) { super(msg); }
}
