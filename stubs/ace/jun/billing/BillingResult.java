// Stand-in for the Play billing helper's result: a store response code (0 = OK) and a message.
package ace.jun.billing;

public class BillingResult {
    static final int OK = 0;
    static final int BILLING_UNAVAILABLE = 3;
    static final int ITEM_NOT_OWNED = 8;

    private final int response;
    private final String message;

    BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response: " + response + ")";
    }
}
