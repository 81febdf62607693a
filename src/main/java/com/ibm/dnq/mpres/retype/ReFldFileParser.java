package com.ibm.dnq.mpres.retype;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.LocMessageImpl;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.util.model.MessageDomainID;
import com.ibm.dnp.util.model.MessageTypeID;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnq.mpres.MsgPresMessages;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 A parser for retype fields definitions.
 */
public class ReFldFileParser
{

    // ========================================================================
    // Class attributes
    // ========================================================================

    private static final String CLS = ReFldFileParser.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLS);

    /** The keyword that preceeds the version identifier. */
    protected static final String KEYWORD_VERSION = "version:";

    /**
     The pattern for a specification.
     The first group is the message domain name, the second group
     is the message type name, and the third group is the path
     to identify the field.
     */
    protected static final Pattern FIELD_SPEC_PATTERN =
        Pattern.compile("(\\w+):([\\w.]+):((?://\\w+)+)");


    // ========================================================================
    // Instance attributes
    // ========================================================================

    /** The location from which the parser reads.
        mu: set, never <code>null</code> */
    protected final String resourceLocation;

    /** This is used to accumulate the version while parsing.
        mu: not set, accumulate, set to the resource location
            if the stream has no version (keyword not mandatory) */
    protected String versionID;

    /** This is used to accumulate the results while parsing.
        mu: not set, accumulate */
    protected Map<MessageDomainID, Map<MessageTypeID, RetypeFieldCollection>> mapOfMaps;

    /** This is used to accumulate any problems during parsing.
        mu: not set, set once per parse */
    protected LocException firstException;


    // ========================================================================
    // Methods
    // ========================================================================

    /**
     Constructor.

     @param   resource     the resource location for error messages,
                           typically the resource name from which
                           the stream was taken
    
     @throws  NullPointerException
         if <code>resource</code> is <code>null</code>
     */
    public ReFldFileParser(String resource)
    {
        if (resource == null)
            throw new NullPointerException("resource");

        resourceLocation = resource;

    } // constructor


    /**
     Static helper to parse the contents of the given stream.
     The stream is ensured to be closed when done.

     @param   is           the <code>InputStream</code> to parse
     @param   resource     the resource location for error messages,
                           typically the resource name from which
                           the stream was taken
    
     @return  the definitions represented by this stream,
              never <code>null</code>
    
     @throws  LocException
         if reading or parsing the stream fails
     */
    public static RetypeFieldDefinitions parseStream(final InputStream is,
                                                     final String resource)
        throws LocException
    {
        // A new parser is used for each call, because parsing keeps its state in instance fields.
        ReFldFileParser parser = new ReFldFileParser(resource);
        return parser.parse(is);
    }


    /**
     Static helper for parsing the resource with the given name.

     @param   resource     the name of the resource to load
                           via the context class loader
    
     @return  the definitions represented by this resource,
              never <code>null</code>
    
     @throws  LocException
         if the resource is not found, or reading or parsing it fails
     */
    public static RetypeFieldDefinitions parseResource(final String resource)
        throws LocException
    {
        // The resource is resolved through the current thread's context class loader, so the same
        // name may resolve differently on different threads.
        InputStream is = Thread.currentThread()
            .getContextClassLoader().getResourceAsStream(resource);
        // No stream was opened here, so there is nothing to close before throwing.
        if (is == null) {
            // resources should come from the application, not input;
            // therefore resource not found is not a user error
            LocException lx = new LocException(MsgPresMessages.CRF_NOT_FOUND_1,
                                               new Object[]{resource});
            LogUtil.log(LOGGER, CLS, "parseResource", lx);
            throw lx;
        }

        ReFldFileParser parser = new ReFldFileParser(resource);
        return parser.parse(is);
    }


    /**
     Parses the contents of the given stream.
     The stream is ensured to be closed when done.

     @param   is           the <code>InputStream</code> to parse
    
     @return  the definitions represented by this stream,
              never <code>null</code>
    
     @throws  LocException
         if reading or parsing the stream fails
     */
    public RetypeFieldDefinitions parse(final InputStream is)
        throws LocException
    {
        if (is == null)
            throw new NullPointerException("InputStream");

        final String MTH = "parse";
        mapOfMaps = new HashMap<MessageDomainID, Map<MessageTypeID, RetypeFieldCollection>>();
        versionID = null;

        // parsing is lenient, as the resource is hand-written;
        // an IOException results in failure
        try {
            // UTF-8 is given explicitly, so the result does not depend on the platform default
            // charset.
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            // LineNumberReader reports the number of the line just read, starting at 1. That
            // number goes into problem messages and specs.
            LineNumberReader lnr = new LineNumberReader(isr);
            // A LocException from parseLines passes through unchanged; only IOException is
            // converted below. In both cases the finally block still closes the stream.
            parseLines(lnr);

        } catch (IOException iox) {
            // fatal error reading from stream
            LocException lx = new LocException(MsgPresMessages.CRF_IO_ERROR_2,
                                               new Object[] {resourceLocation, String.valueOf(iox)},
                                               iox);
            LogUtil.log(LOGGER, CLS, MTH, lx);
            throw lx;

        } finally {
            // The stream is closed on every path. A failure to close is ignored, so it cannot
            // replace the real outcome.
            try {
                is.close();
            } catch (IOException ignore) {}
        }

        // close the collections that have been built
        for (Map<MessageTypeID, RetypeFieldCollection> m : mapOfMaps.values()) {

            // Values are replaced through entry.setValue, which is allowed while iterating because
            // the keys do not change.
            for (Map.Entry<MessageTypeID, RetypeFieldCollection> entry: m.entrySet()) {

                final RetypeFieldCollection coll = entry.getValue();
                final Collection<RetypeFieldSpec> specs =
                    Collections.unmodifiableCollection(coll.getSpecs());
                // Each collection is rebuilt around an unmodifiable view of its spec list, so
                // nothing more can be added through getSpecs. The non-empty check passes, because
                // obtainCollection is called only just before a spec is added.
                entry.setValue(new ReFldCollImpl(coll.getMessageDomainID(),
                                                 coll.getMessageTypeID(),
                                                 specs));
            }
        }

        // if there was no version identifier in the stream, use the
        // resource location to put a stream-specific identifier
        if (versionID == null)
            versionID = resourceLocation;

        // build definitions from the read information
        final RetypeFieldDefinitions defs =
            new ReFldDefsImpl(versionID, mapOfMaps);
        LocMessage lm = new LocMessageImpl(MsgPresMessages.CRF_LOADED_OK_2,
                                           new Object[] { resourceLocation, defs.getVersionID() });
        LogUtil.log(LOGGER, CLS, MTH, lm);

        // The check ensures the definitions text is built only when FINE is enabled.
        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CLS, MTH, String.valueOf(defs));

        return defs;

    } // parse


    /**
     Internal method for line parsing.
     Intended to be called only via <code>parse</code>.

     @throws  LocException
         if at least one problem occurred
     */
    protected void parseLines(final LineNumberReader lnr)
        throws IOException, LocException
    {
        final String MTH = "parseLines";

        // parse the stream line by line
        firstException = null;
        String line = null;
        // A continue jumps to the while test, which is true for any line read, so the loop ends
        // only through the break.
        do {
            line = lnr.readLine();
            if (line == null)
                break;  // end of stream

            if (LOGGER.isLoggable(Level.FINEST))
                LOGGER.logp(Level.FINEST, CLS, MTH,
                            "line " + lnr.getLineNumber() + ": '" + line + "'");
            // Trimming first lets indented comments, blank lines and version lines be recognised.
            line = line.trim();

            // lines starting with a hash are comment lines
            if ((line.length() < 1) || (line.charAt(0) == '#'))
                continue;   // skip empty and comment lines

            // The keyword is case-sensitive and must start the trimmed line. "version: abc" gives
            // "abc".
            if (line.startsWith(KEYWORD_VERSION)) {

                // we must have the version at most once
                String version = line.substring(KEYWORD_VERSION.length()).trim();
                if (LOGGER.isLoggable(Level.FINE))
                    LOGGER.logp(Level.FINE, CLS, MTH,
                                "line " + lnr.getLineNumber() + ": version '"
                                + version + "'");
                // An empty or repeated version is recorded as a problem, but parsing goes on. The
                // first valid version is kept.
                if (version.length() < 1) {
                    String problem = "empty version identifier";
                    logParseProblem(problem, lnr.getLineNumber());

                } else if (versionID != null) {
                    String problem = "more than one version identifier";
                    logParseProblem(problem, lnr.getLineNumber());

                } else // (versionID == null)
                    versionID = version;

                continue;   // next line

            } // if version keyword

            // we are at a field spec line, maybe with comment attached,
            // so we cut off and trim the comment, if any present
            // note that a hash inside the spec would already be a syntax error
            final int idx = line.indexOf('#');
            if (idx >= 0)
                line = line.substring(0,idx).trim();

            final Matcher m = FIELD_SPEC_PATTERN.matcher(line);
            if (!m.matches()) {
                String problem = "syntax error";
                logParseProblem(problem, lnr.getLineNumber());
                // Bad lines are recorded and skipped, so every problem is logged in one pass, but
                // only the first is thrown.
                continue;   // next line
            }
    
            final String msgdom = m.group(1);
            final String msgtype= m.group(2);
            final String fldpath= m.group(3);
    
            // convert the path from the file representation to our list
            final String[] flds =
                fldpath.substring(2).split("//", -1);   // skip leading separator
            // substring(2) drops the leading "//" and split then gives ["a","b"] for "//a//b". The
            // pattern guarantees at least one element, as ReFldSpecImpl requires.
            final List<String> fields =
                Collections.unmodifiableList(Arrays.asList(flds));
    
            final RetypeFieldSpec spec =
                new ReFldSpecImpl(fields, lnr.getLineNumber());
    
            final RetypeFieldCollection coll =
                obtainCollection(msgdom, msgtype);
            // Specs are added to the live list inside the collection. Duplicate paths are added
            // again, not merged.
            coll.getSpecs().add(spec);
    
        } while (line != null);

        // if there were problems, throw the first of them
        if (firstException != null)
            throw firstException;

    } // parseLines


    /**
     Helper to obtain a collection from the map, creating a new one if needed.
    
     @param   msgdom       the message domain
     @param   msgtype      the message type
    
     @return  the current or new collection,
              modifiable including the specs collection
     */
    protected RetypeFieldCollection obtainCollection(final String msgdom,
                                                     final String msgtype)
    {
        // Names are turned into IDs here so the keys match those used by getFields(String,
        // String).
        final MessageDomainID mdid = ModelBuilder.ID.getMessageDomainID(msgdom);
        final MessageTypeID   mtid = ModelBuilder.ID.getMessageTypeID(msgtype);

        Map<MessageTypeID, RetypeFieldCollection> m = mapOfMaps.get(mdid);
        if (m == null) {
            m = new HashMap<MessageTypeID, RetypeFieldCollection>();
            mapOfMaps.put(mdid, m);
        }

        RetypeFieldCollection coll = m.get(mtid);
        if (coll == null) {
            final List<RetypeFieldSpec> l = new ArrayList<RetypeFieldSpec>();
            // The collection constructor rejects an empty list, so a placeholder is added for
            // construction only.
            l.add(null);    // so the collection constructor sees a non-empty list
            coll = new ReFldCollImpl(mdid, mtid, l);
            // The collection holds this same list, so clearing it empties the collection's specs
            // before the first real spec is added.
            l.clear();
            // closed after parsing, mutable here
            m.put(mtid, coll);
        }
        return coll;

    } // obtainCollection


    /**
     Logs a parsing problem using the standard template.
     Also sets or accumulates the problem.
    
     @param   problem      the (unlocalized) problem identification
     @param   line         the number of the erroneous line
     */
    protected void logParseProblem(final String problem, final int line)
    {
        LocMessage lm = null;
        final Object[] params = new Object[] {
            resourceLocation, String.valueOf(line), problem
        };
        // Only the first problem becomes the exception thrown at the end of parseLines. Later
        // problems are logged as plain messages, so all of them appear in the log.
        if (firstException == null) {
            firstException =
                new LocException(MsgPresMessages.CRF_INVALID_FILE_3, params);
            lm = firstException;
        } else
            lm = new LocMessageImpl(MsgPresMessages.CRF_INVALID_FILE_3, params);
        LogUtil.log(LOGGER, CLS, "logParseProblem", lm);

    } // logParseProblem


}
