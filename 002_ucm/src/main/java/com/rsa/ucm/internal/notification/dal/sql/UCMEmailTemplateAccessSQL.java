package com.rsa.ucm.internal.notification.dal.sql;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ucm.internal.common.DalSQL;
import com.rsa.ucm.internal.notification.dal.UCMEmailTemplateAccess;
import com.rsa.ucm.internal.notification.data.UCMEmailTemplate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.jdbc.support.lob.LobHandler;

/**
 *  Database access code for UCM email templates.
 */
public class UCMEmailTemplateAccessSQL extends DalSQL implements UCMEmailTemplateAccess{

    /**
     * Must be set before any read that finds rows. SUBJECT and BODY are read only through this
     * handler, so a null handler fails on the first row returned.
     */
    private LobHandler lobHandler;

    /**
     * Sets the contained Spring LobHandler instance.
     * @param lobHandler Spring LobHandler instance.
     */
    public void setLobHandler(LobHandler lobHandler) {
        this.lobHandler = lobHandler;
        return;
    }

    /**
     * Gets the specified email template.
     *
     * @param templateID The identifier of the template.
     * @return The UCMEmailTemplate with the given identifier; an empty template if none matches.
     *
     * @throws DataNotFoundException If the email template isn't found.
     * @throws UnexpectedDataStoreException Thrown if the data store cannot read the
     *          template.
     */
    public UCMEmailTemplate getEmailTemplate(String templateID)
        throws DataNotFoundException, UnexpectedDataStoreException {

        Connection con = null;

       // Created before the query so that when no row matches, the caller gets an empty template
       // rather than null.
       UCMEmailTemplate ucmEmailTemplate = new UCMEmailTemplate();
        try {
            con = getConnection();

            StringBuffer query = new StringBuffer(1024);


            query.append("SELECT TEMPLATE_ID, TEMPLATE_NAME, ");
            query.append("TO_IDS,CC_IDS,SUBJECT,BODY ");
            query.append("FROM UCM_EMAIL_TEMPLATE ");
            query.append("WHERE  TEMPLATE_ID= ? ");


            PreparedStatement statement = con.prepareStatement(query.toString());

            statement.setString(1, templateID);


            try {
                ResultSet rs = statement.executeQuery();

                try {

                    // Only the first row is used if the ID somehow matches more than one.
                    if (rs.next()) {

                        ucmEmailTemplate.setTemplateID(rs.getInt(1));
                        ucmEmailTemplate.setTemplateName(rs.getString(2));
                        ucmEmailTemplate.setTo(rs.getString(3));
                        ucmEmailTemplate.setCc(rs.getString(4));
                        // SUBJECT and BODY are read as CLOBs through the handler, while the other
                        // columns are plain strings. Positions 5 and 6 follow the SELECT column
                        // order.
                        ucmEmailTemplate.setSubject(lobHandler.getClobAsString(rs, 5));
                        ucmEmailTemplate.setBody(lobHandler.getClobAsString(rs, 6));
                    }
                }
                finally {

                    // The nested finally blocks release the result set, then the statement, then
                    // the connection. Each release runs even if the step inside it throws.
                    releaseResultSet(rs);
                }
            }
            finally {
                releaseStatement(statement);
            }
        }
        catch (SQLException e) {

            throw new UnexpectedDataStoreException("Unable to get email template for template ID = " + templateID, e);
        }
        finally {
            releaseConnection(con);
        }
        return ucmEmailTemplate;
    }

    /**
     * Updates the given email templates.
     *
     * @param ucmEmailTemplates The email templates to update.
     * @throws UnexpectedDataStoreException Thrown if the data access system
     *      returned an unexpected error that cannot be handled.
     * @throws InvalidArgumentException Thrown if one or more of the fields in the provided
     *      object contains invalid data.
     */
    public void updateEmailTemplates(UCMEmailTemplate[] ucmEmailTemplates)
        throws UnexpectedDataStoreException, InvalidArgumentException, ConcurrentUpdateException {

        Connection pCon = null;

        StringBuffer query = new StringBuffer(1024);

        query.append("UPDATE UCM_EMAIL_TEMPLATE SET TO_IDS = ?,");
        query.append("CC_IDS = ? ,SUBJECT = ?, BODY = ? ");
        query.append("WHERE TEMPLATE_ID = ? ");

        PreparedStatement statement= null;
        try {

            pCon = getConnection();
            // Each template is a separate UPDATE on one connection, and no commit or rollback is
            // issued here. If template i fails, templates 0 to i-1 stay or go according to the
            // connection's own transaction settings. An empty array runs no update.
            for( int i=0;i<ucmEmailTemplates.length; i++ )
            {
            	// Closes the previous pass's statement before preparing the next one, so at most
            	// one is open. On the first pass this receives null.
            	releaseStatement(statement);
            	statement = pCon.prepareStatement(query.toString());
                statement.setString(1, ucmEmailTemplates[i].getTo());
                statement.setString(2, ucmEmailTemplates[i].getCc());
                statement.setString(3, ucmEmailTemplates[i].getSubject());
                statement.setString(4, ucmEmailTemplates[i].getBody());
                statement.setInt(5, ucmEmailTemplates[i].getTemplateID());
                // The row count is not checked, so an ID with no matching row updates nothing and
                // raises no error.
                statement.executeUpdate();
            }

        }
        catch (SQLException e) {
            // Turns the SQL error into a typed exception. Only the default branch logs before
            // throwing.
            switch (errorHelper.analyzeSQLException(e)) {

                // concurrent update
                case 3:
                    throw new ConcurrentUpdateException(
                            "EmailTemplate cannot be updated by multiple administrators",
                            "CONCURRENT_UPDATE_FKEY");

                // data too long
                case 4:
                    throw new InvalidArgumentException(e.getMessage(), "DATA_TOO_LONG");

                default:
                    logUnexpectedSQLException(e);
                    throw new UnexpectedDataStoreException("Unable to update EmailTemplate", e);
            }
        }
        finally{
        	// Releases the statement prepared in the last pass, which may be from a failed pass,
        	// before the connection.
        	releaseStatement(statement);
            releaseConnection(pCon);
        }

        return;


    }

    /**
     * Gets informations about all templates.
     *
     * @return Array of email templates.
     *
     * @throws UnexpectedDataStoreException Thrown if the data store has an
     *          unrecoverable error.
     */
    public UCMEmailTemplate[] getEmailTemplates() throws UnexpectedDataStoreException {
        PreparedStatement statement = null;
        ResultSet rs = null;
        ArrayList templateList = new ArrayList();

        Connection sqlCon = null;

        try {

            sqlCon = getConnection();
            StringBuffer query = new StringBuffer(1024);


            query.append("SELECT TEMPLATE_ID, TEMPLATE_NAME, ");
            query.append("TO_IDS,CC_IDS,SUBJECT,BODY ");
            query.append("FROM UCM_EMAIL_TEMPLATE ");

            statement = sqlCon.prepareStatement(query.toString());

            rs = statement.executeQuery();

            UCMEmailTemplate template = null;
            // Every row is returned in whatever order the database yields, since there is no ORDER
            // BY. An empty table gives a zero-length array, not null.
            while (rs.next()) {

                template = new UCMEmailTemplate();
                template.setTemplateID(rs.getInt(1));
                template.setTemplateName(rs.getString(2));
                template.setTo(rs.getString(3));
                template.setCc(rs.getString(4));
                template.setSubject(lobHandler.getClobAsString(rs, 5));
                template.setBody(lobHandler.getClobAsString(rs, 6));
                templateList.add(template);
            }
        }
        catch (SQLException e) {

            throw new UnexpectedDataStoreException("Unable to get email templates", e);
        }
        finally {

            // One call closes all three resources. Any of them may still be null if the failure
            // came before it was assigned.
            closeDBResources(sqlCon, statement, rs);
        }

        return (UCMEmailTemplate[]) templateList.toArray(new UCMEmailTemplate[templateList.size()]);
    }

}
