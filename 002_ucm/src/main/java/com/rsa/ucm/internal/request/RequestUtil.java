/*
 * Holds static helpers that encrypt and decrypt strings with a key held by the KeyManager bean,
 * and that turn a participant GUID into a readable label. Both crypto methods run the key fetch
 * and cipher step inside SecurityContext.doAs under the IMSProxy subject, so the key lookup runs
 * with that subject's rights. The label helper resolves the GUID to a principal and formats its
 * user ID and names.
 */
package com.rsa.ucm.internal.request;

import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.CryptoKey;
import com.rsa.ims.security.keymanager.KeyManager;
import com.rsa.ims.security.keymanager.KeyNotFoundException;
import com.rsa.ims.security.keymanager.KeyPasswordCheckException;
import com.rsa.ims.security.keymanager.sys.PermissionDeniedException;
import com.rsa.ims.security.keymanager.sys.SystemFingerprintException;
import com.rsa.ims.security.utils.DatabaseCryptoKey;
import com.rsa.ims.security.utils.KeyUtils;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.internal.common.IMSDomainObjectUtil;
import com.rsa.ucm.internal.common.IMSProxy;
import com.rsa.ucm.internal.common.WorkflowAuthenticationInfo;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.security.PrivilegedExceptionAction;

public class RequestUtil
{
    /**
     * Decrypts the bytes of encryptedValue with the key stored under "KeyManager.KMCK" and decodes
     * the plain bytes as UTF-8 text.
     */
    public static String decryptValue(final String encryptedValue) throws Exception
    {
        byte[] decryptedValue = null;
        IMSProxy imsProxyObject = (IMSProxy) ComponentUtils.getBean(IMSProxy.BEAN_NAME);
        // doAs runs the action as the proxy subject and returns its result as Object, hence the
        // cast to byte[].
        decryptedValue = (byte[]) SecurityContext.doAs(imsProxyObject.getSubject(), new PrivilegedExceptionAction<byte[]>()
        {
            public byte[] run()
            {
                byte[] decrypted = null;
                try
                {
                    KeyManager v_keyManager = (KeyManager) ComponentUtils.getBean("KeyManager");
                    CryptoKey key = KeyUtils.cast2CryptoKey(v_keyManager.fetch(null, "KeyManager.KMCK"));
                    // The same key object fills both constructor arguments, so this method and
                    // encryptValue use one key.
                    DatabaseCryptoKey dbCryptoKey = new DatabaseCryptoKey(key, key);
                    decrypted = dbCryptoKey.decrypt(encryptedValue.getBytes());
                }
                catch (CryptoException e)
                {
                    // This run() declares no checked exceptions, so each key or cipher failure is
                    // wrapped in SystemException, which leaves doAs and reaches the caller.
                    throw new SystemException(e);
                }
                catch (KeyNotFoundException e)
                {
                    throw new SystemException(e);
                }
                catch (KeyPasswordCheckException e)
                {
                    throw new SystemException(e);
                }
                catch (InsufficientPrivilegeException e)
                {
                    throw new SystemException(e);
                }
                return decrypted;
            }

        });

        // UTF-8 decoding matches the UTF-8 encoding encryptValue applies before encrypting.
        String decrypteddata = new String(decryptedValue, "UTF-8");
        return decrypteddata;
    }

    /**
     * Encrypts the UTF-8 bytes of value under the same fetched key and returns the cipher bytes
     * built into a String.
     */
    public static String encryptValue(final String value) throws Exception
    {

        byte[] encryptedValue = null;
        IMSProxy imsProxyObject = (IMSProxy) ComponentUtils.getBean(IMSProxy.BEAN_NAME);
        encryptedValue = (byte[]) SecurityContext.doAs(imsProxyObject.getSubject(), new PrivilegedExceptionAction<byte[]>()
        {
            public byte[] run()
            {
                byte[] encrypted = null;
                try
                {
                    KeyManager v_keyManager = (KeyManager) ComponentUtils.getBean("KeyManager");
                    CryptoKey key = KeyUtils.cast2CryptoKey(v_keyManager.fetch(null, "KeyManager.KMCK"));
                    DatabaseCryptoKey dbCryptoKey = new DatabaseCryptoKey(key, key);
                    // Fixing UTF-8 here lets decryptValue's UTF-8 decoding restore the same
                    // characters; the checked encoding exception is wrapped like the key errors.
                    encrypted = dbCryptoKey.encrypt(value.getBytes("UTF-8"));
                }
                catch (CryptoException e)
                {
                    throw new SystemException(e);
                }
                catch (KeyNotFoundException e)
                {
                    throw new SystemException(e);
                }
                catch (KeyPasswordCheckException e)
                {
                    throw new SystemException(e);
                }
                catch (InsufficientPrivilegeException e)
                {
                    throw new SystemException(e);
                }
                catch (UnsupportedEncodingException e)
                {
                    throw new SystemException(e);
                }
                return encrypted;
            }

        });

        String encrypteddata = new String(encryptedValue);

        return encrypteddata;
    }

    /**
     * Null or empty input is returned as given. Otherwise the GUID is resolved to a principal and
     * formatted as userID(lastName,firstName), or userID(lastName) when the first name is null; if
     * no principal is found the input string comes back unchanged.
     */
    public static String getParticipantString(String participantGUID) throws FileNotFoundException, PermissionDeniedException, SystemFingerprintException, Exception
    {

        if (participantGUID != null && participantGUID.length() >= 1)
        {
            String participantString = participantGUID;
            Principal participant = null;
            GUID guid = null;
            // Input equal to the configured command-client user is not parsed as a GUID; the GUID
            // of the principal in the current security context is used instead.
            if (participantString.equals(((WorkflowAuthenticationInfo) ComponentUtils.getBean(WorkflowAuthenticationInfo.BEAN_NAME)).getCmdClientUser()))
            {
                RSAPrincipal p = (RSAPrincipal) SecurityContext.getCurrentPrincipal();
                guid = p.getGuid();
            }
            else
            {
                // Any other input is parsed as an IMSGUID and its typed form converted to a GUID.
                IMSGUID imsGuid = new IMSGUID(participantGUID);
                guid = GUID.parse(imsGuid.getTypedGuid());
            }

            participant = IMSDomainObjectUtil.lookupPrincipal(guid);

            if (participant != null)
            {
                // Example: user ID "user1", last name "Last", first name "First" gives
                // "user1(Last,First)"; with a null first name it gives "user1(Last)".
                participantString = participant.getUserID() + "(" + participant.getLastName();

                if(participant.getFirstName() != null)
                    participantString = participantString + "," + participant.getFirstName() + ")";
                else
                    participantString = participantString + ")";

            }
            return participantString;
        }
        return participantGUID;
    }

}
