/*
 * Converts email templates between the public DTO type and the internal component type in both
 * directions, field by field. Each single-object overload returns null for null input and
 * otherwise builds a new object from body, cc, subject, templateID, templateName and to. Each
 * array overload builds an array of the same length by calling the single-object overload at each
 * index. The argument's static type picks the direction, so a bare null literal would not compile
 * because all four overloads accept it.
 */
package com.rsa.ucm.notification;

import com.rsa.ucm.internal.notification.data.UCMEmailTemplate;
import com.rsa.ucm.notification.data.UCMEmailTemplateDTO;

public class UCMEmailTemplateConverter {

    public static UCMEmailTemplate convert(UCMEmailTemplateDTO emailTemplateDTO){
        if(emailTemplateDTO == null){
            return null;
        }
        UCMEmailTemplate emailTemplate = new UCMEmailTemplate();
        emailTemplate.setBody(emailTemplateDTO.getBody());
        emailTemplate.setCc(emailTemplateDTO.getCc());
        emailTemplate.setSubject(emailTemplateDTO.getSubject());
        emailTemplate.setTemplateID(emailTemplateDTO.getTemplateID());
        emailTemplate.setTemplateName(emailTemplateDTO.getTemplateName());
        emailTemplate.setTo(emailTemplateDTO.getTo());
        return emailTemplate;
    }
    
    public static UCMEmailTemplate[] convert(UCMEmailTemplateDTO[] emailTemplateDTOs){
        if(emailTemplateDTOs == null){
            return null;
        }
        // Lengths and positions are kept and null elements stay null: for example [dtoA, null]
        // becomes [templateA, null].
        UCMEmailTemplate[] emailTemplates = new UCMEmailTemplate[emailTemplateDTOs.length];
        for (int i = 0; i < emailTemplates.length; i++) {
            emailTemplates[i] = convert(emailTemplateDTOs[i]);
        }
        return emailTemplates;
    }
    
    public static UCMEmailTemplateDTO convert(UCMEmailTemplate emailTemplate){
        if(emailTemplate == null){
            return null;
        }
        UCMEmailTemplateDTO emailTemplateDTO = new UCMEmailTemplateDTO();
        emailTemplateDTO.setBody(emailTemplate.getBody());
        emailTemplateDTO.setCc(emailTemplate.getCc());
        emailTemplateDTO.setSubject(emailTemplate.getSubject());
        emailTemplateDTO.setTemplateID(emailTemplate.getTemplateID());
        emailTemplateDTO.setTemplateName(emailTemplate.getTemplateName());
        emailTemplateDTO.setTo(emailTemplate.getTo());
        return emailTemplateDTO;
    }
    
    public static UCMEmailTemplateDTO[] convert(UCMEmailTemplate[] emailTemplates){
        if(emailTemplates == null){
            return null;
        }
        // The same mapping runs in the other direction, and an empty input gives an empty result,
        // not null.
        UCMEmailTemplateDTO[] emailTemplateDTOs = new UCMEmailTemplateDTO[emailTemplates.length];
        for (int i = 0; i < emailTemplateDTOs.length; i++) {
            emailTemplateDTOs[i] = convert(emailTemplates[i]);
        }
        return emailTemplateDTOs;
    }
    
}
