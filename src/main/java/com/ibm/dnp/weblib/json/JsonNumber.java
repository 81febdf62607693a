package com.ibm.dnp.weblib.json;

import java.math.BigDecimal;

/**
 * A JSON number.
 */
public final class JsonNumber
{
	private final BigDecimal value;

	JsonNumber(BigDecimal value)
	{
		this.value = value;
	}

	private boolean fits(long min, long max)
	{
		return value.signum() == 0 || (value.stripTrailingZeros().scale() <= 0
				&& value.compareTo(BigDecimal.valueOf(min)) >= 0 && value.compareTo(BigDecimal.valueOf(max)) <= 0);
	}

	/** Whether the number is integral and fits an int. */
	public boolean isInt()
	{
		return fits(Integer.MIN_VALUE, Integer.MAX_VALUE);
	}

	/** Whether the number is integral and fits a long. */
	public boolean isLong()
	{
		return fits(Long.MIN_VALUE, Long.MAX_VALUE);
	}

	public int getInt()
	{
		return value.intValueExact();
	}

	public long getLong()
	{
		return value.longValueExact();
	}

	/** The number as a long, any fraction cut off. */
	public long asLong()
	{
		return value.longValue();
	}

	@Override
	public String toString()
	{
		return value.toString();
	}
}
