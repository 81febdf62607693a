package com.ibm.dnq.mpres;

import com.ibm.dni.msgstds.ibmapi.MessageValidator;
import com.ibm.dnp.nlsutil.LocException;

import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

/**
 * Live information on the physical message contents and format.
 * <p>
 * The message contents may be held in flat format, i.e. as a contiguous character string, or in formed
 * format which supports typed message access for ease of use and for the purpose of content validation.<br>
 * The instance in hand is not available if the session is not fully initialized.
 */
public interface MPMessageContent {

   public static final String COPYRIGHT= "";


   /** Logger for message content validation. */
   static final Logger VALIDATION_LOGGER= Logger.getLogger(MPMessageContent.class.getName() +
                                                           ".Validation");


   /** Message format types in {@link MPMessageContent#updateFormat}. */
   public enum Format {

      /** Flat UMF format. */
      FLAT,

      /** UMF Format with attached field holding parsed content. */
      FORMED,

      /** Internal representation. */
      INTERNAL;
   }


   /** Is message instance available? */
   public boolean isAvailable();

   /**
    * Update another view.
    * <p>
    * Updates all views not using the supplied format.<br>
    * Format handling details are according to the {@link OperationMode} in effect at the owner object. See
    * also at {@link MPSession#getOpMode()}.
    * 
    * @param format to use
    * @return list of problems associated to the operation, 0-length if everything is OK
    * @throws LocException
    */
   public List<ProblemNotice> updateFormat(final Format format) throws LocException;


   /** Returns flat content. */
   public String getContentFlat();

   /**
    * Sets flat content.
    * 
    * @param content can be {@code null}
    */
   public void setContentFlat(final String content);

   /**
    * Returns formed content layer, if applicable, or {@code null}.
    * 
    * @return formed content or {@code null}
    */
   public MPFormedContent getContentFormed();


   /**
    * See {@link MessageValidator}.
    * 
    * @return validator or {@code null}
    */
   public MessageValidator getMessageValidator();


   /**
    * Check body fields and add problems to container.
    * 
    * @return list of problems associated to the operation, 0-length if everything is OK
    * @see #updateFormat(Format)
    */
   public List<ProblemNotice> validateMessage() throws LocException;

   /**
    * Returns a text describing the message type.
    * 
    * @param loc
    * @return description or {@code null}
    */
   public String getMessageTitle(Locale loc);
}
