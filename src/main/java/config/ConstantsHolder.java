package config;

/**
 * The app's billing public key (base64 X.509), which BillingHelper verifies purchases with. The
 * release key is not part of these sources; this placeholder verifies no purchase.
 */
public class ConstantsHolder {
    public static final String value = "BILLING_PUBLIC_KEY_PLACEHOLDER";
}
