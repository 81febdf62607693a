package com.ibm.dnq.topology.impl;

import com.ibm.dnp.util.model.InstanceID;
import com.ibm.dnp.util.model.InstanceModelObject;
import com.ibm.dnq.topology.Instance;

/**
 * Implementation of <code>Instance</code> objects that get
 * included in the topology model.  This is the POJO object
 * received from the Topology Service.
 */
public class TopoInstImpl
extends InstanceModelObject
implements Instance
{
	/* ----------  Private Fields  ---------- */

	private final String display_name;

	/* ----------  Public Constructors  ---------- */

	/** */
	public TopoInstImpl(InstanceID id, String dispname) {
		super(id);
		display_name = dispname;
	}

	/* ----------  Configurator Methods  ---------- */

	/** */
	@Override
	public final String getDisplayName() {
		// Without a configured display name, the instance ID name is shown.
		return (display_name != null) ? display_name : getID().getName();
	}

	/* ----------  Model Object Methods  ---------- */

	/** */
	@Override
	protected void toString(StringBuilder sb) {
		sb.ensureCapacity(200);
		// Display name is appended only when configured, so the fallback name never appears twice.
		if (display_name != null)
			sb.append('(').append(display_name).append(')');
	}

}  // TopoInstImpl
