/*
 * Command-line entry that extracts the hidden message from the image path given as the first
 * argument, printing it or the error.
 */
package stego;

public class Test {

    public static void main(String[] args) {
    	
    	try {
	    	String msg = StegoImageExtractor.extract(args[0] /* image path */);
	    	System.out.println("extracted '" + msg + "' from " + args[0]);
	    } catch (InvalidPNGException e) {
	    	System.err.println(e.toString());
	    }
    }
}
