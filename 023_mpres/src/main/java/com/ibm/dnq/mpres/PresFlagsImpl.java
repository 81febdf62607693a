package com.ibm.dnq.mpres;

/**
 * Flags object to render the output of an operation mode.
 *
 */
public enum PresFlagsImpl 
implements PresentationFlags {

	/**
	 * Representation for a read-only view.
	 */
	ReadOnly(true, true, false, false),
	
	/**
	 * Representation for processors. 
	 */
	ViewRetype(true, true, false, true),
	
	/**
	 * Representation for a DV view.
	 */
	Editable(true, false, true, false),
	
	/**
	 * Representation for a case editor.
	 */
	Retypeable(true, false, false, true),
	
	/**
	 * Representation for printing (DvPrint).
	 */
	Print(false, true, false, false),
	
	/**
	 * Representation for printing (DvPrint).
	 */
	PrintRetype(false, true, false, true);

	private final boolean interactive;
	private final boolean readonly;
	private final boolean editable;
	private final boolean hideretype;

	/**
	 * Arguments are interactive, readonly, editable and hideretype. hideretype is set exactly for
	 * the three retype constants, and readonly and editable are never both true.
	 */
	private PresFlagsImpl(boolean ia, boolean ro, boolean ed, boolean hr) {
		interactive = ia;
		readonly = ro;
		editable = ed;
		hideretype = hr;
	}
	

	/**
	 * Gets the rendering flags by inspecting a supplied operation mode.
	 * @param opmode The operation mode. Never null.
	 * @param vmode  The view mode. Never null.
	 * @return The rendering flags object.
	 */
	public static final PresentationFlags getFlags(
			OperationMode opmode, ViewMode vmode) {
		PresentationFlags result = null;
		// A non-interactive view always gets a print variant, whatever the comment editability.
		// Message editing yields Editable only together with comment editing; otherwise the retype
		// test decides.
		if (vmode.isInteractive()) {
			if (opmode.isCommentEditable()) {
				if (opmode.isMessageEditable()) {
					result = Editable;
				}
				else if (opmode.isMessageRetypeable()) {
					result = Retypeable;
				}
				else {
					result = ReadOnly;
				}
			}
			else if (opmode.isMessageRetypeable()) {
				result = ViewRetype;
			}
			else {
				result = ReadOnly;
			}
		}
		else if (opmode.isMessageRetypeable()) {
			result = PrintRetype;
		}
		else {
			result = Print;
		}

		return result;
	}
	
	
	/* (non-Javadoc)
	 * @see com.ibm.dnq.mpres.PresentationFlags#isInteractive()
	 */
	public boolean isInteractive() {
		return interactive;
	}

	/* (non-Javadoc)
	 * @see com.ibm.dnq.mpres.PresentationFlags#isReadOnly()
	 */
	public boolean isReadOnly() {
		return readonly;
	}

	/* (non-Javadoc)
	 * @see com.ibm.dnq.mpres.PresentationFlags#isEditable()
	 */
	public boolean isEditable() {
		return editable;
	}

	/* (non-Javadoc)
	 * @see com.ibm.dnq.mpres.PresentationFlags#isHideRetype()
	 */
	public boolean isHideRetype() {
		return hideretype;
	}
	
} // > PresFlagsImpl
