package com.ibm.dnq.mpres;

import com.ibm.dnq.maxhf.HeaderField;

import java.util.Date;
import java.util.List;

/**
 * Container for the various context attributes related to a message-based business case.
 * <p>
 * Specific methods are provided to access the context attributes and to maintain some user comment
 * (remarks).<br>
 * Technical header field identification strings are used to access the respective field values.
 */
public interface MPContext {

   public static final String COPYRIGHT= "";


   /** User locking the workflow object. */
   public String getLockUser();

   /** Time of locking action. */
   public Date getLockTime();

   /** User comment which is associated with the control information. */
   public String getComment();

   /** Sets comment. */
   public void setComment(final String comment);

   /** Collection of {@link HeaderField}s which could be displayed in a message display. */
   public List<? extends HeaderField> getHeaderFields();

   /**
    * Collection of values for {@link HeaderField}s in
    * {@link MPContext#getHeaderFields() header fields} address collection by keys.
    *
    * @param hf
    * @return
    */
   public String getHeaderFieldValue(final HeaderField hf);

   /**
    * Sets value for given key. Key must be contained in the fixed
    * {@link MPContext#getHeaderFields() header fields} list.
    *
    * @throws NullPointerException
    * @param hf
    * @param value
    */
   public void setHeaderFieldValue(final HeaderField hf, final String value);
}
