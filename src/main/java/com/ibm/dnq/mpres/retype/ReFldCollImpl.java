package com.ibm.dnq.mpres.retype;

import com.ibm.dnp.util.model.MessageDomainID;
import com.ibm.dnp.util.model.MessageTypeID;

import java.util.Collection;
import java.util.Iterator;

/**
 Generic implementation for a collection of field specifications.
 Instances of this class are not synchronized.
 */
public class ReFldCollImpl
    implements RetypeFieldCollection, Iterable<RetypeFieldSpec>
{

    // ========================================================================
    // Instance attributes
    // ========================================================================

    /** The message domain ID identifying this collection.
        mu: present, never <code>null</code> */
    protected final MessageDomainID msgDomainID;

    /** The message type ID identifying this collection.
        mu: present, never <code>null</code> */
    protected final MessageTypeID msgTypeID;

    /** The field specs in this collection.
        Stored as a collection for flexibility of implementations.
        mu: present, never <code>null</code>, iterate */
    protected final Collection<RetypeFieldSpec> fieldSpecs;



    // ========================================================================
    // Constructor
    // ========================================================================

    /**
     Instantiates a new collection with the given method parameters.

     @param   mdid         the message domain ID identifying the collection
     @param   mtid         the message type ID identifying the collection
     @param   specs        the field specs for the collection
    
     @throws  NullPointerException
         if <code>mdid</code> or <code>mtid</code> or <code>specs</code> is <code>null</code>
     @throws  IllegalArgumentException
         if <code>specs</code> is empty
     */
    public ReFldCollImpl(final MessageDomainID mdid, final MessageTypeID mtid,
                         final Collection<RetypeFieldSpec> specs)
    {
        if (mdid == null)
            throw new NullPointerException("MessageDomainID");
        if (mtid == null)
            throw new NullPointerException("MessageTypeID");
        if (specs == null)
            throw new NullPointerException("specs");
        // Emptiness is checked only here. The collection is stored by reference, so a caller that
        // later clears it leaves this instance empty.
        if (specs.isEmpty())
            throw new IllegalArgumentException("no specs");

        msgDomainID = mdid;
        msgTypeID   = mtid;
        // Stored as given, not copied. The parser relies on this to add specs through getSpecs
        // after construction and to close the collection later.
        fieldSpecs  = specs;

    } // constructor


    // ========================================================================
    // Methods from RetypeFieldCollection
    // ========================================================================

    public final MessageDomainID getMessageDomainID() {
        return msgDomainID;
    }

    
    public final MessageTypeID getMessageTypeID() {
        return msgTypeID;
    }

    
    public final Collection<RetypeFieldSpec> getSpecs() {
        // This is the stored collection itself. Whether callers can modify it depends on what was
        // passed in; the parser passes an unmodifiable view once parsing is done.
        return fieldSpecs;
    }


    // ========================================================================
    // Methods from Iterable
    // ========================================================================

    public final Iterator<RetypeFieldSpec> iterator() {
        return fieldSpecs.iterator();
    }


    // ========================================================================
    // Overridden methods from Object
    // ========================================================================

    /**
     Provides a human-readable identification of this collection
     for debugging and logging.
     */
    @Override
    public final String toString() {

        final StringBuilder sb = new StringBuilder(120);
        String cn = getClass().getName();
        // lastIndexOf gives -1 when there is no dot, and adding one makes it 0, so the whole name
        // is kept. For "a.b.ReFldCollImpl" this gives "ReFldCollImpl".
        cn = cn.substring(cn.lastIndexOf(".")+1);

        sb.append(cn).append(':')
            .append(msgDomainID).append('/').append(msgTypeID).append('(');
        // Specs are listed by line number. With specs on lines 3 and 7, the text ends in "(3,7)".
        for (RetypeFieldSpec spec : fieldSpecs)
            sb.append(spec.getLineNumber()).append(',');

        // With no specs, the last character is '(', so nothing is stripped and the result ends in
        // "()".
        if (sb.charAt(sb.length()-1) == ',')// strip trailing separator
            sb.setLength(sb.length()-1);
        sb.append(')');
        return sb.toString();

    } // toString


} // class ReFldCollImpl
