package localserver;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * The servers' half of the RSA key pair whose public half the app holds (app.util.Helpers): a key field
 * of an answer is encrypted here with the private key (PKCS#1 v1.5) and sent as Base64, the
 * encoding the app's Helpers.decryptWithPublicKey decrypts; a request's key, encrypted by the app's Helpers.encryptKey, is opened here.
 */
public class ServerKeys {

    private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBALWVRWc/jepx7qM/s6M0V3+KFm+6NIGQ36w48bnRcp2yZera+cAr61cUJlZW401LIH92m2OLHXlkiu49Fw6iAWy1o8g/tOFsRVp4ItL1DWfdDlVuQYwHo/Ff+HR8JsDBFnBPCLicVeKtpRYUR9vCd9ygbEbfYJTYcXKOmDnUgRfjAgMBAAECgYAHKxKM02Og/t4VVWVG4EDuA3+u6ce7L61syT4IVbOJHyr1J6+BUxqHcFUHxoaoR/rLSAg1WJ9mvz3ZeXw+CHjhhnsvBOIL3/UrsQRObwDfZ/Bgy7bf0HiHl3HYrKMw86KW7VtgJx6uf6MCN16SZkp9+Oq5v40p2n6koeiOx9XRjQJBAMO0aCuwii9tpUgl4uvXUfQpOC6THwnmdvG8QvN7YOxBZDV+GUf57Rtpe2o9m2Ruc41NL6863bryXSkighDN/kcCQQDthxDHmsj/KMhQ0rlRqWuzlRLRHvZEPa2fjSOmRM3MZqEj4oFlynEP7niBbPGiG8oBUuhTCTGy1CbF/+prwZuFAkEAuDwd1QNdE0klT8Za2arafABR44acsbVERE32uUBs/fyRWcpcAmZF0Ih8podYwjM4lM0VFuFT26pOCWtzBl7mAQJAQc+AWK2MLxYvmiUob3XPf2w4UHSRqwqjxmcmj3TUyGNPFlA1pexXMyDRhpqWwGGOsJs1/3u2p2OccpObccusuQJASzt9oJXz+3ZTgFpeO4mNc2p5wAiyqBojzgSYjPsW4PZat2z0pQ8+OdAjMNNFjPiYEqTK4BfEpszHpIPU1tBezw==";

    public static String encrypt(String text) throws Exception {
        PrivateKey key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Opens a request's key as the app's Helpers.encryptKey sends it: URL-safe Base64 of an RSA block made with
     * the app's public key.
     */
    public static String decrypt(String text) throws Exception {
        PrivateKey key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(Base64.getUrlDecoder().decode(text)), StandardCharsets.UTF_8);
    }
}
