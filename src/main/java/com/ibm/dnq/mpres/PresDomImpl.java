package com.ibm.dnq.mpres;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Basic presentation result implementation.
 */
public class PresDomImpl implements PresentationDOM {
    /**
     * Presentation document; generated coordinate-level tree.
     */
    private final Document presentation_doc;
    /**
     * Metadata crosswalk.
     */
    private final PresentationMDC presentation_mdc;
    /**
     * Literal resolver; basically a resource bundle.
     */
    private final LiteralResolver literal_resolver;
    /**
     * Generated notices; unmodifiable.
     */
    private final List<ProblemNotice> mapped_notices;
    /**
     * Flags for the generated presentation.
     */
    private final PresentationFlags pres_flags;

    /**
     * Construct an instance. No setter methods. The notices list is wrapped
     * as unmodifiable if it's non-empty.
     *
     * @param doc Generated presentation document.
     * @param mdc Metadata crosswalk.
     * @param lires LiteralResolver.
     * @param pnl List of ProblemNotice.
     * @param flags Presentation flags.
     */
    public PresDomImpl(Document doc,
                         PresentationMDC mdc,
                         LiteralResolver lires,
                         List<ProblemNotice> pnl,
                         PresentationFlags flags) {
        // Arguments are checked in order, so only the first null is named in the exception. Flags
        // are not checked and may be null.
        if (doc == null) {
            throw new NullPointerException("Document");
        } else if (mdc == null) {
            throw new NullPointerException("PresentationMDC");
        } else if (lires == null) {
            throw new NullPointerException("LiteralResolver");
        }
        
        // A non-empty list is wrapped, not copied. The caller's list stays the backing store, so
        // its later changes show through. Null and empty both become the shared immutable empty
        // list, so getNotices never returns null.
        if (pnl != null && !pnl.isEmpty()) {
            pnl = Collections.unmodifiableList(pnl);
        } else {
            pnl = Collections.emptyList();
        }

        presentation_doc = doc;
        presentation_mdc = mdc;
        literal_resolver = lires;
        mapped_notices = pnl;
        pres_flags = flags;
    }

    /**
     * Returns the presentation XML document.
     *
     * @return XML document.
     */
    public final Document getDocument() {
        return presentation_doc;
    }

    /**
     * Returns the presentation metadata to enable mapping information from the
     * transient WFDOM to persisted values, and vice-versa.
     *
     * @return Metadata crosswalk for presentation.
     */
    public final PresentationMDC getMetadata() {
        return presentation_mdc;
    }

    /**
     * Returns an object for resolving literal values regarding the
     * presentation DOM.
     *
     * @return Implementation of LiteralResolver.
     */
    public final LiteralResolver getLiteralResolver() {
        return literal_resolver;
    }

    /**
     * Returns the problem notices which are tied to the XML DOM, but not yet
     * incorporated into it at the coordinate level.
     *
     * @return List of invocation-specific problem notices, possibly empty,
     *         however, NOT null.
     */
    public final List<ProblemNotice> getNotices() {
        return mapped_notices;
    }

    /**
     * Returns the flags regarding this presentation.
     */
    public final PresentationFlags getFlags() {
        return pres_flags;
    }
}
