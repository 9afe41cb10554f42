/*
 * Stores and reads requests and their attribute values through JDBC, using the connection helpers
 * inherited from DalSQL. Request rows live in UCM_REQUEST, and each single attribute value is its
 * own row in UCM_REQUEST_ATT_VALUE, written to the typed column that transObjectToAttribute picks
 * from the array's runtime type. Every public method opens its own connection and releases it in
 * finally, while private helpers that take a Connection reuse the caller's and release only their
 * own statements and result sets. SQL failures surface as UnexpectedDataStoreException, and most
 * public methods wrap any other failure in SystemException after ERROR tracing.
 */
package com.rsa.ucm.internal.request.dal.sql;

import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Attribute;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.TimestampHelper;
import com.rsa.ims.common.search.FilterSQL;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ucm.internal.common.DalSQL;
import com.rsa.ucm.internal.request.dal.RequestHandlerAccess;
import com.rsa.ucm.internal.request.dal.UCMRequestAccessDTO;
import com.rsa.ucm.internal.request.dal.UCMRequestDataAccessDTO;
import com.rsa.ucm.request.RequestManagementConverter;
import com.rsa.ucm.ssointegration.data.UCMAttribute;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * public class
 * <code>RequestHandlerAccessSQL
 * </code> implements the <code>RequestHandlerAccess interface</code>
 */
public class RequestHandlerAccessSQL extends DalSQL implements
		RequestHandlerAccess {

	/**
	 * Statements are traced at VERBOSE only after isEnabled is checked, so statement.toString() is
	 * not built when tracing is off.
	 */
	private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(RequestHandlerAccessSQL.class);

	/**
	 * Inserts one request row and returns the ID the caller put in the DTO; no ID is generated
	 * here. PROCINST_ID, MODIFIED_BY and ACTIVITY_STATUS are not in the column list, so they get
	 * whatever the table gives them until updateUCMRequestDetails sets them.
	 */
	public String addUCMRequest(UCMRequestAccessDTO dto) {
		PreparedStatement statement = null;
		Connection con = null;
		try {
			con = getConnection();
			statement = con
					.prepareStatement((new StringBuffer(
							"INSERT INTO UCM_REQUEST(REQUEST_ID, SELFSERVICE_ID, CREATED_BY, CREATED_ON, STATUS, IDENTITY_SOURCE_ID, SEC_DOMAIN_ID,NOTES,MODIFIED_ON) "
									+ "VALUES(?,?,?,?,?,?,?,?,?)"))
							.toString());
			statement.setString(1, dto.getRequestID());
			statement.setString(2, dto.getSelfServiceOperationID());
			// Null GUIDs become null strings, so the column is bound as SQL NULL.
			statement.setString(3, safeGuidToString(dto.getCreatedBy()));
			// Times are written through TimestampHelper.normalize, and every read path passes them
			// back through denormalize, so both directions must stay paired.
			statement.setTimestamp(4, TimestampHelper.normalize(new Date()));
			statement.setInt(5, dto.getStatus());
			statement.setString(6, safeGuidToString(dto.getIdentitySourceID()));
			statement.setString(7, safeGuidToString(dto.getSecurityDomainID()));
			statement.setString(8, dto.getNotes());
			statement.setTimestamp(9, TimestampHelper.normalize(new Date()));

			if (TRACE_LOG.isEnabled(Level.VERBOSE))
				TRACE_LOG.log(Level.VERBOSE, statement.toString());
			statement.executeUpdate();
		} catch (SQLException e) {
			if (TRACE_LOG.isEnabled(Level.ERROR))
				TRACE_LOG.log(Level.ERROR, e.getMessage());
			throw new UnexpectedDataStoreException(e);
		} catch (Exception e) {
			if (TRACE_LOG.isEnabled(Level.ERROR))
				TRACE_LOG.log(Level.ERROR, e.getMessage());
			throw new SystemException(e);
		} finally {
			releaseStatement(statement);
			releaseConnection(con);
		}
		return dto.getRequestID();
	}

	/**
	 * Returns every request with the given status, or an empty array when none match. The explicit
	 * column list must hold all twelve columns that getUCMRequestAccessDTOs reads by name.
	 */
	public UCMRequestAccessDTO[] getUCMRequests(int status) {
		PreparedStatement statement = null;
		ResultSet rs = null;
		Connection con = null;
		List list = null;
		try {
			con = getConnection();
			statement = con.prepareStatement("SELECT REQUEST_ID,SELFSERVICE_ID,PROCINST_ID,"
					+ "CREATED_BY,CREATED_ON,MODIFIED_BY,MODIFIED_ON,STATUS,IDENTITY_SOURCE_ID,"
					+ "SEC_DOMAIN_ID,NOTES,ACTIVITY_STATUS FROM UCM_REQUEST WHERE STATUS = ?");

			statement.setInt(1, status);

			if (TRACE_LOG.isEnabled(Level.VERBOSE))
				TRACE_LOG.log(Level.VERBOSE, statement.toString());

			rs = statement.executeQuery();

			list = getUCMRequestAccessDTOs(rs);
			return (UCMRequestAccessDTO[]) list.toArray(new UCMRequestAccessDTO[list.size()]);
		} catch (SQLException e) {
			if (TRACE_LOG.isEnabled(Level.ERROR))
				TRACE_LOG.log(Level.ERROR, e.getMessage());
			throw new UnexpectedDataStoreException(e);
		} catch (Exception e) {
			if (TRACE_LOG.isEnabled(Level.ERROR))
				TRACE_LOG.log(Level.ERROR, e.getMessage());
			throw new SystemException(e);
		} finally {
			// closeDBResources releases the result set, statement and connection together, on
			// success and on failure alike.
			closeDBResources(con, statement, rs);
		}
	}

	/**
	 * Maps each remaining row of the result set to a DTO by column name, so any query feeding it
	 * must select all twelve columns read here. Blank GUID strings become null GUIDs. The result
	 * set is not closed here; the caller owns it.
	 */
	private List getUCMRequestAccessDTOs(ResultSet rs) throws SQLException {
		List list = new ArrayList();
		while (rs.next()) {
			UCMRequestAccessDTO dto = new UCMRequestAccessDTO();
			dto.setRequestID(rs.getString("REQUEST_ID"));
			dto.setSelfServiceOperationID(rs.getString("SELFSERVICE_ID"));
			dto.setProcessInstanceID(rs.getString("PROCINST_ID"));
			dto.setCreatedBy(safeGuidFromString(rs.getString("CREATED_BY")));
			dto.setCreatedOn(TimestampHelper.denormalize(rs.getTimestamp("CREATED_ON")));
			dto.setModifiedOn(TimestampHelper.denormalize(rs.getTimestamp("MODIFIED_ON")));
			dto.setModifiedBy(safeGuidFromString(rs.getString("MODIFIED_BY")));
			dto.setStatus(rs.getInt("STATUS"));
			dto.setIdentitySourceID(safeGuidFromString(rs.getString("IDENTITY_SOURCE_ID")));
			dto.setSecurityDomainID(safeGuidFromString(rs.getString("SEC_DOMAIN_ID")));
			dto.setNotes(rs.getString("NOTES"));
			dto.setActivityStatus(rs.getString("ACTIVITY_STATUS"));
			list.add(dto);
		}
		return list;
	}

	/**
	 * Deletes every request row with the given status. Attribute rows are left in place;
	 * deleteUCMRequestsAttributes removes those per request.
	 */
	public void deleteUCMRequests(int status) {
		PreparedStatement ps = null;
		Connection conn = null;
		try {
			conn = getConnection();
			StringBuffer sql = new StringBuffer();
			sql.append("DELETE FROM UCM_REQUEST WHERE STATUS = ?");

			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, status);

			if (TRACE_LOG.isEnabled(Level.VERBOSE))
				TRACE_LOG.log(Level.VERBOSE, ps.toString());

			int affectedRows = ps.executeUpdate();
			// Zero deleted rows is accepted and only a negative count is rejected. Because this
			// exception is thrown inside the try, the generic catch below wraps it again in
			// SystemException.
			if (affectedRows < 0) {
				throw new UnexpectedDataStoreException("executeUpdate for "
						+ sql.toString()
						+ " returned a negative count and hence request is not deleted during archiving");
			}
		} catch (SQLException e) {
			if (TRACE_LOG.isEnabled(Level.ERROR))
				TRACE_LOG.log(Level.ERROR, e.getMessage());
			throw new UnexpectedDataStoreException(e);
		} catch (Exception e) {
			if (TRACE_LOG.isEnabled(Level.ERROR))
				TRACE_LOG.log(Level.ERROR, e.getMessage());
			throw new SystemException(e);
		} finally {
			releaseStatement(ps);
			releaseConnection(conn);
		}
	}

	/**
	 * Removes all attribute value rows of one request, whatever their names; zero rows is not an
	 * error.
	 */
	public void deleteUCMRequestsAttributes(String requestID) {
		PreparedStatement statement = null;
		Connection con = null;

		try {
			con = getConnection();
			StringBuffer sql = new StringBuffer();
			sql.append("DELETE FROM UCM_REQUEST_ATT_VALUE WHERE REQUEST_ID = ?");
			statement = con.prepareStatement(sql.toString());
			statement.setString(1, requestID);

			if (TRACE_LOG.isEnabled(Level.VERBOSE))
				TRACE_LOG.log(Level.VERBOSE, statement.toString());
			int affectedRows = statement.executeUpdate();
			if (affectedRows < 0) {
				throw new UnexpectedDataStoreException("executeUpdate for "
						+ sql.toString()
						+ " returned a negative count and hence attributes are not deleted for request");
			}
		} catch (SQLException e) {
			if (TRACE_LOG.isEnabled(Level.ERROR))
				TRACE_LOG.log(Level.ERROR, e.getMessage());
			throw new UnexpectedDataStoreException(e);
		} catch (Exception e) {
			if (TRACE_LOG.isEnabled(Level.ERROR))
				TRACE_LOG.log(Level.ERROR, e.getMessage());
			throw new SystemException(e);
		} finally {
			releaseStatement(statement);
			releaseConnection(con);
		}
	}

	/**
	 * Returns the request with this ID, or null when no row matches. Only the first row is mapped,
	 * with the same column mapping as getUCMRequestAccessDTOs.
	 */
	public UCMRequestAccessDTO getUCMRequestDetails(String requestID) {
		UCMRequestAccessDTO dto = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		Connection con = null;

		try {
			con = getConnection();
			statement = con.prepareStatement("SELECT * FROM UCM_REQUEST WHERE REQUEST_ID = ?");
			statement.setString(1, requestID);
			rs = statement.executeQuery();

			if (rs.next()) {
				dto = new UCMRequestAccessDTO();
				dto.setRequestID(rs.getString("REQUEST_ID"));
				dto.setSelfServiceOperationID(rs.getString("SELFSERVICE_ID"));
				dto.setProcessInstanceID(rs.getString("PROCINST_ID"));
				dto.setCreatedBy(safeGuidFromString(rs.getString("CREATED_BY")));
				dto.setCreatedOn(TimestampHelper.denormalize(rs.getTimestamp("CREATED_ON")));
				dto.setModifiedOn(TimestampHelper.denormalize(rs.getTimestamp("MODIFIED_ON")));
				dto.setModifiedBy(safeGuidFromString(rs.getString("MODIFIED_BY")));
				dto.setStatus(rs.getInt("STATUS"));
				dto.setIdentitySourceID(safeGuidFromString(rs.getString("IDENTITY_SOURCE_ID")));
				dto.setSecurityDomainID(safeGuidFromString(rs.getString("SEC_DOMAIN_ID")));
				dto.setNotes(rs.getString("NOTES"));
				dto.setActivityStatus(rs.getString("ACTIVITY_STATUS"));
			}
		} catch (SQLException e) {
			if (TRACE_LOG.isEnabled(Level.ERROR))
				TRACE_LOG.log(Level.ERROR, e.getMessage());
			throw new UnexpectedDataStoreException(e);
		} catch (Exception e) {
			if (TRACE_LOG.isEnabled(Level.ERROR))
				TRACE_LOG.log(Level.ERROR, e.getMessage());
			throw new SystemException(e);
		} finally {
			closeDBResources(con, statement, rs);
		}
		return dto;
	}

	/**
	 * Updates only the fields the DTO carries: a column goes into the SET clause when its value is
	 * non-null, or non-zero for status, so this method can neither clear a field to null nor write
	 * status 0. MODIFIED_ON is always refreshed to the current time.
	 */
	public void updateUCMRequestDetails(UCMRequestAccessDTO dto) throws InvalidArgumentException {
		PreparedStatement statement = null;
		Connection con = null;

		try {
			con = getConnection();
			StringBuffer sql = new StringBuffer();
			sql.append("UPDATE UCM_REQUEST SET ");
			// Every SET fragment ends with a comma because MODIFIED_ON is always appended last, so
			// the clause never ends with a dangling comma.
			if (dto.getNotes() != null)
				sql.append(" NOTES= ? ,");
			if (dto.getModifiedBy() != null)
				sql.append(" MODIFIED_BY= ? ,");
			if (dto.getIdentitySourceID() != null)
				sql.append(" IDENTITY_SOURCE_ID= ? ,");
			if (dto.getSecurityDomainID() != null)
				sql.append(" SEC_DOMAIN_ID= ? ,");
			if (dto.getActivityStatus() != null)
				sql.append(" ACTIVITY_STATUS= ? ,");
			if (dto.getProcessInstanceID() != null)
				sql.append(" PROCINST_ID= ? ,");
			if (dto.getCreatedBy() != null)
				sql.append(" CREATED_BY= ? ,");
			if (dto.getStatus() != 0)
				sql.append(" STATUS= ? ,");
			sql.append(" MODIFIED_ON = ? ");
			sql.append(" WHERE REQUEST_ID = ? ");
			statement = con.prepareStatement(sql.toString());
			// Placeholders are numbered by position, so this chain must test the fields in exactly
			// the same order as the chain that built the SQL. Example: with only notes and status
			// set, the SQL is NOTES, STATUS, MODIFIED_ON, REQUEST_ID and the indexes run 1 to 4.
			int index = 1;
			if (dto.getNotes() != null)
				statement.setString(index++, dto.getNotes());
			if (dto.getModifiedBy() != null)
				statement.setString(index++, dto.getModifiedBy().getId());
			if (dto.getIdentitySourceID() != null)
				statement.setString(index++, dto.getIdentitySourceID().getId());
			if (dto.getSecurityDomainID() != null)
				statement.setString(index++, dto.getSecurityDomainID().getId());
			if (dto.getActivityStatus() != null)
				statement.setString(index++, dto.getActivityStatus());
			if (dto.getProcessInstanceID() != null)
				statement.setString(index++, dto.getProcessInstanceID());
			if (dto.getCreatedBy() != null)
				statement.setString(index++, dto.getCreatedBy().getId());
			if (dto.getStatus() != 0)
				statement.setInt(index++, dto.getStatus());
			statement.setTimestamp(index++, TimestampHelper.normalize(new Date()));
			statement.setString(index++, dto.getRequestID());

			if (TRACE_LOG.isEnabled(Level.VERBOSE))
				TRACE_LOG.log(Level.VERBOSE, statement.toString());
			int affectedRows = statement.executeUpdate();
			// Exactly one row must change; an unknown request ID gives 0 and is reported as a
			// failure.
			if (affectedRows != 1) {
				throw new UnexpectedDataStoreException("executeUpdate for "
						+ sql.toString()
						+ " didn't return 1 and hence unable to update request informations");
			}
		} catch (SQLException e) {
			if (TRACE_LOG.isEnabled(Level.ERROR))
				TRACE_LOG.log(Level.ERROR, e.getMessage());
			throw new UnexpectedDataStoreException(e);
		} catch (Exception e) {
			if (TRACE_LOG.isEnabled(Level.ERROR))
				TRACE_LOG.log(Level.ERROR, e.getMessage());
			throw new SystemException(e);
		} finally {
			releaseStatement(statement);
			releaseConnection(con);
		}
	}

	/**
	 * Returns all requests whose CREATED_BY text equals the given GUID string, or an empty array.
	 */
	public UCMRequestAccessDTO[] getProvisioneeRequests(String provisioneeGuid) {
		PreparedStatement statement = null;
		ResultSet rs = null;
		Connection con = null;
		List list = null;
		try {
			con = getConnection();
			statement = con.prepareStatement("SELECT * FROM UCM_REQUEST WHERE CREATED_BY=?");

			statement.setString(1, provisioneeGuid);

			if (TRACE_LOG.isEnabled(Level.VERBOSE))
				TRACE_LOG.log(Level.VERBOSE, statement.toString());

			rs = statement.executeQuery();
			list = getUCMRequestAccessDTOs(rs);
			return (UCMRequestAccessDTO[]) list.toArray(new UCMRequestAccessDTO[list.size()]);
		} catch (SQLException e) {
			if (TRACE_LOG.isEnabled(Level.ERROR))
				TRACE_LOG.log(Level.ERROR, e.getMessage());
			throw new UnexpectedDataStoreException(e);
		} catch (Exception e) {
			if (TRACE_LOG.isEnabled(Level.ERROR))
				TRACE_LOG.log(Level.ERROR, e.getMessage());
			throw new SystemException(e);
		} finally {
			closeDBResources(con, statement, rs);
		}
	}

	/**
	 * Two paths: when provisionedByFilter is empty, FilterSQL builds and binds the statement from
	 * requestFilter alone. Otherwise only the emptiness of provisionedByFilter is used, and the
	 * rows are limited to CREATED_BY values in filteredAdminGUIDs, with an empty array returned
	 * early when that collection is null or empty.
	 */
	public UCMRequestAccessDTO[] getUCMRequestsWithFilter(
			Filter requestFilter, Filter provisionedByFilter,
			Collection filteredAdminGUIDs, int limit) {
		PreparedStatement statement = null;
		ResultSet rs = null;
		Connection con = null;
		List list = new ArrayList();

		try {
			con = getConnection();
			StringBuffer strBuff = new StringBuffer("SELECT * FROM UCM_REQUEST ");

			FilterSQL filterSQL = new FilterSQL(requestFilter, "UCM_REQUEST", new HashMap());
			if (provisionedByFilter.checkEmpty()) {
				statement = filterSQL.toPreparedStatement(con, strBuff.toString());
			} else {
				if ((filteredAdminGUIDs != null) && (filteredAdminGUIDs.size() > 0)) {
					String adminGuidsQuery = generateInSetCondition("CREATED_BY", filteredAdminGUIDs);
					// The text after the leading " WHERE " of the filter's SQL is reused, and the
					// GUID condition is ANDed to it inside parentheses so that the ORs produced by
					// generateInSetCondition stay grouped.
					strBuff.append("WHERE ")
							   .append(filterSQL.toString().substring(" WHERE ".length()))
							   .append("AND ")
							   .append("(").append(adminGuidsQuery).append(")");
					statement = con.prepareStatement(strBuff.toString());
				} else {
					// Returning inside the try still runs the finally block, so the connection is
					// released without any query being run.
					return (UCMRequestAccessDTO[]) list.toArray(new UCMRequestAccessDTO[list.size()]);
				}
			}
			// setMaxRows caps the rows the driver returns; under JDBC a limit of 0 means no cap.
			statement.setMaxRows(limit);

			if (TRACE_LOG.isEnabled(Level.VERBOSE))
				TRACE_LOG.log(Level.VERBOSE, strBuff.toString());

			rs = statement.executeQuery();
			list = getUCMRequestAccessDTOs(rs);
			return (UCMRequestAccessDTO[]) list.toArray(new UCMRequestAccessDTO[list.size()]);
		} catch (SQLException e) {
			if (TRACE_LOG.isEnabled(Level.ERROR))
				TRACE_LOG.log(Level.ERROR, e.getMessage());
			throw new UnexpectedDataStoreException(e);
		} catch (Exception e) {
			if (TRACE_LOG.isEnabled(Level.ERROR))
				TRACE_LOG.log(Level.ERROR, e.getMessage());
			throw new SystemException(e);
		} finally {
			closeDBResources(con, statement, rs);
		}
	}

	/**
	 * Chooses the UCM_REQUEST_ATT_VALUE column for a value array from its runtime array type, and
	 * that name is later spliced into SQL as a column name. Date arrays are copied with each
	 * element normalized, while the other array types are passed on unchanged. The result is null
	 * only when the input is null.
	 */
	private Attribute transObjectToAttribute(Object[] value) {
		Attribute attribute = null;
		Date[] dateValue;
		if (value instanceof Date[]) {
			dateValue = new Date[value.length];
			for (int i = 0; i < value.length; i++) {
				dateValue[i] = TimestampHelper.normalize((Date) value[i]);
			}
			attribute = new Attribute("DATE_VALUE", dateValue);
		} else if (value instanceof Boolean[]) {
			attribute = new Attribute("BOOL_VALUE", value);
		} else if (value instanceof Integer[]) {
			attribute = new Attribute("INT_VALUE", value);
		} else if (value instanceof Float[]) {
			attribute = new Attribute("FLOAT_VALUE", value);
		} else if (value instanceof String[]) {
			attribute = new Attribute("STRING_VALUE", value);
		} else if (value != null) {
			attribute = new Attribute("STRING_VALUE", value);
		}
		return attribute;
	}

	/**
	 * Shares one connection across all DTOs, and each DTO is inserted as its own batch. It stops
	 * at the first DTO whose insert throws; rows already inserted for earlier DTOs are not removed
	 * here.
	 */
	public void addUCMRequestAttributes(UCMRequestDataAccessDTO[] dto)
			throws UnexpectedDataStoreException {
		Connection con = null;
		try {
			con = getConnection();
			for (int i = 0; i < dto.length; i++) {
				addUCMRequestAttribute(dto[i], con);
			}
		} finally {
			releaseConnection(con);
		}
	}

	/**
	 * Reads every value row of the request, groups the values by ATT_NAME into one DTO per name,
	 * and then looks up each name's ATT_TYPE with a separate query. The DTOs come out in HashMap
	 * order, which is unspecified; the values inside a name keep the result-set order.
	 */
	public UCMRequestDataAccessDTO[] getUCMRequestAttributeDetails(String requestID)
			throws UnexpectedDataStoreException {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String name;
		Object value;
		ArrayList list;

		UCMRequestDataAccessDTO[] result = null;
		try {
			con = getConnection();
			HashMap attributeValuesToBuild = new HashMap();

			ps = con.prepareStatement("SELECT * FROM UCM_REQUEST_ATT_VALUE WHERE REQUEST_ID =?");
			ps.setString(1, requestID);
			rs = ps.executeQuery();

			while (rs.next()) {
				name = rs.getString("ATT_NAME");
				value = rs.getString("STRING_VALUE");
				// wasNull refers to the last column getter, which is still the getString above
				// because trimOneSpace does not touch the result set; a stored single space is
				// read back as "".
				value = trimOneSpace((String) value);
				// The columns are probed in the order STRING, DATE, BOOL, INT, FLOAT and the first
				// non-null one wins. Example: a row holding only INT_VALUE 5 fails the first three
				// probes and yields Integer 5. A row with every column null yields "".
				if (rs.wasNull()) {
					value = TimestampHelper.denormalize(rs.getTimestamp("DATE_VALUE"));
					if (rs.wasNull()) {
						value = new Boolean(rs.getBoolean("BOOL_VALUE"));
						if (rs.wasNull()) {
							value = new Integer(rs.getInt("INT_VALUE"));
							if (rs.wasNull()) {
								value = new Float(rs.getFloat("FLOAT_VALUE"));
								if (rs.wasNull()) {
									value = "";
								}
							}
						}
					}
				}
				if (!attributeValuesToBuild.containsKey(name)) {
					list = new ArrayList();
					list.add(value);
					attributeValuesToBuild.put(name, list);
				} else {
					list = (ArrayList) attributeValuesToBuild.get(name);
					list.add(value);
					attributeValuesToBuild.put(name, list);
				}
			}

			list = new ArrayList();
			for (Iterator i = attributeValuesToBuild.entrySet().iterator(); i.hasNext();) {
				UCMRequestDataAccessDTO dto = new UCMRequestDataAccessDTO();
				Map.Entry entry = (Map.Entry) i.next();
				String attName = (String) entry.getKey();
				ArrayList values = (ArrayList) entry.getValue();
				dto.setRequestAttributeName(attName);
				// The array type is chosen from the first value alone, so all values of one name
				// must share that type; toArray into a typed array throws ArrayStoreException on a
				// mixed entry.
				if (!values.isEmpty()) {
					if ((values.get(0) != null) && (values.get(0) instanceof String)) {
						dto.setValues(values.toArray(new String[values.size()]));
					} else if ((values.get(0) != null) && (values.get(0) instanceof Integer)) {
						dto.setValues(values.toArray(new Integer[values.size()]));
					} else if ((values.get(0) != null) && (values.get(0) instanceof Float)) {
						dto.setValues(values.toArray(new Float[values.size()]));
					} else if ((values.get(0) != null) && (values.get(0) instanceof Boolean)) {
						dto.setValues(values.toArray(new Boolean[values.size()]));
					} else if ((values.get(0) != null) && (values.get(0) instanceof Date)) {
						dto.setValues(values.toArray(new Date[values.size()]));
					} else {
						// Reached when the first value is null, which leaves an untyped Object[].
						dto.setValues(values.toArray());
					}
				}
				dto.setRequestID(requestID);
				list.add(dto);
			}
			result = (UCMRequestDataAccessDTO[]) list
					.toArray(new UCMRequestDataAccessDTO[list.size()]);

			// One extra query per attribute name, run on the same connection before it is
			// released.
			for (int i = 0; i < result.length; i++) {
				int attributeType = fetchRequestAttributeType(result[i].getRequestID(),
						result[i].getRequestAttributeName(), con);
				result[i].setAttributeType(attributeType);
			}
		} catch (SQLException sqle) {
			// Only SQLException is translated here, and any other exception passes through
			// unchanged.
			throw new UnexpectedDataStoreException("unable to select attribute from UCM_REQUEST_ATT_VALUE");
		} finally {
			releaseResultSet(rs);
			releaseStatement(ps);
			releaseConnection(con);
			// This runs in finally, so the message is traced even when the lookup failed.
			if (TRACE_LOG.isEnabled(Level.VERBOSE))
				TRACE_LOG.log(Level.VERBOSE, "found attribute(s) for domain object with GUID = "
						+ requestID);
		}
		return result;
	}

	/**
	 * Returns the ATT_TYPE of the first matching value row, or -1 when the name has no rows.
	 * addUCMRequestAttribute writes the same type on every row of a name, so the first row stands
	 * for all. The caller's connection is left open.
	 */
	private int fetchRequestAttributeType(String requestID, String attributeName, Connection con) {
		PreparedStatement statement = null;
		ResultSet rs = null;
		int attributeType = -1;
		try {
			statement = con.prepareStatement((new StringBuffer(
					"SELECT ATT_TYPE FROM UCM_REQUEST_ATT_VALUE " + "WHERE REQUEST_ID = ? "
							+ "AND ATT_NAME=?")).toString());
			statement.setString(1, requestID);
			statement.setString(2, attributeName);

			if (TRACE_LOG.isEnabled(Level.VERBOSE))
				TRACE_LOG.log(Level.VERBOSE, statement.toString());

			rs = statement.executeQuery();
			if (rs.next()) {
				attributeType = rs.getInt("ATT_TYPE");
			}
		} catch (SQLException e) {
			throw new UnexpectedDataStoreException(e);
		} finally {
			releaseResultSet(rs);
			releaseStatement(statement);
		}
		return attributeType;
	}

	/**
	 * Applies each modification in order on one shared connection. The converted DTO takes its
	 * type from the first requestAttributes entry whose trimmed name matches; otherwise it keeps
	 * the type the converter gave it. An operation that is not replace, add or remove is skipped.
	 */
	public void updateUCMRequestAttributes(String requestID,
			Modification[] modifications, UCMAttribute[] requestAttributes)
			throws UnexpectedDataStoreException {

		Connection con = null;
		UCMRequestDataAccessDTO requestDataDTO = null;
		try {
			con = getConnection();
			for (int i = 0; i < modifications.length; i++) {

				requestDataDTO = RequestManagementConverter.convertToDalAttributes(requestID, modifications[i]);
				for (int j = 0; j < requestAttributes.length; j++) {
					UCMAttribute requestAttribute = requestAttributes[j];
					if ((requestAttribute != null) && (requestAttribute.getName() != null)
							&& (requestAttribute.getName().trim().equals(requestDataDTO.getRequestAttributeName()))) {
						requestDataDTO.setAttributeType(requestAttributes[j].getType());
						break;
					}
				}

				if (modifications[i].isOperationReplace()) {
					// The delete runs before the insert, so a replace leaves only the new values
					// for that name; remove deletes every row of the name, whatever values the
					// modification carries.
					deleteUCMRequestAttribute(requestDataDTO, con);
					addUCMRequestAttribute(requestDataDTO, con);
				} else if (modifications[i].isOperationAdd()) {
					addUCMRequestAttribute(requestDataDTO, con);
				} else if (modifications[i].isOperationRemove()) {
					deleteUCMRequestAttribute(requestDataDTO, con);
				}
			}
		} finally {
			releaseConnection(con);
		}
	}

	/**
	 * Deletes every value row of the request's attribute name on the caller's connection; the row
	 * count is not checked, so deleting a name that has no rows is not an error.
	 */
	private void deleteUCMRequestAttribute(UCMRequestDataAccessDTO dto, Connection con) {
		PreparedStatement ps = null;

		try {
			ps = con.prepareStatement("DELETE FROM UCM_REQUEST_ATT_VALUE " + "WHERE "
					+ "REQUEST_ID =? AND ATT_NAME =?");
			ps.setString(1, dto.getRequestID());
			ps.setString(2, dto.getRequestAttributeName());

			if (TRACE_LOG.isEnabled(Level.VERBOSE))
				TRACE_LOG.log(Level.VERBOSE, ps.toString());

			ps.executeUpdate();

		} catch (SQLException e) {
			if (TRACE_LOG.isEnabled(Level.ERROR))
				TRACE_LOG.log(Level.ERROR, "SQL Exception" + e.getMessage(), e);
			throw new UnexpectedDataStoreException(e);
		} finally {
			releaseStatement(ps);
		}
	}

	/**
	 * Writes one row per value into the column chosen by transObjectToAttribute, all sent as a
	 * single batch. Example: values {"a","b"} target STRING_VALUE and add two batch entries that
	 * differ only in parameter 4.
	 */
	private void addUCMRequestAttribute(UCMRequestDataAccessDTO dto, Connection con)
			throws UnexpectedDataStoreException {
		PreparedStatement ps = null;
		try {
			Attribute attribute = transObjectToAttribute(dto.getValues());
			ps = con.prepareStatement("INSERT INTO UCM_REQUEST_ATT_VALUE (ATT_NAME,REQUEST_ID,ATT_TYPE,"
							+ attribute.getName() + ") "
							+ "VALUES (?,?,?,?)");
			Object[] value = attribute.getValues();
			for (int i = 0; i < value.length; i++) {
				ps.setString(1, dto.getRequestAttributeName());
				ps.setString(2, dto.getRequestID());
				ps.setInt(3, dto.getAttributeType());
				ps.setObject(4, value[i]);
				ps.addBatch();
			}
			ps.executeBatch();
		} catch (SQLException e) {
			if (TRACE_LOG.isEnabled(Level.ERROR))
				TRACE_LOG.log(Level.ERROR, "SQL Exception" + e.getMessage(), e);
			throw new UnexpectedDataStoreException(e);
		} finally {
			releaseStatement(ps);
		}
	}

	/**
	 * Maps exactly one space to ""; every other string, null included, is returned unchanged.
	 */
	private static String trimOneSpace(String string) {
		return ((" ").equals(string)) ? "" : string;
	}

	/**
	 * Finds the requests created by createdBy that have every given attribute value. Each
	 * attribute wraps the query built so far in an IN subquery that matches its name and value.
	 * With attributes A then B, the text is B(A(created-by)), so the placeholders run B name, B
	 * value, A name, A value, createdBy. An empty attribute array leaves only the created-by
	 * condition.
	 */
	public UCMRequestAccessDTO[] searchByAttributeValue(String createdBy,
			UCMAttribute[] requestAttributes) {
		PreparedStatement statement = null;
		ResultSet rs = null;
		Connection con = null;
		List list = null;
		try {
			con = getConnection();
			StringBuffer sql = new StringBuffer(
					"SELECT * FROM UCM_REQUEST WHERE REQUEST_ID IN ");
			String query = "(SELECT REQUEST_ID FROM UCM_REQUEST WHERE CREATED_BY=?)";
			for (int i = 0; i < requestAttributes.length; i++) {
				query = createAttributeQuery(requestAttributes[i], query);
			}

			sql.append(query);

			statement = con.prepareStatement(sql.toString());

			// the last attribute forms the outermost subquery, so parameters are bound in reverse order
			int index = 1;
			Attribute attribute = null;
			for (int i = requestAttributes.length - 1; i >= 0; i--) {
				// createAttributeQuery converted the same values to choose the column, so the
				// value bound here goes to that same column.
				attribute = transObjectToAttribute(requestAttributes[i].getValues());
				statement.setString(index++, requestAttributes[i].getName());
				statement.setObject(index++, attribute.getValue());
			}

			// createdBy is bound last because the innermost created-by subquery's placeholder
			// comes last in the SQL text.
			statement.setString(index++, createdBy);
			if (TRACE_LOG.isEnabled(Level.VERBOSE))
				TRACE_LOG.log(Level.VERBOSE, statement.toString());
			rs = statement.executeQuery();
			list = getUCMRequestAccessDTOs(rs);
			return (UCMRequestAccessDTO[]) list
					.toArray(new UCMRequestAccessDTO[list.size()]);
		} catch (SQLException e) {
			if (TRACE_LOG.isEnabled(Level.ERROR))
				TRACE_LOG.log(Level.ERROR, e.getMessage());
			throw new UnexpectedDataStoreException(e);
		} catch (Exception e) {
			if (TRACE_LOG.isEnabled(Level.ERROR))
				TRACE_LOG.log(Level.ERROR, e.getMessage());
			throw new SystemException(e);
		} finally {
			closeDBResources(con, statement, rs);
		}
	}

	/**
	 * Returns queryString wrapped in one more subquery; the typed column name comes from
	 * transObjectToAttribute and the name and value stay as placeholders.
	 */
	private String createAttributeQuery(UCMAttribute requestAttribute, String queryString) {
		String attributeName;
		Attribute attrValue = null;
		attrValue = transObjectToAttribute(requestAttribute.getValues());
		attributeName = attrValue.getName();
		String query = "(SELECT REQUEST_ID FROM UCM_REQUEST_ATT_VALUE WHERE " +
						 "(ATT_NAME=? AND " +
						  attributeName + "=?) AND REQUEST_ID IN " + queryString + ")";
		return query;
	}

	// IN lists are split into groups of at most 1000 values joined by OR
	private String generateInSetCondition(String columnName, Collection inSet) {
		// Each group starts with one value and the inner loop adds up to 999 more. Example: 2500
		// GUIDs give groups of 1000, 1000 and 500 joined by OR. Elements must be Strings, and an
		// empty collection returns null.
		Iterator iterator = inSet.iterator();
		int inSetTokenLimit = 1000;
		String resultString = null;
		while (iterator.hasNext()) {
			String inSetPattern = columnName + " IN (";
			String newInSetCondition = inSetPattern + "'" + escapeQuotes((String) iterator.next()) + "'";
			for (int inSetCounter = 0; (inSetCounter < inSetTokenLimit - 1)
									&& (iterator.hasNext()); inSetCounter++) {
				newInSetCondition = newInSetCondition + "," + "'"
									+ escapeQuotes((String) iterator.next()) + "'";
			}
			newInSetCondition = newInSetCondition + ")";

			if (resultString == null){
				resultString = newInSetCondition;
			}
			else{
				resultString = resultString + " OR " + newInSetCondition;
			}
		}
		return resultString;
	}

	/**
	 * Doubles single quotes so the value can sit inside a quoted SQL literal, e.g. a'b becomes
	 * a''b.
	 */
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Returns null for a null GUID so that setString binds SQL NULL; otherwise it returns the
	 * GUID's ID string.
	 */
	private String safeGuidToString(GUID surveyGuid) {
		if (surveyGuid == null) {
			return null;
		} else {
			return surveyGuid.getId();
		}
	}

	/**
	 * Null, empty or whitespace-only text gives a null GUID; any other text is wrapped as an
	 * IMSGUID as it stands.
	 */
	private GUID safeGuidFromString(String guidId) {
		if ((guidId == null) || (guidId.trim().length() == 0)) {
			return null;
		} else {
			return new IMSGUID(guidId);
		}
	}
}
