/*
 * Sends cryptographic operations to a key manager service over a named pipe, through a single
 * TctpClient built once by the constructor, and returns the parsed results. The constructor reads
 * a use-flag and a pipe name from environment variables or system properties and fails early if
 * either rules the client out. Each remote method then builds a fresh PostRequest on that pipe and
 * resource, marks the operation with a header, sends an XML body and either parses the XML reply
 * or turns a non-OK status into a KeyManagerException. Only isKeyManagerPackage runs locally,
 * without contacting the service.
 */
package com.teamcenter.keymanager.client;

import com.teamcenter.io.TcPipeException;
import com.teamcenter.keymanager.KeyManagerConstant;
import com.teamcenter.keymanager.KeyManagerErrorCodes;
import com.teamcenter.keymanager.KeyManagerException;
import com.teamcenter.keymanager.KeyManagerService;
import com.teamcenter.keymanager.KeyManagerServiceLocal;
import com.teamcenter.keymanager.xml.DecryptionRequest;
import com.teamcenter.keymanager.xml.DecryptionResponse;
import com.teamcenter.keymanager.xml.EncryptionRequest;
import com.teamcenter.keymanager.xml.EncryptionResponse;
import com.teamcenter.keymanager.xml.HashRequest;
import com.teamcenter.keymanager.xml.HashResponse;
import com.teamcenter.keymanager.xml.SimpleXmlDocument;
import com.teamcenter.keymanager.xml.VerifyHashRequest;
import com.teamcenter.keymanager.xml.VerifyHashResponse;
import com.teamcenter.tctp.TctpConfig;
import com.teamcenter.tctp.TctpException;
import com.teamcenter.tctp.TctpParams;
import com.teamcenter.tctp.TctpParseException;
import com.teamcenter.tctp.TctpStatus;
import com.teamcenter.tctp.client.PostRequest;
import com.teamcenter.tctp.client.TctpClient;
import com.teamcenter.tctp.client.TctpResponse;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.xml.bind.DatatypeConverter;

/**
 * KeyManagerClient provide clients with utilities to : <br>
 * 1. Encrypt (encrypt). <br>
 * 2. Decrypt (decrypt). <br>
 * 3. Hash plain text (hash). <br>
 * 4. Verify hash of plain text (verifyHash). <br>
 * 5. Check if cipher text is a product of Key Manager Service (isKeyManagerPackage). <br>
 * 6. Encrypt list of plain text locally (encryptLocal). <br>
 * 7. Decrypt list of cipher packages locally (decryptLocal). <br>
 * <br>
 *
 * It requires an environment and Teamcenter properties configuration (by default) in order to access the KeyManagerService.
 */
public class KeyManagerClient implements KeyManagerService, KeyManagerServiceLocal
{
	/**
	 * Built once in the constructor and shared by every request; all remote methods depend on the
	 * constructor having completed.
	 */
	private TctpClient mTctpClient = null;
	/**
	 * Resolved in the constructor from the environment first, then from system properties;
	 * construction throws rather than leave it null or empty.
	 */
	private String mPipeName = null;
	/**
	 * Every request opens the pipe read-write and targets the same resource, so only the operation
	 * header tells the service which operation to run.
	 */
	private final static String mPipeMode = "rw";
	private final static String mResource = "KeyManagerResource";

	/**
	 *  Create an instance of an KeyManagerClient.
	 *  @throws KeyManagerException - Connectivity or Configuration problem.
	 */
	public KeyManagerClient() throws KeyManagerException
	{
		// Holds the use-flag; it stays null when neither source defines it, which leaves the
		// client enabled.
		String keyManagerEnvVar = null;
		// fetch env var and if not present fetch system property
		if ( isTestEnabled() ) {
			// In test mode only the system property is read, so a test can switch the flag on
			// without touching the process environment.
			keyManagerEnvVar = System.getProperty(KeyManagerConstant.TEAMCENTER_USE_KEYMANAGER);
		}
		else {
			keyManagerEnvVar = System.getenv(KeyManagerConstant.TEAMCENTER_USE_KEYMANAGER);
			// An empty environment value counts as unset, so the system property can still supply
			// the flag.
			if ( keyManagerEnvVar == null || keyManagerEnvVar.length() == 0)
			{
				// fetch system property
				keyManagerEnvVar = System.getProperty(KeyManagerConstant.TEAMCENTER_USE_KEYMANAGER);
			}
		}
		// Only an explicit value other than true disables the client, for example "false" or "no";
		// "TRUE" passes because parseBoolean ignores case, and an absent or empty flag also
		// passes.
		if (keyManagerEnvVar != null && !keyManagerEnvVar.isEmpty() && !Boolean.parseBoolean(keyManagerEnvVar))
		{
			String errorMsg = "TC_USE_KEYMANAGER environment variable is configured to not use KeyManager.";
			// Uses the warning code, apart from CONFIGURATION_ERROR, so callers can tell a client
			// deliberately switched off from one that is misconfigured.
			throw new KeyManagerException(KeyManagerErrorCodes.CONFIGURATION_WARN, errorMsg);
		}
		// fetch env var pipe name and if not present fetch system property
		mPipeName = System.getenv(KeyManagerConstant.TEAMCENTER_KEY_MANAGER_PIPE_ENV_NAME);
		// The pipe name has no test-mode branch: the environment is always tried first, and an
		// empty value falls through to the system property.
		if ( mPipeName == null || mPipeName.length() == 0)
		{
			mPipeName = System.getProperty(KeyManagerConstant.TEAMCENTER_KEY_MANAGER_PIPE_ENV_NAME);
			if ( mPipeName == null || mPipeName.length() == 0)
			{
				// Reached only when both sources are missing or empty, so no client exists without
				// a pipe to talk to.
				String errorMsg = "TC_KEY_MANAGER_PIPE environment variable cannot be found or has no value.";
				throw new KeyManagerException(KeyManagerErrorCodes.CONFIGURATION_ERROR, errorMsg);
			}
		}
		// Connection parameters come from the shared TctpConfig instance under these two fixed
		// names; any failure there surfaces from the constructor.
		TctpParams params = TctpConfig.getInstance().getTctpClientParams("key_manager_api", "key_manager_client");
		mTctpClient = new TctpClient(params);
	}

	@Override
	public String encrypt(String component, byte[] clearText) throws KeyManagerException
	{
		// One round trip: serialize the request, post it, check the status, parse the cipher
		// package from the reply body.
		try
		{
			PostRequest postRequest = new PostRequest(mTctpClient, mPipeName, mPipeMode, mResource);
			postRequest.setHeader(KeyManagerConstant.OPERATION_HEADER, KeyManagerConstant.ENCRYPTION_REQUEST);
			EncryptionRequest encryptRequest = new EncryptionRequest(component, clearText);
			byte[] encryptRequestXMLBytes = encryptRequest.toXmlByteArray();
			// Guards against posting an empty body when serialization yields nothing; this is
			// reported as an internal error, not a transport one.
			if(encryptRequestXMLBytes == null || encryptRequestXMLBytes.length == 0)
			{
				throw new KeyManagerException(KeyManagerErrorCodes.INTERNAL_ERROR, "KeyManagerClient failed for Encryption Request: Serialized data was not generated. ");
			}
			postRequest.setBodyStream(new ByteArrayInputStream(encryptRequestXMLBytes));
			TctpResponse tctpResponse = postRequest.execute();
			// Any status other than OK is a failure, even when a body is present.
			if(tctpResponse.getStatusCode() != TctpStatus.SC_OK.getCode())
			{
				byte[] bodyBytes = tctpResponse.getBodyBytes();
				// With no body, only the status number can be reported; with a body, its UTF-8
				// text becomes the message under CLIENT_APPLICATION_ERROR.
				if(bodyBytes == null)
				{
					throw new KeyManagerException(KeyManagerErrorCodes.INTERNAL_ERROR, "KeyManagerClient failed for Encryption Request.  Status= "+tctpResponse.getStatusCode());
				}
				else
				{
					String errorMessage = new String(bodyBytes, StandardCharsets.UTF_8);
					throw new KeyManagerException(KeyManagerErrorCodes.CLIENT_APPLICATION_ERROR, errorMessage, null);
				}
			}
			// The reply is read as a stream and parsed straight into the response object, so the
			// body is consumed once here.
			InputStream responseBodyStream = tctpResponse.getBodyStream();
			EncryptionResponse encryptResponse = new EncryptionResponse(responseBodyStream);
			return encryptResponse.getCipherPackage();
		}
		catch(TctpException | TcPipeException e)
		{
			// Transport and pipe failures are wrapped as CONFIGURATION_ERROR with the original
			// exception kept as the cause, so callers see one exception type.
			throw new KeyManagerException(KeyManagerErrorCodes.CONFIGURATION_ERROR, "KeyManagerClient failed for Encryption Request. " + e.getMessage(), e);
		}
	}

	@Override
	public byte[] decrypt(String cipher) throws KeyManagerException
	{
		// Same request, status and parse sequence as encrypt, with the decryption header and the
		// cipher string as the body.
		try
		{
			PostRequest postRequest = new PostRequest(mTctpClient, mPipeName, mPipeMode, mResource);
			postRequest.setHeader(KeyManagerConstant.OPERATION_HEADER, KeyManagerConstant.DECRYPTION_REQUEST);
			DecryptionRequest decryptRequest = new DecryptionRequest(cipher);
			byte[] decryptRequestXMLBytes = decryptRequest.toXmlByteArray();
			if(decryptRequestXMLBytes == null || decryptRequestXMLBytes.length == 0)
			{
				throw new KeyManagerException(KeyManagerErrorCodes.INTERNAL_ERROR, "KeyManagerClient failed for Decryption Request: Serialized data was not generated. ");
			}
			postRequest.setBodyStream(new ByteArrayInputStream(decryptRequestXMLBytes));
			TctpResponse tctpResponse = postRequest.execute();
			if(tctpResponse.getStatusCode() != TctpStatus.SC_OK.getCode())
			{
				byte[] bodyBytes = tctpResponse.getBodyBytes();
				if(bodyBytes == null)
				{
					throw new KeyManagerException(KeyManagerErrorCodes.INTERNAL_ERROR, "KeyManagerClient failed for Decryption Request. Status= "+tctpResponse.getStatusCode());
				}
				else
				{
					String errorMessage = new String(bodyBytes, StandardCharsets.UTF_8);
					throw new KeyManagerException(KeyManagerErrorCodes.CLIENT_APPLICATION_ERROR, errorMessage, null);
				}
			}
			InputStream responseBodyStream = tctpResponse.getBodyStream();
			DecryptionResponse decryptResponse = new DecryptionResponse(responseBodyStream);
			// The clear text is returned as bytes as parsed, with no character decoding applied.
			byte[] decryptedText = decryptResponse.getClearText();
			return decryptedText;
		}
		catch(TctpParseException | TcPipeException e)
		{
			// Parse and pipe failures are wrapped as CONFIGURATION_ERROR, keeping the cause.
			throw new KeyManagerException(KeyManagerErrorCodes.CONFIGURATION_ERROR, "KeyManagerClient failed for Decryption Request. " + e.getMessage(), e);
		}
	}

	@Override
	public String hash(String component, byte[] clearText) throws KeyManagerException
	{
		// Same round-trip sequence as encrypt, but the reply carries a hash package instead of a
		// cipher package.
		try
		{
			PostRequest postRequest = new PostRequest(mTctpClient, mPipeName, mPipeMode, mResource);
			postRequest.setHeader(KeyManagerConstant.OPERATION_HEADER, KeyManagerConstant.HASH_REQUEST);
			HashRequest hashRequest = new HashRequest(component, clearText);
			byte[] hashRequestXMLBytes = hashRequest.toXmlByteArray();
			if(hashRequestXMLBytes == null || hashRequestXMLBytes.length == 0)
			{
				throw new KeyManagerException(KeyManagerErrorCodes.INTERNAL_ERROR, "KeyManagerClient failed for Hash Request: Serialized data was not generated. ");
			}
			postRequest.setBodyStream(new ByteArrayInputStream(hashRequestXMLBytes));
			TctpResponse tctpResponse = postRequest.execute();
			if(tctpResponse.getStatusCode() != TctpStatus.SC_OK.getCode())
			{
				byte[] bodyBytes = tctpResponse.getBodyBytes();
				if(bodyBytes == null)
				{
					throw new KeyManagerException(KeyManagerErrorCodes.INTERNAL_ERROR, "KeyManagerClient failed for Hash Request. Status= "+tctpResponse.getStatusCode());
				}
				else
				{
					String errorMessage = new String(bodyBytes, StandardCharsets.UTF_8);
					throw new KeyManagerException(KeyManagerErrorCodes.CLIENT_APPLICATION_ERROR, errorMessage, null);
				}
			}
			InputStream responseBodyStream = tctpResponse.getBodyStream();
			HashResponse hashResponse = new HashResponse(responseBodyStream);
			String hashPackage = hashResponse.getHashPackage();
			return hashPackage;
		}
		catch(TctpException | TcPipeException e)
		{
			throw new KeyManagerException(KeyManagerErrorCodes.CONFIGURATION_ERROR, "KeyManagerClient failed for Hash Request. " + e.getMessage(), e);
		}
	}

	@Override
	public boolean verifyHash(byte[] text, String hash) throws KeyManagerException
	{
		// The service, not this client, compares the text with the hash package; this method only
		// relays its verdict.
		try
		{
			PostRequest postRequest = new PostRequest(mTctpClient, mPipeName, mPipeMode, mResource);
			postRequest.setHeader(KeyManagerConstant.OPERATION_HEADER, KeyManagerConstant.VERIFY_HASH_REQUEST);
			VerifyHashRequest verifyHashRequest = new VerifyHashRequest(text, hash);
			byte[] verifyHashRequestXMLBytes = verifyHashRequest.toXmlByteArray();
			if(verifyHashRequestXMLBytes == null || verifyHashRequestXMLBytes.length == 0)
			{
				throw new KeyManagerException(KeyManagerErrorCodes.INTERNAL_ERROR, "KeyManagerClient failed for VerifyHash Request: Serialized data was not generated. ");
			}
			postRequest.setBodyStream(new ByteArrayInputStream(verifyHashRequestXMLBytes));
			TctpResponse tctpResponse = postRequest.execute();
			if(tctpResponse.getStatusCode() != TctpStatus.SC_OK.getCode())
			{
				byte[] bodyBytes = tctpResponse.getBodyBytes();
				if(bodyBytes == null)
				{
					throw new KeyManagerException(KeyManagerErrorCodes.INTERNAL_ERROR, "KeyManagerClient failed for VerifyHash Request. Status= "+tctpResponse.getStatusCode());
				}
				else
				{
					String errorMessage = new String(bodyBytes, StandardCharsets.UTF_8);
					throw new KeyManagerException(KeyManagerErrorCodes.CLIENT_APPLICATION_ERROR, errorMessage, null);
				}
			}
			InputStream responseBodyStream = tctpResponse.getBodyStream();
			VerifyHashResponse verifyHashResponse = new VerifyHashResponse(responseBodyStream);
			String verifyHashResult = verifyHashResponse.getResult();
			// Only a result of "true", in any case, yields true; any other string, including null,
			// yields false rather than an exception.
			return Boolean.parseBoolean(verifyHashResult);
		}
		catch(TctpException | TcPipeException e)
		{
			throw new KeyManagerException(KeyManagerErrorCodes.CONFIGURATION_ERROR, "KeyManagerClient failed for VerifyHash Request. " + e.getMessage(), e);
		}
	}

	@Override
	public boolean isKeyManagerPackage(String dataPackage)
	{
		// Decided locally from the prefix alone, so a string that merely begins with the prefix is
		// accepted without checking its contents.
		boolean isKeyMgrPkg	= false;
		// check for key manager cipher
		if (dataPackage != null && !dataPackage.isEmpty())
		{
			// The prefix must sit at offset 0; null or empty input never reaches this check and
			// returns false.
			if (dataPackage.startsWith(KeyManagerConstant.PACKAGE_PREFIX, 0))
			{
				isKeyMgrPkg	= true;
			}
		}
		return isKeyMgrPkg;
	}

	@Override
	public ArrayList<String> encryptLocal(String component, ArrayList<byte[]> clearTexts) throws KeyManagerException
	{
		try
		{
			// Batch encryption in one round trip rather than one request per value.
			PostRequest postRequest = new PostRequest(mTctpClient, mPipeName, mPipeMode, mResource);
			postRequest.setHeader(KeyManagerConstant.OPERATION_HEADER, KeyManagerConstant.ENCRYPT_LOCAL_REQUEST);
			// The request lists the component, the count, then each clear text Base64-encoded
			// under its index as element name, e.g. three inputs give elements "0", "1" and "2".
			SimpleXmlDocument reqDoc = new SimpleXmlDocument("Operation");
			reqDoc.addElement(KeyManagerConstant.COMPONENT_NAME, component);
			reqDoc.addElement(KeyManagerConstant.ARRAY_SIZE, Integer.toString(clearTexts.size()));
			for (int i = 0; i < clearTexts.size(); i++)
			{
				reqDoc.addElement(Integer.toString(i), DatatypeConverter.printBase64Binary(clearTexts.get(i)));
			}
			// The document is streamed directly as the body; unlike the single-value methods,
			// there is no empty-body check.
			InputStream is = reqDoc.toXmlInputStream();
			postRequest.setBodyStream(is);
			TctpResponse tctpResponse = postRequest.execute();
			if(tctpResponse.getStatusCode() != TctpStatus.SC_OK.getCode())
			{
				byte[] bodyBytes = tctpResponse.getBodyBytes();
				if (bodyBytes == null)
				{
					// Batch failures carry a message only, with no error code, unlike the
					// single-value methods.
					throw new KeyManagerException("KeyManagerClient execution failed for encryptLocal Request.  Status=" + tctpResponse.getStatusCode());
				}
				else
				{
					// The charset is named as a string, which is why UnsupportedEncodingException
					// is caught below.
					String errorMessage = new String(bodyBytes, "UTF-8");
					throw new KeyManagerException(errorMessage, null);
				}
			}
			InputStream responseBodyStream = tctpResponse.getBodyStream();
			SimpleXmlDocument respDoc = new SimpleXmlDocument("Operation", responseBodyStream);
			String sizeStr = respDoc.getElementValue(KeyManagerConstant.ARRAY_SIZE);
			// A non-numeric size makes parseInt throw NumberFormatException, which the catch below
			// does not wrap.
			int arraySize = Integer.parseInt(sizeStr);
			// The counts must match before any value is read; e.g. sending 3 and getting 2 back
			// throws, so the result is never partial.
			if (arraySize != clearTexts.size())
			{
				throw new KeyManagerException("Expected to encryptLocal " + clearTexts.size() + " values, returned " + arraySize + " values.");
			}
			ArrayList<String> cipherTexts	= new ArrayList<String>();
			for (int i = 0; i < arraySize; i++)
			{
				// Ciphers are read back by index, so the output order matches the input order.
				String cipher = respDoc.getElementValue(Integer.toString(i));
				cipherTexts.add(cipher);
			}
			return cipherTexts;
		}
		catch(TctpParseException | TcPipeException | UnsupportedEncodingException e)
		{
			// Wrapped without an error code, keeping the cause.
			throw new KeyManagerException("KeyManagerClient execution failed for encryptLocal Request. " + e.getMessage(), e);
		}
	}

	/**
	 * Decrypts a batch in one round trip, the counterpart of encryptLocal: each cipher package goes
	 * in an element named by its index, and each clear text comes back Base64-encoded under the same
	 * index. Exceptions here carry a message only, with no error code.
	 */
	@Override
	public ArrayList<byte[]> decryptLocal(ArrayList<String> ciphers) throws KeyManagerException
	{
		try
		{
			PostRequest postRequest = new PostRequest(mTctpClient, mPipeName, mPipeMode, mResource);
			postRequest.setHeader(KeyManagerConstant.OPERATION_HEADER, KeyManagerConstant.DECRYPT_LOCAL_REQUEST);
			SimpleXmlDocument reqDoc = new SimpleXmlDocument("Operation");
			// No component element is sent; the cipher packages themselves are passed as strings,
			// unencoded, under their indexes.
			reqDoc.addElement(KeyManagerConstant.ARRAY_SIZE, Integer.toString(ciphers.size()));
			for (int i = 0; i < ciphers.size(); i++)
			{
				reqDoc.addElement(Integer.toString(i), ciphers.get(i));
			}
			InputStream is = reqDoc.toXmlInputStream();
			postRequest.setBodyStream(is);
			TctpResponse tctpResponse = postRequest.execute();
			if(tctpResponse.getStatusCode() != TctpStatus.SC_OK.getCode())
			{
				byte[] bodyBytes = tctpResponse.getBodyBytes();
				if (bodyBytes == null)
				{
					throw new KeyManagerException("KeyManagerClient execution failed for decryptLocal Request.  Status=" + tctpResponse.getStatusCode());
				}
				else
				{
					String errorMessage = new String(bodyBytes, "UTF-8");
					throw new KeyManagerException(errorMessage, null);
				}
			}
			InputStream responseBodyStream = tctpResponse.getBodyStream();
			SimpleXmlDocument respDoc = new SimpleXmlDocument("Operation", responseBodyStream);
			String sizeStr = respDoc.getElementValue(KeyManagerConstant.ARRAY_SIZE);
			// A non-numeric size throws NumberFormatException unwrapped, as in encryptLocal.
			int arraySize = Integer.parseInt(sizeStr);
			// A count mismatch throws before any clear text is decoded.
			if (arraySize != ciphers.size())
			{
				throw new KeyManagerException("Expected to decryptLocal " + ciphers.size() + " values, returned " + arraySize + " values.");
			}
			ArrayList<byte[]> clearTexts = new ArrayList<byte[]>();
			for (int i = 0; i < arraySize; i++)
			{
				String clearText = respDoc.getElementValue(Integer.toString(i));
				// Reverses the Base64 encoding the service applies, giving back the raw clear-text
				// bytes.
				clearTexts.add(DatatypeConverter.parseBase64Binary(clearText));
			}
			return clearTexts;
		}
		catch(TctpParseException | TcPipeException | UnsupportedEncodingException e)
		{
			throw new KeyManagerException("KeyManagerClient execution failed for decryptLocal Request. " + e.getMessage(), e);
		}
	}

	/**
	 * A service is started in unit tests and environment variable is not set,
	 * therefore it is necessary to check whether it is enabled for tests or not.
	 * @return - true if the keymanager.test.enabled system property is set to true.
	 */
	private static boolean isTestEnabled()
	{
		// Read fresh on every call, so it reflects the property as set when the constructor runs.
		String keyManagerTestEnabled = System.getProperty("keymanager.test.enabled");
		// Matched ignoring case, so "TRUE" enables test mode; an absent property or any other
		// value leaves it off.
		if (keyManagerTestEnabled != null && keyManagerTestEnabled.equalsIgnoreCase("true"))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
