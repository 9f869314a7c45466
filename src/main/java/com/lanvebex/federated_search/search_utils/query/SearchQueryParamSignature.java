/*
 * Checks that a query string carries a DSA signature made over its own text plus the start of the
 * current day. verifySignature splits the input at the last " OR ", rebuilds the signed message
 * with generateMessage and verifies the decoded signature against the embedded public key. A
 * signature is therefore accepted only during the calendar day, in the JVM's default time zone,
 * for which it was made.
 */
package com.lanvebex.federated_search.search_utils.query;

import com.lanvebex.federated_search.utils.Log;

import jakarta.xml.bind.DatatypeConverter;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.slf4j.Logger;

final class SearchQueryParamSignature
{
	private static final Logger logger = Log.getLogger(SearchQueryParamSignature.class);
	/**
	 * Base64-encoded X.509 DSA public key used to verify query signatures
	 */
	private static final String publicKey = "MIIBtzCCASwGByqGSM44BAEwggEfAoGBAP1/U4EddRIpUt9KnC7s5Of2EbdSPO9EAMMeP4C2USZpRV1AIlH7WT2NWPq/xfW6MPbLm1Vs14E7gB00b/JmYLdrmVClpJ+f6AR7ECLCT7up1/63xhv4O1fnxqimFQ8E+4P208UewwI1VBNaFpEy9nXzrith1yrv8iIDGZ3RSAHHAhUAl2BQjxUjC8yykrmCouuEC/BYHPUCgYEA9+GghdabPd7LvKtcNrhXuXmUr7v6OuqC+VdMCz0HgmdRWVeOutRZT+ZxBxCBgLRJFnEj6EwoFhO3zwkyjMim4TwWeotUfI0o4KOuHiuzpnWRbqN/C/ohNWLx+2J6ASQ7zKTxvqhRkImog9/hWuWfBpKLZl6Ae1UlZAFMO/7PSSoDgYQAAoGAE7htRpFLOaZ2MinwM+IAskkVR8CYWKeHOW4stevk9vpRv4rwf9h73bFdCo7gX5rQb8o2LfPHeAZIcFz2r+YC8kSWDiAwBGmw5aeH/MWuH1YYo2J8mF98t+uUgSryA/zLRVILTBFJoh4t1rPVSaPungM0qZoQUyq/dPPkr47JdkU=";
	
	/**
	 * Builds the signed text: the query, a space, then the millisecond timestamp of today's
	 * midnight in the default time zone. The same query gives a different message on each day.
	 */
	private static String generateMessage(String query)
	{
		Calendar now = new GregorianCalendar();
		now.set(Calendar.HOUR_OF_DAY, 0);
		now.set(Calendar.MINUTE, 0);
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);

		return query + " " + now.getTimeInMillis();
	}

	public static boolean verifySignature(String encodedMessage)
	{
		// Null or empty input is never considered signed.
		if(encodedMessage == null || encodedMessage.isEmpty()) return false;
		// verify signature
		int separator = encodedMessage.lastIndexOf(" OR ");
		// Without " OR " there is no signature part to check.
		if(separator == -1) return false;
		try
		{
			// Skips the four-character separator plus one more character and drops the final
			// character. For example, in foo OR "abc" the separator is at 3, the signature text is
			// abc taken from 8 to 11, and the message becomes foo.
			String encodedSignature = encodedMessage.substring(separator + 5, encodedMessage.length() - 1);
			encodedMessage = encodedMessage.substring(0, separator);
			// get public key
			byte[] keyBytes = DatatypeConverter.parseBase64Binary(publicKey);

			// get verifier
			X509EncodedKeySpec keyspec = new X509EncodedKeySpec(keyBytes);
			// Both the key factory and the verifier request the SUN provider explicitly; if it is
			// absent, the resulting NoSuchProviderException is caught and verification returns
			// false.
			KeyFactory keyFactory = KeyFactory.getInstance("DSA", "SUN");
			PublicKey key = keyFactory.generatePublic(keyspec);
			Signature sig = Signature.getInstance("SHA1withDSA", "SUN");
			sig.initVerify(key);
			
			// update
			sig.update(generateMessage(encodedMessage).getBytes(StandardCharsets.UTF_8));

			// verify the signature
			return sig.verify(DatatypeConverter.parseBase64Binary(encodedSignature));
		}
		catch (IndexOutOfBoundsException | NoSuchAlgorithmException | NoSuchProviderException | InvalidKeySpecException | InvalidKeyException | SignatureException e)
		{
			// in this case it's an invalid signature, also when the text after " OR " is too short
			// to hold one
			logger.debug("#all signature verification failed: ", e);
			return false;
		}
	}
}
