/*
 * Carries the amount, currency and value date that a picker extracts from a message. The nested
 * Impl holds them in final fields set once by its constructor, and any of them may be null.
 */
package com.ibm.dnq.maxhf.probe;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Amount, currency and value date picked from a message; each may be null.
 */
public interface AmountCurrencyDate
{
  BigDecimal getAmount();
  String getCurrency();
  Date getDate();

  final class Impl implements AmountCurrencyDate
  {
    private final BigDecimal amount;
    private final String currency;
    private final Date date;

    /**
     * Arguments are stored as given, with no null check or copy, so the Date stays shared with the
     * caller.
     */
    public Impl(BigDecimal amount, String currency, Date date)
    {
      this.amount = amount;
      this.currency = currency;
      this.date = date;
    }

    public BigDecimal getAmount() { return amount; }
    public String getCurrency() { return currency; }
    public Date getDate() { return date; }
  }
}
