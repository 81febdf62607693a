package com.ibm.dnq.mpres.retype;

import java.util.List;

/**
 Generic implementation for a field specification.
 Instances are immutable if the given path list is.
 */
public class ReFldSpecImpl implements RetypeFieldSpec
{

    // ========================================================================
    // Instance attributes
    // ========================================================================

    /** The list of path elements.
        mu: present, never <code>null</code>, never empty, readable */
    protected final List<String> pathElements;

    /** The line number of the specification, or non-positive
        if the spec did not come about via parsing a stream.
        mu: set */
    protected final int lineNumber;
    

    // ========================================================================
    // Constructor
    // ========================================================================

    /**
     Instantiates a new specification with the given method parameters.
     The path elements themselves are not checked.

     @param   path         the list of path elements
     @param   line         the line number of the specification,
                           non-positive if there was no parsing
    
     @throws  NullPointerException
         if <code>path</code> is <code>null</code>
     @throws  IllegalArgumentException
         if <code>path</code> is empty
     */
    public ReFldSpecImpl(final List<String> path, final int line)
    {
        if (path == null)
            throw new NullPointerException("path");
        // Only emptiness is checked. The elements themselves may hold any string.
        if (path.isEmpty())
            throw new IllegalArgumentException("empty path");

        // The list is stored as given, so the spec is immutable only if the caller passes an
        // unmodifiable list, as the parser does.
        pathElements = path;
        lineNumber = line;

    } // constructor


    // ========================================================================
    // Methods from RetypeFieldSpec
    // ========================================================================

    public final List<String> getPath() {
        return pathElements;
    }


    public final int getLineNumber() {
        return lineNumber;
    }

    
    // ========================================================================
    // Overridden methods from Object
    // ========================================================================

    /**
     This method provides a short identification of the spec
     for debugging / logging purposes.
     A fully expanded form is provided by {@link #toFullString()}.
     */
    @Override
    public final String toString() {
        // Identity text from Object with the line number appended; a spec from line 12 ends in
        // "@12".
        return super.toString() + "@" + lineNumber;
    }


    /**
     This method provides an easily-readable fully-expanded identification
     for the spec.
     */
    public final String toFullString() {

        final StringBuilder sb = new StringBuilder(120);
        String cn = getClass().getName();
        cn = cn.substring(cn.lastIndexOf(".")+1);

        sb.append(cn).append('@').append(lineNumber).append(':');
        for (String pe : pathElements)
            sb.append("//").append(pe);
        return sb.toString();
    }


}
