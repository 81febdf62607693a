package com.ibm.dnq.maxhf.probe;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnq.maxhf.MessageAnalyzer;
import com.ibm.dnq.maxhf.XProband;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.logging.Level;

/**
 * Picks an amount, its ISO currency code and the value date. Extracts information from
 * a tag 32A or 32B.
 *
 */
public class PickAmCuDaFIN extends AbstractPicker<XProband, AmountCurrencyDate>
{
	private static final String COPYRIGHT = "";
private static final MessageFormat VALUE_DATE_FORMAT;
static {
	MessageFormat mf = new MessageFormat("{0,date,yyMMdd}");
	SimpleDateFormat sdf = (SimpleDateFormat)mf.getFormats()[0];
	// Dates are parsed as midnight GMT, so the result does not depend on the default time zone.
	sdf.setTimeZone(TimeZone.getTimeZone("GMT+0"));
	VALUE_DATE_FORMAT = mf;
}

public PickAmCuDaFIN()
{
	super(XProband.class,AmountCurrencyDate.class);
}

public AmountCurrencyDate pick(XProband source) throws LocException
{
	XProband.XNode base = source.locateNode(null,pick_path);
	// the proband may lack an amount node
	if (base == null) return null;
    String raw = source.getString(base,".");
    String value;
    BigDecimal amount = null;
    value = source.getString(base,"*[local-name()='Amount']");
    // A structured element, even a blank one, takes precedence over the raw tag. A blank element
    // leaves the value null and does not fall back to the raw tag.
    if (value != null)
    {
        value = value.trim();
        if (value.length() > 0) amount = toAmount(value);
    }
    else if (raw != null && raw.startsWith(":32A") && raw.length() > 14)
    {
        // Field 32A is ":32A:" then yyMMdd (5-11), currency (11-14) and amount (from 14).
        // Requiring length > 14 keeps at least one amount character, as in
        // ":32A:yyMMddEUR1234,56", which gives EUR and 1234.56.
        amount = toAmount(raw.substring(14));
    }
    else if (raw != null && raw.startsWith(":32B") && raw.length() > 8)
    {
        // Field 32B carries no date, so the currency is at 5-8 and the amount starts at 8. For
        // example, ":32B:EUR500," gives EUR and 500.
        amount = toAmount(raw.substring(8));
    }
    String currency = null;
    value = source.getString(base,"*[local-name()='Currency']");
    if (value != null)
    {
        value = value.trim();
        if (value.length() > 0) currency = value;
    }
    else if (raw != null && raw.startsWith(":32A") && raw.length() > 14)
    {
        currency = raw.substring(11,14);
    }
    else if (raw != null && raw.startsWith(":32B") && raw.length() > 8)
    {
        currency = raw.substring(5,8);
    }
    Date valdate = null;
    value = source.getString(base,"*[local-name()='Date']");
    if (value != null)
    {
        value = value.trim();
        if (value.length() > 0) valdate = toDate(value);
    }
    else if (raw != null && raw.startsWith(":32A") && raw.length() > 14)
    {
        valdate = toDate(raw.substring(5,11));
    }
    // Each part may be null on its own.
    return new AmountCurrencyDate.Impl(amount,currency,valdate);
}
/**
 * Converts value amount string to java big decimal.
 * @param vas the amount string, a comma is taken as decimal separator
 * @return amountValue as BigDecimal, null if parsing (NumberFormatException) problems occur
 */
private final BigDecimal toAmount(String vas)
{
	BigDecimal amount = null;
    try
    {
        // "1234,56" becomes 1234.56.
        amount = new BigDecimal(vas.replace(',','.'));
    }
    catch(NumberFormatException nfx)
    {
		if (MessageAnalyzer.EXTRACTION_LOGGER.isLoggable(Level.FINE))
		{
			MessageAnalyzer.EXTRACTION_LOGGER.logp(
				Level.FINE,getClass().getName(),"toAmount",
				"bad amount: "+vas,
				nfx);
		}    	
	}
	return amount;
}
/**
 * Converts value date string to java date. Returns null in case of problems with parsing.
 * @param vds the date string in yyMMdd form
 * @return valdate as java date, null in case of problems.
 */
private final Date toDate(String vds)
{
	Date valdate = null;
    try
    {
    	// MessageFormat is not thread-safe.
		synchronized(VALUE_DATE_FORMAT)
		{
    		valdate = (Date)VALUE_DATE_FORMAT.parse(vds)[0];
		}
	}
	catch(Exception x)
	{
		if (MessageAnalyzer.EXTRACTION_LOGGER.isLoggable(Level.FINE))
		{
			MessageAnalyzer.EXTRACTION_LOGGER.logp(
				Level.FINE,getClass().getName(),"toDate",
				"bad date: "+vds,
				x);
		}
	}
	return valdate;
}
}
