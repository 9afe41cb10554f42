/*
 * Copies email-history data field by field between the command-layer DTO and the internal business
 * object, in both directions, for single objects and for arrays. Each direction copies the same
 * six fields: body, cc, subject, attachment ID, request ID and to.
 */
package com.rsa.ucm.request;

import com.rsa.ucm.internal.request.data.UCMEmailHistory;
import com.rsa.ucm.request.data.UCMEmailHistoryDTO;

public class UCMEmailHistoryConverter {

	public static UCMEmailHistory convert(UCMEmailHistoryDTO commandDTO) {
		// A null input gives a null output, so optional values can be passed straight through.
		if (commandDTO == null) {
			return null;
		}
		UCMEmailHistory out = new UCMEmailHistory();
		out.setBody(commandDTO.getBody());
		out.setCc(commandDTO.getCc());
		out.setSubject(commandDTO.getSubject());
		out.setAttachmentID(commandDTO.getAttachmentID());
		out.setRequestID(commandDTO.getRequestID());
		out.setTo(commandDTO.getTo());
		return out;
	}

	public static UCMEmailHistory[] convert(UCMEmailHistoryDTO[] emailTemplates) {
		if (emailTemplates == null) {
			return null;
		}
		// The array keeps its length and order, and a null element becomes a null element through
		// the single-object overload.
		UCMEmailHistory[] out = new UCMEmailHistory[emailTemplates.length];
		for (int i = 0; i < out.length; i++)
			out[i] = convert(emailTemplates[i]);
		return out;
	}

	public static UCMEmailHistoryDTO convert(UCMEmailHistory bizDTO) {
		if (bizDTO == null) {
			return null;
		}
		UCMEmailHistoryDTO out = new UCMEmailHistoryDTO();
		out.setBody(bizDTO.getBody());
		out.setCc(bizDTO.getCc());
		out.setSubject(bizDTO.getSubject());
		out.setAttachmentID(bizDTO.getAttachmentID());
		out.setRequestID(bizDTO.getRequestID());
		out.setTo(bizDTO.getTo());
		return out;
	}

	public static UCMEmailHistoryDTO[] convert(UCMEmailHistory[] emailTemplates) {
		if (emailTemplates == null) {
			return null;
		}
		UCMEmailHistoryDTO[] out = new UCMEmailHistoryDTO[emailTemplates.length];
		for (int i = 0; i < out.length; i++)
			out[i] = convert(emailTemplates[i]);
		return out;
	}
}
