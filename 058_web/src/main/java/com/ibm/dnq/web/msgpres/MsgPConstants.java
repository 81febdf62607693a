package com.ibm.dnq.web.msgpres;

/* -------------------------------------------------------------------------------------
 * Miscellaneous constants.
 */
public interface MsgPConstants
{
 public static final String COPYRIGHT = "";
 
 /**
  * These keys are shared between writers and readers of the values. Renaming one must change both
  * sides.
  */
 public static final String VAR_MP_STATE = "mpstate";     /**< Key string for the presentation state. */
 public static final String VAR_MP_ACTION = "mpaction";   /**< Key string for the presentation action. */
 public static final String VAR_MP_RENDERING = "mprend";

 public static final String URI_STYLE_SHEET = "/pres/css/styles.css";    /**< Core stylesheet. */
 public static final String URI_STYLE_SHEET_PRINT = "/pres/css/stylesprt.css"; /**< Printing stylesheet. */
 public static final String URI_PRESENT_MSG = "/pres/show"; /**< Path into presentation servlet. */

 public static final String VAR_MP_INSTANCEID = "instanceid";/**< Parameter name for the instance id. */

 public static final String VAR_MP_EXIT_LINK = "exitlink";
 public static final String VAR_MP_HIDDEN_EXIT = "hiddenexitlink";
 /**
  * Paths here start with '/' and are used as fixed paths.
  */
 public static final String URI_QUEUE_LIST = "/quemsg/queues";

 //------------------------------------------------------------------------- Messages (static)
 public static final String MP_EXPIRED_PAGE_MSG = "DNQE6193E";/**< Message to indicate an expired page. */
}
