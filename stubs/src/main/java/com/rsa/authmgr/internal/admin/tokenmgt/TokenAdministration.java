// Stand-in for the host's token administration (com.rsa.authmgr.internal.admin.tokenmgt.TokenAdministration): the
// tokens of the host data ("tokens"), kept in memory. Lookups hand out copies; update stores them back.
// Tokencodes are time based (HMAC-SHA1 of the 60-second step and the token's seed, 6 digits).
package com.rsa.authmgr.internal.admin.tokenmgt;

import com.fasterxml.jackson.databind.JsonNode;
import com.rsa.authmgr.admin.tokenmgt.data.DistributeSoftTokenRequest;
import com.rsa.authmgr.admin.tokenmgt.data.ReplaceTokenDTO;
import com.rsa.authmgr.admin.tokenmgt.data.TokenEmergencyAccessDTO;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.InvalidConfigurationException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.host.HostStore;
import java.nio.ByteBuffer;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TokenAdministration {
    private static final int RESYNC_WINDOW = 70;
    private HostStore store;
    private final Map<GUID, Token> tokens = new LinkedHashMap<GUID, Token>();

    public void setHostStore(HostStore store) {
        this.store = store;
    }

    public void init() throws Exception {
        for (JsonNode n : store.getData("tokens")) {
            Token t = new Token();
            t.setSerialNumber(n.path("serialNumber").asText());
            t.setId(GUID.parse("am:tkn-" + t.getSerialNumber()));
            t.setTokenType(n.path("tokenType").asInt());
            t.setSecurityDomainId(HostStore.guid(n, "securityDomain"));
            t.setPrincipalId(HostStore.guid(n, "principal"));
            t.setEnabled(n.path("enabled").asBoolean());
            t.setPinType(n.path("pinType").asInt());
            t.setPin(n.path("pin").asText(null));
            t.setNewPinMode(n.path("newPinMode").asBoolean());
            t.setTokenShutdownDate(date(n.path("shutdownDate").asText()));
            t.setReplacementMode(n.path("replacementMode").asInt());
            t.setReplaceTknSN(n.path("replaceTknSN").asText(null));
            t.setBadTokenCodeCount(n.path("badTokenCodeCount").asInt());
            t.setNextTokenCodeMode(n.path("nextTokenCodeMode").asBoolean());
            t.setSeed(HexFormat.of().parseHex(n.path("seed").asText()));
            t.setCtkipCapable(n.path("ctkipCapable").asBoolean());
            t.setSoftTokenDeviceTypeId(HostStore.guid(n, "softTokenDeviceType"));
            t.setValidOfflineData(n.path("validOfflineData").asBoolean());
            t.setTemporaryFixedTokencode(n.path("temporaryFixedTokencode").asText(null));
            tokens.put(t.getId(), t);
        }
    }

    static Date date(String isoDate) {
        return Date.from(LocalDate.parse(isoDate).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    synchronized Token stored(GUID id) throws DataNotFoundException {
        Token t = id == null ? null : tokens.get(id);
        if (t == null) {
            throw new DataNotFoundException("Token not found: " + id, "TOKEN_NOT_FOUND");
        }
        return t;
    }

    public synchronized Token lookup(GUID id) throws DataNotFoundException {
        return stored(id).copy();
    }

    public synchronized Token lookupBySerialNumber(String serialNumber) throws DataNotFoundException, InsufficientPrivilegeException {
        for (Token t : tokens.values()) {
            if (t.getSerialNumber().equals(serialNumber)) {
                return t.copy();
            }
        }
        throw new DataNotFoundException("Token not found: " + serialNumber, "TOKEN_NOT_FOUND");
    }

    /** Tokens in the domain (scope "sub": and below it) that match the filter, by serial number, at most limit. */
    public synchronized Token[] searchToken(Filter filter, String searchBase, String searchScope, int limit)
            throws UnexpectedDataStoreException, InvalidArgumentException {
        GUID base = parse(searchBase);
        List<GUID> domains = "sub".equals(searchScope) ? store.domainAndDescendants(base) : List.of(base);
        List<Token> found = new ArrayList<Token>();
        for (Token t : tokens.values()) {
            if (domains.contains(t.getSecurityDomainId()) && filter.matches(t.searchAttributes()) && (limit <= 0 || found.size() < limit)) {
                found.add(t.copy());
            }
        }
        return found.toArray(new Token[found.size()]);
    }

    public synchronized Token[] lookupPrincipal(GUID principal) throws DataNotFoundException, InsufficientPrivilegeException {
        List<Token> found = new ArrayList<Token>();
        for (Token t : tokens.values()) {
            if (principal.equals(t.getPrincipalId())) {
                found.add(t.copy());
            }
        }
        return found.toArray(new Token[found.size()]);
    }

    public synchronized void linkPrincipal(GUID token, GUID principal) throws DataNotFoundException, DuplicateDataException {
        Token t = stored(token);
        if (store.findPrincipal(principal) == null) {
            throw new DataNotFoundException("Principal not found: " + principal, "PRINCIPAL_NOT_FOUND");
        }
        if (t.getPrincipalId() != null) {
            throw new DuplicateDataException("Token " + t.getSerialNumber() + " is assigned already", "TOKEN_ASSIGNED_ALREADY");
        }
        t.setPrincipalId(principal);
    }

    public synchronized void update(Token token) throws DataNotFoundException {
        stored(token.getId());
        tokens.put(token.getId(), token.copy());
    }

    public void updateProxy(Token token, Collection attributeValues) throws DataNotFoundException {
        update(token);
    }

    public synchronized void enableToken(GUID token, boolean enable) throws DataNotFoundException {
        stored(token).setEnabled(enable);
    }

    public synchronized void linkSoftTokenDeviceType(GUID token, GUID deviceType) throws DataNotFoundException {
        stored(token).setSoftTokenDeviceTypeId(deviceType);
    }

    public synchronized void setCustomizedTokenSettingsOnIssuing(DistributeSoftTokenRequest request)
            throws DataNotFoundException, GUID.UnknownGUIDTypeException {
        for (String id : request.getTokenGuids()) {
            Token t = stored(GUID.parse(id));
            t.setSoftTokenDeviceTypeId(GUID.parse(request.getDeviceTypeGuid()));
            t.setSoftidDeviceType(request.getDeviceTypePluginModuleName());
        }
    }

    /** Gives each replacement token the owner of the token it replaces, and records the pair on both. */
    public synchronized void replaceTokens(ReplaceTokenDTO[] pairs, boolean setNewPin, TokenPINStatus status)
            throws DataNotFoundException, DuplicateDataException, InvalidArgumentException {
        for (ReplaceTokenDTO pair : pairs) {
            Token replacement = stored(parse(pair.getReplacementTokenGuid()));
            Token replaced = stored(parse(pair.getReplacingTokenGuid()));
            if (replacement.getPrincipalId() != null && !replacement.getPrincipalId().equals(replaced.getPrincipalId())) {
                throw new DuplicateDataException("Token " + replacement.getSerialNumber() + " is assigned already", "TOKEN_ASSIGNED_ALREADY");
            }
            replacement.setPrincipalId(replaced.getPrincipalId());
            replacement.setReplacementMode(2);
            replacement.setReplaceTknSN(replaced.getSerialNumber());
            replacement.setNewPinMode(setNewPin || replacement.isNewPinMode());
            replaced.setReplacementMode(1);
            replaced.setReplaceTknSN(replacement.getSerialNumber());
        }
    }

    private static GUID parse(String typedGuid) throws InvalidArgumentException {
        try {
            return GUID.parse(typedGuid);
        } catch (GUID.UnknownGUIDTypeException e) {
            throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
        }
    }

    /** Resynchronises the token's clock: the two codes must be consecutive codes near the submit time. */
    public synchronized void reSyncToken(String serialNumber, String firstCode, String secondCode, Date submitTime)
            throws DataNotFoundException, InvalidArgumentException, InsufficientPrivilegeException {
        Token t = stored(lookupBySerialNumber(serialNumber).getId());
        long step = (submitTime == null ? System.currentTimeMillis() : submitTime.getTime()) / 60000L;
        for (int d = -RESYNC_WINDOW; d <= RESYNC_WINDOW; d++) {
            if (code(t.getSeed(), step + d).equals(firstCode) && code(t.getSeed(), step + d + 1).equals(secondCode)) {
                t.setClockOffset(d);
                t.setBadTokenCodeCount(0);
                t.setNextTokenCodeMode(false);
                return;
            }
        }
        throw new InvalidArgumentException("The tokencodes do not match the token", "INVALID_TOKENCODE");
    }

    static String code(byte[] seed, long step) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(seed, "HmacSHA1"));
            byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
            int o = h[h.length - 1] & 0xf;
            int bin = ((h[o] & 0x7f) << 24) | ((h[o + 1] & 0xff) << 16) | ((h[o + 2] & 0xff) << 8) | (h[o + 3] & 0xff);
            return String.format("%06d", bin % 1000000);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized TokenEmergencyAccessDTO lookupTokenEmergencyAccessInfo(GUID token)
            throws InvalidConfigurationException, DataNotFoundException {
        Token t = stored(token);
        TokenEmergencyAccessDTO dto = new TokenEmergencyAccessDTO();
        dto.setTokenGuid(t.getId());
        dto.setTokenLost(t.isTokenLost());
        dto.setLostMode(t.getLostMode());
        dto.setEaMode(t.getEaMode());
        dto.setEaExpiration(t.getEaExpiration());
        dto.setTemporaryFixedTokencode(t.getTemporaryFixedTokencode());
        dto.setOneTimeTokencodeSet(t.getOneTimeTokencodes());
        dto.setValidOfflineData(t.isValidOfflineData());
        return dto;
    }

    public synchronized void updateTokenEmergencyAccessInfo(TokenEmergencyAccessDTO dto)
            throws InvalidConfigurationException, DataNotFoundException, InvalidArgumentException {
        Token t = stored(dto.getTokenGuid());
        t.setTokenLost(dto.isTokenLost());
        t.setLostMode(dto.getLostMode());
        t.setEaMode(dto.getEaMode());
        t.setEaExpiration(dto.getEaExpiration());
        t.setTemporaryFixedTokencode(dto.getTemporaryFixedTokencode());
        List<String> codes = new ArrayList<String>();
        if (!dto.isClearUnusedCodes() && t.getOneTimeTokencodes() != null) {
            codes.addAll(List.of(t.getOneTimeTokencodes()));
        }
        if (dto.getOneTimeTokencodeSet() != null) {
            codes.addAll(List.of(dto.getOneTimeTokencodeSet()));
        }
        t.setOneTimeTokencodes(codes.isEmpty() ? null : codes.toArray(new String[codes.size()]));
    }
}
