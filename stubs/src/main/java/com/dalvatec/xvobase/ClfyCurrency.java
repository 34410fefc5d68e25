/* Stand-in for the CRM client API (com.dalvatec.xvobase): a currency amount. */
package com.dalvatec.xvobase;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A currency amount.
 */
public class ClfyCurrency implements Serializable {

    static final long serialVersionUID = 1L;

    private final BigDecimal m_Amount;

    public ClfyCurrency(BigDecimal amount) {
        m_Amount = amount;
    }

    public BigDecimal getAmount() {
        return m_Amount;
    }

    public String toString() {
        return m_Amount.toPlainString();
    }
}
