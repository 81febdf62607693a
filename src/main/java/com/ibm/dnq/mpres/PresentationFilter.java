package com.ibm.dnq.mpres;

import com.ibm.dnp.nlsutil.LocException;

/**
 * Step that works on a generated presentation DOM before markup is generated from it (for example
 * expansion of BICs). Filters run after the notices have been mapped.
 */
public interface PresentationFilter {

	void processPDOM(PresentationDOM pdom, MPSession session) throws LocException;
}
