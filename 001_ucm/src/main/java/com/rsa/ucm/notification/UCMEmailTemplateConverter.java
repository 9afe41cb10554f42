package com.rsa.ucm.notification;

import com.rsa.ucm.internal.notification.data.UCMEmailTemplate;
import com.rsa.ucm.notification.data.UCMEmailTemplateDTO;

/**
 * Maps email templates field by field between command DTOs and internal template objects. In every
 * overload, a null input gives a null output.
 */
public class UCMEmailTemplateConverter {
	/**
	 * 
	 * This method converts the command object of UCMEmailTemplateDTO to biz object of UCMEmailTemplate
	 * 
	 * @param bizDTO
	 *
	 */
	public static UCMEmailTemplate convert(UCMEmailTemplateDTO bizDTO){
		if(bizDTO == null){
			return null;
		}
		
		UCMEmailTemplate out = new UCMEmailTemplate();
		
		// All six fields are copied. A field added to either class must be added here and in the
		// reverse conversion.
		out.setBody(bizDTO.getBody());
		out.setCc(bizDTO.getCc());
		out.setSubject(bizDTO.getSubject());
		out.setTemplateID(bizDTO.getTemplateID());
		out.setTemplateName(bizDTO.getTemplateName());
		out.setTo(bizDTO.getTo());
		
		return out;
	}
	
	/**
	 * 
	 * This method converts the command object of UCMEmailTemplateDTO[] to biz object of UCMEmailTemplate[]
	 * 
	 * @param emailTemplates
	 *
	 */
	public static UCMEmailTemplate[] convert(UCMEmailTemplateDTO[] emailTemplates){
		if(emailTemplates == null){
			return null;
		}
		// The output keeps the input's length and order, and a null element becomes a null
		// element.
		UCMEmailTemplate[] out = new UCMEmailTemplate[emailTemplates.length];
		
		for(int i=0;i<out.length;i++){
			out[i] = convert(emailTemplates[i]);
		}
		
		return out;
	}
	
	

	/**
	 * 
	 * This method converts the biz object of UCMEmailTemplate to command object of UCMEmailTemplateDTO
	 * 
	 * @param bizDTO
	 *
	 */
	public static UCMEmailTemplateDTO convert(UCMEmailTemplate bizDTO){
		if(bizDTO == null){
			return null;
		}
		
		UCMEmailTemplateDTO out = new UCMEmailTemplateDTO();
		
		// Copies the same six fields as the DTO-to-template direction, so keep both methods in
		// step.
		out.setBody(bizDTO.getBody());
		out.setCc(bizDTO.getCc());
		out.setSubject(bizDTO.getSubject());
		out.setTemplateID(bizDTO.getTemplateID());
		out.setTemplateName(bizDTO.getTemplateName());
		out.setTo(bizDTO.getTo());
		
		return out;
	}
	
	/**
	 * 
	 * This method converts the biz object of UCMEmailTemplate[] to command object of UCMEmailTemplateDTO[]
	 * 
	 * @param emailTemplates
	 *
	 */
	public static UCMEmailTemplateDTO[] convert(UCMEmailTemplate[] emailTemplates){
		if(emailTemplates == null){
			return null;
		}
		UCMEmailTemplateDTO[] out = new UCMEmailTemplateDTO[emailTemplates.length];
		
		for(int i=0;i<out.length;i++){
			out[i] = convert(emailTemplates[i]);
		}
		
		return out;
	}
	
	
}
