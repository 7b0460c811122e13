/*
 * Shared string constants for the key manager: element names of the XML request and response
 * messages, an operation header name, MIME content types, environment variable names, a package
 * prefix and version, a secure-store label and execution mode values. The xml message classes use
 * these as the root and child element names of each message, and a received message parses only
 * when its root name equals one of these values exactly.
 */
package com.teamcenter.keymanager;

public class KeyManagerConstant
{
    public static  final String OPERATION_HEADER = "Operation";    
    public static  final String ENCRYPTION_REQUEST = "EncryptionRequest";
    /**
     * Child element names such as COMPONENT_NAME, CLEAR_TEXT, CIPHER_PACKAGE and HASH_PACKAGE also
     * become field names in BaseXml.parseXML, which looks up "m" plus the name, for example
     * mClearText; changing one of these values breaks parsing unless the matching fields are
     * renamed too.
     */
    public static  final String COMPONENT_NAME = "ComponentName";    
    public static  final String CLEAR_TEXT = "ClearText";
    
    public static  final String ENCRYPTION_RESPONSE = "EncryptionResponse";
    public static  final String CIPHER_PACKAGE = "CipherPackage";

    public static  final String DECRYPTION_REQUEST = "DecryptionRequest";    
    public static  final String DECRYPTION_RESPONSE = "DecryptionResponse";
    
    public static  final String HASH_REQUEST = "HashRequest";
    public static  final String HASH_RESPONSE = "HashResponse";
    public static  final String HASH_PACKAGE = "HashPackage";
   
     public static  final String VERIFY_HASH_REQUEST = "VerifyHashRequest";    
    public static  final String VERIFY_HASH_RESPONSE = "VerifyHashResponse";
    public static  final String HASHED_TEXT = "HashedText";
    public static  final String RESULT = "Result";

    /**
     * XML element names are case-sensitive, so the lower-case first letter of these message names
     * is part of the name and must be kept.
     */
    public static  final String ENCRYPT_LOCAL_REQUEST = "encryptLocalRequest";
    public static  final String ENCRYPT_LOCAL__RESPONSE = "encryptLocalResponse";
    
    public static  final String DECRYPT_LOCAL_REQUEST = "decryptLocalRequest";
    public static  final String DECRYPT_LOCAL_RESPONSE = "decryptLocalResponse";

    public static  final String CLEAR_TEXTS = "ClearTexts";
    public static  final String CIPHER_PACKAGES = "CipherPackages";
    public static  final String ARRAY_SIZE = "ArraySize";

    public static  final String GET_WRAPPED_SECRET_KEY_BY_ID_REQUEST = "getWrappedSecretKeyByIdRequest";    
    public static  final String GET_WRAPPED_SECRET_KEY_BY_ID_RESPONSE = "getWrappedSecretKeyByIdResponse";
    
    public static  final String GET_WRAPPED_SECRET_KEY_BY_COMPONENT_REQUEST = "getWrappedSecretKeyByComponentRequest";    
    public static  final String GET_WRAPPED_SECRET_KEY_BY_COMPONENT_RESPONSE = "getWrappedSecretKeyByComponentResponse";
    
    public static  final String KEY_ID = "KeyId";
    public static  final String WRAPPER_ID = "WrapperId";
    public static  final String WRAPPED_KEY = "WrappedKey";

    /**
     * The charset in these types matches the UTF-8 bytes that the xml message classes write.
     */
    public static final String TEXT_XML_CONTENT_TYPE = "text/xml;charset=utf-8";
	public static final String TEXT_HTML_CONTENT_TYPE = "text/html;charset=utf-8";
    public static final String APPLICATION_OCTET_STREAM = "application/octet-stream";
    public static final String TEAMCENTER_KEY_MANAGER_PIPE_ENV_NAME = "TC_KEY_MANAGER_PIPE";
    public static  final String TEAMCENTER_USE_KEYMANAGER = "TC_USE_KEYMANAGER";
	
    public static final String PACKAGE_PREFIX = "TcKey";
    public static final String PACKAGE_VERSION = "V01";
    
    
   public static final String SECURESTORE_ROOTCA_CRT_LABEL = "KMRootCA";
    
    // Secondary server information
    public static final String SECONDARY_SERVER = "SECONDARY_SERVER";
    public static final String EXECUTION_MODE = "ExecutionMode";
    public static final String SETUP_EXECUTION_MODE = "setup";
    public static final String START_EXECUTION_MODE = "start";
    

}
