/*
 * Reads a user name or password from the terminal. It uses System.console() when one exists, and
 * otherwise a single shared Scanner on standard input. Both read methods print an optional prompt
 * plus a space, and fall back to the Scanner if the console call fails. In that fallback a
 * password is read as an ordinary line that is echoed as typed.
 */
package com.ibm.dnp.admt.common;

import java.util.Scanner;
import java.util.logging.Logger;

public class ConsoleUtils {
    private static final String sourceClass = ConsoleUtils.class.getName();
    private static final Logger logger = Logger.getLogger(sourceClass);
    protected static Object console;
    static {
        try {
            // System.console() is called by reflection. It yields null when no interactive
            // terminal is attached or the call fails, and every later read then goes through the
            // Scanner.
            console = System.class.getMethod("console").invoke(null);
        } catch (Exception e) {
            console = null;
        }
    }
    
    private ConsoleUtils() {
        // static utility class, not instantiable
    }
    
    private static Scanner stdin;
    
    /**
     * Created lazily and only once, under the class lock, so every fallback read shares one
     * Scanner and its buffered input from System.in.
     */
    private static synchronized Scanner stdin() {
        if (stdin == null) {
            stdin = new Scanner(System.in);
        }
        return stdin;
    }
    
    protected static final String readLine(){
    	Scanner in = stdin();
    	// Throws NoSuchElementException when standard input has reached its end.
    	String line = in.nextLine();
    	return line;
    }
    
    protected static final char[] readChars(){
    	Scanner in = stdin();
    	char[] line = in.nextLine().toCharArray();
    	return line;
    }
    

    public static final String readUser(String prompt) {
        final String sourceMethod = "readUser";
        logger.entering(sourceClass, sourceMethod);

        String user = null;
        if (prompt != null) {
            System.out.print(prompt);
            System.out.print(' ');
        }

        if (console != null) {
            try {
                user = (String) console.getClass().getMethod("readLine").invoke(console);
            } catch (Exception e) {
                user = readLine();
            }
        } else {
            user = readLine();
        }

        logger.exiting(sourceClass, sourceMethod);
        return user;
    }

    public static final char[] readPassword(String prompt) {
        final String sourceMethod = "readPassword";
        logger.entering(sourceClass, sourceMethod);

        char[] password = null;
        if (prompt != null) {
            System.out.print(prompt);
            System.out.print(' ');
        }

        if (console != null) {
            try {
                // Console.readPassword reads without echoing the typed characters.
                password = (char[]) ((char[]) console.getClass().getMethod("readPassword").invoke(console));
            } catch (Exception e) {
                password = readChars();
            }
        } else {
        	password = readChars();
        }

        logger.exiting(sourceClass, sourceMethod);
        return password;
    }
}
