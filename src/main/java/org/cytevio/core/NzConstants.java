package org.cytevio.core;

import org.cytevio.Driver;
import org.cytevio.logging.LogLevel;
import org.cytevio.logging.LoggerType;
import org.cytevio.util.NzSecurityLevel;

/**
 * Protocol codes, property names and defaults shared across the driver.
 */
public interface NzConstants {
	
	  /** SELECT statement (ResultSet) */
	  short STMT_SELECT = 1;

	  /** SELECT with limit clause */
	  short STMT_SELECT_LIMIT = 2;

	  /** INSERT statement (affected rows) */
	  short STMT_INSERT = 3;

	  /** UPDATE statement (affected rows) */
	  short STMT_UPDATE = 4;

	  /** DELETE statement (affected rows) */
	  short STMT_DELETE = 5;

	  /** all other statements (void) */
	  short STMT_OTHER = 6;
	  
	  /** Batch */
	  short STMT_BATCH = 7;
	
	
	// Client messages
	  char  SEND_QUERY  			= 'P'; //0x50
	  char  REMOTE_LOAD  			= 'l'; //0x6c
	  char  PARSER_ABORT   			= 'x'; //0x78
	  char  LOG_N_BAD_FILE   		= 'e'; //0x65 /* Log the n bad records from a remote load*/
	  char  REMOTE_UNLOAD_SETUP   	= 'u'; //0x75
	  char  REMOTE_UNLOAD   		= 'U'; //0x55

	  
	  // Server messages
	  char  READY_FOR_QUERY  		   = 'Z'; //0x5a
	  char  ASYNCHRONOUS_NOTIFY   	   = 'A'; //0x41
	  char  BACKEND_KEY_DATA  		   = 'K'; //0x4b
	  char  PG_ROW_TYPE_1   		   = 'B'; //0x42  /* Backend pg data row format 1 - Stale*/
	  char  PG_ROW_TYPE_2   		   = 'D'; //0x44  /* Backend pg data row format 2*/
	  char  RESPONSE_MESSAGE  		   = 'C'; //0x43  /* Response Messages from backend*/
	  /**
	   * Shares 'P' with SEND_QUERY; they are told apart only by direction, client versus server.
	   */
	  char  PORTAL_NAME   			   = 'P'; //0x50  /* Hijacking for DBOS --*/
	  char  EMPTY_QUERY_RESPONSE   	   = 'I'; //0x49
	  char  ERROR   				   = 'E'; //0x45  /* Something is wrong with ur query yo!*/
	  char  COLUMN_METADATA  		   = 'T'; //0x54  /* Outgoing column metadata*/
	  char  DBOS_ROW  				   = 'Y'; //0x59  /* DBOS result row.*/
	  char  DBOS_TUPPLE_DESCRIPTION    = 'X'; //0x58  /* DBOS tuple descriptor.*/
	  char  NOTICE   				   = 'N'; //0x4E  /* part of done message*/
	  /**
	   * Shares 'N' with NOTICE, so a switch cannot use both as case labels.
	   */
	  char  SUCCESS   				   = 'N'; //0x4E
      
	  
	  // Auth. message types
	  int AUTH_REQ_OK  					= 0;
	  int AUTH_REQ_KRB4  				= 1;
	  int AUTH_REQ_KRB5  				= 2;
	  int AUTH_REQ_CLEARTEXT_PASSWORD  	= 3;
	  int AUTH_REQ_CRYPT_PASSWORD  		= 4;
	  int AUTH_REQ_MD5_PASSWORD  		= 5;
	  int AUTH_REQ_SCM_CREDENTIAL  		= 6;
	  
	  /**
	   * Handshake steps in order, using HSV2_ codes: DB, USER, PROTOCOL, CLIENT_TYPE, then
	   * CLIENT_DONE.
	   */
	  String V2 = "2,3,9,8,1000";
	  /**
	   * Same as V2 but starts with HSV2_SSL_BEGIN (-1).
	   */
	  String V3 = "2,-1,3,9,8,1000";
	  
	  // for remote load data phase.
	  int EXTAB_SOCK_DATA =1;
	  int EXTAB_SOCK_ERROR=2;
	  int EXTAB_SOCK_DONE =3;
	  
	  /* client handshake message types */
	  int HSV2_CLIENT_BEGIN  = 1;
	  int HSV2_DB  		     = 2;
	  int HSV2_USER   		 = 3;
	  int HSV2_OPTIONS   	 = 4;
	  int HSV2_TTY   		 = 5;
	  int HSV2_REMOTE_PID    = 6;
	  int HSV2_PRIOR_PID 	 = 7;
	  int HSV2_CLIENT_TYPE 	 = 8;
	  int HSV2_PROTOCOL 	 = 9;
	  int HSV2_HOSTCASE	 	 = 10;
	  int HSV2_SSL_NEGOTIATE = 11;
	  int HSV2_SSL_CONNECT	 = 12;
	  int HSV2_CLIENT_DONE   = 1000;
	  
	  /* server/auth handshake message types */
	  int HSV2_SERVER_BEGIN  = 1001;
	  int HSV2_PWD  		 = 1002;
	  int HSV2_SERVER_DONE   = 2000;
	  int HSV2_START_AUTH    = 4000;
  
	  /**
	   * Negative so it cannot clash with client codes (1 to 1000) or server codes (1001 and up).
	   */
	  int HSV2_SSL_BEGIN      = -1;


	  
	  char NEGOTIATE = 'M';
	  char SSL = 'S';
	  char AUTHENTICATION_REQUEST = 'R';
	  
	  String NAME = "name";
	  String BATCH_SIZE = "batchSize";
	  String LOG_LEVEL = "logLevel";
	  String LOGGER_TYPE = "loggerType";
	  String LOG_DIR_PATH = "logDirPath";
	  String LOGIN_TIMEOUT = "loginTimeout";
	  String DESCRIPTION = "description";
	  String USER = "user";
	  String PASSWORD = "password";
	  String PROTOCOL = "protocol";
	  String DATABASE = "database";
	  String HOST = "host";
	  String PORT = "port";
	  String READ_ONLY = "readonly";
	  String AUTO_COMMIT = "autocommit";
      String SECURITY_LEVEL = "securityLevel";
      String CA_CERT_FILE = "caCertFile";
      String DSN = "dsn";
      String CA_CERT_FILE_NAME = "cacert.pem";
	  
	  String DATABASE_METADATA = "DatabaseMetaData";
	  
	  /**
	   * The default named in this text must be kept in step with DEFAULT_BATCH_SIZE.
	   */
	  String DESCRIPTION_BATCH_SIZE = "Maximum number of records to be "
				+ "pulled in one fetch cycle. Default is 256.";
	  String DESCRIPTION_LOG_LEVEL = "Log Level for the connection. (Default is OFF).";
	  String DESCRIPTION_LOGGER_TYPE = "Logger type for the connection.(Default is TEXT).";
	  String DESCRIPTION_LOG_DIR_PATH = "Log directory where the log files will be dumped.";
	  String DESCRIPTION_LOGIN_TIMEOUT = "Maximum wait time for an application to make a connection."
				+ " Default is infinite.";
	  String DESCRIPTION_USER = "Username to connect to the database.";
	  String DESCRIPTION_PASSWORD = "Password for authentication.";
	  String DESCRIPTION_DATABASE = "Database name to connect to; may be specified directly in the JDBC URL.";

	  String DESCRIPTION_HOST = "Hostname of the Cytevio server;"
				+ " may be specified directly in the JDBC URL.";

	  /**
	   * The 5480 in this text must match DEFAULT_PORT.
	   */
	  String DESCRIPTION_PORT = "Port number to connect to the Cytevio server on;"
				+ " may be specified directly in the JDBC URL. Default is 5480.";

	  String DESCRIPTION_READ_ONLY = "Read only property for connection. Setting it to 'true' while getting "
	  		+ "the connection will make the connection read only. The application can make the connection read write later. Default is 'false'";

	  String DESCRIPTION_AUTO_COMMIT = "Auto commit property for the connection. Default is true";
	  
	  // Default value section
	  String DEFAULT_NAME = "";
	  int DEFAULT_BATCH_SIZE = 256;
	  LogLevel DEFAULT_LOG_LEVEL = LogLevel.getDefault();
	  LoggerType DEFAULT_LOGGER_TYPE = LoggerType.getDefault();
	  /**
	   * Calls back into Driver, which may itself be mid-initialization. The method must not depend
	   * on Driver static fields, or on OS below, which is still null at this point.
	   */
	  String DEFAULT_LOG_DIR_PATH = Driver.getDefaultLogDirectoryPath();
	  /**
	   * 0 means no limit, matching the "infinite" wording in DESCRIPTION_LOGIN_TIMEOUT.
	   */
	  int DEFAULT_LOGIN_TIMEOUT = 0;
	  String DEFAULT_DESCRIPTION = "";
	  String DEFAULT_USER = "";
	  String DEFAULT_PASSWORD = "";
	  String DEFAULT_DATABASE = "";
	  String DEFAULT_HOST = "";
      String DEFAULT_CA_CERT_PATH = "";
      NzSecurityLevel DEFAULT_SECURITY_LEVEL = NzSecurityLevel.getDefault();
	  int DEFAULT_PORT = 5480;
	  boolean DEFAULT_READ_ONLY = false;
	  boolean DEFAULT_AUTO_COMMIT = true;
	  
	  String INI_FILE_NAME = "nzjdbc.ini";
	  
	  /**
	   * Already lowercase. Declared after DEFAULT_LOG_DIR_PATH, so it is unset while that value is
	   * computed.
	   */
	  String OS = System.getProperty("os.name").toLowerCase();
	  String FILE_SEPARATOR = System.getProperty("file.separator");

}
