package com.valvobex.utils.iabhelper;

/**
 * Outcome of an in-app billing operation: a response code (0 is success; the billing service's
 * codes are positive, the helper's own are negative) and a message.
 */
public class ValvobexIabResult {

    private final int response;
    private final String message;

    public ValvobexIabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == ValvobexIabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ": " + ValvobexIabHelper.describeResponse(response) + ")";
    }
}
