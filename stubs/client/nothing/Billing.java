package nothing;

/**
 * STAND-IN for the outside billing service (not part of the game): operator SMS top-up, scratch-card
 * top-up, top-up codes checked by the operator, and payment pages opened by URL. The real service
 * cannot be had here, so every request is only recorded and answered UNPAID. Nothing in the program
 * sets another answer: only a test's own call to setAnswer may do that.
 */
public final class Billing {

    public static final int UNPAID = 0;
    public static final int PAID = 1;

    /** The stand-in's answer text: "Ch\u01b0a thanh to\u00e1n" (not paid). */
    public static final String UNPAID_TEXT = "Ch\u01b0a thanh to\u00e1n";
    /** "\u0110\u00e3 thanh to\u00e1n" (paid); only ever seen when a test set the answer. */
    public static final String PAID_TEXT = "\u0110\u00e3 thanh to\u00e1n";

    private static int answer = UNPAID;

    /** Kind and text of the last request, for tests to read. */
    public static String lastKind;
    public static String lastRequest;
    public static int requestCount;

    private Billing() {
    }

    /** For tests only. */
    public static void setAnswer(int value) {
        answer = value;
    }

    private static int record(String kind, String text) {
        lastKind = kind;
        lastRequest = text;
        requestCount++;
        return answer;
    }

    /** An SMS top-up text (TextAction). */
    public static int sendSms(String body) {
        return record("sms", body);
    }

    /** A scratch card (CardSubmitAction): the operator code, the serial and the PIN. */
    public static int submitCard(String operator, String serial, String pin) {
        return record("card", operator + ":" + serial + ":" + pin);
    }

    /** A top-up code that the operator checks ("ServerNap:" rows of TopUpScreen). */
    public static int serverCode(String code) {
        return record("code", code);
    }

    /** A payment page or SMS link opened by URL (GameMidlet.openRequest). */
    public static int openRequest(String url, String param) {
        return record("url", url + " " + param);
    }

    /** The text to show for an answer. */
    public static String answerText(int result) {
        return result == PAID ? PAID_TEXT : UNPAID_TEXT;
    }
}
