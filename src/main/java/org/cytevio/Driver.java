package org.cytevio;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.logging.Logger;

import org.cytevio.core.NzConstants;
import org.cytevio.datasource.NzDatasource;
import org.cytevio.datasource.NzDatasourceException;
import org.cytevio.datasource.NzDatasourceFactory;
import org.cytevio.error.NzFeatureNotSupportedException;
import org.cytevio.internal.NzURL;
import org.cytevio.sql.NzConnection;

/**
 * JDBC driver entry point. Loading the class registers one instance with DriverManager and loads
 * version details and the cached data sources.
 */
public class Driver implements java.sql.Driver{

    private final static Properties properties;

    private static final NzDatasourceFactory DATASOURCE_FACTORY = new NzDatasourceFactory();

    private static String installationDirPath;

    private static final String FILE = "file:";

    static {
        // A failure here is printed. Fields read after the failing key stay 0 or null, and the
        // data source configuration is not loaded.
        try{
            ResourceBundle bundle = ResourceBundle.getBundle("nzjdbc_version");
            VERSION = bundle.getString("full.version");
            MAJOR_VERSION = Integer.parseInt(bundle.getString("major.version"));
            MINOR_VERSION = Integer.parseInt(bundle.getString("minor.version"));
            NAME = bundle.getString("driver.name");
            DATABASE_PRODUCT_NAME = bundle.getString("database.product.name");
            // Runs only if every bundle key was read. An empty path is passed when the
            // installation directory cannot be found.
            DATASOURCE_FACTORY.load(getConfigerationFilePath());
        }catch (Exception e){
            e.printStackTrace();
        }

        // Assigned outside the try so the final field is always set, even when the block above
        // failed.
        properties = new Properties();
        try{
            DriverManager.registerDriver(new Driver());
            // These defaults are put only after registration succeeds. They feed only acceptsURL,
            // never connect.
            properties.put(NzConstants.USER,"nz");
            properties.put(NzConstants.PASSWORD,"nz");
        }catch (Exception eshouldnothappen){
            // ignore
        }
    }

    @Override
    public boolean acceptsURL(String url) throws SQLException {
        // Parses with the static defaults, not caller properties. Only a SQLException means "not
        // ours"; other exceptions propagate.
        NzURL nzURL = new NzURL(url,properties);
        try{
            nzURL.parse();
        }catch (SQLException e){
            return false;
        }
        return true;
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
            // Unlike acceptsURL, a URL that fails to parse throws here rather than being rejected
            // quietly.
            NzURL _url = new NzURL(url,info);
            _url.parse();
            NzDatasource datasource = _url.getDatasource();
            // The data source must hand back an NzConnection, or this cast throws
            // ClassCastException.
            NzConnection connection = (NzConnection) datasource.getConnection();

            connection.setDriver(this);
            return connection;
    }

    public static int MAJOR_VERSION;
    public static int MINOR_VERSION;
    @Override
    public int getMajorVersion() {
        return MAJOR_VERSION;
    }

    @Override
    public int getMinorVersion() {
        return MINOR_VERSION;
    }

    public static String VERSION;
    public static String NAME;

    public String getName() {
        return NAME;
    }

    public static String DATABASE_PRODUCT_NAME;

    public String getDatabaseProductName() {
        return DATABASE_PRODUCT_NAME;
    }


    @Override
    public  DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
            throws SQLException {
        return null;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    public static String getVersion(){
        return VERSION;
    }

    /**
     * Returns the directory that contains the archive this class was loaded from.
     *
     * @return the installation directory path
     */
    static public String getInstallationDirectoryPath(){

        // Computed once, then cached for later calls.
        if ( installationDirPath != null )
            return installationDirPath;

        String name =  Driver.class.getName() ;
        // For example, "org.cytevio.Driver" becomes "Driver.class", resolved next to this class.
        name = name.substring(name.lastIndexOf('.') + 1) + ".class";
        String path = Driver.class.getResource(name).getPath();
        // Inside a jar the path looks like "file:/opt/lib/nzjdbc.jar!/org/cytevio/Driver.class",
        // cut here to "file:/opt/lib/nzjdbc.jar". Without '!' the index is -1 and substring
        // throws.
        int index = path.lastIndexOf('!');
        path = path.substring(0, index);

        // Windows paths look like "file:/C:/lib/x.jar", so the extra slash is dropped to start at
        // the drive letter.
        if (NzConstants.OS.toLowerCase().indexOf("windows") != -1)
            path = path.substring(Driver.FILE.length() + 1);
        else
            path = path.substring(Driver.FILE.length());
        String file = new File(path).getAbsolutePath();

        // Drops the jar file name, keeping its directory.
        installationDirPath = file.substring(0, file.lastIndexOf(NzConstants.FILE_SEPARATOR));
        // Percent escapes are decoded; a plus sign stays a plus sign.
        installationDirPath = URLDecoder.decode(installationDirPath.replace("+", "%2B"), StandardCharsets.UTF_8);
        return installationDirPath;
    }

    /**
     * Returns "" when the directory cannot be worked out, for example when the class is not loaded
     * from a jar.
     */
    public static String getConfigerationFilePath(){
        try{
            return getInstallationDirectoryPath()+ NzConstants.FILE_SEPARATOR +NzConstants.INI_FILE_NAME;
        }catch (Exception e){
            return "";
        }
    }

    public static String getDefaultLogDirectoryPath(){
        // Reads os.name itself because NzConstants calls this while still initializing, before
        // NzConstants.OS is set.
        String os = System.getProperty("os.name").trim().toLowerCase();
        if(os.startsWith("windows")){
            return "C:\\";
        }
        return "/tmp/";
    }

    /**
     * Write the cached data sources to the configuration file.
     * @throws SQLException
     */
    public static void save() throws SQLException{
        // Data source changes made through the methods below stay in memory until this is called.
        DATASOURCE_FACTORY.store();
    }
    /**
     * Set the data source property. (Note only caller dataSource will be changed. If required please call
     * Driver.save() to write the datasouce properties to the configuration file.) </br>
     *
     * @param datasource
     * @param propertyName
     * @param propertyValue
     */
    public static void setDatasourceProperty(NzDatasource datasource, String propertyName, String propertyValue) throws SQLException {
        DATASOURCE_FACTORY.setDatasourceProperty(datasource, propertyName, propertyValue);
    }

    /**
     * Remove a data source from the cache
     */
    public  static NzDatasource removeDataSource(NzDatasource datasource){
        return DATASOURCE_FACTORY.removeDataSource(datasource);
    }


    /**
     * Remove a data source from the cache by name.
     */
    public  static NzDatasource removeDatasource(String name) throws SQLException {
        return DATASOURCE_FACTORY.removeDatasource(name);
    }

    /**
     * Get a datasource from the cache by name.
     * @return NzDatasource
     */
    public  static NzDatasource getDatasource(String name){
        return DATASOURCE_FACTORY.getDataSource(name);
    }

    /**
     * Add a datasource to the cache.
     */
    public  static void addDatasource(NzDatasource datasource) throws NzDatasourceException {
         DATASOURCE_FACTORY.addDatasource(datasource);
    }
    /**
     * Returns the values of the data source as a string.
     *
     * @param datasource
     *            data source whose properties are to be described.
     */
    public static String toString(NzDatasource datasource){
         return  DATASOURCE_FACTORY.toString(datasource);
    }


    /**
     * return the list of datasource
     */
    public static Vector<NzDatasource> getDatasources(){
        return DATASOURCE_FACTORY.getDatasources();
    }

    /**
     * Check if the datasource is present with given name
     * @param datasourceName
     */
    public  static boolean isPresent(String datasourceName)
    {
        return DATASOURCE_FACTORY.isPresent(datasourceName);
    }

    /**
     * Get list of datasource names.
     */
    public static String[] getDatasourceNames(){
        return  DATASOURCE_FACTORY.getDatasourceNames();
    }

    /**
     * The driver logs through its own loggers, not java.util.logging.
     */
    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new NzFeatureNotSupportedException("getParentLogger()");
    }
}
