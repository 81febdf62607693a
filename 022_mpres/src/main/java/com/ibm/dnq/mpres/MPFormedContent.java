package com.ibm.dnq.mpres;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnq.util.Parameters;

import java.util.List;

/**
 * Message set up as a formed textual MT text feature.
 * <p>
 * Provides methods for manipulating the current (occurrence) message structure.
 */
public interface MPFormedContent extends PDOMSource {

   public static final String COPYRIGHT= "";


   /**
    * Returns the original {@link MPMessageContent}, of which this message feature is a projection.
    * 
    * @return reference or {@code null}
    */
   public MPMessageContent getMessageContent();


   /** Interpret the supplied parameters.
    * 
    * @param op_mode current (occurrence) mode
    * @param mdc metadata container
    * @param params
    * @return problem notice collector for dynamic field errors, a 0-length list if there are no errors
    */
   public List<ProblemNotice> interpretParameters(final OperationMode op_mode,
                                                  final PresentationMDC mdc,
                                                  final Parameters params);

   /**
    * Returns item data for the addressed code word list.
    *
    * @param mdc  metadata container providing the selector to target field value mapping
    * @param cwlReference marker character which identifies the list within the current occurrence
    * @return code word entries or {@code null}
    * @throws LocException
    */
   public CWOptions lookupOptions(final PresentationMDC mdc,
                                  final String cwlReference)
                                        throws LocException;

   /**
    * Create a new message occurrence.
    * 
    * @param occ_ref occurrence reference, as extracted from the occurrence creation button whose index
    *             suffix identifies the item in the occurrence series
    * @return concrete occurrence suffix
    */
   public String createOccurrence(final String occ_ref);

   /**
    * Remove a message occurrence.
    * 
    * @param occ_ref occurrence reference, as extracted from the occurrence removal button whose index
    *             suffix identifies the item in the occurrence series
    * @return target occurrence suffix
    */
   public String removeOccurrence(final String occ_ref);

   /**
    * Checks the retyped message contents.
    * <p>
    * This method may be called by the client if the content has been retyped in order to verify it. The
    * retyped content must be identical to the current content.
    * 
    * @param oper_mode current operation mode
    * @param mdc containing metadata for the message feature type
    * @return code notice, 0-length list on success
    * @throws LocException
    */
   public List<ProblemNotice> checkRetypedContent(final OperationMode oper_mode,
                                                  final PresentationMDC mdc)
                                                        throws LocException;
}
