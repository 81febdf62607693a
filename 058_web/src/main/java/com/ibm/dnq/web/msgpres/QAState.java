package com.ibm.dnq.web.msgpres;

import com.ibm.dnp.util.model.QueueMO;

import java.io.Serializable;

/**
* Holds the state of the QA presentation, such as the selected queue.
*/
public class QAState implements Serializable
{
   private static final String COPYRIGHT = "";

   /** Key to be used to set/lookup the state object from the session. */
   public static final String LOOKUP_KEY = QAState.class.getName();

   /**
    * The class is Serializable, so serializing the session fails with NotSerializableException
    * unless the QueueMO stored here is serializable.
    */
   private QueueMO selected_queue;

   public final QueueMO getSelectedQueue()
   {
      return this .selected_queue;
   }

   public final void setSelectedQueue(final QueueMO que)
   {
      this .selected_queue = que;
   }

}
