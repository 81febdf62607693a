package com.ibm.dnq.acorn;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.services.PermanentService;

/**
 * Special framework service for this ACORN renderer library.<br>
 * It derives from {@link PermanentService} for deployment purposes.<br>
 * It provides the {@link DataCollector} and new {@link TextRenderer} instances.
 *
 */
public interface RendererFactoryService extends PermanentService {
		
	/** Return a data collector instance.
	 * @return The instance
	 * @see DataCollector
	 */
	public DataCollector getDataCollector() throws LocException;
		
	/**
	 * Instantiate a new Text Renderer instance.
	 * @return The new instance.
	 * @see TextRenderer
	 */
	public TextRenderer newTextRenderer() throws LocException;
}
