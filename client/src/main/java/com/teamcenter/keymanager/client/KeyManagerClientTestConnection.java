package com.teamcenter.keymanager.client;

import com.teamcenter.keymanager.KeyManagerConstant;
import com.teamcenter.keymanager.KeyManagerException;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Key Manager Test Client
 *
 * The tool passed if completed successfully, otherwise failed.
 *
 * Test Client does encryption, decryption, hash generation and hash verification.
 *
 * Usage: KeyManagerClientTestConnection [secretKeyPolicy=<policyName> | hashPolicy=<policyName>]
 * Only the first argument is read.
 *
 * Default value: Teamcenter
 */
public class KeyManagerClientTestConnection
{
	/**
	 * Argument names of the policy types
	 */
	private final static String SECRET_KEY_POLICY_TYPE_ARG = "secretKeyPolicy";
	private final static String HASH_POLICY_TYPE_ARG = "hashPolicy";
	private final static String DELIMITER = "=";
	private final static String DEFAULT_POLICY = "Teamcenter";

	public static void main(String[] args)
	{
		try
		{
			// This only sets the system-property fallback. A non-empty TC_USE_KEYMANAGER
			// environment value still takes precedence, so "false" there makes the constructor
			// throw.
			System.setProperty(KeyManagerConstant.TEAMCENTER_USE_KEYMANAGER,"True");
			KeyManagerClient keyManagerClient = new KeyManagerClient();

			// Call Key Manager service for Encryption and Decryption
			String secretKeyPolicy = getPolicy(args, SECRET_KEY_POLICY_TYPE_ARG, DEFAULT_POLICY);
			byte[] testClearTextByteArr = "Test Message".getBytes(StandardCharsets.UTF_8);
			String cipherPackage = keyManagerClient.encrypt(secretKeyPolicy, testClearTextByteArr);
			byte[] decryptedTextByteArr = keyManagerClient.decrypt(cipherPackage);

			//hash generation
			String hashPolicy = getPolicy(args, HASH_POLICY_TYPE_ARG, DEFAULT_POLICY);
			keyManagerClient.hash(hashPolicy, testClearTextByteArr);

			// The round trip must return byte-for-byte the original UTF-8 text.
			if (!Arrays.equals(testClearTextByteArr, decryptedTextByteArr))
			{
				throw new KeyManagerException("Key Manager Encryption and Decryption Tests Failed.");
			}

			//hash verification
			String hashPackage = keyManagerClient.hash(hashPolicy, testClearTextByteArr);
			if(!keyManagerClient.verifyHash(testClearTextByteArr, hashPackage))
			{
				throw new KeyManagerException("Key Manager Hash and VerifyHash Tests Failed.");
			}

			System.out.println("Result: Passed. Key Manager Client Tests run successfully!");
		}
		catch (KeyManagerException e)
		{
			System.out.println("Result: Failed. Key Manager Client Tests don't run successfully!");
			System.out.println("Reason: " + e.getMessage());
		}
	}

	/**
	 * Get the policy name if specified and not empty.
	 * Otherwise return default policy name
	 *
	 * @param args command line arguments; only the first one is checked
	 * @param policyType argument name of the policy type
	 * @param defaultPolicy policy name used when none is given
	 * @return the policy name
	 */
	private static String getPolicy(String[] args, String policyType, String defaultPolicy)
	{
		// Only args[0] is examined, so one run can override only one of the two policies. The
		// match is a substring test, so "hashPolicy=Strong" sets the hash policy to "Strong" and
		// leaves the secret key policy at the default.
		if (args != null && args.length > 0 && args[0].contains(policyType))
		{
			int pos = args[0].indexOf(DELIMITER);
			// The policy name is the text after the first "=". Without "=", indexOf gives -1 and
			// the whole argument is returned, so "hashPolicy" alone becomes the policy name. A
			// trailing "=" gives an empty name, and the default is used instead.
			String policyName = args[0].substring(pos + 1);
			if (policyName != null && policyName.length() > 0)
			{
				return policyName;
			}
		}

		return defaultPolicy;
	}
}
