package com.rsa.ucm.request;

import com.rsa.ucm.internal.request.data.UCMEmailHistory;
import com.rsa.ucm.request.data.UCMEmailHistoryDTO;

/**
 * Static helpers that map email history between the DTO and the internal data object. All four
 * overloads return null for a null argument. A bare null literal is ambiguous between the
 * overloads and needs a cast.
 */
public class UCMEmailHistoryConverter {

   /**
     * Converts a Ucm email history object DTO to the corresponding data object.
     * 
     * @param dto ucm email history DTO
     * @return  ucm email history Object 
     */
    public static UCMEmailHistory convert(final UCMEmailHistoryDTO dto) {

        if (dto == null) {
            return null;
        }

        // The same six fields are copied in both directions, so a field added to one type must be
        // added to both single-object convert methods.
        UCMEmailHistory historyObject = new UCMEmailHistory();
        historyObject.setBody(dto.getBody());
        historyObject.setCc(dto.getCc());
        historyObject.setSubject(dto.getSubject());
        historyObject.setAttachmentID(dto.getAttachmentID());
        historyObject.setRequestID(dto.getRequestID());
        historyObject.setTo(dto.getTo());

        return historyObject;
    }

    /**
     * Converts an array of ucm email history DTO to the array of corresponding
     * data object.
     * 
     * @param dtos array of email history DTO
     * @return  an arry of email history Object 
     */
    public static UCMEmailHistory[] convert(final UCMEmailHistoryDTO[] dtos) {

        if (dtos == null) {
            return null;
        }

        // The result keeps the input length and order. Null elements stay null, and an empty array
        // gives an empty array.
        UCMEmailHistory result[] = new UCMEmailHistory[dtos.length];

        for (int i = 0; i < result.length; i++) {
            result[i] = convert(dtos[i]);
        }

        return result;
    }
    
    /**
     * Converts a ucm Email history data object to corresponding Ucm history DTO
     * object.
     * 
     * @param history a UCMEmailHistory object
     * @return    a UCMEmailHistoryDTO object
     */
    public static UCMEmailHistoryDTO convert(final UCMEmailHistory history) {

        if (history == null) {
            return null;
        }

        UCMEmailHistoryDTO historyDTO = new UCMEmailHistoryDTO();

        historyDTO.setBody(history.getBody());
        historyDTO.setCc(history.getCc());
        historyDTO.setSubject(history.getSubject());
        historyDTO.setAttachmentID(history.getAttachmentID());
        historyDTO.setRequestID(history.getRequestID());
        historyDTO.setTo(history.getTo());

        return historyDTO;
    }

    /**
     * Converts an array of data objects of UCM email history to an  array of Ucm
     * email history DTO objects.
     * 
     * @param    histories  array of email history data objects
     * @return   an array of email history DTO objects
     */
    public static UCMEmailHistoryDTO[] convert(final UCMEmailHistory[] histories) {

        if (histories == null) {
            return null;
        }

        UCMEmailHistoryDTO result[] = new UCMEmailHistoryDTO[histories.length];

        for (int i = 0; i < result.length; i++) {
            result[i] = convert(histories[i]);
        }

        return result;
    }


}
