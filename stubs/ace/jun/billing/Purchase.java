// Stand-in for the Play billing helper's Purchase: an owned SKU with signed purchase data.
package ace.jun.billing;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/**
 * The signature is checked against the client's base64 X.509 RSA public key (SHA1withRSA).
 */
public class Purchase {
    private final String sku;
    private final String signedData;
    private final String signature;
    private final String base64PublicKey;

    Purchase(String sku, String signedData, String signature, String base64PublicKey) {
        this.sku = sku;
        this.signedData = signedData;
        this.signature = signature;
        this.base64PublicKey = base64PublicKey;
    }

    public String getSku() {
        return sku;
    }

    /** True only if the signature (base64) verifies the signed data; any failure is false. */
    public boolean verifySignature() {
        if (signedData == null || signature == null || base64PublicKey == null) {
            return false;
        }
        try {
            byte[] encodedKey = Base64.getDecoder().decode(base64PublicKey);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encodedKey));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.getDecoder().decode(signature));
        } catch (GeneralSecurityException | RuntimeException e) {
            return false;
        }
    }
}
