// Stand-in for the key manager service, which can't be had here. It serves KeyManagerClient's
// operations over the transport stand-in, on a Unix-domain socket at the pipe path, reading each
// request and writing each reply with the project's own xml classes. Keys live in memory for as long
// as it runs: per policy, an AES key for cipher packages (AES/GCM) and an HMAC-SHA256 key for hash
// packages. Usage: KeyManagerServiceStandIn <pipePath> [policyName ...]; the default policy is
// Teamcenter.
package com.teamcenter.keymanager.standin;

import com.teamcenter.keymanager.KeyManagerConstant;
import com.teamcenter.keymanager.KeyManagerException;
import com.teamcenter.keymanager.xml.DecryptionRequest;
import com.teamcenter.keymanager.xml.DecryptionResponse;
import com.teamcenter.keymanager.xml.EncryptionRequest;
import com.teamcenter.keymanager.xml.EncryptionResponse;
import com.teamcenter.keymanager.xml.HashRequest;
import com.teamcenter.keymanager.xml.HashResponse;
import com.teamcenter.keymanager.xml.SimpleXmlDocument;
import com.teamcenter.keymanager.xml.VerifyHashRequest;
import com.teamcenter.keymanager.xml.VerifyHashResponse;
import com.teamcenter.tctp.TctpMessage;
import com.teamcenter.tctp.TctpStatus;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class KeyManagerServiceStandIn implements Closeable
{
    private static final String PACKAGE_HEAD = KeyManagerConstant.PACKAGE_PREFIX + KeyManagerConstant.PACKAGE_VERSION + ":";
    private static final int IV_LENGTH = 12;

    private final Map<String, SecretKey> mSecretKeys = new HashMap<>();
    private final Map<String, SecretKey> mHashKeys = new HashMap<>();
    private final SecureRandom mRandom = new SecureRandom();
    private final ServerSocketChannel mServer;

    public KeyManagerServiceStandIn(Path pipe, String... policies) throws IOException, GeneralSecurityException
    {
        KeyGenerator aes = KeyGenerator.getInstance("AES");
        aes.init(256);
        KeyGenerator hmac = KeyGenerator.getInstance("HmacSHA256");
        for (String policy : policies) {
            mSecretKeys.put(policy, aes.generateKey());
            mHashKeys.put(policy, hmac.generateKey());
        }
        Files.deleteIfExists(pipe);
        mServer = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        mServer.bind(UnixDomainSocketAddress.of(pipe));
    }

    public static void main(String[] args) throws Exception
    {
        if (args.length == 0) {
            System.err.println("Usage: KeyManagerServiceStandIn <pipePath> [policyName ...]");
            System.exit(2);
        }
        String[] policies = args.length > 1 ? Arrays.copyOfRange(args, 1, args.length) : new String[] { "Teamcenter" };
        KeyManagerServiceStandIn service = new KeyManagerServiceStandIn(Path.of(args[0]), policies);
        System.out.println("Key manager service stand-in serving on " + args[0] + " for policies " + Arrays.toString(policies));
        service.serve();
    }

    /** Answers one request per connection until close() is called. */
    public void serve() throws IOException
    {
        while (true) {
            try (SocketChannel channel = mServer.accept()) {
                TctpMessage request = TctpMessage.readFrom(Channels.newInputStream(channel));
                answer(request).writeTo(Channels.newOutputStream(channel));
            }
            catch (ClosedChannelException e) {
                return;
            }
            catch (IOException e) {
                System.err.println("Key manager service stand-in: request dropped: " + e);
            }
        }
    }

    @Override
    public void close() throws IOException
    {
        mServer.close();
    }

    private TctpMessage answer(TctpMessage request)
    {
        String operation = String.valueOf(request.headers.get(KeyManagerConstant.OPERATION_HEADER));
        InputStream body = request.body == null ? null : new ByteArrayInputStream(request.body);
        try {
            byte[] reply;
            switch (operation) {
                case KeyManagerConstant.ENCRYPTION_REQUEST: {
                    EncryptionRequest encryptionRequest = new EncryptionRequest(body);
                    reply = new EncryptionResponse(encrypt(encryptionRequest.getComponentName(), encryptionRequest.getClearText())).toXmlByteArray();
                    break;
                }
                case KeyManagerConstant.DECRYPTION_REQUEST:
                    reply = new DecryptionResponse(decrypt(new DecryptionRequest(body).getCipherPackage())).toXmlByteArray();
                    break;
                case KeyManagerConstant.HASH_REQUEST: {
                    HashRequest hashRequest = new HashRequest(body);
                    reply = new HashResponse(pack(hashRequest.getComponentName(), mac(hashRequest.getComponentName(), hashRequest.getClearText()))).toXmlByteArray();
                    break;
                }
                case KeyManagerConstant.VERIFY_HASH_REQUEST: {
                    VerifyHashRequest verifyRequest = new VerifyHashRequest(body);
                    String[] hashPackage = unpack(verifyRequest.getHashedText());
                    boolean result = MessageDigest.isEqual(Base64.getDecoder().decode(hashPackage[1]), mac(hashPackage[0], verifyRequest.getClearText()));
                    reply = new VerifyHashResponse(String.valueOf(result)).toXmlByteArray();
                    break;
                }
                case KeyManagerConstant.ENCRYPT_LOCAL_REQUEST:
                case KeyManagerConstant.DECRYPT_LOCAL_REQUEST:
                    reply = answerList(operation, new SimpleXmlDocument(KeyManagerConstant.OPERATION_HEADER, body));
                    break;
                default:
                    throw new KeyManagerException("Unknown operation: " + operation);
            }
            return new TctpMessage(String.valueOf(TctpStatus.SC_OK.getCode()), Map.of(), reply);
        }
        catch (Exception e) {
            String message = e.getMessage() == null ? e.toString() : e.getMessage();
            return new TctpMessage(String.valueOf(TctpStatus.SC_BAD_REQUEST.getCode()), Map.of(), message.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** encryptLocal and decryptLocal: ArraySize, then one value per index, each in and out. */
    private byte[] answerList(String operation, SimpleXmlDocument request) throws Exception
    {
        String component = request.getElementValue(KeyManagerConstant.COMPONENT_NAME);
        int size = Integer.parseInt(request.getElementValue(KeyManagerConstant.ARRAY_SIZE));
        SimpleXmlDocument reply = new SimpleXmlDocument(KeyManagerConstant.OPERATION_HEADER);
        reply.addElement(KeyManagerConstant.ARRAY_SIZE, Integer.toString(size));
        for (int i = 0; i < size; i++) {
            String value = request.getElementValue(Integer.toString(i));
            reply.addElement(Integer.toString(i), operation.equals(KeyManagerConstant.ENCRYPT_LOCAL_REQUEST)
                ? encrypt(component, Base64.getDecoder().decode(value))
                : Base64.getEncoder().encodeToString(decrypt(value)));
        }
        return reply.toXmlByteArray();
    }

    private String encrypt(String policy, byte[] clearText) throws GeneralSecurityException, KeyManagerException
    {
        byte[] data = new byte[IV_LENGTH];
        mRandom.nextBytes(data);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key(mSecretKeys, policy, "secret key"), new GCMParameterSpec(128, data));
        byte[] encrypted = cipher.doFinal(clearText);
        data = Arrays.copyOf(data, IV_LENGTH + encrypted.length);
        System.arraycopy(encrypted, 0, data, IV_LENGTH, encrypted.length);
        return pack(policy, data);
    }

    private byte[] decrypt(String cipherPackage) throws KeyManagerException
    {
        String[] parts = unpack(cipherPackage);
        SecretKey key = key(mSecretKeys, parts[0], "secret key");
        try {
            byte[] data = Base64.getDecoder().decode(parts[1]);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, IV_LENGTH));
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        }
        catch (GeneralSecurityException | RuntimeException e) {
            throw new KeyManagerException("Cannot open cipher package: " + e.getMessage());
        }
    }

    private byte[] mac(String policy, byte[] clearText) throws GeneralSecurityException, KeyManagerException
    {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(key(mHashKeys, policy, "hash"));
        return mac.doFinal(clearText);
    }

    private static SecretKey key(Map<String, SecretKey> keys, String policy, String kind) throws KeyManagerException
    {
        SecretKey key = keys.get(policy);
        if (key == null) {
            throw new KeyManagerException("Unknown " + kind + " policy: " + policy);
        }
        return key;
    }

    /** A package is PACKAGE_PREFIX, PACKAGE_VERSION, ":", the policy, ":", then the data in Base64. */
    private static String pack(String policy, byte[] data)
    {
        return PACKAGE_HEAD + policy + ":" + Base64.getEncoder().encodeToString(data);
    }

    private static String[] unpack(String dataPackage) throws KeyManagerException
    {
        int split = dataPackage == null ? -1 : dataPackage.lastIndexOf(':');
        if (split < PACKAGE_HEAD.length() || !dataPackage.startsWith(PACKAGE_HEAD)) {
            throw new KeyManagerException("Not a key manager package.");
        }
        return new String[] { dataPackage.substring(PACKAGE_HEAD.length(), split), dataPackage.substring(split + 1) };
    }
}
