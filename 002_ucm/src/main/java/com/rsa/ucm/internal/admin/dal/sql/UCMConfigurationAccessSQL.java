/*
 * Reads and writes the UCM admin configuration tables through JDBC. It covers self-service
 * operations with their request types, routines and process definitions, as well as groups,
 * security domains, identity sources, principal attribute definitions, and name/value
 * configuration entries with their metadata. Each database method takes a connection from the
 * inherited getConnection and binds its parameters into a prepared statement. It maps rows into
 * data objects, returns them as a typed array or map, and releases its resources in a finally
 * block. Request-type reads pass their open connection to a private helper that loads the routines
 * for each row. Most write methods send SQL errors through handleException, and configuration
 * values need setLobHandler called first.
 */
package com.rsa.ucm.internal.admin.dal.sql;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.TimestampHelper;
import com.rsa.ims.common.search.FilterSQL;
import com.rsa.ims.configuration.impl.MetaDataEntry;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ucm.internal.admin.dal.UCMConfigurationAccess;
import com.rsa.ucm.internal.admin.dal.UCMSSOProcessDefinitionDataAccessDTO;
import com.rsa.ucm.internal.admin.data.RequestType;
import com.rsa.ucm.internal.admin.data.RequestTypeRoutine;
import com.rsa.ucm.internal.admin.data.SelfServiceOperation;
import com.rsa.ucm.internal.admin.data.UCMAttributeDefinition;
import com.rsa.ucm.internal.admin.data.UCMGroup;
import com.rsa.ucm.internal.admin.data.UCMIdentitySource;
import com.rsa.ucm.internal.admin.data.UCMSecurityDomain;
import com.rsa.ucm.internal.common.DalSQL;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.support.lob.LobHandler;

/**
 * Extends DalSQL for connection handling, resource release and the inherited errorHelper that
 * handleException consults, and implements UCMConfigurationAccess; the only state it holds is the
 * trace logger and the LobHandler.
 */
public class UCMConfigurationAccessSQL extends DalSQL implements UCMConfigurationAccess {
  /**
   * Every trace call in this class checks isEnabled first, so SQL text and error strings are only
   * concatenated when that level is on.
   */
  private static TraceLog trace = TraceLog.getTraceLogger(UCMConfigurationAccessSQL.class);
  /**
   * Used only for the CLOB VALUE column of UCM_CONFIG_VALUE: getConfigData reads through it and
   * setConfigData writes through its LobCreator. It stays null until setLobHandler runs, so both
   * methods need it set beforehand.
   */
  private LobHandler lobHandler;
  
  /**
   * Looks up one self-service operation by ID and returns null when no row matches; if several
   * rows shared the ID only the first would be read.
   */
  public SelfServiceOperation getSelfServiceOperation(String id) throws UnexpectedDataStoreException {
	  Connection conn = null;
	  SelfServiceOperation selfServiceOperation = null;

	  try {
		  conn = getConnection();
		  StringBuffer sql = new StringBuffer(1024);

		  sql.append("SELECT SELFSERVICE_ID, SELFSERVICE_NAME, ");
		  sql.append("AVAILABLE_STATUS ");

		  sql.append("FROM UCM_SELFSERVICE_OPERATION ");
		  sql.append("WHERE  SELFSERVICE_ID= ? ");

		  PreparedStatement ps = conn.prepareStatement(sql.toString());
		  ps.setString(1, id);
		  try {
			  ResultSet rs = ps.executeQuery();
			  try {
				  if (rs.next()) {
					  selfServiceOperation = new SelfServiceOperation();
					  selfServiceOperation.setSelfServiceOperationID(rs.getString(1));
					  selfServiceOperation.setSelfServiceOperationName(rs.getString(2));
					  // Normalises the status to exactly "1" or "0": the stored value is trimmed
					  // and compared, so " 1 " becomes "1" while null, "0" or "2" all become "0".
					  // getSelfServiceOperations does not do this and passes the raw column
					  // through.
					  if ((rs.getString(3) != null) && (rs.getString(3).trim().equals("1")))
						  selfServiceOperation.setEnabled("1");
					  else
						  selfServiceOperation.setEnabled("0");
				  }
			  } finally {
				  // The nested finally blocks release the result set, then the statement, and the
				  // outer finally releases the connection, even when the query or the mapping
				  // throws.
				  releaseResultSet(rs);
			  }
		  } finally {
			  releaseStatement(ps);
		  }
	  } catch (SQLException e) {
		  if (trace.isEnabled(Level.ERROR))
			  trace.log(Level.ERROR, "SQL Exception" + e.getMessage(), e);
		  // Any SQL failure becomes an UnexpectedDataStoreException carrying the ID and the
		  // original cause; read methods never route errors through handleException.
		  throw new UnexpectedDataStoreException("unable to get self-service operation for " + id, e);
	  } finally {
		  releaseConnection(conn);
	  }
	  return selfServiceOperation;
  }

  /**
   * Returns the request types linked to one self-service operation through the
   * UCM_SSO_REQUEST_TYPE join table, each with its routines loaded; an operation with no links
   * gives an empty array, not null.
   */
  public RequestType[] getRequestTypes(String selfServiceID)  throws UnexpectedDataStoreException{
	  // The connection is taken before the try, so if getConnection fails there is nothing for the
	  // finally block to release.
	  Connection conn = getConnection();

	  RequestType rt[] = null;
	  try {
		  StringBuffer sql = new StringBuffer(1024);
		  // REQUEST_TYPE_ID is qualified with the join-table alias because both joined tables
		  // carry that column; the other selected columns are left unqualified.
		  sql.append("SELECT SSORT.REQUEST_TYPE_ID, REQUEST_TYPE_DESC, AVAILABLE_STATUS");
		  sql.append(" FROM UCM_REQUEST_TYPE RT, UCM_SSO_REQUEST_TYPE SSORT");
		  sql.append(" WHERE  RT.REQUEST_TYPE_ID=SSORT.REQUEST_TYPE_ID AND");
		  sql.append(" SELFSERVICE_ID= ? ");

		  if (trace.isEnabled(Level.VERBOSE))
			  trace.log(Level.VERBOSE, sql.toString());
		  PreparedStatement ps = conn.prepareStatement(sql.toString());
		  ps.setString(1, selfServiceID);
		  // Rows are gathered in a list first because their count is only known once the result
		  // set is exhausted; toArray then sizes the returned array exactly.
		  List l = new ArrayList();
		  ResultSet rs=null;
		  try{
			  rs = ps.executeQuery();
			  while (rs.next()){
				  RequestType requestType = new RequestType();
				  requestType.setRequestTypeID(rs.getString(1));
				  requestType.setRequestTypeDesc(rs.getString(2));
				  requestType.setActive(rs.getString(3));
				  // Runs a second query per row on the same connection while the outer result set
				  // is still open, so N request types cost N+1 queries; the helper leaves the
				  // connection open because this method owns and releases it.
				  requestType.setRequestTypeRoutines(getRequestTypeRoutines(requestType.getRequestTypeID(), conn));
				  l.add(requestType);
			  }

			  // Reached only after every row is mapped; if a routine lookup throws, the
			  // SQLException goes to the catch below and no partial array is returned.
			  rt =  (RequestType[]) l.toArray(new RequestType[l.size()]);
		  }	finally{
			  releaseStatement(ps);
			  releaseResultSet(rs);
		  }
	  } catch (SQLException e) {
		  if (trace.isEnabled(Level.ERROR))
			  trace.log(Level.ERROR, "SQL Exception" + e.getMessage(), e);
		  throw new UnexpectedDataStoreException("unable to get request types and its routines for " + selfServiceID, e);			  
	  } finally {
		  releaseConnection(conn);
	  }
	  return rt;
  }

  /**
   * Same mapping as the per-operation lookup, but over every row of UCM_REQUEST_TYPE, with
   * routines loaded for each.
   */
  public RequestType[] getRequestTypes()  throws UnexpectedDataStoreException{
	  Connection conn = getConnection();

	  RequestType rt[] = null;
	  
	  try {
		  StringBuffer sql = new StringBuffer(1024);
		  sql.append("SELECT REQUEST_TYPE_ID, REQUEST_TYPE_DESC, AVAILABLE_STATUS");
		  sql.append(" FROM UCM_REQUEST_TYPE");

		  if (trace.isEnabled(Level.VERBOSE))
			  trace.log(Level.VERBOSE, sql.toString());
		  PreparedStatement ps = conn.prepareStatement(sql.toString());
		  ArrayList l = new ArrayList();

		  // Declared before the inner try so the finally block can reach it whether or not
		  // executeQuery succeeded.
		  ResultSet rs = null;
		  try{
			  rs = ps.executeQuery();
			  while (rs.next()){
				  RequestType requestType = new RequestType();
				  requestType.setRequestTypeID(rs.getString(1));
				  requestType.setRequestTypeDesc(rs.getString(2));
				  requestType.setActive(rs.getString(3));
				  requestType.setRequestTypeRoutines(getRequestTypeRoutines(requestType.getRequestTypeID(), conn));
				  l.add(requestType);
			  }
			  rt = (RequestType[]) l.toArray(new RequestType[l.size()]);
		  }	finally{
			  releaseStatement(ps);
			  releaseResultSet(rs);
		  }
	  } catch (SQLException e) {
		  if (trace.isEnabled(Level.ERROR))
			  trace.log(Level.ERROR, "SQL Exception" + e.getMessage(), e);
		  throw new UnexpectedDataStoreException("unable to get request types and its routines",e);			  
	  } finally {
		  releaseConnection(conn);
	  }
	  return rt;
  }

  /**
   * Loads one request type with its routines, or returns null when the ID matches no row.
   */
  public RequestType getRequestType(String requestTypeId)  throws UnexpectedDataStoreException{
	  Connection conn = getConnection();
	  RequestType rt = null;
	  
	  try {
		  StringBuffer sql = new StringBuffer(1024);
		  sql.append("SELECT REQUEST_TYPE_ID, REQUEST_TYPE_DESC, AVAILABLE_STATUS");
		  sql.append(" FROM UCM_REQUEST_TYPE");
		  sql.append(" WHERE REQUEST_TYPE_ID = ? ");
		  
		  if (trace.isEnabled(Level.VERBOSE)) trace.log(Level.VERBOSE, sql.toString());
		  PreparedStatement ps = conn.prepareStatement(sql.toString());
		  ps.setString(1,requestTypeId);

		  ResultSet rs=null;
		  try{
			  rs = ps.executeQuery();
			  // Only the first matching row is mapped; the lookup is by equality on the ID and any
			  // further rows are ignored.
			  if (rs.next()){
				  RequestType requestType = new RequestType();
				  requestType.setRequestTypeID(rs.getString(1));
				  requestType.setRequestTypeDesc(rs.getString(2));
				  requestType.setActive(rs.getString(3));
				  requestType.setRequestTypeRoutines(getRequestTypeRoutines(requestType.getRequestTypeID(), conn));
				  rt = requestType;
			  }
		  }	finally{
			  releaseStatement(ps);
			  releaseResultSet(rs);
		  }
	  } catch (SQLException e) {
		  if (trace.isEnabled(Level.ERROR))
			  trace.log(Level.ERROR, "SQL Exception" + e.getMessage(), e);
		  throw new UnexpectedDataStoreException("unable to get request type and routines for the ID = " + requestTypeId, e);			  
	  } finally {
		  releaseConnection(conn);
	  }
	  return rt;
  }

  /**
   * Reads the routines of one request type on the caller's connection and returns them as an
   * array, empty when there are none. SQLException is thrown unchanged so the caller's catch wraps
   * it, and the connection is left open for the caller to release.
   */
  private RequestTypeRoutine[] getRequestTypeRoutines(String requestTypeID, Connection conn)  throws SQLException{
	  ResultSet rs = null;
	  PreparedStatement prepStatement = null;
	  try
	  {
		  StringBuffer sql = new StringBuffer();
		  sql.append("SELECT ROUTINE_TYPE, ROUTINE_ID");
		  sql.append(" FROM UCM_REQUEST_TYPE_ROUTINE");
		  sql.append(" WHERE REQUEST_TYPE_ID = ?");

		  prepStatement = conn.prepareStatement(sql.toString());
		  prepStatement.setString(1, requestTypeID);
		  rs = prepStatement.executeQuery();
		  List l = new ArrayList();

		  while (rs.next()) {
			  RequestTypeRoutine rty = new RequestTypeRoutine();
			  // The routine query does not select REQUEST_TYPE_ID, so the argument is copied onto
			  // each routine instead.
			  rty.setRequestTypeID(requestTypeID);
			  // ROUTINE_TYPE is read with getInt, which gives 0 for an SQL NULL.
			  rty.setRoutineType(rs.getInt(1));
			  rty.setRoutineID(rs.getString(2));
			  l.add(rty);
		  }
		  RequestTypeRoutine rtyr[] = (RequestTypeRoutine[]) l.toArray(new RequestTypeRoutine[l.size()]);
		  return rtyr;
	  }
	  finally
	  {
		  releaseStatement(prepStatement);
		  releaseResultSet(rs);
	  }
  }


  /**
   * Lists every self-service operation; AVAILABLE_STATUS is copied as stored, without the
   * trim-and-compare the single lookup applies.
   */
  public SelfServiceOperation[] getSelfServiceOperations()  throws UnexpectedDataStoreException{
	Connection conn = null;
	PreparedStatement stmt = null;
	ResultSet rs = null;

	ArrayList arrayList = new ArrayList();

  try {
	  conn=getConnection();
	  StringBuffer selectQuery = new StringBuffer("SELECT SELFSERVICE_ID,AVAILABLE_STATUS,SELFSERVICE_NAME FROM UCM_SELFSERVICE_OPERATION");

	  if (trace.isEnabled(Level.VERBOSE))
		  trace.log(Level.VERBOSE, selectQuery.toString());

	  stmt = conn.prepareStatement(selectQuery.toString());
	  rs = stmt.executeQuery();

	  SelfServiceOperation self = null;

	  while (rs.next()) {

		  self = new SelfServiceOperation();
		  self.setSelfServiceOperationID(rs.getString(1));
		  self.setEnabled(rs.getString(2));
		  self.setSelfServiceOperationName(rs.getString(3));

		  arrayList.add(self);
	  }

  } catch (SQLException sqle) {
	  if (trace.isEnabled(Level.ERROR))
		  trace.log(Level.ERROR, "SQL Exception" + sqle.getMessage(), sqle);
	  // This exception is built from a message only; the SQLException itself reaches just the
	  // trace log above.
	  throw new UnexpectedDataStoreException("Unable to select attribute from UCM_SELF_SERVICE OPERATION ");

  }finally {

	  // Closes connection, statement and result set in one call; the array is built afterwards
	  // from the list already filled.
	  closeDBResources(conn, stmt, rs);

  }
  SelfServiceOperation[] selfServiceOperationArray = (SelfServiceOperation[]) arrayList.toArray(new SelfServiceOperation[arrayList.size()]);
  return selfServiceOperationArray;

}
  
  /**
   * Despite taking operations, it writes to UCM_SSO_PROCESS_DEFINITION: every process definition
   * of every operation becomes one batched UPDATE of its AVAILABLE_STATUS. Two operations holding
   * 3 and 1 definitions give 4 batch entries, sent together by one executeBatch.
   */
  public void updateSelfServiceOperations(SelfServiceOperation[] self) throws DuplicateDataException, UnexpectedDataStoreException, InvalidArgumentException{
		Connection conn = null;
		
		PreparedStatement stmt = null;
		
		try{
			      conn=getConnection();
			      StringBuffer updateQuery=new StringBuffer("UPDATE UCM_SSO_PROCESS_DEFINITION SET AVAILABLE_STATUS = ? WHERE SELFSERVICE_ID = ? AND PROCESS_DEFINITION_ID = ?");
			 if(trace.isEnabled(Level.VERBOSE))
				  trace.log(Level.VERBOSE,updateQuery.toString());
	
			 stmt=conn.prepareStatement(updateQuery.toString());
			  
			 for(int i=0; i<self.length;i++){
				 for(int j=0;j<self[i].getProcessDefinition().length;j++){

						// Parameters are bound by index, so setting 1, 3, then 2 works; status is
						// parameter 1, operation ID 2 and definition ID 3, following the WHERE
						// order.
						stmt.setString(1, self[i].getProcessDefinition()[j].getAvailableStatus());
						stmt.setString(3, self[i].getProcessDefinition()[j].getProcessDefinitionID());
						stmt.setString(2, self[i].getSelfServiceOperationID());
						stmt.addBatch();
				 }
			 }
			  stmt.executeBatch();
		}
		catch(SQLException sqle){
             if(trace.isEnabled(Level.ERROR))
                trace.log(Level.ERROR, "SQL Exception" + sqle.getMessage(), sqle);
             // handleException always throws: duplicate-key and too-long errors become their
             // declared checked exceptions, everything else UnexpectedDataStoreException.
             handleException(sqle);
         
		}
		finally
		{
                 closeDBResources(conn,stmt,null);		
		}
	}

  /**
   * Although the argument is called realmID, it is matched against IDENTITY_SRC_ID, so this lists
   * the groups of one identity source of any status; the active status is not set on the results.
   */
  public UCMGroup[] getGroups(String realmID)  throws UnexpectedDataStoreException{
	Connection conn = null;
	PreparedStatement stmt = null;
	ResultSet rs = null;

	ArrayList arrayList = new ArrayList();

  try {
	  conn=getConnection();
	  StringBuffer selectQuery = new StringBuffer("SELECT GROUP_ID,DISPLAY_NAME,SEC_DOMAIN_ID,IDENTITY_SRC_ID,IS_DEFAULT FROM UCM_GROUP WHERE ");
	  selectQuery.append("IDENTITY_SRC_ID = ? ");

	  if (trace.isEnabled(Level.VERBOSE))
		  trace.log(Level.VERBOSE, selectQuery.toString());

	  stmt = conn.prepareStatement(selectQuery.toString());
	  
	  stmt.setString(1,realmID);
	  rs = stmt.executeQuery();

	  UCMGroup group = null;

	  while (rs.next()) {

		  group = new UCMGroup();
		  group.setGroupID(rs.getString(1));
		  group.setGroupFriendlyName(rs.getString(2));
		  group.setSecurityDomainID(rs.getString(3));
		  group.setIdentitySourceID(rs.getString(4));
		  group.setDefaultGroup(rs.getString(5));

		  arrayList.add(group);
	  }

  }catch (SQLException sqle) {
	  if (trace.isEnabled(Level.ERROR))
		  trace.log(Level.ERROR, "SQL Exception" + sqle.getMessage(), sqle);
	  throw new UnexpectedDataStoreException("Unable to get groups from UCM_GROUP");
  }finally {
   closeDBResources(conn, stmt, rs);
  }

  UCMGroup[] groupArray = (UCMGroup[]) arrayList.toArray(new UCMGroup[arrayList.size()]);
  return groupArray;
  
}

  /**
   * Filtered, status-restricted group search capped at maxNumberOfRows. With an empty filter the
   * statement is the plain SELECT plus a WHERE on status and identity source; otherwise FilterSQL
   * builds it from the filter and the extra clause. In both branches status is bound to parameter
   * 1 and realmId, matched against IDENTITY_SRC_ID, to parameter 2.
   */
  public UCMGroup[] getGroups(String realmId, String status, Filter filter, int maxNumberOfRows) throws UnexpectedDataStoreException{
      PreparedStatement stmt = null;
      ResultSet rs = null;
      Connection connection=null;
      try
      {
    	  connection=getConnection();
    	  StringBuffer qryStmt = new StringBuffer("SELECT * FROM UCM_GROUP ");

          // The alias map is handed to FilterSQL empty and nothing here reads it back.
          Map tableAliases = new HashMap();
          FilterSQL fsql = new FilterSQL(filter, "UCM_GROUP", tableAliases);
          StringBuilder filterClause = new StringBuilder();
          StringBuilder sqlStringBuilder = new StringBuilder();
          sqlStringBuilder.append(qryStmt.toString());

          // A null filter throws NullPointerException here; the generic handler below catches it
          // and rethrows it as SystemException.
          if (!filter.checkEmpty()) {
        	  
        	  filterClause.append(" AND ");
        	  filterClause.append("( AVAILABLE_STATUS =");
              filterClause.append(" ? AND IDENTITY_SRC_ID = ? )"); 
              
              stmt = fsql.toPreparedStatement(connection, sqlStringBuilder.toString(),
            		  filterClause.toString());
          } else {
        	  qryStmt.append("WHERE AVAILABLE_STATUS =");
  	          qryStmt.append(" ? AND IDENTITY_SRC_ID = ? ");
  	          stmt = connection.prepareStatement(qryStmt.toString());
          } 
          stmt.setString(1, status);
          stmt.setString(2, realmId);
          // JDBC treats 0 as no limit, so a maxNumberOfRows of 0 returns every match while 50
          // stops after 50 rows.
          stmt.setMaxRows(maxNumberOfRows);
          if (trace.isEnabled(Level.VERBOSE)) {
              trace.log(Level.VERBOSE, qryStmt.toString());
          }
       
      
      rs  = stmt.executeQuery();
      List  groupList = new ArrayList();
      while (rs.next()) {
          UCMGroup ucmGroup = new UCMGroup();
          // Columns are read by name because the query uses SELECT *, so the column order of
          // UCM_GROUP does not matter.
          ucmGroup.setGroupID(rs.getString("GROUP_ID"));
          ucmGroup.setGroupFriendlyName(rs.getString("DISPLAY_NAME"));
          ucmGroup.setSecurityDomainID(rs.getString("SEC_DOMAIN_ID"));
          ucmGroup.setIdentitySourceID(rs.getString("IDENTITY_SRC_ID"));
          ucmGroup.setActiveStatus(rs.getString("AVAILABLE_STATUS"));
          ucmGroup.setDefaultGroup(rs.getString("IS_DEFAULT"));   
          groupList.add(ucmGroup);
      }
      
      UCMGroup groupArray[] =(UCMGroup[])groupList.toArray(new UCMGroup[groupList.size()]);
     
      return groupArray;
      }
      catch (SQLException sqle)
      {
          // SQLException is wrapped without logging; any other exception, including runtime errors
          // from FilterSQL, is logged and rethrown as SystemException.
          throw new UnexpectedDataStoreException(sqle);
      }
      catch(Exception e)
      {
          if (trace.isEnabled(Level.ERROR))
              trace.log(Level.ERROR, "SQL Exception" + e.getMessage(), e);
          SystemException se = new SystemException(e);
          throw se;
      }
      finally
      {
          closeDBResources(connection, stmt, rs);
      }
		
}


  /**
   * Batch-updates only DISPLAY_NAME and IS_DEFAULT per group ID; status, security domain and
   * identity source stay unchanged, and an ID matching no row adds a batch entry that updates
   * nothing.
   */
  public void updateGroups(UCMGroup[] ids) throws DuplicateDataException, UnexpectedDataStoreException, InvalidArgumentException{
	  Connection conn = null;

	  PreparedStatement stmt = null;
	  int rows = 0;
	  try{
		  conn=getConnection();
		  StringBuffer updateQuery=new StringBuffer("UPDATE UCM_GROUP SET DISPLAY_NAME = ? ,IS_DEFAULT = ?");
		  updateQuery.append(" WHERE GROUP_ID = ?");
		  stmt=conn.prepareStatement(updateQuery.toString());
		  if (trace.isEnabled(Level.VERBOSE))
			  trace.log(Level.VERBOSE,updateQuery.toString());
		  for(int i=0;i<ids.length;i++){

				    stmt.setString(1, ids[i].getGroupFriendlyName());
					stmt.setString(2,ids[i].getDefaultGroup());
					stmt.setString(3, ids[i].getGroupID());
					stmt.addBatch();
			
		  }
		  stmt.executeBatch();	  
	  }
	  catch(SQLException sqle){

		  if (trace.isEnabled(Level.ERROR))
			  trace.log(Level.ERROR, "SQL Exception" + sqle.getMessage(), sqle);
		  handleException(sqle);
	  }
	  finally{
		  closeDBResources(conn,stmt,null);
	  }
  }

  /**
   * Inserts each group with AVAILABLE_STATUS fixed to "1", one executeUpdate per group rather than
   * a batch, so a failure stops the loop at that group after the earlier inserts have run; a
   * duplicate key reported by the database comes back as DuplicateDataException.
   */
  public void createGroups(UCMGroup[] id) throws DuplicateDataException, UnexpectedDataStoreException, InvalidArgumentException{
	  Connection conn = null;

	  PreparedStatement stmt = null;
	  int rows = 0;
	  try{
		  conn=getConnection();
		  StringBuffer insertQuery=new StringBuffer("INSERT INTO UCM_GROUP (GROUP_ID,SEC_DOMAIN_ID,IDENTITY_SRC_ID,AVAILABLE_STATUS,DISPLAY_NAME,IS_DEFAULT) VALUES(?,?,?,?,?,?)");
		  if(trace.isEnabled(Level.VERBOSE))
			  trace.log(Level.VERBOSE,insertQuery.toString());
		  stmt=conn.prepareStatement(insertQuery.toString());
		  for(int i=0;i<id.length;i++){

				stmt.setString(1, id[i].getGroupID());
				stmt.setString(2, id[i].getSecurityDomainID());
				stmt.setString(3, id[i].getIdentitySourceID());
				stmt.setString(4, "1");
				stmt.setString(5, id[i].getGroupFriendlyName());
				stmt.setString(6, id[i].getDefaultGroup());
				rows += stmt.executeUpdate();				
		  }	  
	  }
	  catch(SQLException sqle){
		  if (trace.isEnabled(Level.ERROR))
			  trace.log(Level.ERROR, "SQL Exception" + sqle.getMessage(), sqle);
		  handleException(sqle);
	  }
	  finally{
		  closeDBResources(conn, stmt, null);
	  }
  }

 /**
  * Lists the security domains under one top-level ID regardless of status, taking each domain's
  * status from its AVAILABLE_STATUS column.
  */
 public UCMSecurityDomain[] getSecurityDomains(String realmId) throws UnexpectedDataStoreException {
  	        Connection conn = null;
  	        PreparedStatement stmt = null;
	        ResultSet rs = null;
                 ArrayList arrayList = new ArrayList();
        try {
		  conn=getConnection();
  	         StringBuffer selectQuery = new StringBuffer("SELECT SEC_DOMAIN_ID, DISPLAY_NAME, TOPLEVEL_ID, AVAILABLE_STATUS FROM UCM_SEC_DOMAIN WHERE TOPLEVEL_ID = ?");
                                        if (trace.isEnabled(Level.VERBOSE))
			   trace.log(Level.VERBOSE, selectQuery.toString());

                                  stmt = conn.prepareStatement(selectQuery.toString());
                                  stmt.setString(1, realmId);
                                  rs = stmt.executeQuery();

UCMSecurityDomain secDomain = null;

                 while (rs.next()) {

secDomain = new UCMSecurityDomain();
secDomain.setSecurityDomainID(rs.getString(1));
secDomain.setSecurityDomainFriendlyName(rs.getString(2));
secDomain.setRealmID(rs.getString(3));
secDomain.setActiveStatus(rs.getString(4));
       arrayList.add(secDomain);
          }

      } catch (SQLException sqle) {
          if (trace.isEnabled(Level.ERROR))
		trace.log(Level.ERROR, "SQL Exception" + sqle.getMessage(), sqle);

           throw new UnexpectedDataStoreException("Unable to getSecurityDomains");
       } finally {
   closeDBResources(conn, stmt, rs);
        	}
UCMSecurityDomain[] domain = (UCMSecurityDomain[]) arrayList.toArray(new UCMSecurityDomain[arrayList.size()]);
return domain;
 }

 /**
  * Lists security domains with a given status, optionally limited to one top-level ID. With
  * realmId null the TOPLEVEL_ID condition is left out and domains of every realm come back; the
  * second parameter is bound only when its placeholder was appended, keeping the indexes aligned.
  */
 public UCMSecurityDomain[] getSecurityDomains(String realmId, String status) throws UnexpectedDataStoreException {
 	Connection conn = null;
 	PreparedStatement stmt = null;
       ResultSet rs = null;
       ArrayList arrayList = new ArrayList();

try {
	conn=getConnection();

      StringBuffer selectQuery = new StringBuffer("SELECT SEC_DOMAIN_ID,DISPLAY_NAME,TOPLEVEL_ID FROM UCM_SEC_DOMAIN WHERE AVAILABLE_STATUS = ? ");
      if(realmId != null)
           selectQuery.append("AND TOPLEVEL_ID = ? ");
      if (trace.isEnabled(Level.VERBOSE))
		 trace.log(Level.VERBOSE, selectQuery.toString());

      stmt = conn.prepareStatement(selectQuery.toString());
      stmt.setString(1, status);
      if(realmId != null)
          stmt.setString(2, realmId);
      rs = stmt.executeQuery();

     UCMSecurityDomain secDomain = null;

     while (rs.next()) {

secDomain = new UCMSecurityDomain();
secDomain.setSecurityDomainID(rs.getString(1));
secDomain.setSecurityDomainFriendlyName(rs.getString(2));
secDomain.setRealmID(rs.getString(3));
// AVAILABLE_STATUS is not selected, so the status argument, which every returned row matched, is
// copied onto each domain.
secDomain.setActiveStatus(status);
       arrayList.add(secDomain);
   }

  } catch (SQLException sqle) {
  	if (trace.isEnabled(Level.ERROR))
	   trace.log(Level.ERROR, "SQL Exception" + sqle.getMessage(), sqle);
           throw new UnexpectedDataStoreException("Unable to getSecurityDomains");
  } finally {
       closeDBResources(conn, stmt, rs);
  }
  UCMSecurityDomain[] domain = (UCMSecurityDomain[]) arrayList.toArray(new UCMSecurityDomain[arrayList.size()]);
  return domain;
}

 /**
  * Returns one active security domain; a missing ID and a domain whose status is not "1" both end
  * in DataNotFoundException with key DATA_NOT_FOUND_1 and the ID as argument.
  */
 public UCMSecurityDomain getUCMSecurityDomain(String securityDomainId)  throws DataNotFoundException {
   Connection conn = null;
   PreparedStatement stmt = null;
   ResultSet rs = null;
   UCMSecurityDomain secDomain = null;

try {

 	conn=getConnection();

      StringBuffer selectQuery = new StringBuffer("SELECT SEC_DOMAIN_ID,DISPLAY_NAME,TOPLEVEL_ID FROM UCM_SEC_DOMAIN WHERE SEC_DOMAIN_ID = ? ");
       selectQuery.append("AND AVAILABLE_STATUS = ? ");

if (trace.isEnabled(Level.VERBOSE))
			   trace.log(Level.VERBOSE, selectQuery.toString());

stmt = conn.prepareStatement(selectQuery.toString());
stmt.setString(1, securityDomainId);
stmt.setString(2, "1");
rs = stmt.executeQuery();

if (rs.next()) {

secDomain = new UCMSecurityDomain();
secDomain.setSecurityDomainID(rs.getString(1));
secDomain.setSecurityDomainFriendlyName(rs.getString(2));
secDomain.setRealmID(rs.getString(3));
secDomain.setActiveStatus("1");
} else {
String errMsg = "Security Domain with id = " + securityDomainId + " doesn't exist in UCM!";
// Thrown inside the try but not caught by the SQLException handler, so it reaches the caller once
// the finally block has closed the resources.
throw new DataNotFoundException(errMsg,
"DATA_NOT_FOUND_1",
new Object[] { securityDomainId });
}

} catch (SQLException sqle) {
	if (trace.isEnabled(Level.ERROR))
	   trace.log(Level.ERROR, "SQL Exception" + sqle.getMessage(), sqle);
	   // The method declares only DataNotFoundException, so UnexpectedDataStoreException must be
	   // unchecked for this to compile; callers receive it without a throws clause.
	   throw new UnexpectedDataStoreException("Unable to getSecurityDomain For a given security domain");
     } finally {
	closeDBResources(conn, stmt, rs);
  }

  return secDomain;

 }

  /**
   * Updates status and display name of each domain with one executeUpdate per element; the WHERE
   * matches both SEC_DOMAIN_ID and TOPLEVEL_ID, so a domain whose realm ID differs from the stored
   * one is not changed.
   */
  public void updateSecurityDomains(UCMSecurityDomain[] secDomain) throws DuplicateDataException, UnexpectedDataStoreException, InvalidArgumentException{
	  Connection conn = null;

	  PreparedStatement stmt = null;
	  int rows = 0;
	  try{
		  conn=getConnection();
		  StringBuffer updateQuery=new StringBuffer("UPDATE UCM_SEC_DOMAIN SET AVAILABLE_STATUS = ? ,DISPLAY_NAME = ? ");
		  updateQuery.append(" WHERE SEC_DOMAIN_ID = ? AND TOPLEVEL_ID = ?");
		  if(trace.isEnabled(Level.VERBOSE))
			  trace.log(Level.VERBOSE,updateQuery.toString());
		  stmt=conn.prepareStatement(updateQuery.toString());
		  for(int i=0;i<secDomain.length;i++){

				stmt.setString(1,secDomain[i].getActiveStatus());
				stmt.setString(2, secDomain[i].getSecurityDomainFriendlyName());
				stmt.setString(3, secDomain[i].getSecurityDomainID());
				if(secDomain[i].getRealmID() == null && trace.isEnabled(Level.ERROR)){
					trace.log(Level.ERROR, "UPDATE ERROR -- REALM ID NULL FOR SECURITY DOMAIN " + secDomain[i].getSecurityDomainID() + " SQL Exception", new Exception("UPDATE ERROR - REALM ID NULL FOR SECURITY DOMAIN "));
				}
				else{
					stmt.setString(4, secDomain[i].getRealmID());
					rows += stmt.executeUpdate();
				}
		  }
	  }
	  catch(SQLException sqle){
		  if (trace.isEnabled(Level.ERROR))
			  trace.log(Level.ERROR, "SQL Exception" + sqle.getMessage(), sqle);
		  handleException(sqle);
	  } finally {
		  closeDBResources(conn, stmt, null);
	  }
  }

  /**
   * Inserts each domain as active ("1") with one executeUpdate per element; a duplicate key
   * reported by the database comes back through handleException as DuplicateDataException.
   */
  public void createSecurityDomains(UCMSecurityDomain[] secDomain) throws DuplicateDataException, UnexpectedDataStoreException, InvalidArgumentException {
	  Connection conn = null;
	  PreparedStatement stmt = null;
	  int rows = 0;
	  try{
		  conn=getConnection();
		  StringBuffer insertQuery=new StringBuffer("INSERT INTO UCM_SEC_DOMAIN (SEC_DOMAIN_ID,TOPLEVEL_ID,AVAILABLE_STATUS,DISPLAY_NAME) VALUES(?,?,?,?)");
		  if(trace.isEnabled(Level.VERBOSE))
			  trace.log(Level.VERBOSE,insertQuery.toString());
		  stmt=conn.prepareStatement(insertQuery.toString());
		  for(int i=0;i<secDomain.length;i++){

				stmt.setString(1, secDomain[i].getSecurityDomainID());
				stmt.setString(2, secDomain[i].getRealmID());
				stmt.setString(3, "1");
				stmt.setString(4, secDomain[i].getSecurityDomainFriendlyName());
				rows += stmt.executeUpdate();
		  }
		  }
	  catch(SQLException sqle){
		  if (trace.isEnabled(Level.ERROR))
			  trace.log(Level.ERROR, "SQL Exception" + sqle.getMessage(), sqle);
		  handleException(sqle);
	  } finally {
		  closeDBResources(conn, stmt, null);
	  }
  }

 /**
  * Lists identity sources with a given status, optionally limited to one realm; with realmId null
  * the sources of that status in every realm are returned. The status is copied from the argument
  * because the column is not selected.
  */
 public UCMIdentitySource[] getIdentitySources(String realmId, String status) throws UnexpectedDataStoreException{
  Connection conn = null;
  PreparedStatement stmt = null;
  ResultSet rs = null;
  ArrayList arrayList = new ArrayList();

   try {
conn=getConnection();

  StringBuffer selectQuery = new StringBuffer("SELECT IDENTITY_SOURCE_ID,DISPLAY_NAME FROM UCM_IDENTITY_SOURCE WHERE AVAILABLE_STATUS = ? ");
  if(realmId != null)
       selectQuery.append("AND REALM_ID = ? ");
  if (trace.isEnabled(Level.VERBOSE))
		 trace.log(Level.VERBOSE, selectQuery.toString());

  stmt = conn.prepareStatement(selectQuery.toString());
  stmt.setString(1, status);
  if(realmId != null)
      stmt.setString(2, realmId);
  rs = stmt.executeQuery();

 UCMIdentitySource idSource = null;

 while (rs.next()) {

idSource = new UCMIdentitySource();
idSource.setIdentitySourceID(rs.getString(1));
idSource.setIdentitySourceFriendlyName(rs.getString(2));
idSource.setActiveStatus(status);
   arrayList.add(idSource);
   }

 } catch (SQLException sqle) {

 if (trace.isEnabled(Level.ERROR))
	   trace.log(Level.ERROR, "SQL Exception" + sqle.getMessage(), sqle);

throw new UnexpectedDataStoreException("Unable to getIdentitySources", sqle);
 } finally {

 closeDBResources(conn, stmt, rs);
 }
 UCMIdentitySource[] identitySource = (UCMIdentitySource[]) arrayList.toArray(new UCMIdentitySource[arrayList.size()]);
 return identitySource;
 }

 /**
  * Lists every identity source of one realm with its stored status, active or not.
  */
 public UCMIdentitySource[] getIdentitySources(String realmId) throws UnexpectedDataStoreException{
	 Connection conn = null;
	 PreparedStatement stmt = null;
	  ResultSet rs = null;
	  ArrayList arrayList = new ArrayList();

   try {
   conn=getConnection();

	  StringBuffer selectQuery = new StringBuffer("SELECT IDENTITY_SOURCE_ID, DISPLAY_NAME, AVAILABLE_STATUS FROM UCM_IDENTITY_SOURCE WHERE REALM_ID = ?");
	  if (trace.isEnabled(Level.VERBOSE))
	      trace.log(Level.VERBOSE, selectQuery.toString());

	  stmt = conn.prepareStatement(selectQuery.toString());

	      stmt.setString(1, realmId);

	  rs = stmt.executeQuery();

   UCMIdentitySource idSource = null;

   while (rs.next()) {

  idSource = new UCMIdentitySource();
  idSource.setIdentitySourceID(rs.getString(1));
  idSource.setIdentitySourceFriendlyName(rs.getString(2));
  idSource.setActiveStatus(rs.getString(3));
     arrayList.add(idSource);
     }

   } catch (SQLException sqle) {

   if (trace.isEnabled(Level.ERROR))
  	   trace.log(Level.ERROR, "SQL Exception" + sqle.getMessage(), sqle);

  throw new UnexpectedDataStoreException("Unable to getIdentitySources", sqle);
   } finally {
    closeDBResources(conn, stmt, rs);
   }
    UCMIdentitySource[] identitySource = (UCMIdentitySource[]) arrayList.toArray(new UCMIdentitySource[arrayList.size()]);
    return identitySource;
    }


   /**
    * Returns one active identity source; the lookup requires AVAILABLE_STATUS "1", so a source
    * marked "0" raises DataNotFoundException just like a missing one.
    */
   public UCMIdentitySource getUCMIdentitySource(String identitySourceId)  throws DataNotFoundException, UnexpectedDataStoreException {
      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;
      UCMIdentitySource idSource = null;

      try {

      	conn=getConnection();

  StringBuffer selectQuery = new StringBuffer("SELECT IDENTITY_SOURCE_ID,DISPLAY_NAME FROM UCM_IDENTITY_SOURCE WHERE IDENTITY_SOURCE_ID = ? ");
  selectQuery.append("AND AVAILABLE_STATUS = ? ");

  if (trace.isEnabled(Level.VERBOSE))
			   trace.log(Level.VERBOSE, selectQuery.toString());

  stmt = conn.prepareStatement(selectQuery.toString());
  stmt.setString(1, identitySourceId);
  stmt.setString(2, "1");

  rs = stmt.executeQuery();

  if (rs.next()) {

        idSource = new UCMIdentitySource();
        idSource.setIdentitySourceID(rs.getString(1));
        idSource.setIdentitySourceFriendlyName(rs.getString(2));
        idSource.setActiveStatus("1");
     } else {
String errMsg = "IdentitySource with id = " + identitySourceId + " doesn't exist in UCM!";
throw new DataNotFoundException(errMsg,
"DATA_NOT_FOUND_1",
new Object[] { identitySourceId });
}

} catch (SQLException sqle) {
	if (trace.isEnabled(Level.ERROR))
	   trace.log(Level.ERROR, "SQL Exception" + sqle.getMessage(), sqle);

           throw new UnexpectedDataStoreException("Unable to getIdentitySource for given IS ", sqle);
     } finally {
	closeDBResources(conn, stmt, rs);
  }

  return idSource;

}

  /**
   * Updates status and display name by identity source ID alone, unlike security domains, which
   * also match the realm; one executeUpdate per element.
   */
  public void updateIdentitySources(UCMIdentitySource[] idSource) throws DuplicateDataException, UnexpectedDataStoreException, InvalidArgumentException {
	  Connection conn = null;

	  PreparedStatement stmt = null;
	  int rows = 0;
	  try{
		  conn=getConnection();
		  StringBuffer updateQuery=new StringBuffer("UPDATE UCM_IDENTITY_SOURCE SET AVAILABLE_STATUS = ? ,DISPLAY_NAME = ?");
		  updateQuery.append(" WHERE IDENTITY_SOURCE_ID = ?");
		  if (trace.isEnabled(Level.VERBOSE))
			  trace.log(Level.VERBOSE,updateQuery.toString());
		  stmt=conn.prepareStatement(updateQuery.toString());
		  for(int i=0;i<idSource.length;i++){

				stmt.setString(1,idSource[i].getActiveStatus());
				stmt.setString(2, idSource[i].getIdentitySourceFriendlyName());
				stmt.setString(3, idSource[i].getIdentitySourceID());
				rows += stmt.executeUpdate();
				  }
			  }
	  catch(SQLException sqle){
		  if (trace.isEnabled(Level.ERROR))
			  trace.log(Level.ERROR, "SQL Exception" + sqle.getMessage(), sqle);
		  handleException(sqle);
	  } finally {
		  closeDBResources(conn, stmt, null);
	  }
  }

  /**
   * Inserts every given source under the single realmId argument with status "1"; no realm ID is
   * read from the source objects.
   */
  public void createIdentitySources(UCMIdentitySource[] idSource, String realmId) throws DuplicateDataException, UnexpectedDataStoreException, InvalidArgumentException {
	  Connection conn = null;
	  PreparedStatement stmt = null;
	  try{
		  conn=getConnection();
		  StringBuffer insertQuery=new StringBuffer("INSERT INTO UCM_IDENTITY_SOURCE (IDENTITY_SOURCE_ID,REALM_ID,AVAILABLE_STATUS,DISPLAY_NAME) VALUES(?,?,?,?)");
		  if (trace.isEnabled(Level.VERBOSE))
			  trace.log(Level.VERBOSE,insertQuery.toString());
		  stmt=conn.prepareStatement(insertQuery.toString());
		  for(int i=0;i<idSource.length;i++){

				stmt.setString(1, idSource[i].getIdentitySourceID());
				stmt.setString(2, realmId);
				stmt.setString(3, "1");
				stmt.setString(4, idSource[i].getIdentitySourceFriendlyName());
				stmt.executeUpdate();
		  }
		  }
	  catch(SQLException sqle){
		  if (trace.isEnabled(Level.ERROR))
			  trace.log(Level.ERROR, "SQL Exception" + sqle.getMessage(), sqle);
		  handleException(sqle);
	  } finally {
		  closeDBResources(conn, stmt, null);
	  }
  }


      /**
       * Lists the attribute definitions of one identity source with the display values of both
       * field-type codes. UCM_ATT_MAKEFLD_TYPE is joined twice, as EMT for MAKE_FIELD and UMT for
       * UPDATE_FIELD, so one row carries both TYPE_VALUEs; these are inner joins, so an attribute
       * whose code has no matching TYPE_ID row is left out.
       */
      public UCMAttributeDefinition[] getAttributeDefinitions(String identitySourceID) throws UnexpectedDataStoreException {
      	        Connection conn = null;
      	        PreparedStatement stmt = null;
      	        ResultSet rs = null;
                 ArrayList arrayList = new ArrayList();

                      try {

                           conn=getConnection();

                                   StringBuffer selectQuery = new StringBuffer("SELECT PA.ATTRIBUTE_ID,PA.MAKE_FIELD,EMT.TYPE_VALUE,PA.LABEL,PA.DESCRIPTION,PA.LAST_UPDATED_BY,PA.LAST_UPDATED_ON,PA.SHIPPING_FLAG,PA.IDENTITY_SRC_ID,PA.UPDATE_FIELD,UMT.TYPE_VALUE FROM UCM_PRINCIPAL_ATT PA, UCM_ATT_MAKEFLD_TYPE EMT, UCM_ATT_MAKEFLD_TYPE UMT " );
                                   selectQuery.append("WHERE PA.IDENTITY_SRC_ID = ? AND PA.MAKE_FIELD = EMT.TYPE_ID and PA.UPDATE_FIELD = UMT.TYPE_ID");
				  if(trace.isEnabled(Level.VERBOSE))
					  trace.log(Level.VERBOSE, selectQuery.toString());
                stmt = conn.prepareStatement(selectQuery.toString());

               stmt.setString(1, identitySourceID);
               rs = stmt.executeQuery();
              UCMAttributeDefinition attribute = null;

           while (rs.next()) {
            attribute = new UCMAttributeDefinition();
            attribute.setAttributeID(rs.getString(1));
            attribute.setMakeFieldTypeID(rs.getInt(2));
            // Columns 3 and 11 are both named TYPE_VALUE, so they are read by position rather than
            // by name.
            attribute.setMakeFieldTypeValue(rs.getString(3));
            attribute.setLabel(rs.getString(4));
            attribute.setDescription(rs.getString(5));
            attribute.setLastUpdatedBy(rs.getString(6));
            // Stored timestamps pass through TimestampHelper.denormalize on read, matching the
            // normalize call the update and insert methods apply on write.
            attribute.setLastUpdatedOn(TimestampHelper.denormalize(rs.getTimestamp(7)));
            attribute.setIncludeShipping(rs.getString(8));
            attribute.setIdentitySourceID(rs.getString(9));
            attribute.setUpdateFieldTypeID(rs.getInt(10));
            attribute.setUpdateFieldTypeValue(rs.getString(11));
             arrayList.add(attribute);

          }

       } catch (SQLException sqle) {
           if (trace.isEnabled(Level.ERROR))
		   trace.log(Level.ERROR, "SQL Exception" + sqle.getMessage(), sqle);

         // Built from a message only; the SQLException appears just in the trace log above.
         throw new UnexpectedDataStoreException("Unable to getAttributeDefinitions");
       } finally {
	closeDBResources(conn, stmt, rs);

        		}
    UCMAttributeDefinition[] attributes = (UCMAttributeDefinition[]) arrayList.toArray(new UCMAttributeDefinition[arrayList.size()]);
    return attributes;
        	}


 /**
  * Updates label, description, both field-type codes and the audit fields, keyed by attribute ID
  * and identity source together, with one executeUpdate per element. SHIPPING_FLAG is untouched
  * here; updateUCMShippingAttributeDefinitions changes it.
  */
 public void updateAttributeDefinitions(UCMAttributeDefinition[] attributesRT) throws DuplicateDataException, UnexpectedDataStoreException, InvalidArgumentException {
	 Connection conn = null;

	 PreparedStatement stmt = null;
	try {
		conn=getConnection();

		StringBuffer updateQuery = new StringBuffer("UPDATE UCM_PRINCIPAL_ATT SET LABEL = ? , DESCRIPTION = ? , MAKE_FIELD = ? , LAST_UPDATED_BY = ? , LAST_UPDATED_ON = ? , UPDATE_FIELD = ? WHERE ATTRIBUTE_ID = ? AND IDENTITY_SRC_ID=? ");
		if (trace.isEnabled(Level.VERBOSE))
			   trace.log(Level.VERBOSE, updateQuery.toString());
		stmt = conn.prepareStatement(updateQuery.toString());

		for(int i=0; i<attributesRT.length; i++){

		   stmt.setString(1, attributesRT[i].getLabel());
		   stmt.setString(2, attributesRT[i].getDescription());
		   stmt.setInt(3, attributesRT[i].getMakeFieldTypeID());
		   stmt.setString(4, attributesRT[i].getLastUpdatedBy());
		   stmt.setTimestamp(5, TimestampHelper.normalize(attributesRT[i].getLastUpdatedOn()));
		   stmt.setInt(6, attributesRT[i].getUpdateFieldTypeID());
		   stmt.setString(7, attributesRT[i].getAttributeID());
		   stmt.setString(8, attributesRT[i].getIdentitySourceID());
		   stmt.executeUpdate();
		}
	 } catch(SQLException sqle) {
	     if (trace.isEnabled(Level.ERROR))
		     trace.log(Level.ERROR, "SQL Exception" + sqle.getMessage(), sqle);
		     handleException(sqle);
	   } finally {
		closeDBResources(conn, stmt, null);
	 }
    }
 

      /**
       * Inserts attribute definitions with SHIPPING_FLAG fixed to "0"; LABEL is not in the column
       * list, so it is not written here and updateAttributeDefinitions sets it later.
       */
      public void insertAttributeDefinitions(UCMAttributeDefinition[] attributesRT) throws DuplicateDataException, UnexpectedDataStoreException, InvalidArgumentException {
      Connection conn = null;

      PreparedStatement stmt = null;
try {

    conn=getConnection();
    StringBuffer insertQuery = new StringBuffer("INSERT INTO UCM_PRINCIPAL_ATT (ATTRIBUTE_ID,IDENTITY_SRC_ID,DESCRIPTION,MAKE_FIELD,UPDATE_FIELD,LAST_UPDATED_BY,LAST_UPDATED_ON,SHIPPING_FLAG) VALUES(?,?,?,?,?,?,?,?)");
 	   if (trace.isEnabled(Level.VERBOSE))
		  trace.log(Level.VERBOSE, insertQuery.toString());
     stmt = conn.prepareStatement(insertQuery.toString());

     for(int i=0;i<attributesRT.length; i++){
      stmt.setString(1, attributesRT[i].getAttributeID());
      stmt.setString(2, attributesRT[i].getIdentitySourceID());
      stmt.setString(3, attributesRT[i].getDescription());
      stmt.setInt(4, attributesRT[i].getMakeFieldTypeID());
      stmt.setInt(5, attributesRT[i].getUpdateFieldTypeID());
      stmt.setString(6, attributesRT[i].getLastUpdatedBy());
      stmt.setTimestamp(7, TimestampHelper.normalize(attributesRT[i].getLastUpdatedOn()));
      stmt.setString(8, "0");
      stmt.executeUpdate();
     }
   } catch(SQLException sqle){
  	 if (trace.isEnabled(Level.ERROR))
	   	trace.log(Level.ERROR, "SQL Exception" + sqle.getMessage(), sqle);
    	handleException(sqle);
   } finally {
		closeDBResources(conn, stmt, null);
	 }
   }

 /**
  * Lists the process definitions attached to one self-service operation, each with its own
  * AVAILABLE_STATUS; updateSelfServiceOperations writes that status back using the same
  * SELFSERVICE_ID and PROCESS_DEFINITION_ID pair.
  */
 public UCMSSOProcessDefinitionDataAccessDTO[] getUCMProcessDefinitions(String selfServiceId)  throws UnexpectedDataStoreException{
	Connection conn = null;
	PreparedStatement stmt = null;
	ResultSet rs = null;
	StringBuffer selectQuery = null;
	ArrayList arrayList = new ArrayList();

  try {
	  conn = getConnection();

	  selectQuery = new StringBuffer();
	  selectQuery.append("SELECT SELFSERVICE_ID,PROCESS_DEFINITION_ID,AVAILABLE_STATUS");
	  selectQuery.append(" FROM UCM_SSO_PROCESS_DEFINITION");
	  selectQuery.append(" WHERE SELFSERVICE_ID= ? ");
	  selectQuery.append(" ORDER BY SELFSERVICE_ID");

	  if (trace.isEnabled(Level.VERBOSE))
		  trace.log(Level.VERBOSE, selectQuery.toString());

	  stmt = conn.prepareStatement(selectQuery.toString());
	  stmt.setString(1,selfServiceId);

	  rs = stmt.executeQuery();

	  UCMSSOProcessDefinitionDataAccessDTO ucmProcess = null;

	   while (rs.next()) {
	       ucmProcess = new UCMSSOProcessDefinitionDataAccessDTO();
	       ucmProcess.setSelfServiceID(rs.getString(1));
	       ucmProcess.setProcessDefinitionID(rs.getString(2));
	       ucmProcess.setAvailableStatus(rs.getString(3));
		   arrayList.add(ucmProcess);

	  }

	} catch (SQLException sqle) {
		if (trace.isEnabled(Level.ERROR))
		   trace.log(Level.ERROR, "SQL Exception" + sqle.getMessage(), sqle);
	  throw new UnexpectedDataStoreException("Unable to select attribute from UCM PROCESS DEFINITIONS ");
    } finally {
	closeDBResources(conn, stmt, rs);
  }

UCMSSOProcessDefinitionDataAccessDTO[] ucmProcessArray = (UCMSSOProcessDefinitionDataAccessDTO[]) arrayList.toArray(new UCMSSOProcessDefinitionDataAccessDTO[arrayList.size()]);

return ucmProcessArray;
}


   /**
    * Turns an SQLException into the exception the write methods declare, using the code from the
    * inherited errorHelper: 1 gives DuplicateDataException with key DUPLICATE_ENTRY, 4 gives
    * InvalidArgumentException with key DATA_TOO_LONG, and any other code gives an
    * UnexpectedDataStoreException wrapping the original. It never returns normally, so each
    * caller's catch block ends with it.
    */
   private void handleException(SQLException sqle) throws DuplicateDataException, InvalidArgumentException
   {
	   switch (this.errorHelper.analyzeSQLException(sqle))
	   {
	   // duplicate key
	   case 1:
	       throw new DuplicateDataException(sqle.getMessage(), "DUPLICATE_ENTRY");
	   // value too long for the column
	   case 4:
	       throw new InvalidArgumentException(sqle.getMessage(), "DATA_TOO_LONG");
       default:
           throw new UnexpectedDataStoreException(sqle);
	   }
   }

   /**
    * Runs a Filter through FilterSQL against UCM_SELFSERVICE_OPERATION and returns full operation
    * objects, not just IDs, with the status normalised to "1" or "0" as in
    * getSelfServiceOperation. With no throws clause and getConnection called outside the try,
    * getConnection throws no checked exception, and every failure leaves as an unchecked
    * exception.
    */
   public SelfServiceOperation[]  getSelfServiceOperationIDUsingFilter(Filter filter) {

		   PreparedStatement stmt = null;
		   ResultSet rs = null;
		   Connection connection=getConnection();

		   StringBuffer qryStmt = new StringBuffer("SELECT * FROM UCM_SELFSERVICE_OPERATION ");

		   Map tableAliases = new HashMap();

		   ArrayList listSelfServiceOperationID = new ArrayList();
		   try {
		       FilterSQL fsql = new FilterSQL(filter, "UCM_SELFSERVICE_OPERATION", tableAliases);

		       // The statement comes from FilterSQL, given the connection and the base SELECT;
		       // this method binds no parameters of its own.
		       stmt = fsql.toPreparedStatement(connection, qryStmt.toString());

		       if (trace.isEnabled(Level.VERBOSE)) {
		           // Logs the statement object's toString, whose content depends on the JDBC
		           // driver.
		           trace.log(Level.VERBOSE, stmt.toString());
		       }
		       rs  = stmt.executeQuery();

		       while (rs.next()) {

		    	   SelfServiceOperation selfService = new SelfServiceOperation();

		    	   selfService.setSelfServiceOperationID(rs.getString("SELFSERVICE_ID"));
		    	   selfService.setSelfServiceOperationName(rs.getString("SELFSERVICE_NAME"));
		    	   // Read by column name because of SELECT *; the trim-and-compare counts " 1" as
		    	   // enabled and any other value, or NULL, as "0".
		    	   if((rs.getString("AVAILABLE_STATUS")!=null)&&(rs.getString("AVAILABLE_STATUS").trim().equals("1"))){
		    		   selfService.setEnabled("1");
		    	   }else{
		    		   selfService.setEnabled("0");
		    	   }


		    	   listSelfServiceOperationID.add(selfService);

		       }
		       SelfServiceOperation[] selfServiceOperationArray  = (SelfServiceOperation[])listSelfServiceOperationID.toArray(new SelfServiceOperation[listSelfServiceOperationID.size()]);
		       return selfServiceOperationArray ;
		   }
		   catch (SQLException sqle) {

		       if (trace.isEnabled(Level.ERROR))
		           trace.log(Level.ERROR, sqle.getMessage());
		       // SQLException is wrapped as UnexpectedDataStoreException and any other exception
		       // becomes SystemException, each after logging only the message.
		       throw new UnexpectedDataStoreException(sqle);
		   }
		   catch(Exception e) {
		       if (trace.isEnabled(Level.ERROR))
		           trace.log(Level.ERROR, e.getMessage());
		       SystemException se = new SystemException(e);
		       throw se;
		   }
		   finally {
		       closeDBResources(connection, stmt, rs);
		   }

   }
   
   /**
    * Soft delete: sets AVAILABLE_STATUS to "0" for every security domain under the top-level ID
    * instead of removing rows. Afterwards getUCMSecurityDomain raises DataNotFoundException for
    * them, while getSecurityDomains(realmId) still lists them with status "0".
    */
   public void deleteUCMSecurityDomains(String realmId) throws DuplicateDataException, UnexpectedDataStoreException, InvalidArgumentException{
	   Connection conn = null;
	   PreparedStatement stmt = null;
	    
	    try{
	    conn=getConnection();
	    StringBuffer updateQuery=new StringBuffer("UPDATE UCM_SEC_DOMAIN SET AVAILABLE_STATUS = ?");
	    updateQuery.append(" WHERE TOPLEVEL_ID = ?");
	    if (trace.isEnabled(Level.VERBOSE))
	    trace.log(Level.VERBOSE, updateQuery.toString());
	    stmt=conn.prepareStatement(updateQuery.toString());
	    
	 
			stmt.setString(1,"0");
			stmt.setString(2, realmId);

			// An unknown realm ID updates zero rows and raises nothing.
			stmt.executeUpdate();
	    
	    }
	    catch(SQLException sqle){
	    if (trace.isEnabled(Level.ERROR))
	    trace.log(Level.ERROR, "SQL Exception" + sqle.getMessage(), sqle);
	    handleException(sqle);
	    }
	    finally{
	    closeDBResources(conn, stmt, null);
	    }
   }
   
   /**
    * Soft delete of every identity source in the realm by setting AVAILABLE_STATUS to "0";
    * deleteUCMRealm and deleteUCMIdentitySource remove the rows instead.
    */
   public void deleteAllUCMIdentitySources(String realmId) throws DuplicateDataException, UnexpectedDataStoreException, InvalidArgumentException{
	   Connection conn = null;
	   PreparedStatement stmt = null;
	    
	    try{
	    conn=getConnection();
	    StringBuffer updateQuery=new StringBuffer("UPDATE UCM_IDENTITY_SOURCE SET AVAILABLE_STATUS = ? WHERE REALM_ID = ?");
	    if (trace.isEnabled(Level.VERBOSE))
	    trace.log(Level.VERBOSE, updateQuery.toString());
	    stmt=conn.prepareStatement(updateQuery.toString());

			stmt.setString(1,"0");
			stmt.setString(2, realmId);

			stmt.executeUpdate();
	    }
	    catch(SQLException sqle){
	    if (trace.isEnabled(Level.ERROR))
	    trace.log(Level.ERROR, "SQL Exception" + sqle.getMessage(), sqle);
	    handleException(sqle);
	    }
	    finally {
	    closeDBResources(conn, stmt, null);
	    }
	    }
   
   /**
    * Sets SHIPPING_FLAG for each attribute, one executeUpdate per element. With refreshAll true
    * the WHERE matches ATTRIBUTE_ID alone, so attribute A defined under two identity sources gets
    * the flag in both rows; with false it also matches IDENTITY_SRC_ID and changes only that
    * source's row.
    */
   public void updateUCMShippingAttributeDefinitions(UCMAttributeDefinition[] attributesRT, boolean refreshAll) throws DuplicateDataException, UnexpectedDataStoreException, InvalidArgumentException{
	   Connection conn = null;

	   PreparedStatement stmt = null;

	   try {
		   conn=getConnection();

		   StringBuffer updateQuery = new StringBuffer("UPDATE UCM_PRINCIPAL_ATT SET SHIPPING_FLAG = ? WHERE ATTRIBUTE_ID = ? ");
		   if(!refreshAll){
			   // Replaces the first statement text rather than appending to it, so the third
			   // placeholder exists only in this case; the loop binds parameter 3 under the same
			   // condition.
			   updateQuery = new StringBuffer("UPDATE UCM_PRINCIPAL_ATT SET SHIPPING_FLAG = ? WHERE ATTRIBUTE_ID = ? AND IDENTITY_SRC_ID = ?");
		   }

		   if(trace.isEnabled(Level.VERBOSE))
			   trace.log(Level.VERBOSE, updateQuery.toString());

		   stmt = conn.prepareStatement(updateQuery.toString());

		   for(int i=0; i<attributesRT.length; i++){

			   stmt.setString(1, attributesRT[i].getIncludeShipping());
			   stmt.setString(2, attributesRT[i].getAttributeID());
			   if(!refreshAll){
				   stmt.setString(3, attributesRT[i].getIdentitySourceID());
			   }
			   stmt.executeUpdate();
		   }
	   } catch(SQLException sqle){

		   if(trace.isEnabled(Level.ERROR)){
			   trace.log(Level.ERROR, "SQL Exception" + sqle.getMessage(), sqle);
		   }

		   handleException(sqle);
	   } finally {
			closeDBResources(conn, stmt, null);
	   }
   }
   
   /**
    * Hard delete of one identity source and everything keyed to it: first the source row, then its
    * groups, then its attribute definitions. Each statement is released before the next is
    * prepared on the same connection, and closeDBResources releases the last one. Errors are
    * wrapped directly rather than through handleException.
    */
   public void deleteUCMIdentitySource(String identitySourceID) throws InvalidArgumentException {
       Connection conn = null;
       PreparedStatement stmt = null;
       
       try {
           conn = getConnection();
           	   
           StringBuffer delstmt = new StringBuffer();
           delstmt.append("DELETE FROM UCM_IDENTITY_SOURCE WHERE IDENTITY_SOURCE_ID = ?");
           stmt = conn.prepareStatement(delstmt.toString());
           stmt.setString(1, identitySourceID);
           stmt.executeUpdate();
           releaseStatement(stmt);
           
           stmt = conn.prepareStatement("DELETE FROM UCM_GROUP WHERE IDENTITY_SRC_ID = ?");
           stmt.setString(1, identitySourceID);
           stmt.executeUpdate();
           releaseStatement(stmt);

           stmt = conn.prepareStatement("DELETE FROM UCM_PRINCIPAL_ATT WHERE IDENTITY_SRC_ID = ?");
           stmt.setString(1, identitySourceID);
           stmt.executeUpdate();
       } catch(SQLException sqle){
           if (trace.isEnabled(Level.ERROR))
               trace.log(Level.ERROR, "SQL Exception" + sqle.getMessage(), sqle);
           throw new UnexpectedDataStoreException(sqle);
        } finally {
           closeDBResources(conn, stmt, null);
       }
   }

   /**
    * Deletes the realm's identity sources whose IDs are not in ids, whose elements must be GUIDs.
    * With ids {g1, g2} the text becomes DELETE ... WHERE IDENTITY_SOURCE_ID NOT IN ('g1','g2') AND
    * REALM_ID = ?, with the trailing comma removed by the substring. With ids empty the NOT IN
    * list is dropped and every source of the realm is deleted.
    */
   public void unlinkUCMIdentitySource(String realmID, Collection ids) throws InvalidArgumentException {
       Connection conn = null;
       PreparedStatement stmt = null;
       
       try {
           conn = getConnection();
           
           StringBuffer buffer = new StringBuffer();
           buffer.append("DELETE FROM UCM_IDENTITY_SOURCE WHERE IDENTITY_SOURCE_ID NOT IN (");
           
           for (Iterator iter = ids.iterator(); iter.hasNext(); ) {
               GUID guid = (GUID) iter.next();
               // Each GUID's string form is quoted into the SQL text itself; only REALM_ID is a
               // bound parameter.
               buffer.append("'" + guid.toString() + "',"); 
           }
           
           StringBuffer delstmt;
           // An empty NOT IN () list is not valid SQL, so the empty case uses a separate statement
           // with only the realm condition.
           if (ids.isEmpty()) {
               delstmt = new StringBuffer("DELETE FROM UCM_IDENTITY_SOURCE WHERE REALM_ID = ?");
           } else {
               delstmt = new StringBuffer(buffer.substring(0, buffer.length() - 1));
               delstmt.append(") AND REALM_ID = ?");
           }
           
           if (trace.isEnabled(Level.VERBOSE))
               trace.log(Level.VERBOSE, delstmt.toString());
               
           stmt = conn.prepareStatement(delstmt.toString());
           // realmID is the only bound parameter, at index 1, in both shapes of the statement.
           stmt.setString(1, realmID);
           stmt.executeUpdate();
       } catch(SQLException sqle){
           if (trace.isEnabled(Level.ERROR))
               trace.log(Level.ERROR, "SQL Exception" + sqle.getMessage(), sqle);
           throw new UnexpectedDataStoreException(sqle);
       } finally {
           closeDBResources(conn, stmt, null);
       }
   }
   
   /**
    * Hard delete of one security domain row, unlike deleteUCMSecurityDomains, which only marks
    * domains inactive.
    */
   public void deleteUCMSecurityDomain(String securityDomainID) throws InvalidArgumentException {
       Connection conn = null;
       PreparedStatement stmt = null;
       
       try {
           conn = getConnection();
           
           StringBuffer buffer = new StringBuffer();
           buffer.append("DELETE FROM UCM_SEC_DOMAIN WHERE SEC_DOMAIN_ID = ?");
           
           stmt = conn.prepareStatement(buffer.toString());
           stmt.setString(1, securityDomainID);
           stmt.executeUpdate();
       } catch(SQLException sqle){
           if (trace.isEnabled(Level.ERROR))
               trace.log(Level.ERROR, "SQL Exception" + sqle.getMessage(), sqle);
           throw new UnexpectedDataStoreException(sqle);
       } finally {
           closeDBResources(conn, stmt, null);
       }
   }
   
   /**
    * Hard delete of one group row by ID; no other table is touched.
    */
   public void deleteUCMGroup(String groupID) throws InvalidArgumentException {
       Connection conn = null;
       PreparedStatement stmt = null;
       
       try {
           conn = getConnection();
           
           StringBuffer buffer = new StringBuffer();
           buffer.append("DELETE FROM UCM_GROUP WHERE GROUP_ID = ?");
           
           stmt = conn.prepareStatement(buffer.toString());
           stmt.setString(1, groupID);
           stmt.executeUpdate();
       } catch(SQLException sqle){
           if (trace.isEnabled(Level.ERROR))
               trace.log(Level.ERROR, "SQL Exception" + sqle.getMessage(), sqle);
           throw new UnexpectedDataStoreException(sqle);
       } finally {
           closeDBResources(conn, stmt, null);
       }
   }

   /**
    * Deletes groups by ID in one batch; an empty array sends an empty batch and an unknown ID
    * deletes nothing.
    */
   public void deleteUCMGroups(String[] ids) throws InvalidArgumentException {
       Connection conn = null;
       PreparedStatement stmt = null;
       
       try {
           conn = getConnection();
           
           StringBuffer buffer = new StringBuffer();
           buffer.append("DELETE FROM UCM_GROUP WHERE GROUP_ID = ?");
           
           stmt = conn.prepareStatement(buffer.toString());
           for (int i = 0; i < ids.length; i++) {
               stmt.setString(1, ids[i]);
               stmt.addBatch();
           }
           
           stmt.executeBatch();
       } catch(SQLException sqle){
           if (trace.isEnabled(Level.ERROR))
               trace.log(Level.ERROR, "SQL Exception" + sqle.getMessage(), sqle);
           throw new UnexpectedDataStoreException(sqle);
       } finally {
           closeDBResources(conn, stmt, null);
       }
   }
   
   /**
    * Removes the attribute definition under every identity source that has it, since only
    * ATTRIBUTE_ID is matched.
    */
   public void deleteUCMAttribute(String id) throws InvalidArgumentException {
       Connection conn = null;
       PreparedStatement stmt = null;
       
       try {
           conn = getConnection();
           
           StringBuffer buffer = new StringBuffer();
           buffer.append("DELETE FROM UCM_PRINCIPAL_ATT WHERE ATTRIBUTE_ID = ?");
           
           stmt = conn.prepareStatement(buffer.toString());
           stmt.setString(1, id);
           stmt.executeUpdate();
       } catch(SQLException sqle){
           if (trace.isEnabled(Level.ERROR))
               trace.log(Level.ERROR, "SQL Exception" + sqle.getMessage(), sqle);
           throw new UnexpectedDataStoreException(sqle);
       } finally {
           closeDBResources(conn, stmt, null);
       }
   }
   
   /**
    * Removes the attribute from identity sources that are not keys of ucmSynchronizedSet; the
    * map's values are ignored and its keys must be GUIDs. With keys {s1, s2}, the rows for s1 and
    * s2 stay while the attribute's rows under other sources go; with an empty map every row of the
    * attribute is deleted.
    */
   public void deleteUCMAttribute(String id, Map ucmSynchronizedSet) throws InvalidArgumentException {
       Connection conn = null;
       PreparedStatement stmt = null;
       
       try {
           conn = getConnection();
           
           StringBuffer buffer = new StringBuffer();
           buffer.append("DELETE FROM UCM_PRINCIPAL_ATT WHERE IDENTITY_SRC_ID NOT IN (");
           
           for (Iterator iter = ucmSynchronizedSet.keySet().iterator(); iter.hasNext(); ) {
               GUID guid = (GUID) iter.next();
               buffer.append("'" + guid.toString() + "',"); 
           }
           
           StringBuffer delstmt;
           // Same empty-list rule as unlinkUCMIdentitySource: NOT IN () would be invalid, so only
           // the attribute condition is kept.
           if (ucmSynchronizedSet.isEmpty()) {
               delstmt = new StringBuffer("DELETE FROM UCM_PRINCIPAL_ATT WHERE ATTRIBUTE_ID = ?");
           } else {
               delstmt = new StringBuffer(buffer.substring(0, buffer.length() - 1));
               delstmt.append(") AND ATTRIBUTE_ID = ?");
           }
           
           if (trace.isEnabled(Level.VERBOSE))
               trace.log(Level.VERBOSE, delstmt.toString());
               
           stmt = conn.prepareStatement(delstmt.toString());
           stmt.setString(1, id);
           stmt.executeUpdate();
       } catch(SQLException sqle){
           if (trace.isEnabled(Level.ERROR))
               trace.log(Level.ERROR, "SQL Exception" + sqle.getMessage(), sqle);
           throw new UnexpectedDataStoreException(sqle);
       } finally {
           closeDBResources(conn, stmt, null);
       }
   }
   
   /**
    * Removes a realm's identity sources and their attribute definitions. The source IDs are read
    * first because, once the sources are deleted, they can no longer be found by REALM_ID; they
    * then drive the attribute delete.
    */
   public void deleteUCMRealm(String realmID) throws InvalidArgumentException {
       Connection conn = null;
       PreparedStatement stmt = null;
       ResultSet rs = null;
       
       ArrayList list = new ArrayList();
       StringBuffer buffer = new StringBuffer();
       
       try {
           conn = getConnection();
           buffer.append("SELECT DISTINCT IDENTITY_SOURCE_ID FROM UCM_IDENTITY_SOURCE WHERE REALM_ID = ?");
           
           stmt = conn.prepareStatement(buffer.toString());
           stmt.setString(1, realmID);
           rs = stmt.executeQuery();
           
           while (rs.next()) {
               // DISTINCT keeps each source ID once in the list, so the IN list built below has no
               // repeats.
               list.add(new IMSGUID(rs.getString(1)));
           }
           
           releaseStatement(stmt);
           
           buffer = new StringBuffer();
           buffer.append("DELETE FROM UCM_IDENTITY_SOURCE WHERE REALM_ID = ?");
           
           stmt = conn.prepareStatement(buffer.toString());
           stmt.setString(1, realmID);
           stmt.executeUpdate();
           releaseStatement(stmt);
           
           // A realm with no sources skips the attribute delete, since IN () is not valid SQL.
           if (list.size() > 0) {
               buffer = new StringBuffer();
               buffer.append("DELETE FROM UCM_PRINCIPAL_ATT WHERE IDENTITY_SRC_ID IN (");      
               for (Iterator iter = list.iterator(); iter.hasNext(); ) {
                   GUID guid = (GUID) iter.next();
                   buffer.append("'" + guid.toString() + "',"); 
               }
               
               // Drops the trailing comma left by the loop; with IDs s1 and s2 the statement ends
               // IN ('s1','s2').
               StringBuffer delstmt = new StringBuffer(buffer.substring(0, buffer.length() - 1));
               delstmt.append(")");
               
               stmt = conn.prepareStatement(delstmt.toString());
               // This statement has no bound parameters; the IDs are embedded in its text.
               stmt.executeUpdate();
           }
       } catch(SQLException sqle){
           if (trace.isEnabled(Level.ERROR))
               trace.log(Level.ERROR, "SQL Exception" + sqle.getMessage(), sqle);
           throw new UnexpectedDataStoreException(sqle);
       } finally {
           closeDBResources(conn, stmt, rs);
       }
   }

    /**
     * Returns the configuration entries whose NAME starts with the section, with values read from
     * the VALUE CLOB. A name stored once maps to its String, while a name stored several times
     * maps to a List, so rows (a,x), (a,y), (a,z) give a -> [x, y, z]. No rows gives an empty map;
     * DataNotFoundException is declared but not thrown here.
     */
    public Map getConfigData(String aSection) throws DataNotFoundException, UnexpectedDataStoreException
    {
    	String section = normalizeSection(aSection);
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Connection connection=null;
        try
        {
        	connection=getConnection();
            StringBuffer qryStmt = new StringBuffer("SELECT NAME, VALUE FROM UCM_CONFIG_VALUE WHERE NAME LIKE ? ");

            stmt = connection.prepareStatement(qryStmt.toString());

            stmt.setString(1, section);

            rs  = stmt.executeQuery();
            Map configuratonMap = new HashMap();
            while (rs.next())
            {
                String key = rs.getString("NAME");
                // Reads VALUE through the LobHandler, so without setLobHandler this fails with a
                // NullPointerException, which the generic catch turns into SystemException.
                String value = lobHandler.getClobAsString(rs,"VALUE");

                // The second row for a name replaces the stored String with a List holding both
                // values, and later rows append to that List. A NULL value still counts as
                // present, because containsKey is checked rather than get.
                if(configuratonMap.containsKey(key))
                {
                    Object existingElement = configuratonMap.get(key);
                    if(existingElement instanceof Collection)
                    {
                        ((Collection) existingElement).add(value);
                    }
                    else
                    {
                        List newList = new ArrayList();
                        newList.add(existingElement);
                        newList.add(value);
                        configuratonMap.put(key, newList);
                    }
                }
                else
                {
                    configuratonMap.put(key,value);
                }
            }

            return (configuratonMap);
        }
        catch (SQLException sqle)
        {
        	if (trace.isEnabled(Level.ERROR))
        		trace.log(Level.ERROR, sqle.getMessage());
        	
            throw new UnexpectedDataStoreException(sqle);
        }
        catch(Exception e)
        {
            if (trace.isEnabled(Level.ERROR))
                trace.log(Level.ERROR, e.getMessage());
            throw new SystemException(e);
        }
        finally
        {
            closeDBResources(connection, stmt, rs);
        }
    }
    
    /**
     * Loads every row of UCM_CONFIG_METADATA into MetaDataEntry objects and returns them keyed by
     * NAME; if two rows share a name, the one read later replaces the earlier.
     */
    public Map getMetaData() throws DataNotFoundException, UnexpectedDataStoreException
    {
        List metaDataList = new ArrayList();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Connection connection=null;
        MetaDataEntry metaData = null;
        try
        {
        	connection=getConnection();
            StringBuffer qryStmt = new StringBuffer("SELECT * FROM UCM_CONFIG_METADATA");

            stmt = connection.prepareStatement(qryStmt.toString());



            rs  = stmt.executeQuery();
            while (rs.next())
            {
                metaData = new MetaDataEntry();

                metaData.setName(rs.getString("NAME"));
                
                // MULTI_VALUE and SENSITIVE go through getBoolean, so the driver's conversion of
                // the stored value applies and a NULL reads as false.
                metaData.setMulti(rs.getBoolean("MULTI_VALUE"));
                
                metaData.setType(rs.getInt("DATA_TYPE"));
                
                metaData.setSensitive(rs.getBoolean("SENSITIVE"));
                
                metaDataList.add(metaData);
            }

            // Built in a second pass over the list; the result is the same as putting each entry
            // in the map as it is read.
            Map configMap = new HashMap();
            for (Iterator iterMetaData = metaDataList.iterator(); iterMetaData.hasNext(); )
            {
            	metaData = (MetaDataEntry) iterMetaData.next();
            	configMap.put(metaData.getName(), metaData);
            }

            return (configMap);
        }
        catch (SQLException sqle)
        {
        	if (trace.isEnabled(Level.ERROR))
        		trace.log(Level.ERROR, sqle.getMessage());
            throw new UnexpectedDataStoreException(sqle);
        }
        catch(Exception e)
        {
            if (trace.isEnabled(Level.ERROR))
                trace.log(Level.ERROR, e.getMessage());
            SystemException se = new SystemException(e);
            throw se;
        }
        finally
        {
            closeDBResources(connection, stmt, rs);
        }
    }
    
    /**
     * Replaces the stored values of every key in the map and leaves keys not in the map untouched.
     * Each row gets a fresh IMSGUID as its ID. Failures are wrapped as
     * UnexpectedDataStoreException or SystemException, even though only DataNotFoundException is
     * declared.
     */
    public void setConfigData(Map aConfigurationMap) throws DataNotFoundException
    {
        PreparedStatement stmt = null;
        PreparedStatement stmtUpdate = null;
        Connection connection=null;
        
        /*
            Instead of actually updating the data in database, deleting data and adding new data
        */

        try
        {
        	connection=getConnection();
            StringBuffer qryStmt = new StringBuffer();
            qryStmt.append("DELETE FROM UCM_CONFIG_VALUE WHERE NAME=?");

            try
            {
                for(Iterator iter = aConfigurationMap.keySet().iterator(); iter.hasNext(); )
                {
                    stmt = connection.prepareStatement(qryStmt.toString());

                    // Keys are cast to String, so a non-String key fails with ClassCastException
                    // and ends as SystemException.
                    stmt.setString(1, (String) iter.next());

                    stmt.executeUpdate();
                }
            }
            finally
            {
                    releaseStatement(stmt);
            }

            // convert the multi-values into a list of key/value pairs, which can be persisted as rows
            List entryList = new ArrayList();
            // For {a: [x, y], b: z, c: []} the entry list becomes (a,x), (a,y), (b,z), (c,null).
            // Read back through getConfigData, c returns null rather than an empty list, and a
            // one-item list returns its plain String.
            for (Iterator iterMap = aConfigurationMap.entrySet().iterator(); iterMap.hasNext();)
            {
                Map.Entry entry = (Map.Entry) iterMap.next();
                String name = (String)entry.getKey();
                Object value = entry.getValue();
                if (entry.getValue() instanceof Collection)
                {
                    if (((Collection)value).isEmpty())
                    {
                        // An empty collection still writes one row with a NULL value, so the key
                        // exists after the write.
                        entryList.add(new Object[] {name, null});
                    }
                    else
                    {
                        for (Iterator iterColl = ((Collection)value).iterator(); iterColl.hasNext();)
                        {
                            Object item = iterColl.next();
                            entryList.add(new Object[] {name, item});
                        }
                    }
                }
                else
                {
                    entryList.add(new Object[] {name, value});
                }
            }

            StringBuffer stmtSQL = new StringBuffer();
            stmtSQL.append("INSERT INTO UCM_CONFIG_VALUE (ID, NAME, VALUE) VALUES( ?, ?, ?)");
            stmtUpdate = connection.prepareStatement(stmtSQL.toString());

            int entryIndex = 0;
            int numberOfEntriesInCollection = entryList.size();
            while (entryIndex < numberOfEntriesInCollection)
            {
                Object[] data = (Object[])entryList.get(entryIndex);
                // A newly generated IMSGUID string is the row ID because NAME alone is not unique
                // once multi-values repeat it.
                stmtUpdate.setString(1, new IMSGUID().toString());
                stmtUpdate.setString(2, (String)data[0]);
                // Values are cast to String before the CLOB write, so a non-String item, such as
                // an Integer in a list, raises ClassCastException and ends as SystemException
                // before executeBatch sends any insert.
                lobHandler.getLobCreator().setClobAsString(stmtUpdate, 3, (String)data[1]);

                stmtUpdate.addBatch();
                entryIndex++;
            }
            
            // All inserts go in a single batch after the loop; an empty map gives an empty batch.
            stmtUpdate.executeBatch();
        }
        catch (SQLException sqle)
        {
        	if (trace.isEnabled(Level.ERROR))
        		trace.log(Level.ERROR, sqle.getMessage());
        	
            throw new UnexpectedDataStoreException(sqle);
        }
        catch(Exception e)
        {
        	if (trace.isEnabled(Level.ERROR))
        		trace.log(Level.ERROR, e.getMessage());
        	
            throw new SystemException(e);
        }
        finally
        {
            // The delete statement was released in the inner finally; here the insert statement is
            // released, then the connection.
            releaseStatement(stmtUpdate);
            releaseConnection(connection);           
        }
    }
    
    
    /**
     * Turns a section into a LIKE prefix pattern: "auth" becomes "auth%", and null or "" becomes
     * "%", which matches every name. Any % or _ already in the section also act as LIKE wildcards.
     */
    private String normalizeSection(String aSection)
    {
    	if(aSection==null || aSection.length()==0){
    		aSection = "%";
    	}
    	else{
    		aSection+="%";
    	}
    	return aSection;
    }

	/**
	 * Sets the LobHandler that getConfigData and setConfigData use for the VALUE CLOB; it must be
	 * called before either.
	 */
	public void setLobHandler(LobHandler lobHandler) {
		this.lobHandler = lobHandler;
	}

}
