package nothing;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/**
 * The billing stand-in (stubs/client/nothing/Billing.java): every payment path of the client (SMS
 * text, scratch card, top-up code, payment URL) answers unpaid unless a test sets the answer.
 */
public class BillingTest {

    @After
    public void unpaidAgain() {
        Billing.setAnswer(Billing.UNPAID);
    }

    @Test
    public void everyPathAnswersUnpaid() {
        int before = Billing.requestCount;
        assertEquals(Billing.UNPAID, Billing.sendSms("NAP tester"));
        assertEquals("sms", Billing.lastKind);
        assertEquals(Billing.UNPAID, Billing.submitCard("VT", "1234", "5678"));
        assertEquals("VT:1234:5678", Billing.lastRequest);
        assertEquals(Billing.UNPAID, Billing.serverCode("CODE1"));
        assertEquals(Billing.UNPAID, Billing.openRequest("sms:8x00", "NAP tester"));
        assertEquals("url", Billing.lastKind);
        assertEquals(before + 4, Billing.requestCount);
        assertEquals(Billing.UNPAID_TEXT, Billing.answerText(Billing.UNPAID));
    }

    @Test
    public void onlyATestSetsPaid() {
        Billing.setAnswer(Billing.PAID);
        assertEquals(Billing.PAID, Billing.serverCode("CODE2"));
        assertEquals(Billing.PAID_TEXT, Billing.answerText(Billing.PAID));
    }
}
