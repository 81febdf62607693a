/*
 * Gets HeaderSerializationService from the standalone ServiceRegistry and reads ComIbmDni header
 * XML into a ComIbmDniHeader. It changes the header through typed setters obtained with getSetter,
 * formats the header, and reads the text back to see what survives the round trip. HEADER holds
 * the MQRFH2 ComIbmDni part plus the environment properties with a funds section.
 */
package com.ibm.dnq.comibmdniheader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.services.ServiceRegistry;
import com.ibm.dnq.comibmdniheader.dnqer.ERCurrentAction;
import com.ibm.dnq.comibmdniheader.dnqer.ERCurrentActionSpec;
import com.ibm.dnq.comibmdniheader.dnqer.ERFunction;
import com.ibm.dnq.comibmdniheader.dnqer.ERHeaderSetter;
import com.ibm.dnq.comibmdniheader.dnqer.ERUserAction;

import java.util.Date;

import org.junit.Test;

public class HeaderSerializationServiceTest
{
	/**
	 * This header has no entry repair section yet, and the Dnq element is empty, which the first
	 * test relies on.
	 */
	private static final String HEADER = "<Root><MQRFH2><ComIbmDni><OU>OU1</OU>"
			+ "<MsgStandardInfo><Domain>DNIFIN</Domain><DefinitionSet>fin2010</DefinitionSet><Type>103</Type></MsgStandardInfo>"
			+ "<Dnq/></ComIbmDni></MQRFH2><Environment><ComIbmDni><Dnq><Properties>"
			+ "<DNIFUNDS><FinInstrmDtlsId>INSTR-1</FinInstrmDtlsId></DNIFUNDS>"
			+ "</Properties></Dnq></ComIbmDni></Environment></Root>";

	private static HeaderSerializationService service() throws Exception
	{
		return ServiceRegistry.getStandalone().getService(HeaderSerializationService.class);
	}

	/** Reads a header, writes its entry repair section with the ER setter and reads it back. */
	@Test
	public void readHeaderAndWriteEntryRepairSection() throws Exception
	{
		HeaderSerializationService hs = service();
		ComIbmDniHeader hdr = hs.readHeader(HEADER);
		assertEquals("OU1", hdr.getMsgContextInfo().getOU());
		assertEquals("103", hdr.getMsgStandardInfo().getType());
		assertNull(hdr.getEntryRepairSection());

		// A fixed time of zero milliseconds keeps the timestamp assertion independent of the
		// clock.
		ERCurrentActionSpec cas = new ERCurrentActionSpec("jdoe", "DNQ", "ER", new Date(0L));
		cas.setFunction(ERFunction.EDIT);
		cas.setUserAction(ERUserAction.SUBMIT);
		cas.setUserActionInformation("sent on");
		ERHeaderSetter ers = hdr.getSetter(ERHeaderSetter.class);
		ers.setERCurrentAction(cas);
		ers.setComment("first");
		// The second setComment replaces the first, so only "second" is read back.
		ers.setComment("second");

		// Formatting and reading again checks the serialized text rather than the objects held in
		// memory.
		ComIbmDniHeader again = hs.readHeader(hs.formatHeader(hdr));
		assertEquals("second", again.getEntryRepairSection().getComment());
		ERCurrentAction ca = again.getEntryRepairSection().getCurrentAction();
		assertEquals("jdoe", ca.getUserID());
		assertEquals("1970-01-01T00:00:00.000", ca.getTimestamp());
		assertEquals("EDIT", ca.getFunction());
		assertEquals("SUBMIT", ca.getUserAction());
		assertEquals("sent on", ca.getUserActionInformation());
		// Fields never set read back as null, not as empty strings.
		assertNull(ca.getQueueType());
		assertNull(ca.getPrinted());
	}

	/** The funds section reads the instrument id under the name the setters and attex write. */
	@Test
	public void fundsSectionReadsWhatIsWritten() throws Exception
	{
		ComIbmDniHeader hdr = service().readHeader(HEADER);
		// The funds section exposes FinInstrmDtlsId as its security ID.
		assertEquals("INSTR-1", hdr.getFundsSection().getSecurityID());
		// The setter takes a model address ID, while the getter returns the plain address string.
		hdr.getSetter(DnqSectionSetter.class).setLocalAddress(ModelBuilder.ID.getMessageAddressID("BANKDEFFXXX"));
		assertEquals("BANKDEFFXXX", hdr.getDnqSection().getLocalAddress());
	}

	/** Header text that is not XML is reported, with no external entity resolved. */
	@Test(expected = DnqHeaderParsingException.class)
	public void badHeaderIsRejected() throws Exception
	{
		// Besides the DOCTYPE, Root is never closed, so the text is not well-formed XML either.
		service().readHeader("<!DOCTYPE r SYSTEM \"http://localhost:1/x.dtd\"><Root>");
	}

	@Test
	public void formatWritesNoDeclaration() throws Exception
	{
		// format() on the header itself must start directly with the Root element, with no XML
		// declaration in front.
		String s = service().readHeader(HEADER).format();
		assertTrue(s, s.startsWith("<Root><MQRFH2>"));
	}
}
