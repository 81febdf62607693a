/*
 * Factory service that builds a new DataCollectorImpl on each getDataCollector call and a new
 * HnsTextRenderer on each newTextRenderer call. It keeps no state between calls, so every renderer
 * can be set up and reset independently of the others.
 */
package com.ibm.dnq.acorn.impl;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.services.AbstractPermService;
import com.ibm.dnq.acorn.DataCollector;
import com.ibm.dnq.acorn.RendererFactoryService;
import com.ibm.dnq.acorn.TextRenderer;
import com.ibm.dnq.acorn.impl.hnsfps.HnsTextRenderer;

import java.util.logging.Logger;

/**
 * The Implementation of Service for getting Acorn Renderer instances.
 *
 * @see RendererFactoryService
 */
public class RendererFactorySvcImpl
		extends AbstractPermService 
		implements RendererFactoryService { 

	private static final String CLS = RendererFactorySvcImpl.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLS); //$NON-NLS-1$

	@Override
	public DataCollector getDataCollector() throws LocException {
		return new DataCollectorImpl();
	}

	@Override
	public TextRenderer newTextRenderer() throws LocException {
		return new HnsTextRenderer();
	}
	
} // RendererFactorySvcImpl
