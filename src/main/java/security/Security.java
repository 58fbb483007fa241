package security;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the store's RSA signature (SHA1withRSA) of the purchase data with the app's public key.
 */
public class Security {
    private static final String TAG = "IABUtil/Security";

    /**
     * False when any part is missing, the key or signature cannot be decoded, or the signature
     * does not match.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signature, String signedData) {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(signedData)) {
            Log.e(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(TAG, "Purchase verification failed: " + e);
            return false;
        }
    }
}
