/*
 * Puts a token reported as lost into emergency-access mode and returns the emergency code on the
 * request. handleRequest reads the token serial and lost type from the attributes, then fetches
 * the "ucm" configuration map through the nested action, which runs under the IMSProxy Subject.
 * From that map it chooses the lost mode, the code lifetime and the code type. It then marks the
 * token's emergency record lost, sets its expiry and code, saves the record, and appends the code
 * as a TOKEN_EMERGENCY_ACCESS_CODE attribute. Checked failures become ProcessingFailedException
 * with an error code; any other exception becomes SystemException.
 */
package com.rsa.ucm.ssointegration.am.adapter;

import com.rsa.authmgr.admin.tokenmgt.data.TokenEmergencyAccessDTO;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.common.ProcessingFailedException;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.common.IMSProxy;
import com.rsa.ucm.ssointegration.AbstractAdapter;
import com.rsa.ucm.ssointegration.am.AMDomainObjectUtil;
import com.rsa.ucm.ssointegration.data.UCMAttribute;
import com.rsa.ucm.ssointegration.data.UCMRequest;

import java.security.PrivilegedExceptionAction;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.StringTokenizer;

import javax.security.auth.Subject;

public class PlaceTokenInEAMAdapter extends AbstractAdapter {

    /**
     * The request is changed in place and returned; its attribute array is replaced only after the
     * emergency record has been saved.
     */
    public UCMRequest handleRequest(UCMRequest request)
            throws ProcessingFailedException {
        try {
            UCMAttribute[] attribute = request.getAttribute();
            IMSProxy imsProxy = (IMSProxy) ComponentUtils.getBean(IMSProxy.BEAN_NAME);
            Subject subject = imsProxy.getSubject();
            Map values = null;
            String tokenSerial = null;
            int eaLostMode = 0;
            String lostModeType = null;
            String lostModeValue = null;
            String eaMode = null;
            String eaLifeTime = null;
            // Only the TOKEN_LOST_MODE values TOKEN_PERMANENTLY_LOST and TOKEN_TEMPORARY_LOST set
            // lostModeType; any other value leaves it unchanged. Other attribute names are
            // ignored, and a repeated serial keeps the last one.
            for (int iCounter = 0; iCounter < attribute.length; iCounter++) {
                if ("TOKEN_SERIAL_NUMBER".equals(attribute[iCounter].getName())) {
                    tokenSerial = (String) attribute[iCounter].getValue();
                } else if ("TOKEN_LOST_MODE".equals(attribute[iCounter]
                        .getName())) {
                    if ("TOKEN_PERMANENTLY_LOST".equals(attribute[iCounter]
                            .getValue())) {
                        lostModeType = (String) attribute[iCounter].getValue();
                    } else if ("TOKEN_TEMPORARY_LOST"
                            .equals(attribute[iCounter].getValue())) {
                        lostModeType = (String) attribute[iCounter].getValue();
                    }
                }
            }
            // The configuration is read inside SecurityContext.doAs, so the lookup runs as the
            // Subject obtained from IMSProxy.
            GetMetadataPrivilegedExceptionActionImpl getTokenMetaData = new GetMetadataPrivilegedExceptionActionImpl();
            values = (Map) SecurityContext.doAs(subject, getTokenMetaData);

            // Permanent and temporary loss each have their own lost-mode and lifetime keys in the
            // ucm map.
            if (lostModeType.equals("TOKEN_PERMANENTLY_LOST")) {
                lostModeValue = (String) values
                        .get("ucm.token.permanent.lostMode");
                eaLifeTime = (String) values
                        .get("ucm.token.permanent.eac.lifeTime");
            } else if (lostModeType.equals("TOKEN_TEMPORARY_LOST")) {
                lostModeValue = (String) values
                        .get("ucm.token.temporary.lostMode");
                eaLifeTime = (String) values
                        .get("ucm.token.temporary.eac.lifeTime");
            }

            // The three configured lost-mode names map to 3, 1 and 2; an unrecognised name leaves
            // eaLostMode at 0.
            if (lostModeValue.equals("DENY_AUTHENTICATION_WITH_TOKEN")) {
                eaLostMode = 3;
            } else if (lostModeValue.equals("ALLOW_AUTH_WITHTOKEN_ANYTIME")) {
                eaLostMode = 1;
            } else if (lostModeValue
                    .equals("ALLOW_AUTH_WITHTOKEN_AFTER_EACODE_EXPIRY")) {
                eaLostMode = 2;
            }
            Token token = AMDomainObjectUtil.getToken(tokenSerial);
            // The emergency record is fetched by the id of the token found from the serial, and it
            // is saved only at the end, by updateTokenEmergecyInfo.
            TokenEmergencyAccessDTO tokenEmergecyInfo = AMDomainObjectUtil
                    .getTokenEmergecyInfo(token.getId());
            tokenEmergecyInfo.setTokenLost(true);
            tokenEmergecyInfo.setLostMode(eaLostMode);
            GregorianCalendar now = new GregorianCalendar();
            int dateHSMTime = 0;
            int value = 0;
            // lifetime is stored as "<calendar field>;<amount>"
            java.util.StringTokenizer tokens = new java.util.StringTokenizer(
                    eaLifeTime, ";");
            String[] eacLifeTimeArr = new String[2];
            int seachLifeTimeArrCounter = 0;

            // Slot 0 receives the Calendar field constant and slot 1 the amount added to that
            // field.
            while (tokens.hasMoreTokens()) {
                eacLifeTimeArr[seachLifeTimeArrCounter] = tokens.nextToken();
                seachLifeTimeArrCounter++;
            }
            // For example, a lifetime of "5;3" adds 3 to Calendar.DATE, which gives a time three
            // days from now.
            now.add(Integer.parseInt(eacLifeTimeArr[0]), Integer
                    .parseInt(eacLifeTimeArr[1]));
            Date currentTime = now.getTime();
            Date hsmTime = token.getTokenShutdownDate();
            // The expiry is the earlier of that time and the token shutdown date, so emergency
            // access never outlasts the token; if shutdown is tomorrow and the lifetime is three
            // days, tomorrow is used.
            if (currentTime.before(hsmTime)) {
                tokenEmergecyInfo.setEaExpiration(currentTime);
            } else {
                tokenEmergecyInfo.setEaExpiration(hsmTime);
            }

            // One slot is added at the end for the emergency code; eacType below is always "tft"
            // or "ott", so exactly one branch fills it.
            UCMAttribute[] newAttribute = new UCMAttribute[attribute.length + 1];
            for (int i = 0; i < attribute.length; i++) {
                newAttribute[i] = attribute[i];
            }

            // One-time codes are used only when ucm.token.eac.allowed is exactly "1" and
            // ucm.token.eac.mode contains "ott"; every other case falls back to a temporary fixed
            // code.
            String eacAllowed = (String) values.get("ucm.token.eac.allowed");
            String eacType = "tft";

            if (eacAllowed.equals("1")) {
                String eacString = (String) values.get("ucm.token.eac.mode");
                if (eacString.indexOf("ott") != -1) {
                    eacType = "ott";
                }
            }

            if (eacType.trim().equals("ott")) {
                String ottSize = (String) values.get("ucm.token.eac.ott.size");
                // ucm.token.eac.ott.size gives how many one-time codes to generate; a non-numeric
                // value throws NumberFormatException, which reaches the generic handler and
                // becomes SystemException.
                int sizeOfCodes = Integer.parseInt(ottSize);
                // Mode 2 is paired with a cleared fixed code, a freshly generated code set and the
                // clear-unused-codes flag.
                tokenEmergecyInfo.setEaMode(2);
                tokenEmergecyInfo.setTemporaryFixedTokencode(null);
                String[] oneTimeTokenCodes = AMDomainObjectUtil.generateOneTimeTokencodes(token.getId(), sizeOfCodes);
                tokenEmergecyInfo.setOneTimeTokencodeSet(oneTimeTokenCodes);
                tokenEmergecyInfo.setClearUnusedCodes(true);
                newAttribute[attribute.length] = new UCMAttribute();
                newAttribute[attribute.length].setName("TOKEN_EMERGENCY_ACCESS_CODE");
                // All the one-time codes go back on the request as a single multi-valued
                // attribute.
                newAttribute[attribute.length].setValues(oneTimeTokenCodes);
            } else if (eacType.trim().equals("tft")) {
                String tft = null;
                // An existing emergency code is reused when the record has valid offline data and
                // already holds one; otherwise a new temporary fixed code is generated.
                if (tokenEmergecyInfo.isValidOfflineData() && tokenEmergecyInfo.getEmergencyAccessTokenCode() != null) {
                    tft = tokenEmergecyInfo.getEmergencyAccessTokenCode();
                } else {
                    tft = AMDomainObjectUtil.generateTemporaryFixedTokenCode(token.getId());
                }
                // Mode 1 is paired with the fixed code, which is returned as a single value.
                tokenEmergecyInfo.setEaMode(1);
                tokenEmergecyInfo.setTemporaryFixedTokencode(tft);
                newAttribute[attribute.length] = new UCMAttribute();
                newAttribute[attribute.length].setName("TOKEN_EMERGENCY_ACCESS_CODE");
                newAttribute[attribute.length].setValue(tft);
            }

            // The record is saved before the request is updated, so a failed save leaves the
            // request attributes untouched.
            AMDomainObjectUtil.updateTokenEmergecyInfo(tokenEmergecyInfo);
            request.setAttribute(newAttribute);
        } catch (ProcessingFailedException pe) {
            // This is already a ProcessingFailedException, so it is logged and rethrown without a
            // new error code.
            if (TRACE_LOG.isEnabled(Level.ERROR)) {
                TRACE_LOG.log(Level.ERROR, pe.getMessage());
            }
            throw pe;
        } catch (GUID.UnknownGUIDTypeException ue) {
            if (TRACE_LOG.isEnabled(Level.ERROR)) {
                TRACE_LOG.log(Level.ERROR, ue.getMessage());
            }
            // Each checked exception here is logged at ERROR and mapped to its own error code; for
            // example, ConcurrentUpdateException becomes CONCURRENT_UPDATE_ROW_VERSION.
            throw new ProcessingFailedException(ue.getMessage(),"INVALID_GUID");
        } catch (AuthenticationException ae) {
            if (TRACE_LOG.isEnabled(Level.ERROR)) {
                TRACE_LOG.log(Level.ERROR, ae.getMessage());
            }
            throw new ProcessingFailedException(ae.getMessage(),"AUTHN_MSG_UNEXPECTED_ERROR");
        } catch (UnexpectedDataStoreException ue) {
            if (TRACE_LOG.isEnabled(Level.ERROR)) {
                TRACE_LOG.log(Level.ERROR, ue.getMessage());
            }
            throw new ProcessingFailedException(ue.getMessage(),"UNEXPECTED_DATASORE_FAILURE");
        } catch (DataNotFoundException de) {
            if (TRACE_LOG.isEnabled(Level.ERROR)) {
                TRACE_LOG.log(Level.ERROR, de.getMessage());
            }
            throw new ProcessingFailedException(de.getMessage(),"DATA_NOT_FOUND");
        } catch (InsufficientPrivilegeException ie) {
            if (TRACE_LOG.isEnabled(Level.ERROR)) {
                TRACE_LOG.log(Level.ERROR, ie.getMessage());
            }
            throw new ProcessingFailedException(ie.getMessage(),"INSUFFICIENT_PRIVILEGE");
        } catch (DuplicateDataException de) {
            if (TRACE_LOG.isEnabled(Level.ERROR)) {
                TRACE_LOG.log(Level.ERROR, de.getMessage());
            }
            throw new ProcessingFailedException(de.getMessage(),"OBJECT_DUPLICATE");
        } catch (InvalidArgumentException e1) {
            if (TRACE_LOG.isEnabled(Level.ERROR)) {
                TRACE_LOG.log(Level.ERROR, e1.getMessage());
            }
            throw new ProcessingFailedException(e1.getMessage(),"INVALID_ARGUMENT");
        } catch (ConcurrentUpdateException e2) {
            if (TRACE_LOG.isEnabled(Level.ERROR)) {
                TRACE_LOG.log(Level.ERROR, e2.getMessage());
            }
            throw new ProcessingFailedException(e2.getMessage(),"CONCURRENT_UPDATE_ROW_VERSION");
        } catch (CryptoException e4) {
            if (TRACE_LOG.isEnabled(Level.ERROR)) {
                TRACE_LOG.log(Level.ERROR, e4.getMessage());
            }
            throw new ProcessingFailedException(e4.getMessage(),"EMERGENCY_CODE_GENERATION_ERROR");
        } catch (Exception e5) {
            if (TRACE_LOG.isEnabled(Level.ERROR)) {
                TRACE_LOG.log(Level.ERROR, e5.getMessage());
            }
            // Anything not listed above, including runtime exceptions, is wrapped in
            // SystemException.
            throw new SystemException(e5);
        }
        return request;
    }

    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(PlaceTokenInEAMAdapter.class);

    /**
     * Runs under SecurityContext.doAs; it returns the whole "ucm" configuration group from the
     * UCMConfiguration bean and also keeps it in values.
     */
    private class GetMetadataPrivilegedExceptionActionImpl implements
            PrivilegedExceptionAction {
        Map values = null;

        public Map run() throws InsufficientPrivilegeException,
                DataNotFoundException {
            UCMConfiguration ucmConfig = (UCMConfiguration) ComponentUtils.getBean("UCMConfiguration");
            values = ucmConfig.getConfiguration("ucm");
            return values;
        }
    }
}
