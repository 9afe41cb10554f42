/*
 * Runs token-management operations under the proxy subject held by the IMSProxy bean. Most public
 * methods build a private PrivilegedExceptionAction that stores the arguments, pass it to
 * SecurityContext.doAs with getProxySubject(), and cast the result back. The checked exception
 * types each method declares are rethrown unchanged, and any other exception is wrapped in a
 * SystemException. Beans are fetched by name through ComponentUtils on every call and the class
 * has no fields, so calls share no state. fetchToken combines the device-type lookup, the caller's
 * domain scope and searchToken to pick a free token; the other helpers pad serial numbers, merge
 * attribute values, check the license and look up PIN policy.
 */
package com.rsa.ucm.ssointegration.am;

import com.rsa.authmgr.admin.ctkip.data.CTKIPActivationCodeDTO;
import com.rsa.authmgr.admin.ctkip.data.CTKIPActivationCodeGUIHelperDTO;
import com.rsa.authmgr.admin.tokenmgt.CTKIPActivationCodeHelper;
import com.rsa.authmgr.admin.tokenmgt.data.DistributeSoftTokenRequest;
import com.rsa.authmgr.admin.tokenmgt.data.ReplaceTokenDTO;
import com.rsa.authmgr.admin.tokenmgt.data.TokenEmergencyAccessDTO;
import com.rsa.authmgr.internal.admin.attributemgt.dal.AttributeDefinition;
import com.rsa.authmgr.internal.admin.attributemgt.dal.TokenAttributeValue;
import com.rsa.authmgr.internal.admin.license.b;
import com.rsa.authmgr.internal.admin.policymgt.RuntimeProtectedSecretPolicy;
import com.rsa.authmgr.internal.admin.policymgt.RuntimeTokenPolicy;
import com.rsa.authmgr.internal.admin.policymgt.util.a;
import com.rsa.authmgr.internal.admin.selfservicetokenmgt.SelfServiceTokenInfoAdministration;
import com.rsa.authmgr.internal.admin.selfservicetokenmgt.dal.SelfServiceTokenInfo;
import com.rsa.authmgr.internal.admin.tokenmgt.GenerateEmergencyAccessCode;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenPINStatus;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenTypesAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.SoftTokenDeviceType;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.TokenType;
import com.rsa.authmgr.internal.admin.tokenmgt.impl.SoftTokenExporterFactory;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.InvalidConfigurationException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.PermissionType;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.AdminRole;
import com.rsa.ims.admin.AdminRoleAdministration;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.license.LicenseCheckResult;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.internal.common.IMSDomainObjectUtil;
import com.rsa.ucm.internal.common.IMSProxy;
import com.rsa.ucm.ssointegration.data.UCMAttribute;

import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.Subject;

/**
 * Has only static methods and private static nested action classes; each action instance is built
 * for one doAs call and then dropped.
 */
public class AMDomainObjectUtil {

	/**
	 * Fetched again on every call, so each doAs below runs under whatever subject the IMSProxy
	 * bean returns at that moment.
	 */
	private static Subject getProxySubject() {
		return ((IMSProxy) ComponentUtils.getBean(IMSProxy.BEAN_NAME))
				.getSubject();
	}

	/**
	 * Looked up by bean name on each call rather than cached; the two getters below follow the
	 * same pattern.
	 */
	private static TokenAdministration getTokenAdministration() {
		return (TokenAdministration) ComponentUtils
				.getBean("TokenAdministration");
	}

	private static SelfServiceTokenInfoAdministration getSelfServiceTokenInfoAdministration() {
		return (SelfServiceTokenInfoAdministration) ComponentUtils
				.getBean("SelfServiceTokenInfoAdministration");
	}

	private static TokenTypesAdministration getTokenTypesAdministration() {
		return (TokenTypesAdministration) ComponentUtils
				.getBean("TokenTypesAdministration");
	}

	/**
	 * Brings a serial number to exactly 12 characters. A shorter one gets leading zeros, so
	 * "12345" becomes "000000012345". A longer one keeps only its first 12 characters, so
	 * "1234567890123" becomes "123456789012". A 12-character input is returned unchanged.
	 */
	public static String normalizeTokenSerialNumber(String serialNumber) {

		// Null or whitespace-only input skips normalization and is returned as given. Lengths
		// below are measured on the untrimmed string, so surrounding spaces count toward the 12.
		if (serialNumber != null && !serialNumber.trim().equals("")) {
			String zeroStringId1 = "000000000000";
			String zeros1 = null;

			if (serialNumber.length() < zeroStringId1.length()) {
				// Takes as many zeros as are missing; an 8-character serial takes 12 - 8 = 4
				// zeros.
				zeros1 = zeroStringId1.substring(0, zeroStringId1.length()
						- serialNumber.length());
				return zeros1 + serialNumber;
			} else if (serialNumber.length() > zeroStringId1.length()) {
				return serialNumber.substring(0, zeroStringId1.length());
			}
		}

		return serialNumber;
	}

	/**
	 * The serial is passed to lookupBySerialNumber exactly as given; no padding through
	 * normalizeTokenSerialNumber happens here.
	 */
	public static Token getToken(String serialNumber)
			throws DataNotFoundException {
		Token token = null;
		try {
			PrivilegedExceptionAction action = new GetTokenPrivilegedExceptionActionImpl(
					serialNumber);
			token = (Token) SecurityContext.doAs(getProxySubject(), action);

		} catch (DataNotFoundException e) {
			// DataNotFoundException is kept as its own type so callers can tell "no such token"
			// apart from other failures; everything else, including a privilege failure from the
			// action, becomes SystemException.
			throw e;
		} catch (Exception e) {
			throw new SystemException(e);
		}
		return token;
	}

	/**
	 * Assigns the token to the principal through TokenAdministration.linkPrincipal under the proxy
	 * subject. The four declared store and data exceptions pass through;
	 * InsufficientPrivilegeException and InvalidArgumentException thrown by the action are wrapped
	 * in SystemException.
	 */
	public static void linkTokenWithPrincipal(GUID tokenGUID, GUID principalGUID)
			throws UnexpectedDataStoreException, DataNotFoundException,
			DuplicateDataException, ConcurrentUpdateException {
		try {
			PrivilegedExceptionAction action = new LinkPrincipalPrivilegedExceptionActionImpl(
					tokenGUID, principalGUID);
			SecurityContext.doAs(getProxySubject(), action);
		} catch (UnexpectedDataStoreException e) {
			throw e;
		} catch (DataNotFoundException e) {
			throw e;
		} catch (DuplicateDataException e) {
			throw e;
		} catch (ConcurrentUpdateException e) {
			throw e;
		} catch (Exception e) {
			throw new SystemException(e);
		}
	}

	/**
	 * Persists the whole Token object through TokenAdministration.update. Callers such as the
	 * attribute merge must finish changing the token before calling this.
	 */
	public static void updateToken(Token token)
			throws UnexpectedDataStoreException, ConcurrentUpdateException,
			DataNotFoundException, ObjectInUseException, DuplicateDataException {
		try {
			PrivilegedExceptionAction action = new UpdateTokenPrivilegedExceptionActionImpl(
					token);
			SecurityContext.doAs(getProxySubject(), action);
		} catch (UnexpectedDataStoreException e) {
			throw e;
		} catch (DataNotFoundException e) {
			throw e;
		} catch (DuplicateDataException e) {
			throw e;
		} catch (ConcurrentUpdateException e) {
			throw e;
		} catch (ObjectInUseException e) {
			throw e;
		} catch (Exception e) {
			throw new SystemException(e);
		}
	}

	/**
	 * Associates a soft token with a soft-token device type by their GUIDs; only the three
	 * declared exception types reach the caller unwrapped.
	 */
	public static void linkSoftwareTokenWithDeviceType(GUID tokenID,
			GUID deviceTypeID) throws DataNotFoundException,
			ConcurrentUpdateException, UnexpectedDataStoreException {
		try {
			PrivilegedExceptionAction action = new LinkSoftTokensWithDeviceTypePrivilegedExceptionActionImpl(
					tokenID, deviceTypeID);
			SecurityContext.doAs(getProxySubject(), action);
		} catch (UnexpectedDataStoreException e) {
			throw e;
		} catch (DataNotFoundException e) {
			throw e;
		} catch (ConcurrentUpdateException e) {
			throw e;
		} catch (Exception e) {
			throw new SystemException(e);
		}
	}

	/**
	 * Finds self-service settings either by token type or by soft-token device type, depending on
	 * tokenCategory; see the action class for how the category is matched.
	 */
	public static SelfServiceTokenInfo getSelfServiceTokenInfo(
			GUID tokenTypeKeyGUID, String tokenCategory)
			throws DataNotFoundException {
		SelfServiceTokenInfo selfServiceTokenInfo = null;
		try {
			PrivilegedExceptionAction action = new GetSelfServiceTokenInfoPrivilegedExceptionActionImpl(
					tokenTypeKeyGUID, tokenCategory);
			selfServiceTokenInfo = (SelfServiceTokenInfo) SecurityContext
					.doAs(getProxySubject(), action);
		} catch (DataNotFoundException e) {
			throw e;
		} catch (Exception e) {
			throw new SystemException(e);
		}
		return selfServiceTokenInfo;
	}

	/**
	 * Resolves the device-type record whose plugin module name and family key fetchToken and
	 * enableCTKIP rely on.
	 */
	public static SoftTokenDeviceType getSoftTokenDeviceType(
			GUID tokenDeviceTypeGUID) throws DataNotFoundException {
		SoftTokenDeviceType tokenDeviceType = null;
		try {
			PrivilegedExceptionAction action = new GetSoftTokenDeviceTypePrivilegedExceptionActionImpl(
					tokenDeviceTypeGUID);
			tokenDeviceType = (SoftTokenDeviceType) SecurityContext.doAs(
					getProxySubject(), action);
		} catch (DataNotFoundException e) {
			throw e;
		} catch (Exception e) {
			throw new SystemException(e);
		}
		return tokenDeviceType;
	}

	/**
	 * The limit is passed straight to TokenAdministration.searchToken; fetchToken calls this with
	 * a limit of 1 for each security domain.
	 */
	public static Token[] searchToken(Filter filter, String searchBase,
			String searchScope, int limit) throws UnexpectedDataStoreException {
		Token[] token = null;
		try {
			PrivilegedExceptionAction action = new SearchTokenPrivilegedExceptionActionImpl(
					filter, searchBase, searchScope, limit);
			token = (Token[]) SecurityContext.doAs(getProxySubject(), action);
		} catch (UnexpectedDataStoreException e) {
			throw e;
		} catch (Exception e) {
			throw new SystemException(e);
		}
		return token;
	}

	/**
	 * Hands the tokens to the exporter picked by pluginModuleName and returns the GUID of the file
	 * it produced. Five store and data exception types pass through, and anything else is wrapped.
	 */
	public static GUID generateSeedFile(Token[] tokenArray,
			DistributeSoftTokenRequest distributeSoftTokenRequest,
			String pluginModuleName) throws UnexpectedDataStoreException,
			DataNotFoundException, ConcurrentUpdateException,
			ObjectInUseException, DuplicateDataException {
		GUID fileGUID = null;
		try {
			PrivilegedExceptionAction action = new GetSeedFilePrivilegedExceptionActionImpl(
					tokenArray, distributeSoftTokenRequest, pluginModuleName);
			fileGUID = (GUID) SecurityContext.doAs(getProxySubject(), action);
		} catch (UnexpectedDataStoreException e) {
			throw e;
		} catch (DataNotFoundException e) {
			throw e;
		} catch (DuplicateDataException e) {
			throw e;
		} catch (ConcurrentUpdateException e) {
			throw e;
		} catch (ObjectInUseException e) {
			throw e;
		} catch (Exception e) {
			throw new SystemException(e);
		}
		return fileGUID;
	}

	/**
	 * Computes the attribute values a token should carry and merges them into the set from
	 * token.getTokenAttrsValues(), which is modified in place and returned. Each definition with
	 * an editable default takes its value from the UCM attribute whose name equals the definition
	 * id's typed GUID string. A definition whose default is not editable always uses that default.
	 * Definitions that end with a null value are skipped.
	 */
	public static Set getTokenAttributeValues(Token token,
			UCMAttribute[] ucmAttributes, Collection attributeDefinitions) {
		Set setTokenAttValues = new HashSet();
		TokenAttributeValue tokenAttributeValue = null;

		// With null or empty definitions no values are built, so the else branch below clears the
		// token's set.
		if (attributeDefinitions != null && attributeDefinitions.size() > 0) {
			AttributeDefinition attributeDefinition = null;
			String value = null;

			Iterator attributeDefinitionIterator = attributeDefinitions
					.iterator();

			while (attributeDefinitionIterator.hasNext()) {
				attributeDefinition = (AttributeDefinition) attributeDefinitionIterator
						.next();

				if (attributeDefinition.isDefaultValueEditable()) {
					// The loop does not stop at the first match, so if several UCM attributes
					// share a name the last one wins. ucmAttributes must be non-null whenever any
					// definition is editable.
					for (int i = 0; i < ucmAttributes.length; i++) {
						if (attributeDefinition.getId().getTypedGuid().equals(
								ucmAttributes[i].getName())) {
							value = (String) ucmAttributes[i].getValue();
						}
					}
				} else {
					value = attributeDefinition.getDefaultValue();
				}

				if (value != null) {
					tokenAttributeValue = constructTokenAttributeValue(token,
							attributeDefinition, value);
					setTokenAttValues.add(tokenAttributeValue);
					// Reset so a value found for one definition cannot carry over to the next
					// definition.
					value = null;
				}
			}
		}

		// The next three steps leave the token's set equal to the newly built set under
		// TokenAttributeValue.equals, while keeping existing instances that already match. For
		// example, existing {A, B} and new {B', C} with B equal to B' gives retainAll {B},
		// removeAll leaves {C}, and addAll gives {B, C}.
		Set tmpTokenAttributeValues = token.getTokenAttrsValues();

		if (setTokenAttValues.size() > 0) {
			tmpTokenAttributeValues.retainAll(setTokenAttValues);
			setTokenAttValues.removeAll(tmpTokenAttributeValues);
			tmpTokenAttributeValues.addAll(setTokenAttValues);
		} else {
			// Removing a collection from itself empties it, so a token ends with no attribute
			// values when nothing was computed.
			tmpTokenAttributeValues.removeAll(tmpTokenAttributeValues);
		}

		return tmpTokenAttributeValues;
	}

	/**
	 * Links the new value to its definition id and to the token, and copies the token's security
	 * domain onto the value.
	 */
	private static TokenAttributeValue constructTokenAttributeValue(
			Token token, AttributeDefinition attributeDefinition, String value) {
		TokenAttributeValue tokenAttributeValue = new TokenAttributeValue();

		tokenAttributeValue.setAttrDefinition(attributeDefinition.getId());
		tokenAttributeValue.setAMToken(token);
		tokenAttributeValue.setSecurityDomainId(token.getSecurityDomainId());
		tokenAttributeValue.setValue(value);

		return tokenAttributeValue;
	}

	/**
	 * Ties a pre-generated CTKIP activation code to the token and returns two Modification
	 * entries, each built with code 1, named CTKIP_AUTH_CODE and CTKIP_TOKEN_KEY_GENERATION_URL.
	 * The token must already have a principal, because its principal id is dereferenced.
	 */
	public static ArrayList enableCTKIP(Token token,
			SoftTokenDeviceType deviceType) throws DataNotFoundException,
			ObjectInUseException, DuplicateDataException {

		ArrayList modifications = new ArrayList();

		try {

			CTKIPActivationCodeHelper ctkipActivationCodeHelper = CTKIPActivationCodeHelper
					.getInstance();

			CTKIPActivationCodeGUIHelperDTO authCodeGUIHelperDto = null;
			try {
				// Any exception thrown by this lookup other than the two caught below goes to the
				// outer catch and becomes SystemException.
				authCodeGUIHelperDto = ctkipActivationCodeHelper
						.lookupCTKIPServiceURLs();
			} catch (InsufficientPrivilegeException e) {
				// The converted InsufficientPrivilegeException is not among the outer catch's
				// rethrown types, so it also ends up wrapped in SystemException.
				throw new com.rsa.common.InsufficientPrivilegeException(e
						.getMessage(), e.getMessageKey());
			} catch (com.rsa.command.exception.DataNotFoundException e) {
				throw new DataNotFoundException(e.getMessage(), e
						.getMessageKey());
			}

			// The same pre-generated code is written to the DTO, put in the trigger URL and
			// returned as CTKIP_AUTH_CODE, so all three always match.
			String generatedAuthCode = authCodeGUIHelperDto
					.getPreGeneratedCtKipActivationCode();
			CTKIPActivationCodeDTO ctkipActivationCodeDto = new CTKIPActivationCodeDTO();
			ctkipActivationCodeDto.setActivationCode(generatedAuthCode);
			ctkipActivationCodeDto.setTokenSerialNum(token.getSerialNumber());
			// Only the typed GUID strings of the domain and principal are stored on the DTO.
			ctkipActivationCodeDto.setSecurityDomainId(token
					.getSecurityDomainId().getTypedGuid());
			ctkipActivationCodeDto.setPrincipalId(token.getPrincipalId()
					.getTypedGuid());
			ctkipActivationCodeDto.setTokenEnabled(token.isEnabled());
			ctkipActivationCodeDto.setTokenSubtype(token.getTokenSubtype());
			ctkipActivationCodeDto.setTokenType(token.getTokenType());

			// Update association between Activation Code and token
			PrivilegedExceptionAction action = new UpdateCTKIPInfoExceptionActionImpl(
					ctkipActivationCodeDto);

			// Runs before the modification list is built, so a failure here returns no
			// modifications.
			SecurityContext.doAs(getProxySubject(), action);

			// Stays empty when no trigger URL is configured; the toolbar branch below then stores
			// an empty string.
			StringBuilder tokenUpdateURL = new StringBuilder();
			if (authCodeGUIHelperDto.getPreGeneratedCtKipTriggerURL() != null) {
				tokenUpdateURL.append(authCodeGUIHelperDto
						.getPreGeneratedCtKipTriggerURL());
				// Picks the separator by whether a query string already exists. A trigger T gives
				// T?authcode=C&url=S, and a trigger T?x=1 gives T?x=1&authcode=C&url=S, where C is
				// the activation code and S the service address. Neither value is URL-encoded
				// here.
				if (tokenUpdateURL.indexOf("?") < 0) {
					tokenUpdateURL.append("?authcode="); // no parameters has
															// been set
				} else {
					tokenUpdateURL.append("&authcode="); // other parameters are
															// already explicitly
															// set
				}
				tokenUpdateURL.append(authCodeGUIHelperDto
						.getPreGeneratedCtKipActivationCode());
				tokenUpdateURL.append("&url=");
				tokenUpdateURL.append(authCodeGUIHelperDto
						.getCtkipServiceAddress());
			}
			// setting activation code
			String deviceFamily = deviceType.getFamilyKey();

			modifications.add(new Modification(1,
					"CTKIP_AUTH_CODE", generatedAuthCode));

			// The full trigger URL is used only for the exact family key "Browser Toolbar". Any
			// other family, including a null one, gets the bare service address.
			if (deviceFamily != null
					&& deviceFamily.equals("Browser Toolbar")) {
				modifications.add(new Modification(1,
						"CTKIP_TOKEN_KEY_GENERATION_URL",
						tokenUpdateURL.toString()));
			} else {
				// String.valueOf turns a null service address into the text "null" rather than
				// failing.
				modifications.add(new Modification(1,
						"CTKIP_TOKEN_KEY_GENERATION_URL",
						String.valueOf(authCodeGUIHelperDto
								.getCtkipServiceAddress())));
			}
		} catch (UnexpectedDataStoreException e) {
			throw e;
		} catch (DataNotFoundException e) {
			throw e;
		} catch (DuplicateDataException e) {
			throw e;
		} catch (ObjectInUseException e) {
			throw e;
		} catch (Exception e) {
			throw new SystemException(e);
		}
		return modifications;
	}

	/**
	 * Counts the principal's assigned tokens whose replacement mode is not 2. For example, modes
	 * [0, 2, 1] give a count of 2, and a null array gives 0.
	 */
	public static int getUsableTokensCount(GUID principalGUID)
			throws DataNotFoundException {
		Token[] tokenArray = null;
		int usableTokensCount = 0;
		try {
			PrivilegedExceptionAction action = new GetAssignedTokensPrivilegedExceptionActionImpl(
					principalGUID);
			tokenArray = (Token[]) SecurityContext.doAs(getProxySubject(),
					action);

			if (tokenArray != null) {
				for (int i = 0; i < tokenArray.length; i++) {
					if (tokenArray[i].getReplacementMode() != 2) {
						usableTokensCount += 1;
					}
				}
			}

		} catch (DataNotFoundException e) {
			throw e;
		} catch (Exception e) {
			throw new SystemException(e);
		}
		return usableTokensCount;
	}

	/**
	 * Converts a token-type key, which is matched against each type's typed GUID string, into that
	 * type's numeric type number. fetchToken expects this number in its tokenTypeNumber argument.
	 */
	public static Integer getHardwareTokenTypeNumber(String tokenTypeKey)
			throws InvalidArgumentException, DataNotFoundException {
		Integer tokenType = null;
		try {
			PrivilegedExceptionAction action = new GetHardwareTokenTypeNumberPrivilegedExceptionActionImpl(
					tokenTypeKey);
			tokenType = (Integer) SecurityContext.doAs(getProxySubject(),
					action);
		} catch (DataNotFoundException e) {
			throw e;
		} catch (InvalidArgumentException e) {
			throw e;
		} catch (Exception e) {
			throw new SystemException(e);
		}
		return tokenType;
	}

	/**
	 * Asks the LicenseUserLimitEnforcer bean for a LicenseCheckResult. Both failure cases raise
	 * InvalidArgumentException with key TOKEN_LICENSE_VIOLATION. Only a null result or a result
	 * code of 1 fails; every other code passes silently.
	 */
	public static void checkAMLicense() throws InvalidArgumentException {
		b userPolicy = (b) ComponentUtils
				.getBean("LicenseUserLimitEnforcer");

		LicenseCheckResult result = userPolicy.a();

		if (result == null) {
			throw new InvalidArgumentException(
					"License error, user strategy not found",
					"TOKEN_LICENSE_VIOLATION");
		}

		if (result.getResult() == 1) {
			throw new InvalidArgumentException(
					"License violation, active user limit exceeded",
					"TOKEN_LICENSE_VIOLATION");
		}
	}

	/**
	 * Replaces tokens in one batch through the administration API; setNewPin is forwarded
	 * unchanged.
	 */
	public static void replaceToken(ReplaceTokenDTO[] replaceTokenDTO,
			boolean setNewPin) throws UnexpectedDataStoreException,
			DataNotFoundException, DuplicateDataException,
			ConcurrentUpdateException {
		try {
			PrivilegedExceptionAction action = new ReplaceTokenPrivilegedExceptionActionImpl(
					replaceTokenDTO, setNewPin);
			SecurityContext.doAs(getProxySubject(), action);
		} catch (UnexpectedDataStoreException e) {
			throw e;
		} catch (DataNotFoundException e) {
			throw e;
		} catch (DuplicateDataException e) {
			throw e;
		} catch (ConcurrentUpdateException e) {
			throw e;
		} catch (Exception e) {
			throw new SystemException(e);
		}
	}

	/**
	 * The two consecutive tokencodes and the submit time are forwarded as given; an invalid-code
	 * failure arrives with the message key set by the action class.
	 */
	public static void resyncToken(String serialNumber,
			String firstTokenCode, String secondTokenCode, Date submitTime)
			throws DataNotFoundException, DuplicateDataException,
			ConcurrentUpdateException, ObjectInUseException,
			InvalidArgumentException {
		try {
			PrivilegedExceptionAction action = new ResyncTokenPrivilegedExceptionActionImpl(
					serialNumber, firstTokenCode, secondTokenCode, submitTime);
			SecurityContext.doAs(getProxySubject(), action);
		} catch (ObjectInUseException e) {
			throw e;
		} catch (DataNotFoundException e) {
			throw e;
		} catch (DuplicateDataException e) {
			throw e;
		} catch (ConcurrentUpdateException e) {
			throw e;
		} catch (InvalidArgumentException e) {
			throw e;
		} catch (Exception e) {
			throw new SystemException(e);
		}
	}

	/**
	 * Reads the emergency-access settings of one token. An InvalidConfigurationException from the
	 * lookup is not among the rethrown types and is wrapped in SystemException.
	 */
	public static TokenEmergencyAccessDTO getTokenEmergecyInfo(
			GUID tokenID) throws DataNotFoundException {
		TokenEmergencyAccessDTO tokenEmergencyAccessDTO = null;
		try {
			PrivilegedExceptionAction action = new GetTokenEmergecyInfoPrivilegedExceptionActionImpl(
					tokenID);
			tokenEmergencyAccessDTO = (TokenEmergencyAccessDTO) SecurityContext.doAs(
					getProxySubject(), action);
		} catch (DataNotFoundException e) {
			throw e;
		} catch (Exception e) {
			throw new SystemException(e);
		}
		return tokenEmergencyAccessDTO;
	}

	/**
	 * size is passed to generateOtts as given, and the returned codes come back unchanged;
	 * CryptoException is passed through for the caller to handle.
	 */
	public static String[] generateOneTimeTokencodes(GUID tokenGUID,
			int size) throws DataNotFoundException,
			InvalidArgumentException, CryptoException {
		String[] otts = null;
		try {
			PrivilegedExceptionAction action = new GenerateOneTimeTokencodesPrivilegedExceptionActionImpl(
					tokenGUID, size);
			otts = (String[]) SecurityContext.doAs(getProxySubject(), action);
		} catch (DataNotFoundException e) {
			throw e;
		} catch (CryptoException e) {
			throw e;
		} catch (InvalidArgumentException e) {
			throw e;
		} catch (Exception e) {
			throw new SystemException(e);
		}
		return otts;
	}

	/**
	 * Returns the single code produced by generateEaCode for the token, under the proxy subject.
	 */
	public static String generateTemporaryFixedTokenCode(GUID tokenGUID)
			throws DataNotFoundException, InvalidArgumentException,
			CryptoException {
		String tft = null;
		try {
			PrivilegedExceptionAction action = new GenerateTemporaryFixedTokenCodePrivilegedExceptionActionImpl(
					tokenGUID);
			tft = (String) SecurityContext.doAs(getProxySubject(), action);
		} catch (DataNotFoundException e) {
			throw e;
		} catch (CryptoException e) {
			throw e;
		} catch (InvalidArgumentException e) {
			throw e;
		} catch (Exception e) {
			throw new SystemException(e);
		}
		return tft;
	}

	/**
	 * Writes back emergency-access settings, usually a DTO read by getTokenEmergecyInfo and then
	 * changed; six checked exception types pass through.
	 */
	public static void updateTokenEmergecyInfo(TokenEmergencyAccessDTO tokenEmergencyAccessDTO)
			throws UnexpectedDataStoreException, ConcurrentUpdateException,
			DataNotFoundException, ObjectInUseException, DuplicateDataException,
			InvalidArgumentException {
		try {
			PrivilegedExceptionAction action = new UpdateTokenEmergecyInfoPrivilegedExceptionActionImpl(
					tokenEmergencyAccessDTO);
			SecurityContext.doAs(getProxySubject(), action);
		} catch (ObjectInUseException e) {
			throw e;
		} catch (DataNotFoundException e) {
			throw e;
		} catch (DuplicateDataException e) {
			throw e;
		} catch (ConcurrentUpdateException e) {
			throw e;
		} catch (InvalidArgumentException e) {
			throw e;
		} catch (UnexpectedDataStoreException e) {
			throw e;
		} catch (Exception e) {
			throw new SystemException(e);
		}
	}

	/**
	 * enable is forwarded as the target state, so true enables the token and false disables it.
	 */
	public static void enableToken(GUID tokenGuid, boolean enable)
			throws  UnexpectedDataStoreException,
			ConcurrentUpdateException, DataNotFoundException {
		try {
			PrivilegedExceptionAction action = new EnableTokenPrivilegedExceptionActionImpl(
					tokenGuid, enable);
			SecurityContext.doAs(getProxySubject(), action);
		} catch (DataNotFoundException e) {
			throw e;
		} catch (ConcurrentUpdateException e) {
			throw e;
		} catch (UnexpectedDataStoreException e) {
			throw e;
		} catch (Exception e) {
			throw new SystemException(e);
		}
	}

	/**
	 * Picks at most one unassigned, still-active token that fits the requested soft-token device
	 * type, searching the caller's permitted security domains in order. The result array is empty
	 * when no domain holds a match.
	 */
	public static Token[] fetchToken(SelfServiceTokenInfo tokenInfo,
			int tokenTypeNumber, PermissionType permissionType,
			GUID securityDomainGUID) throws DataNotFoundException,
			InvalidArgumentException, com.rsa.common.InsufficientPrivilegeException,
			UnexpectedDataStoreException {
		Token[] tokenArray = null;

		GregorianCalendar gc = new GregorianCalendar();
		Date now = gc.getTime();

		String scope = "sub";
		// A null principalId in the equality filter selects tokens that have no assigned
		// principal.
		String principalId = null;
		// unassigned tokens of the given type that are not yet shut down
		Filter tokenFilter = Filter.and(Filter.equal("principalId", principalId),
				Filter.equal("tokenType", tokenTypeNumber), Filter
						.greater("tokenShutdownDate", now));
		SoftTokenDeviceType tokenDeviceType = getSoftTokenDeviceType(tokenInfo
				.getDeviceTypeId());

		// The plugin module name, after trimming, must equal one of the two literals exactly.
		// These map to seed lengths 16 and 8; any other module is rejected as unavailable.
		if (tokenDeviceType.getPluginModuleName().trim().equals(
				"PC Software Token V3.0 or later")) {
			tokenFilter = Filter.and(tokenFilter, Filter.equal("seedLength",
					16));
		} else if (tokenDeviceType.getPluginModuleName().trim().equals(
				"PC Software Token V2.4 or earlier")) {
			tokenFilter = Filter.and(tokenFilter, Filter.equal("seedLength",
					8));
		} else {
			throw new com.rsa.common.InvalidArgumentException(
					"Token of the requested type is not available in the system",
					"SOFTWARE_TOKEN_NOT_AVAILABLE_IN_SYSTEM");
		}
		// Unless the application supplies the seed, only CTKIP-capable tokens qualify, because
		// their seed is then provisioned through CTKIP.
		if (!tokenInfo.isAppDefinedSeed()) {
			tokenFilter = Filter.and(tokenFilter, Filter.equal("ctkipCapable",
					true));
		}
		GUID[] securityDomainIds = getSecurityDomainScope(permissionType,
				securityDomainGUID);

		// A null or empty scope means the caller has no role granting the permission, which is
		// reported as a privilege error rather than as an empty result.
		if (securityDomainIds != null && securityDomainIds.length >= 1) {
			ArrayList tokenList = new ArrayList();
			Token[] temp = null;
			for (int i = 0; i < securityDomainIds.length; i++) {
				// Searches the subtree ("sub") under each domain with a limit of 1 and stops at
				// the first domain that returns a token, so earlier domains in the scope take
				// priority.
				temp = searchToken(tokenFilter, securityDomainIds[i]
						.getTypedGuid(), scope,
						1);
				if (temp != null && temp.length > 0) {
					tokenList.add(temp[0]);
					break;
				}
			}
			tokenArray = (Token[]) tokenList.toArray(new Token[tokenList
					.size()]);
		} else {
			throw new com.rsa.common.InsufficientPrivilegeException(
					"You dont have enough privilage to assign token",
					"INSUFFICIENT_PRIVILEGE");
		}

		return tokenArray;
	}

	/**
	 * Returns just the given domain when there is no permission to check or the current principal
	 * has no GUID. Otherwise it loads the principal's admin roles.
	 */
	private static GUID[] getSecurityDomainScope(
			PermissionType permissionType, GUID securityDomainGUID)
			throws UnexpectedDataStoreException, DataNotFoundException {
		RSAPrincipal principal = (RSAPrincipal) SecurityContext
				.getCurrentPrincipal();
		GUID principalGUID = principal.getGuid();

		if (permissionType == null || principalGUID == null) {
			return new GUID[] { securityDomainGUID };
		}

		AdminRoleAdministration adminRoleAdmin = (AdminRoleAdministration) ComponentUtils
				.getBean("AdminRoleAdministration");

		AdminRole[] roles = null;
		ArrayList result = new ArrayList();

		roles = (AdminRole[]) adminRoleAdmin
				.getAdminRolesForPrincipal(principalGUID);
		// A super-admin role ends the scan at once with the root of the given domain's tree, even
		// when it appears after roles that were already collected.
		for (int i = 0; i < roles.length; i++) {
			if (roles[i].isSuperAdminRole()) {
				SecurityDomainAdministration securityDomainAdministration = (SecurityDomainAdministration) ComponentUtils
						.getBean("SecurityDomainAdministration");
				return new GUID[] { securityDomainAdministration
						.getSecurityDomainRootId(securityDomainGUID) };
			} else {
				// Non-super roles count only if their permissions satisfy permissionType; the
				// overload below turns the matching roles into a domain list.
				if (IMSDomainObjectUtil.checkPermissions(roles[i]
						.getPermissions(), permissionType)) {
					result.add(roles[i]);
				}
			}
		}
		return getSecurityDomainScope((AdminRole[]) result
				.toArray(new AdminRole[result.size()]));
	}

	/**
	 * Merges the security-domain scopes of the roles into one list, dropping duplicates by GUID
	 * equality and keeping first-seen order. Returns null, not an empty array, when there are no
	 * roles or no role has any scope.
	 */
	private static GUID[] getSecurityDomainScope(AdminRole adminRoleArray[]) {
		GUID[] retArray = null;

		if (adminRoleArray == null || adminRoleArray.length < 1) {
			return retArray;
		}

		ArrayList result = new ArrayList();

		for (int i = 0; i < adminRoleArray.length; i++) {
			GUID[] temp = (adminRoleArray[i]).getSecurityDomainScope();
			// A role with a null scope contributes nothing but does not stop the merge.
			if (temp == null) {
				continue;
			}
			for (int j = 0; j < temp.length; j++) {
				if (!result.contains(temp[j]))
					result.add(temp[j]);
			}
		}
		if (result.size() < 1) {
			return retArray;
		} else {
			return (GUID[]) result.toArray(new GUID[result.size()]);
		}
	}

	/**
	 * Returns element 0 of the getPinPadOptions() array on the object built from
	 * softTokenDeviceType, so that array must have at least one entry.
	 */
	public static boolean getDefaultPinPadOption(SoftTokenDeviceType softTokenDeviceType) {

		com.rsa.authmgr.internal.admin.tokenmgt.dal.b softTokDeviceType = new com.rsa.authmgr.internal.admin.tokenmgt.dal.b(
				softTokenDeviceType);

		boolean pinPadOption = softTokDeviceType.getPinPadOptions()[0];

		return pinPadOption;
	}

	/**
	 * Looks up the token policy for the security domain from the AuthenticationManagerPolicyCache
	 * bean. pinGenerated picks the PIN policy used for tokens with an added PIN; false picks the
	 * general runtime PIN policy.
	 */
	public static RuntimeProtectedSecretPolicy getpinPolicy(
			GUID securityDomainId, boolean pinGenerated) {
		a guiPolicyCache = (a) ComponentUtils
				.getBean("AuthenticationManagerPolicyCache");

		RuntimeTokenPolicy tokentPolicy = guiPolicyCache
				.locateTokenPolicyBySecurityDomain(securityDomainId);

		RuntimeProtectedSecretPolicy pinPolicy = null;

		if (pinGenerated) {
			pinPolicy = tokentPolicy.getRuntimePinPolicyForPinAddedTokens();
		} else {
			pinPolicy = tokentPolicy.getRuntimePinPolicy();
		}
		return pinPolicy;
	}

	/**
	 * Action for getToken; it looks the token up by serial number through TokenAdministration.
	 */
	private static class GetTokenPrivilegedExceptionActionImpl implements
			PrivilegedExceptionAction {
		String serialNumber = null;
		Token token = null;

		GetTokenPrivilegedExceptionActionImpl(String serialNumber) {
			super();
			this.serialNumber = serialNumber;
		}

		/**
		 * The result is also kept in a field, but only the return value reaches doAs.
		 */
		public Token run() throws DataNotFoundException,
				com.rsa.common.InsufficientPrivilegeException {
			token = getTokenAdministration().lookupBySerialNumber(serialNumber);
			return token;
		}
	}

	/**
	 * Holds the filter, base, scope and limit for one search; the fields are declared after run()
	 * but are set by the constructor before doAs calls it.
	 */
	private static class SearchTokenPrivilegedExceptionActionImpl implements
			PrivilegedExceptionAction {
		Token[] tokens = null;

		SearchTokenPrivilegedExceptionActionImpl(Filter filter,
				String searchBase, String searchScope, int limit) {
			super();
			this.filter = filter;
			this.searchBase = searchBase;
			this.searchScope = searchScope;
			this.limit = limit;
		}

		public Token[] run() throws UnexpectedDataStoreException,
				InvalidArgumentException {
			tokens = getTokenAdministration().searchToken(filter, searchBase,
					searchScope, limit);
			return tokens;
		}

		Filter filter = null;
		String searchBase = null;
		String searchScope = null;
		int limit;
	}

	/**
	 * Action for linkTokenWithPrincipal; run() returns null because the caller ignores doAs's
	 * result.
	 */
	private static class LinkPrincipalPrivilegedExceptionActionImpl implements
			PrivilegedExceptionAction {
		GUID tokenGUID = null;
		GUID principalGUID = null;

		LinkPrincipalPrivilegedExceptionActionImpl(GUID tokenGUID,
				GUID principalGUID) {
			super();
			this.tokenGUID = tokenGUID;
			this.principalGUID = principalGUID;
		}

		public Object run() throws UnexpectedDataStoreException,
				DataNotFoundException, DuplicateDataException,
				com.rsa.common.InsufficientPrivilegeException,
				InvalidArgumentException, ConcurrentUpdateException {
			getTokenAdministration().linkPrincipal(tokenGUID, principalGUID);
			return null;
		}
	}

	/**
	 * Action for updateToken; the token object is sent to TokenAdministration.update as given.
	 */
	private static class UpdateTokenPrivilegedExceptionActionImpl implements
			PrivilegedExceptionAction {
		Token token = null;

		UpdateTokenPrivilegedExceptionActionImpl(Token token) {
			super();
			this.token = token;
		}

		public Object run() throws UnexpectedDataStoreException,
				ConcurrentUpdateException,
				com.rsa.common.InsufficientPrivilegeException,
				DataNotFoundException, ObjectInUseException,
				DuplicateDataException, InvalidArgumentException {
			getTokenAdministration().update(token);
			return null;
		}
	}

	/**
	 * Action for linkSoftwareTokenWithDeviceType; it forwards the two GUIDs to
	 * linkSoftTokenDeviceType.
	 */
	private static class LinkSoftTokensWithDeviceTypePrivilegedExceptionActionImpl
			implements PrivilegedExceptionAction {
		GUID tokenId = null;
		GUID deviceTypeId = null;

		LinkSoftTokensWithDeviceTypePrivilegedExceptionActionImpl(GUID tokenId,
				GUID deviceTypeId) {
			super();
			this.tokenId = tokenId;
			this.deviceTypeId = deviceTypeId;
		}

		public Object run() throws UnexpectedDataStoreException,
				ConcurrentUpdateException,
				com.rsa.common.InsufficientPrivilegeException,
				DataNotFoundException, InvalidArgumentException {
			getTokenAdministration().linkSoftTokenDeviceType(tokenId,
					deviceTypeId);
			return null;
		}
	}

	/**
	 * Action for getSelfServiceTokenInfo; the GUID is read either as a token-type id or as a
	 * soft-token device-type id.
	 */
	private static class GetSelfServiceTokenInfoPrivilegedExceptionActionImpl
			implements PrivilegedExceptionAction {
		GUID tokenTypeKeyGUID = null;

		GetSelfServiceTokenInfoPrivilegedExceptionActionImpl(
				GUID tokenTypeKeyGUID, String tokenCategory) {
			super();
			this.tokenTypeKeyGUID = tokenTypeKeyGUID;
			this.tokenCategory = tokenCategory;
		}

		String tokenCategory = null;

		public SelfServiceTokenInfo run() throws InvalidArgumentException,
				com.rsa.common.InsufficientPrivilegeException,
				DataNotFoundException {

			// Only the exact lowercase text "hardware" selects the token-type lookup; any other
			// category is treated as a soft-token device type. The category must be non-null.
			if (tokenCategory.equals("hardware")) {
				selfServiceTokenInfo = getSelfServiceTokenInfoAdministration()
						.lookupByTokenType(tokenTypeKeyGUID);
			} else {
				selfServiceTokenInfo = getSelfServiceTokenInfoAdministration()
						.lookupBySoftTokenDeviceType(tokenTypeKeyGUID);
			}
			return selfServiceTokenInfo;
		}

		SelfServiceTokenInfo selfServiceTokenInfo = null;
	}

	/**
	 * Action for getSoftTokenDeviceType; it reads the device type through
	 * TokenTypesAdministration.
	 */
	private static class GetSoftTokenDeviceTypePrivilegedExceptionActionImpl
			implements PrivilegedExceptionAction {
		GUID tokenDeviceTypeGUID = null;
		SoftTokenDeviceType softTokenDeviceType = null;

		GetSoftTokenDeviceTypePrivilegedExceptionActionImpl(
				GUID tokenDeviceTypeGUID) {
			super();
			this.tokenDeviceTypeGUID = tokenDeviceTypeGUID;
		}

		public SoftTokenDeviceType run()
				throws com.rsa.common.InsufficientPrivilegeException,
				DataNotFoundException {
			softTokenDeviceType = getTokenTypesAdministration()
					.lookupSoftTokenDeviceType(tokenDeviceTypeGUID);
			return softTokenDeviceType;
		}
	}

	/**
	 * Action for generateSeedFile; it keeps the tokens, the request and the plugin module name
	 * until run() is called.
	 */
	private static class GetSeedFilePrivilegedExceptionActionImpl implements
			PrivilegedExceptionAction {
		DistributeSoftTokenRequest distributeSoftTokenRequest = null;
		Token[] tokenArray = null;
		GUID fileGUID = null;
		String pluginModuleName = null;

		GetSeedFilePrivilegedExceptionActionImpl(Token[] tokenArray,
				DistributeSoftTokenRequest distributeSoftTokenRequest,
				String pluginModuleName) {
			super();
			this.distributeSoftTokenRequest = distributeSoftTokenRequest;
			this.tokenArray = tokenArray;
			this.pluginModuleName = pluginModuleName;
		}

		public GUID run() throws UnexpectedDataStoreException,
				com.rsa.common.InsufficientPrivilegeException,
				DataNotFoundException, InvalidArgumentException,
				ConcurrentUpdateException, ObjectInUseException,
				DuplicateDataException {
			// The exporter is created per call from the plugin module name, so different device
			// types can produce different file formats. The third argument to issueSoftwareTokens
			// is always null here.
			SoftTokenExporterFactory softTokenExporterFactory = (SoftTokenExporterFactory) ComponentUtils
					.getBean("SoftTokenExporterFactory");

			fileGUID = softTokenExporterFactory.createExporter(pluginModuleName)
					.issueSoftwareTokens(tokenArray,
					distributeSoftTokenRequest, null);
			return fileGUID;
		}
	}

	/**
	 * Action for enableCTKIP's store step. It converts the activation-code helper's command-layer
	 * exceptions into the common exception types.
	 */
	private static class UpdateCTKIPInfoExceptionActionImpl implements
			PrivilegedExceptionAction {

		CTKIPActivationCodeDTO authcodeDTO = null;

		UpdateCTKIPInfoExceptionActionImpl(
				CTKIPActivationCodeDTO authcodeDTO) {
			super();
			this.authcodeDTO = authcodeDTO;
		}

		public Object run() throws com.rsa.common.InsufficientPrivilegeException,
				DataNotFoundException, DuplicateDataException,
				InvalidArgumentException, ObjectInUseException {
			try {
				CTKIPActivationCodeHelper ctkipActivationCodeHelper = CTKIPActivationCodeHelper
						.getInstance();
				// Each catch below copies the message, message key and parameters into the common
				// exception of the same name, so callers see the same text and keys.
				ctkipActivationCodeHelper.updateActivationCode(authcodeDTO);
			} catch (InsufficientPrivilegeException e) {
				throw new com.rsa.common.InsufficientPrivilegeException(e
						.getMessage(), e.getMessageKey(), e.getParameters());
			} catch (com.rsa.command.exception.DataNotFoundException e) {
				throw new DataNotFoundException(e.getMessage(), e
						.getMessageKey(), e.getParameters());
			} catch (com.rsa.command.exception.InvalidArgumentException e) {
				throw new InvalidArgumentException(e.getMessage(), e
						.getMessageKey(), e.getParameters());
			} catch (com.rsa.command.exception.ObjectInUseException e) {
				throw new ObjectInUseException(e.getMessage(), e
						.getMessageKey(), e.getParameters());
			}

			return null;
		}
	}

	/**
	 * Action for getUsableTokensCount; it returns every token linked to the principal, whatever
	 * its replacement mode.
	 */
	private static class GetAssignedTokensPrivilegedExceptionActionImpl
			implements PrivilegedExceptionAction {
		GUID principalGUID = null;
		Token[] tokens = null;

		GetAssignedTokensPrivilegedExceptionActionImpl(GUID principalGUID) {
			super();
			this.principalGUID = principalGUID;
		}

		public Token[] run() throws com.rsa.common.InsufficientPrivilegeException,
				DataNotFoundException {
			tokens = getTokenAdministration().lookupPrincipal(principalGUID);
			return tokens;
		}
	}

	/**
	 * Action for getHardwareTokenTypeNumber. -99 marks "not found", so a type whose real number is
	 * -99 would also be reported as invalid.
	 */
	private static class GetHardwareTokenTypeNumberPrivilegedExceptionActionImpl
			implements PrivilegedExceptionAction {
		String tokenTypeKey = null;
		int requestedTokenType = -99;

		GetHardwareTokenTypeNumberPrivilegedExceptionActionImpl(
				String tokenTypeKey) {
			super();
			this.tokenTypeKey = tokenTypeKey;
		}

		public Integer run() throws InvalidArgumentException,
				com.rsa.common.InsufficientPrivilegeException,
				DataNotFoundException {
			TokenType[] tokenTypes = getTokenTypesAdministration()
					.getAllTokenTypes();
			// Scans all token types and keeps the first whose id's typed GUID string equals the
			// key.
			for (int i = 0; i < tokenTypes.length; i++) {
				if (tokenTypes[i].getId().getTypedGuid().equals(tokenTypeKey)) {
					requestedTokenType = (tokenTypes[i]).getTypeNumber();
					break;
				}
			}

			if (requestedTokenType == -99) {
				throw new InvalidArgumentException("Invalid TokenType Key",
						"TOKEN_TYPE_KEY_INVALID");
			}
			return new Integer(requestedTokenType);
		}

	}

	/**
	 * Action for resyncToken; it forwards the two tokencodes and the submit time to reSyncToken.
	 */
	private static class ResyncTokenPrivilegedExceptionActionImpl implements
			PrivilegedExceptionAction {
		String serialNumber = null;
		String firstTokenCode = null;
		String secondTokenCode = null;
		Date submitTime = null;

		ResyncTokenPrivilegedExceptionActionImpl(String serialNumber,
				String firstTokenCode, String secondTokenCode, Date submitTime) {
			super();
			this.serialNumber = serialNumber;
			this.firstTokenCode = firstTokenCode;
			this.secondTokenCode = secondTokenCode;
			this.submitTime = submitTime;
		}

		public Object run() throws com.rsa.common.InsufficientPrivilegeException,
				DataNotFoundException, DuplicateDataException,
				ConcurrentUpdateException, ObjectInUseException,
				InvalidArgumentException {
			try {
				getTokenAdministration().reSyncToken(serialNumber,
						firstTokenCode, secondTokenCode, submitTime);
			} catch (InvalidArgumentException e) {
				// Keeps the message but replaces the key with TOKENMGT_INVALID_TOKENCODE and drops
				// any parameters, so every argument failure reads as a bad tokencode.
				throw new InvalidArgumentException(e.getMessage(),
						"TOKENMGT_INVALID_TOKENCODE");
			}
			return null;
		}
	}

	/**
	 * Action for replaceToken; it forwards the DTO array and the new-PIN flag to replaceTokens.
	 */
	private static class ReplaceTokenPrivilegedExceptionActionImpl implements
			PrivilegedExceptionAction {
		ReplaceTokenDTO[] replaceTokenDTO = null;
		boolean setNewPin = false;

		ReplaceTokenPrivilegedExceptionActionImpl(
				ReplaceTokenDTO[] replaceTokenDTO, boolean setNewPin) {
			super();
			this.replaceTokenDTO = replaceTokenDTO;
			this.setNewPin = setNewPin;
		}

		public Object run() throws UnexpectedDataStoreException,
				DataNotFoundException, DuplicateDataException,
				com.rsa.common.InsufficientPrivilegeException,
				InvalidArgumentException, ConcurrentUpdateException {
			// A fresh status object is filled by replaceTokens and then dropped, so PIN status
			// details never reach the caller.
			TokenPINStatus tokenPINStatus = new TokenPINStatus();
			getTokenAdministration().replaceTokens(replaceTokenDTO, setNewPin,
					tokenPINStatus);
			return null;
		}
	}

	/**
	 * Action for getTokenEmergecyInfo; it reads the settings through
	 * lookupTokenEmergencyAccessInfo.
	 */
	private static class GetTokenEmergecyInfoPrivilegedExceptionActionImpl
			implements PrivilegedExceptionAction {

		GUID tokenGUID = null;
		TokenEmergencyAccessDTO tokenEmergencyAccessDTO = null;

		GetTokenEmergecyInfoPrivilegedExceptionActionImpl(
				GUID tokenGUID) {
			super();
			this.tokenGUID = tokenGUID;
		}

		public TokenEmergencyAccessDTO run() throws InvalidConfigurationException,
				com.rsa.common.InsufficientPrivilegeException,
				DataNotFoundException {
			tokenEmergencyAccessDTO = getTokenAdministration().lookupTokenEmergencyAccessInfo(tokenGUID);

			return tokenEmergencyAccessDTO;
		}
	}

	/**
	 * Action for generateOneTimeTokencodes; it gets the GenerateEmergencyAccessCode bean on each
	 * run.
	 */
	private static class GenerateOneTimeTokencodesPrivilegedExceptionActionImpl implements
			PrivilegedExceptionAction {

		GUID tokenGUID = null;
		int size;
		String[] otts;

		GenerateOneTimeTokencodesPrivilegedExceptionActionImpl(
				GUID tokenGUID, int size) {
			super();
			this.tokenGUID = tokenGUID;
			this.size = size;
		}

		public String[] run() throws DataNotFoundException, InvalidArgumentException,
				CryptoException, com.rsa.common.InsufficientPrivilegeException {
			GenerateEmergencyAccessCode generateEmergencyAccessCode = (GenerateEmergencyAccessCode) ComponentUtils
				.getBean("GenerateEmergencyAccessCode");
			otts = generateEmergencyAccessCode.generateOtts(tokenGUID, size);

			return otts;
		}
	}

	/**
	 * Action for generateTemporaryFixedTokenCode; it uses the same GenerateEmergencyAccessCode
	 * bean but calls generateEaCode, which yields a single code.
	 */
	private static class GenerateTemporaryFixedTokenCodePrivilegedExceptionActionImpl
			implements PrivilegedExceptionAction {

		GUID tokenGUID = null;
		String tft = null;

		GenerateTemporaryFixedTokenCodePrivilegedExceptionActionImpl(
				GUID tokenGUID) {
			super();
			this.tokenGUID = tokenGUID;
		}

		public String run() throws DataNotFoundException, InvalidArgumentException,
				com.rsa.common.InsufficientPrivilegeException, CryptoException {
			GenerateEmergencyAccessCode generateEmergencyAccessCode = (GenerateEmergencyAccessCode) ComponentUtils
				.getBean("GenerateEmergencyAccessCode");
			tft = generateEmergencyAccessCode.generateEaCode(tokenGUID);

			return tft;
		}
	}

	/**
	 * Action for updateTokenEmergecyInfo; it forwards the DTO to updateTokenEmergencyAccessInfo.
	 */
	private static class UpdateTokenEmergecyInfoPrivilegedExceptionActionImpl
		implements PrivilegedExceptionAction {

		TokenEmergencyAccessDTO tokenEmergencyAccessDTO = null;

		UpdateTokenEmergecyInfoPrivilegedExceptionActionImpl(TokenEmergencyAccessDTO tokenEmergencyAccessDTO) {
			super();
			this.tokenEmergencyAccessDTO = tokenEmergencyAccessDTO;
		}

		public Object run() throws  UnexpectedDataStoreException,
				InvalidConfigurationException, ConcurrentUpdateException,
				com.rsa.common.InsufficientPrivilegeException,
				DataNotFoundException, ObjectInUseException,
				DuplicateDataException, InvalidArgumentException {
			getTokenAdministration().updateTokenEmergencyAccessInfo(tokenEmergencyAccessDTO);
			return null;
		}
	}

	/**
	 * Applies the request's customized token settings through setCustomizedTokenSettingsOnIssuing
	 * under the proxy subject. GUID.UnknownGUIDTypeException is passed through in addition to the
	 * three store and data exceptions.
	 */
	public static void updateCustomizedTokenSettingsOnIssuing(
			DistributeSoftTokenRequest distributeTokenRequest)
			throws UnexpectedDataStoreException, ConcurrentUpdateException,
			DataNotFoundException, GUID.UnknownGUIDTypeException {
		try {
			PrivilegedExceptionAction action = new UpdateCustomizedTokenSettingsOnIssuing(
					distributeTokenRequest);
			SecurityContext.doAs(getProxySubject(), action);
		} catch (GUID.UnknownGUIDTypeException e) {
			throw e;
		} catch (UnexpectedDataStoreException e) {
			throw e;
		} catch (DataNotFoundException e) {
			throw e;
		} catch (ConcurrentUpdateException e) {
			throw e;
		} catch (Exception e) {
			throw new SystemException(e);
		}
	}


	/**
	 * Action for updateCustomizedTokenSettingsOnIssuing; it forwards the whole distribution
	 * request.
	 */
	private static class UpdateCustomizedTokenSettingsOnIssuing
			implements PrivilegedExceptionAction {
		DistributeSoftTokenRequest distributeTokenRequest = null;

		UpdateCustomizedTokenSettingsOnIssuing(
				DistributeSoftTokenRequest distributeTokenRequest) {
			super();
			this.distributeTokenRequest = distributeTokenRequest;
		}

		public Object run() throws UnexpectedDataStoreException,
				ConcurrentUpdateException,
				com.rsa.common.InsufficientPrivilegeException,
				DataNotFoundException, InvalidArgumentException,
				GUID.UnknownGUIDTypeException {
			getTokenAdministration().setCustomizedTokenSettingsOnIssuing(
					distributeTokenRequest);
			return null;
		}
	}


	/**
	 * Action for enableToken; setEnable holds the requested state.
	 */
	private static class EnableTokenPrivilegedExceptionActionImpl
			implements PrivilegedExceptionAction {
		GUID tokenGuid = null;
		boolean setEnable = false;

		EnableTokenPrivilegedExceptionActionImpl(
				GUID tokenGuid, boolean enable) {
			this.tokenGuid = tokenGuid;
			this.setEnable = enable;
		}

		public Object run() throws UnexpectedDataStoreException,
				com.rsa.common.InsufficientPrivilegeException,
				ConcurrentUpdateException,
				DataNotFoundException, InvalidArgumentException {
			getTokenAdministration().enableToken(tokenGuid,
					setEnable);
			return null;
		}
	}
}
