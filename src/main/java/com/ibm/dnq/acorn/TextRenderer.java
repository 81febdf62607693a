package com.ibm.dnq.acorn;

import com.ibm.dnp.nlsutil.LocException;

import java.io.IOException;

/**
 * Generic TextRenderer interface.<br>
 * Instances can be obtained from {@link RendererFactoryService#newTextRenderer()}.<br>
 * TextRenderer instances will create formatted output of the specified sections into a target.
 */
public interface TextRenderer extends Renderer {

	/** Set the number of characters a line can hold.
	 * @param width Line width in character units
	 * @see #setLineSeparator(String)
	 */
	public void setLineWidth(int width);
	/** Set the string to be emitted at the end of a line.
	 * @param nlString the line separator string.
	 *
	 * @see #setLineWidth(int)
	 */
	public void setLineSeparator(String nlString);

	/** Render information into an {@link Appendable}.
	 * @param target The target stream or any other Appendable.
	 * @throws LocException Errors encountered while rendering.
	 * @throws IOException If appending to the target fails.
	 */
	public void render(Appendable target) throws LocException, IOException;

	/** Render information line by line into a {@link TextTarget}.
	 * @param target TextTarget instance to which the lines will be added. 
	 * @throws LocException Errors encountered while rendering.
	 * @throws IOException If writing to the target fails.
	 */
	public void render(TextTarget target) throws LocException, IOException;

}
