/*
 * Resynchronises a token from the serial number, two token codes and a submission time carried in
 * the request attributes. AMDomainObjectUtil does the resync itself; the token is then read back
 * and re-enabled if it is disabled. The request is returned unchanged. Each known data-store,
 * argument and concurrency failure is mapped to a ProcessingFailedException with its own error
 * key, and any other exception is wrapped in SystemException.
 */
package com.rsa.ucm.ssointegration.am.adapter;

import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ucm.common.ProcessingFailedException;
import com.rsa.ucm.ssointegration.AbstractAdapter;
import com.rsa.ucm.ssointegration.am.AMDomainObjectUtil;
import com.rsa.ucm.ssointegration.data.UCMAttribute;
import com.rsa.ucm.ssointegration.data.UCMRequest;

import java.util.Date;

public class ResyncTokenAdapter extends AbstractAdapter {

	public ResyncTokenAdapter() {
		super();
	}

	public UCMRequest handleRequest(UCMRequest req)
	throws ProcessingFailedException {
		try {
			UCMAttribute[] attrs = req.getAttribute();
			String firstTokenCode = null;
			String secondTokenCode = null;
			String serialNumber = null;
			Date submissionTime = null;
			Token token = null;

			// For each name, the last matching attribute wins, and any attribute that is missing
			// leaves its variable null for the resync call.
			for(int i=0;i<attrs.length;i++)
			{
				if("TOKEN_SERIAL_NUMBER".equals(attrs[i].getName()))
				{
					serialNumber = (String)attrs[i].getValue();
				}
				else if("FIRST_TOKEN_CODE".equals(attrs[i].getName()))
				{
					firstTokenCode = (String)attrs[i].getValue();
				}
				else if("SECOND_TOKEN_CODE".equals(attrs[i].getName()))
				{
					secondTokenCode = (String)attrs[i].getValue();
				}
				else if("SUBMISSION_TIME".equals(attrs[i].getName()))
				{
					// A SUBMISSION_TIME value that is not a Date throws ClassCastException, which
					// ends in the generic catch as a SystemException.
					submissionTime = (Date)attrs[i].getValue();
				}

			}

			AMDomainObjectUtil.resyncToken(serialNumber, firstTokenCode, secondTokenCode, submissionTime);
			// Read after the resync, so the enabled check and any update work on the state the
			// resync left behind.
			token = AMDomainObjectUtil.getToken(serialNumber);
			// The token is written a second time only when it is disabled; an already-enabled
			// token gets no extra update.
			if(!token.isEnabled())
			{
				token.setEnabled(true);
				AMDomainObjectUtil.updateToken(token);
			}

			return req;
		} catch (UnexpectedDataStoreException e) {
			if (TRACE_LOG.isEnabled(Level.ERROR)) {
				TRACE_LOG.log(Level.ERROR, e.getMessage());
			}
			throw new ProcessingFailedException(e.getMessage(), "UNEXPECTED_DATASORE_FAILURE");
		} catch (DataNotFoundException e) {
			if (TRACE_LOG.isEnabled(Level.ERROR)) {
				TRACE_LOG.log(Level.ERROR, e.getMessage());
			}
			throw new ProcessingFailedException(e.getMessage(), "DATA_NOT_FOUND");
		} catch (DuplicateDataException e) {
			if (TRACE_LOG.isEnabled(Level.ERROR)) {
				TRACE_LOG.log(Level.ERROR, e.getMessage());
			}
			throw new ProcessingFailedException(e.getMessage(), "OBJECT_DUPLICATE");
		} catch (InvalidArgumentException e) {
			if (TRACE_LOG.isEnabled(Level.ERROR)) {
				TRACE_LOG.log(Level.ERROR, e.getMessage());
			}
			throw new ProcessingFailedException(e.getMessage(), "INVALID_ARGUMENT");
		} catch (ConcurrentUpdateException e) {
			if (TRACE_LOG.isEnabled(Level.ERROR)) {
				TRACE_LOG.log(Level.ERROR, e.getMessage());
			}
			throw new ProcessingFailedException(e.getMessage(), "CONCURRENT_UPDATE_ROW_VERSION");
		} catch (Exception e) {
			if (TRACE_LOG.isEnabled(Level.ERROR)) {
				TRACE_LOG.log(Level.ERROR, e.getMessage());
			}
			throw new SystemException(e);
		}

	}

	/**
	 * Static, so it is initialised when the class loads, even though it is declared after the
	 * method that uses it.
	 */
	private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(ResyncTokenAdapter.class);
}
