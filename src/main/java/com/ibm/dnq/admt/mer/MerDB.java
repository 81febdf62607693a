/*
 * Names the database tables and columns that the MER tools build SQL from, each enum constant
 * carrying its SQL name, read through denom(). The class only holds these enums.
 */
package com.ibm.dnq.admt.mer;

public final class MerDB {

  private MerDB() {
    // Throwing here stops the holder from being created, even through reflection.
    throw new UnsupportedOperationException();
  }

  public enum Table {
    /**
     * Every table but MSGDESC keys on column ID; getIDColumnName gives MSGID for MSGDESC.
     */
    MESSAGES("DNQE_MESSAGES", "ID"),
    DNIFIN("DNQE_ME_DNIFIN", "ID"),
    DNIFUNDS("DNQE_ME_DNIFUNDS", "ID"),
    DNIENI("DNQE_ME_DNIENI", "ID"),
    MSGDESC("DNQE_MSGDESC", "MSGID");
    
    private final String tableName;
    private final String idColumn;

    Table(String name, String id) {
      tableName=name;
      idColumn=id;
    }
    
    public final String denom() {return tableName;};
    public final String getIDColumnName() {return idColumn;};
  }
  
  /**
   * Column names of the messages table.
   */
  public enum Messages {
    ID("ID")
    , ExternalID("EXTERNALID") 
    , StoreTime("STORETIME") 
    , OrgUnit("OU") 
    , Routing("ROUTINGREQ") 
    , MQHeaderEnc("MQHEADERENC") 
    , MsgType("MSGTYPE") 
    , Direction("DIRECTION") 
    , QueueType("QUEUETYPE") 
    , LockTime("LOCKTIME") 
    , PosDup("POSSIBLEDUPLICATE") 
    , MQHeader("MQHEADER")
    , ComIbmDni("COMIBMDNI") 
    , Payload("PAYLOAD") 
    , MsgDomain("MSGDOMAIN") 
    , Queue("QUEUE")
    , LocAddr("LOCALADDRESS") 
    , RemAddr("REMOTEADDRESS") 
    , LockUser("LOCKUSER") 
    , LastChanger("LASTCHGUSER");
    
    private final String tableName; 
    private Messages(String name) {
      tableName=name;
    }
    /**
     * Returns the column name, while toString still gives the constant name, so appending the
     * constant itself writes ComIbmDni rather than COMIBMDNI.
     */
    public final String denom() {return tableName;};

  }
  
  public enum MsgDesc {
    MSGID("MSGID"), Description("DESCRIPTION");
    private final String tableName; 
    private MsgDesc(String name) {
      tableName=name;
    }
    public final String denom() {return tableName;};
  }
}
