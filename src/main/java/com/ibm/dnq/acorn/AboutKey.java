package com.ibm.dnq.acorn;

/**
 * Data items for "About the Exception" sections<br>
 * Defining distinct keys allows to select individual items
 * 
 */
public enum AboutKey {
	/**
	 * Declaration order is the iteration order of EnumSet.allOf and of EnumMap over these keys.
	 */
	Timestamp,
	TimestampUTC,
	MessageType,
	MessageID,
	ExternalMessageID,
	Queue,
	OrgUnit,
	LocalAddress,
	RemoteAddress,
	NetworkCode,
	NetworkString,
	MessageDomain,
	DefinitionSet,
	EntryRepairID,
	UserAction,
	UserComment,
	OrderNumber,
	SequenceNumber,
	SequenceTotal,
	AlreadyPrinted,
	CustomData,
	;


}
