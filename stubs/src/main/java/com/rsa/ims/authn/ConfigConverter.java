// Stand-in for the host's com.rsa.ims.authn.ConfigConverter: authentication configuration between the commands' form
// and the services' form.
package com.rsa.ims.authn;

import com.rsa.authn.config.AuthenticationConfigDTO;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.authn.data.AuthenticationConfigDataDTO;
import com.rsa.ims.authn.policy.RuntimeAuthenticationPolicy;

public final class ConfigConverter {
    private ConfigConverter() {
    }

    public static AuthenticationConfigDTO convertToCmdDTO(AuthenticationConfigDataDTO data) {
        AuthenticationConfigDTO dto = new AuthenticationConfigDTO();
        dto.setAutoRegEnabled(data.isAutoRegEnabled());
        dto.setAllowDuplicatedUserIds(data.isAllowDuplicatedUserIds());
        dto.setSdconfFileName(data.getSdconfFileName());
        dto.setLdapProxyMethodEnabled(data.isLdapProxyMethodEnabled());
        dto.setSecurIdProxyMethodEnabled(data.isSecurIdProxyMethodEnabled());
        RuntimeAuthenticationPolicy policy = data.getConsoleRuntimeAuthPolicy();
        if (policy != null) {
            dto.setConsolePolicyGuid(GUID.getTypedGuid(policy.getGuid()));
            dto.setConsolePolicyName(policy.getName());
            dto.setConsolePolicyExpression(policy.getPolicyExpression());
        }
        return dto;
    }

    public static AuthenticationConfigDataDTO convertToBizDTO(AuthenticationConfigDTO dto) throws InvalidArgumentException {
        AuthenticationConfigDataDTO data = new AuthenticationConfigDataDTO();
        data.setAutoRegEnabled(dto.isAutoRegEnabled());
        data.setAllowDuplicatedUserIds(dto.isAllowDuplicatedUserIds());
        data.setSdconfFileName(dto.getSdconfFileName());
        data.setLdapProxyMethodEnabled(dto.isLdapProxyMethodEnabled());
        data.setSecurIdProxyMethodEnabled(dto.isSecurIdProxyMethodEnabled());
        if (dto.getConsolePolicyGuid() != null) {
            RuntimeAuthenticationPolicy policy = new RuntimeAuthenticationPolicy();
            try {
                policy.setGuid(GUID.parse(dto.getConsolePolicyGuid()));
            } catch (GUID.UnknownGUIDTypeException e) {
                throw new InvalidArgumentException("Invalid policy GUID: " + dto.getConsolePolicyGuid(), "INVALID_GUID", new Object[] { dto.getConsolePolicyGuid() });
            }
            policy.setName(dto.getConsolePolicyName());
            policy.setPolicyExpression(dto.getConsolePolicyExpression());
            data.setConsoleRuntimeAuthPolicy(policy);
        }
        return data;
    }
}
