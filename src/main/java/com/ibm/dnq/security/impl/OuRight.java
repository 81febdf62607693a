package com.ibm.dnq.security.impl;

/**
 * Capability types for org unit rights (DnqEROURights) attributes.
 */
public enum OuRight
{
	/** Right to view messages. */
	VIEW,
	/** Right to view the history of messages. */
	VIEWHISTORY,
	/** Right to move messages. */
	MOVE,
	/** Right to copy messages. */
	COPY,
	/** Right to delete messages. */
	DELETE,
	/** Right to unlock messages. */
	UNLOCK,
	/** Right to retry the routing of messages. */
	RETRYROUTING
}
