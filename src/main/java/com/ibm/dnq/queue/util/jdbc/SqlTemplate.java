/*
 * Runs one prepared statement against a DataSource through three callbacks: a StatementCreator
 * builds it, a StatementExecutor runs it and a ResultSetProcessor turns query rows into a result.
 * executeUpdate and executeQuery install a default executor when none is set, then call execute,
 * which gets the connection from ConnectionHelper, applies fetch size and max rows, runs the
 * executor and closes the statement. statementCreator must be set before any execute, and
 * resultSetProcessor before a query with the default executor.
 */
package com.ibm.dnq.queue.util.jdbc;

import com.ibm.dnq.queue.DnqDataAccessErrorException;
import com.ibm.dnq.queue.impl.QueueMessages;
import com.ibm.dnq.queue.impl.LogUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

public class SqlTemplate {
    
   
    
  public static final String COPYRIGHT = 
  "Licensed materials - Property of Acme, 5655-FIN, 5724-D96, (C)"+
  " Copyright Acme Corp. 2002, 2009 "+
  "  All Rights Reserved. "+
  "US Government Users Restricted Rights - Use, duplication or "+
  "disclosure restricted by GSA ADP Schedule Contract with Acme "+
  "Corp.";
  
  private static final Logger LOGGER = Logger.getLogger(SqlTemplate.class.getName());

  /**
   * fetchSize and maxRows are applied only when positive, so 0 leaves the driver's defaults.
   */
  protected int fetchSize =0;
  protected int maxRows =0;
  PreparedStatement stmt;
  DataSource dataSource;
  StatementCreator statementCreator;
  StatementExecutor statementExecutor;
  /**
   * The executor last built by executeUpdate, kept so a later call can tell it from one the caller
   * set.
   */
  private StatementExecutor defaultUpdateExecutor;
  ResultSetProcessor resultSetProcessor;
  String username;
  String password;
  /**
   * -1 follows TransactionStrategy.CURRENT_TRANSACTION_TYPE; types 1 and 2 reuse a
   * transaction-bound connection, and only type 0 is closed after each execute.
   */
  int transactionType=-1;
  

  
  public SqlTemplate(DataSource ds){
	  dataSource = ds;
  }
  
  public SqlTemplate(DataSource ds, String username, String password){
	  dataSource = ds;
	  this.username = username;
	  this.password = password;
  }
  
  public int executeUpdate() throws DnqDataAccessErrorException{
	 return executeUpdate(null);
  }
  
 
  /**
   * The default executor is built anew on each call, so it reads into this call's key holder; an
   * executor set by the caller is kept.
   */
  public   int executeUpdate( final SqlKeyHolder sqlKeyHolder) throws DnqDataAccessErrorException{
	  
      if (statementExecutor == null || statementExecutor == defaultUpdateExecutor){
    	  statementExecutor = new StatementExecutor(){
  			public Object doInStatement(PreparedStatement ps) throws Exception {
				// The key holder reads from the statement's own connection right after the update,
				// before execute closes or releases it.
				Integer rowCount = new Integer(ps.executeUpdate());
			    if (sqlKeyHolder != null){
			       sqlKeyHolder.retrieveLastGeneratedKey(ps.getConnection());
			    }	
                return  rowCount;
  				
  			}
    	  };
    	  defaultUpdateExecutor = statementExecutor;
      }
      // A caller-set executor must return an Integer here, since the result is cast and unboxed.
      return (Integer)execute();
  }
  
  
  public Object execute() throws DnqDataAccessErrorException{
	  PreparedStatement ps = null;
      Connection con = null;
      try{
          con = ConnectionHelper.doGetConnectionInTemplate(dataSource,username,password,this);
          // The level check skips querying the isolation level and building the message when
          // FINEST is off.
          if (LOGGER.isLoggable(Level.FINEST)){
              LOGGER.log(Level.FINEST,"Connection TX_ISOLATION_TYPE:"+ getTransactionIsolation(con.getTransactionIsolation())+ ", Thread:"+ Thread.currentThread().getName());
          }
          ps = statementCreator.createStatement(con);
          if (fetchSize > 0 ) { 
              ps.setFetchSize(fetchSize);
          }
          if (maxRows > 0 ) { 
              ps.setMaxRows(maxRows);
          }
          Object result =  statementExecutor.doInStatement(ps);
          return result;
      }catch (Exception e){
          // Unchecked exceptions pass through unchanged; checked ones, such as SQLException from
          // the callbacks, become DnqDataAccessErrorException.
          if (e instanceof RuntimeException){
        	  throw (RuntimeException) e;
          }
          throw (DnqDataAccessErrorException)LogUtil.log(new DnqDataAccessErrorException(QueueMessages.DATABASE_ACCESS_ERROR_0,e));
      }finally{
    	  
          // The statement is closed on every path, and a close failure is only logged, so it
          // leaves the result or exception as it was.
          if (ps != null){
              try{ps.close();}catch(Exception e){
            	  LOGGER.logp(Level.WARNING, SqlTemplate.class.getName(),"execute()","error while closing preparesttement", e);
              }	
          }
          if (con != null){ 
              try{
                  // Only a type 0 connection is closed here; a close failure throws from the
                  // finally block and so replaces any result or exception execute was producing.
                  ConnectionHelper.doConnectionCloseInTemplate(con,this);
              }catch(Exception e){
                  throw (DnqDataAccessErrorException)LogUtil.log(new DnqDataAccessErrorException(QueueMessages.DATABASE_ACCESS_ERROR_0,e));
              }
          }
      }
  }
  
  
  public  <T> T executeQuery() throws DnqDataAccessErrorException{
      // A missing or default update executor is replaced with a query executor; one the caller set
      // is kept.
      if (statementExecutor == null || statementExecutor == defaultUpdateExecutor){
          statementExecutor = new StatementExecutor(){
              
              public Object doInStatement(PreparedStatement ps) throws Exception{
                  ResultSet rst = null;
                  try {
                      rst = ps.executeQuery();
                      if (LOGGER.isLoggable(Level.FINEST)){
                          LOGGER.log(Level.FINEST,"ResultSet CONCURRENCY:"+ getResultSetConcurrency(rst.getConcurrency())+ ", Thread:"+ Thread.currentThread().getName());
                      } 
                      // The processor's return value is the query result; the set is closed
                      // afterwards even if processing throws.
                      return resultSetProcessor.process(rst);     
                  } finally {
                      if (rst != null) {
                          try {
                              rst.close();
                          } catch (Exception e) {
                              LOGGER.log(Level.WARNING, "error while closing resultset ", e);
                          }
                      }	
                  }
              }
          };
      }
      // The cast to T is unchecked, so a mismatch shows up as ClassCastException where the caller
      // uses the result.
      return (T)execute();
  }


public int getFetchSize() {
	return fetchSize;
}


public void setFetchSize(int fetchSize) {
	this.fetchSize = fetchSize;
}


public int getMaxRows() {
	return maxRows;
}


public void setMaxRows(int maxRows) {
	this.maxRows = maxRows;
}


public  ResultSetProcessor getResultSetProcessor() {
	return resultSetProcessor;
}


public  void setResultSetProcessor(ResultSetProcessor resultSetProcessor) {
	this.resultSetProcessor = resultSetProcessor;
}



public StatementCreator getStatementCreator() {
	return statementCreator;
}


public void setStatementCreator(StatementCreator statementCreator) {
	this.statementCreator = statementCreator;
}


public StatementExecutor getStatementExecutor() {
	return statementExecutor;
}


public void setStatementExecutor(StatementExecutor statementExecutor) {
	this.statementExecutor = statementExecutor;
}


public int getTransactionType() {
	return transactionType;
}


public void setTransactionType(int transactionType) {
	this.transactionType = transactionType;
}

/**
 * Names a JDBC isolation constant for the FINEST log, so 2 gives TRANSACTION_READ_COMMITTED and 3
 * gives UNKNOWN_TRANSACTION_TYPE:3.
 */
private  String getTransactionIsolation(int transactionIsolation) {
    switch (transactionIsolation){
    case Connection.TRANSACTION_NONE://:0
        return "TRANSACTION_NONE";
    case Connection.TRANSACTION_READ_UNCOMMITTED://:1
        return "TRANSACTION_READ_UNCOMMITTED";
    case Connection.TRANSACTION_READ_COMMITTED:// = 2;
        return "TRANSACTION_READ_COMMITTED";
    case Connection.TRANSACTION_REPEATABLE_READ:// = 4;    
        return "TRANSACTION_REPEATABLE_READ";
    case Connection.TRANSACTION_SERIALIZABLE:// = 8;
        return "TRANSACTION_SERIALIZABLE";
    default:
        return "UNKNOWN_TRANSACTION_TYPE:"+transactionIsolation;
    }
}

/**
 * Names a ResultSet concurrency constant for the FINEST log, with UNKNOWN_CONCURRENCY:n for any
 * other value.
 */
public static  String getResultSetConcurrency(int concurrency) {
    switch (concurrency){
    case ResultSet.CONCUR_READ_ONLY:
        return "CONCUR_READ_ONLY";
    case ResultSet.CONCUR_UPDATABLE:
        return "CONCUR_UPDATABLE";
    default:
        return "UNKNOWN_CONCURRENCY:"+concurrency;
    }
}



 
  

}
