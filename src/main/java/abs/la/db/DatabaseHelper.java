/*
 * Owns the app's single SQLite database through ORMLite: one shared helper instance, a fixed set
 * of 25 entity tables, and one lazily built DAO per table. Callers reach the helper through init
 * or getInstance, then ask it for a DAO; each getter builds its DAO on first use and keeps it in a
 * field until releaseHelper throws the whole helper away. Schema handling is all or nothing:
 * onCreate builds every table, and any change of DATABASE_VERSION drops and rebuilds them all,
 * discarding stored rows. clearAllTables empties the data in place, but first clears the DAO
 * object caches so cached entities do not outlive their rows.
 */
package abs.la.db;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.dao.ConfigurationDTO;
import abs.la.dao.ConsPointProduct;
import abs.la.dao.ConsPointStatus;
import abs.la.dao.ConsumptionPoint;
import abs.la.dao.CountTransaction;
import abs.la.dao.Customer;
import abs.la.dao.CustomerProduct;
import abs.la.dao.DevicePreferences;
import abs.la.dao.Global;
import abs.la.dao.LastUserProperties;
import abs.la.dao.LogDb;
import abs.la.dao.OccupationLevelTransaction;
import abs.la.dao.PackingNoteHeader;
import abs.la.dao.PackingNoteItem;
import abs.la.dao.PackingNoteLine;
import abs.la.dao.ProductSeqChangeTransaction;
import abs.la.dao.RepScheduleDay;
import abs.la.dao.RepScheduleDist;
import abs.la.dao.ReplenishmentSchedule;
import abs.la.dao.ScanTransaction;
import abs.la.dao.UHFTagFilter;
import abs.la.dao.UniqueItem;
import abs.la.dao.WebUser;
import abs.la.dao.WebUserCustomer;
import abs.la.dao.WebUserDepartment;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

/**
 * ORMLite's Android open helper supplies the connectionSource field and getConnectionSource, and
 * routes the SQLiteOpenHelper callbacks to the onCreate and onUpgrade overloads below that take a
 * ConnectionSource.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	
	/**
	 * The SQLiteOpenHelper resolves this name inside the app's own databases directory, so
	 * changing it starts a new empty database instead of migrating the old file.
	 */
	public static final String DATABASE_NAME = "linenAssistDB";
	/**
	 * This is the schema version handed to SQLiteOpenHelper. Raising it, for example from 22 to
	 * 23, makes onUpgrade drop and rebuild all 25 tables on the next open, so every stored row is
	 * lost. It has to be raised whenever an entity's columns change, since onUpgrade is the only
	 * place this helper alters an existing schema.
	 */
	public static final int DATABASE_VERSION = 22;
	
	/**
	 * Each of these DAO fields stays null until its getter first succeeds. A getter that fails
	 * leaves its field null and returns null, so the next call tries createDao again.
	 */
	private LogDbManager logDbDAO = null;
	private UniqueItemDBManager uniqueItemDbDAO = null;
	private WebUserDBManager webUserDbDAO = null;
	private WebUserCustomerDBManager webUserCustomerDbDAO = null;
	private WebUserDepartmentDBManager webUserDepartmentDbDAO = null;
	private CustomerDBManager customerDbDAO = null;
	private ConsPointProductDBManager consPointProductDbDAO = null;
	private ConsumptionPointDBManager consPointDbDAO = null;
	private CountTransactionDBManager countTransactionDbDAO = null;
	private CustomerProductDBManager customerProductDbDAO = null;
	private ScanTransactionDBManager scanTransactionDbDAO = null;
	private DevicePreferencesDBManager devicePreferencesDbDAO = null;
	private LastUserPropertiesDBManager lastUserPropertiesDbDAO = null;
	private ConsPointStatusDBManager consPointStatusDbDAO = null;
	private UHFTagFilterDBManager uhfTagFilterDbDAO = null;
	private ReplenishmentScheduleDBManager replenishmentScheduleDbDAO = null;
	private RepScheduleDistDBManager repScheduleDistDbDAO = null;
	private RepScheduleDayDBManager repScheduleDayDbDAO = null;
	private OccupationLevelTransactionDBManager occupancyLevelTransactionDbDAO = null;
	private ProductSeqChangeTransactionDBManager productSeqTransactionDbDAO = null;
	private PackingNoteHeaderDBManager packingNoteHeaderDbDAO = null;
	private PackingNoteLineDBManager packingNoteLineDbDAO = null;
	private PackingNoteItemDBManager packingNoteItemDbDAO = null;
	private GlobalDBManager globalDbDAO = null;
	private ConfigurationDBManager configDbDAO = null;
	
	/**
	 * This is the process-wide shared helper. init and getInstance create it only when it is null,
	 * so a second init with another context keeps the first instance.
	 */
	private static DatabaseHelper helperInstance;
	
	/**
	 * The constructor is public, so extra helpers can be built beside the shared one; each has its
	 * own DAO fields but opens the same database file.
	 */
	public DatabaseHelper(final Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Call this early with an application context so that the shared helper is bound to it. Later
	 * calls do nothing while an instance exists.
	 */
	public static void init( final Context context ){
		if (helperInstance == null) {
			helperInstance = new DatabaseHelper(context);
		}
	}
	
	/**
	 * Builds the shared helper from LinenAssistantApp.getContext() when init was never called or
	 * releaseHelper cleared it. onCreate and onUpgrade run only when a connection is first opened,
	 * not here.
	 */
	public static DatabaseHelper getInstance(){
		if ( helperInstance == null ){
			helperInstance = new DatabaseHelper(LinenAssistantApp.getContext());
		}
		return helperInstance;
	}
	
	/**
	 * Closes and clears the static instance whichever object this is called on, so the next
	 * getInstance builds a fresh helper with empty DAO fields.
	 */
	public void releaseHelper(){
		if ( helperInstance != null ){
			// Closing releases the helper's database connection; a later getInstance reopens the
			// file through a new helper, whose DAO fields start out null.
			helperInstance.close();
			helperInstance = null;
		}
	}
	
	@Override
	public void onCreate(final SQLiteDatabase sqliteDb, final ConnectionSource connectionSource ){
		// Creates all 25 tables in one fixed order. This runs when the file has no schema yet, and
		// again from onUpgrade after dropAllTables.
		try {
			TableUtils.createTable(connectionSource, LogDb.class);
			TableUtils.createTable(connectionSource, Customer.class);
			TableUtils.createTable(connectionSource, WebUser.class);
			TableUtils.createTable(connectionSource, WebUserCustomer.class);
			TableUtils.createTable(connectionSource, WebUserDepartment.class);
			TableUtils.createTable(connectionSource, UniqueItem.class);
			TableUtils.createTable(connectionSource, CustomerProduct.class);
			TableUtils.createTable(connectionSource, ConsumptionPoint.class);
			TableUtils.createTable(connectionSource, ConsPointProduct.class);
			TableUtils.createTable(connectionSource, CountTransaction.class);
			TableUtils.createTable(connectionSource, ScanTransaction.class);
			TableUtils.createTable(connectionSource, DevicePreferences.class);
			TableUtils.createTable(connectionSource, LastUserProperties.class);
			TableUtils.createTable(connectionSource, ConsPointStatus.class);
			TableUtils.createTable(connectionSource, UHFTagFilter.class);
			TableUtils.createTable(connectionSource, ReplenishmentSchedule.class);
			TableUtils.createTable(connectionSource, RepScheduleDist.class);
			TableUtils.createTable(connectionSource, RepScheduleDay.class);
			TableUtils.createTable(connectionSource, OccupationLevelTransaction.class);
			TableUtils.createTable(connectionSource, ProductSeqChangeTransaction.class);
			TableUtils.createTable(connectionSource, PackingNoteHeader.class);
			TableUtils.createTable(connectionSource, PackingNoteLine.class);
			TableUtils.createTable(connectionSource, PackingNoteItem.class);
			TableUtils.createTable(connectionSource, Global.class);
			TableUtils.createTable(connectionSource, ConfigurationDTO.class);
		}
		catch (SQLException e) {
			LaLog.e(DatabaseHelper.class.getName(), "Can't create database", e);
			throw new RuntimeException(e);
		} catch (Exception e) {
			LaLog.e(DatabaseHelper.class.getName(), "Can't create database", e);
		}
	}
	
	@Override
	public void onUpgrade(final SQLiteDatabase sqliteDb, final ConnectionSource connectionSource, final int oldVersion, final int newVersion ) {
		// Every version change that reaches here gets the same full rebuild, with no per-version
		// migration. Example: a device with a version 21 file opening this build at 22 loses the
		// rows of every table.
		if (oldVersion != newVersion) {
			try {
				// re-create the tables, losing all data
				dropAllTables();
				// onCreate is called directly with the same connection source, so the fresh tables
				// are built in the same upgrade pass that dropped the old ones.
				onCreate(sqliteDb, connectionSource);
			} catch (java.sql.SQLException e) {
				LaLog.e(DatabaseHelper.class.getName(), "SQLexception during onUpgrade", e);
			} 
		  
		}
	}
	
	@Override
	public void onOpen(final SQLiteDatabase sqliteDb) {
		// SQLite enforces foreign keys per connection and leaves them off by default, so they are
		// switched on at every open. Read-only handles are skipped. onOpen runs after onCreate and
		// onUpgrade, so those table builds and drops happen without the check.
		super.onOpen(sqliteDb);
		if (!sqliteDb.isReadOnly()) {
			sqliteDb.execSQL("PRAGMA foreign_keys=ON;");
		}
	}
	
	/**
	 * Every getter below follows this shape. On the first call DaoManager.createDao builds the DAO
	 * for the entity on this helper's connection source, and the result is kept in the field.
	 * setObjectCache(true) makes the DAO keep one Java object per id and return that same instance
	 * on later queries. Any exception is logged and swallowed, so the field stays null and the
	 * getter returns null.
	 */
	public LogDbManager getLogDbManager(){
		if (logDbDAO == null) {
			try {
				logDbDAO = DaoManager.createDao(getConnectionSource(), LogDb.class);
				logDbDAO.setObjectCache(true);
			}
			catch (java.sql.SQLException e) {
				LaLog.e(DatabaseHelper.class.getName(), "SQLexception during getLogDbManager", e);
			}
			catch (Exception e) {
				LaLog.e(DatabaseHelper.class.getName(), "exception during getLogDbManager", e);
			}
		}
		return logDbDAO;
	}
	
	/**
	 * UniqueItem objects are not cached: each query builds new instances, so two reads of the same
	 * row give separate objects and nothing is held in memory between reads.
	 */
	public UniqueItemDBManager getUniqueItemDbManager(){
		if (uniqueItemDbDAO == null) {
			try {
				uniqueItemDbDAO = DaoManager.createDao(getConnectionSource(), UniqueItem.class);
				uniqueItemDbDAO.setObjectCache(false);
			}
			catch (java.sql.SQLException e) {
				LaLog.e(DatabaseHelper.class.getName(), "SQLexception during getUniqueItemDbManager", e);
			}
			catch (Exception e) {
				LaLog.e(DatabaseHelper.class.getName(), "exception during getUniqueItemDbManager", e);
			}
		}
		return uniqueItemDbDAO;
	}
	
	public CustomerDBManager getCustomerDbManager(){
		if (customerDbDAO == null) {
			try {
				customerDbDAO = DaoManager.createDao(getConnectionSource(), Customer.class);
				customerDbDAO.setObjectCache(true);
			}
			catch (java.sql.SQLException e) {
				LaLog.e(DatabaseHelper.class.getName(), "SQLexception during getCustomerDbManager", e);
			}
			catch (Exception e) {
				LaLog.e(DatabaseHelper.class.getName(), "exception during getCustomerDbManager", e);
			}
		}
		return customerDbDAO;
	}

	public WebUserDBManager getWebUserDbManager(){
		if (webUserDbDAO == null) {
			try {
				webUserDbDAO = DaoManager.createDao(getConnectionSource(), WebUser.class);
				webUserDbDAO.setObjectCache(true);
			}
			catch (java.sql.SQLException e) {
				LaLog.e(DatabaseHelper.class.getName(), "SQLexception during getWebUserDbManager", e);
			}
			catch (Exception e) {
				LaLog.e(DatabaseHelper.class.getName(), "exception during getWebUserDbManager", e);
			}
		}
		return webUserDbDAO;
	}
	
	public WebUserCustomerDBManager getWebUserCustomerDbManager() {
		if (webUserCustomerDbDAO == null) {
			try {
				webUserCustomerDbDAO = DaoManager.createDao(getConnectionSource(), WebUserCustomer.class);
				webUserCustomerDbDAO.setObjectCache(true);
			}
			catch (java.sql.SQLException e) {
				LaLog.e(DatabaseHelper.class.getName(), "SQLexception during getWebUserCustomerDbManager", e);
			}
			catch (Exception e) {
				LaLog.e(DatabaseHelper.class.getName(), "exception during getWebUserCustomerDbManager", e);
			}
		}
		return webUserCustomerDbDAO;
	}
	
	public WebUserDepartmentDBManager getWebUserDepartmentDbManager() {
		if (webUserDepartmentDbDAO == null) {
			try {
				webUserDepartmentDbDAO = DaoManager.createDao(getConnectionSource(), WebUserDepartment.class);
				webUserDepartmentDbDAO.setObjectCache(true);
			}
			catch (java.sql.SQLException e) {
				LaLog.e(DatabaseHelper.class.getName(), "SQLexception during getWebUserDepartmentDbManager", e);
			}
			catch (Exception e) {
				LaLog.e(DatabaseHelper.class.getName(), "exception during getWebUserDepartmentDbManager", e);
			}
		}
		return webUserDepartmentDbDAO;
	}
	
	public ConsPointProductDBManager getConsPointProductDbManager(){
		if (consPointProductDbDAO == null) {
			try {
				consPointProductDbDAO = DaoManager.createDao(getConnectionSource(), ConsPointProduct.class);
				consPointProductDbDAO.setObjectCache(true);
			}
			catch (java.sql.SQLException e) {
				LaLog.e(DatabaseHelper.class.getName(), "SQLexception during getConsPointProductDbManager", e);
			}
			catch (Exception e) {
				LaLog.e(DatabaseHelper.class.getName(), "exception during getConsPointProductDbManager", e);
			}
		}
		return consPointProductDbDAO;
	}
	
	public ConsumptionPointDBManager getConsumptionPointDbManager(){
		if (consPointDbDAO == null) {
			try {
				consPointDbDAO = DaoManager.createDao(getConnectionSource(), ConsumptionPoint.class);
				consPointDbDAO.setObjectCache(true);
			}
			catch (java.sql.SQLException e) {
				LaLog.e(DatabaseHelper.class.getName(), "SQLexception during getConsumptionPointDbManager", e);
			}
			catch (Exception e) {
				LaLog.e(DatabaseHelper.class.getName(), "exception during getConsumptionPointDbManager", e);
			}
		}
		return consPointDbDAO;
	}
	
	public CountTransactionDBManager getCountTransactionDbManager(){
		if (countTransactionDbDAO == null) {
			try {
				countTransactionDbDAO = DaoManager.createDao(getConnectionSource(), CountTransaction.class);
				countTransactionDbDAO.setObjectCache(true);
			}
			catch (java.sql.SQLException e) {
				LaLog.e(DatabaseHelper.class.getName(), "SQLexception during getCountTransactionDbManager", e);
			}
			catch (Exception e) {
				LaLog.e(DatabaseHelper.class.getName(), "exception during getCountTransactionDbManager", e);
			}
		}
		return countTransactionDbDAO;
	}
	
	public ScanTransactionDBManager getScanTransactionDbManager(){
		if (scanTransactionDbDAO == null) {
			try {
				scanTransactionDbDAO = DaoManager.createDao(getConnectionSource(), ScanTransaction.class);
				scanTransactionDbDAO.setObjectCache(true);
			}
			catch (java.sql.SQLException e) {
				LaLog.e(DatabaseHelper.class.getName(), "SQLexception during getScanTransactionDbManager", e);
			}
			catch (Exception e) {
				LaLog.e(DatabaseHelper.class.getName(), "exception during getScanTransactionDbManager", e);
			}
		}
		return scanTransactionDbDAO;
	}
	
	/**
	 * CustomerProduct is uncached as well, so every query returns freshly built objects.
	 */
	public CustomerProductDBManager getCustomerProductDbManager() {
		if (customerProductDbDAO == null) {
			try {
				customerProductDbDAO = DaoManager.createDao(getConnectionSource(), CustomerProduct.class);
				customerProductDbDAO.setObjectCache(false);
			}
			catch (java.sql.SQLException e) {
				LaLog.e(DatabaseHelper.class.getName(), "SQLexception during getCustomerProductDbManager", e);
			}
			catch (Exception e) {
				LaLog.e(DatabaseHelper.class.getName(), "exception during getCustomerProductDbManager", e);
			}
		}
		return customerProductDbDAO;
	}
	
	/**
	 * This is the DAO for the one table that clearAllTables and clearAllCache both leave alone;
	 * only dropAllTables removes its rows.
	 */
	public DevicePreferencesDBManager getDevicePreferencesDbManager(){
		if (devicePreferencesDbDAO == null) {
			try {
				devicePreferencesDbDAO = DaoManager.createDao(getConnectionSource(), DevicePreferences.class);
				devicePreferencesDbDAO.setObjectCache(true);
			}
			catch (java.sql.SQLException e) {
				LaLog.e(DatabaseHelper.class.getName(), "SQLexception during getDevicePreferencesDbManager", e);
			}
			catch (Exception e) {
				LaLog.e(DatabaseHelper.class.getName(), "exception during getDevicePreferencesDbManager", e);
			}
		}
		return devicePreferencesDbDAO;
	}
	
	
	public LastUserPropertiesDBManager getLastUserPropertiesDbManager(){
		if (lastUserPropertiesDbDAO == null) {
			try {
				lastUserPropertiesDbDAO = DaoManager.createDao(getConnectionSource(), LastUserProperties.class);
				lastUserPropertiesDbDAO.setObjectCache(true);
			}
			catch (java.sql.SQLException e) {
				LaLog.e(DatabaseHelper.class.getName(), "SQLexception during getLastUserPropertiesDbManager", e);
			}
			catch (Exception e) {
				LaLog.e(DatabaseHelper.class.getName(), "exception during getLastUserPropertiesDbManager", e);
			}
		}
		return lastUserPropertiesDbDAO;
	}
	

	public ConsPointStatusDBManager getConsPointStatusDbManager(){
		if (consPointStatusDbDAO == null) {
			try {
				consPointStatusDbDAO = DaoManager.createDao(getConnectionSource(), ConsPointStatus.class);
				consPointStatusDbDAO.setObjectCache(true);
			}
			catch (java.sql.SQLException e) {
				LaLog.e(DatabaseHelper.class.getName(), "SQLexception during getConsPointStatusDbManager", e);
			}
			catch (Exception e) {
				LaLog.e(DatabaseHelper.class.getName(), "exception during getConsPointStatusDbManager", e);
			}
		}
		return consPointStatusDbDAO;
	}
	
	public UHFTagFilterDBManager getUHFTagFilterDbManager(){
		if (uhfTagFilterDbDAO == null) {
			try {
				uhfTagFilterDbDAO = DaoManager.createDao(getConnectionSource(), UHFTagFilter.class);
				uhfTagFilterDbDAO.setObjectCache(true);
			}
			catch (java.sql.SQLException e) {
				LaLog.e(DatabaseHelper.class.getName(), "SQLexception during getUHFTagFilterDbManager", e);
			}
			catch (Exception e) {
				LaLog.e(DatabaseHelper.class.getName(), "exception during getUHFTagFilterDbManager", e);
			}
		}
		return uhfTagFilterDbDAO;
	}
	
	public ReplenishmentScheduleDBManager getReplenishmentScheduleDbManager(){
		if (replenishmentScheduleDbDAO == null) {
			try {
				replenishmentScheduleDbDAO = DaoManager.createDao(getConnectionSource(), ReplenishmentSchedule.class);
				replenishmentScheduleDbDAO.setObjectCache(true);
			}
			catch (java.sql.SQLException e) {
				LaLog.e(DatabaseHelper.class.getName(), "SQLexception during getReplenishmentScheduleDbManager", e);
			}
			catch (Exception e) {
				LaLog.e(DatabaseHelper.class.getName(), "exception during getReplenishmentScheduleDbManager", e);
			}
		}
		return replenishmentScheduleDbDAO;
	}

	public RepScheduleDistDBManager getRepScheduleDistDbManager(){
		if (repScheduleDistDbDAO == null) {
			try {
				repScheduleDistDbDAO = DaoManager.createDao(getConnectionSource(), RepScheduleDist.class);
				repScheduleDistDbDAO.setObjectCache(true);
			}
			catch (java.sql.SQLException e) {
				LaLog.e(DatabaseHelper.class.getName(), "SQLexception during getRepScheduleDistDbManager", e);
			}
			catch (Exception e) {
				LaLog.e(DatabaseHelper.class.getName(), "exception during getRepScheduleDistDbManager", e);
			}
		}
		return repScheduleDistDbDAO;
	}
	
	public RepScheduleDayDBManager getRepScheduleDayDbManager(){
		if (repScheduleDayDbDAO == null) {
			try {
				repScheduleDayDbDAO = DaoManager.createDao(getConnectionSource(), RepScheduleDay.class);
				repScheduleDayDbDAO.setObjectCache(true);
			}
			catch (java.sql.SQLException e) {
				LaLog.e(DatabaseHelper.class.getName(), "SQLexception during getRepScheduleDayDbManager", e);
			}
			catch (Exception e) {
				LaLog.e(DatabaseHelper.class.getName(), "exception during getRepScheduleDayDbManager", e);
			}
		}
		return repScheduleDayDbDAO;
	}
	
	/**
	 * Returns the DAO for OccupationLevelTransaction rows, cached by id like most of the others.
	 */
	public OccupationLevelTransactionDBManager getOccupancyLevelDbManager(){
		if (occupancyLevelTransactionDbDAO == null) {
			try {
				occupancyLevelTransactionDbDAO = DaoManager.createDao(getConnectionSource(), OccupationLevelTransaction.class);
				occupancyLevelTransactionDbDAO.setObjectCache(true);
			}
			catch (java.sql.SQLException e) {
				LaLog.e(DatabaseHelper.class.getName(), "SQLexception during getOccupancyLevelDbManager", e);
			}
			catch (Exception e) {
				LaLog.e(DatabaseHelper.class.getName(), "exception during getOccupancyLevelDbManager", e);
			}
		}
		return occupancyLevelTransactionDbDAO;
	}
	
	/**
	 * Returns the DAO for ProductSeqChangeTransaction rows, with the object cache on.
	 */
	public ProductSeqChangeTransactionDBManager getProductSeqChangeDbManager(){
		if (productSeqTransactionDbDAO == null) {
			try {
				productSeqTransactionDbDAO = DaoManager.createDao(getConnectionSource(), ProductSeqChangeTransaction.class);
				productSeqTransactionDbDAO.setObjectCache(true);
			}
			catch (java.sql.SQLException e) {
				LaLog.e(DatabaseHelper.class.getName(), "SQLexception during getProductSeqChangeDbManager", e);
			}
			catch (Exception e) {
				LaLog.e(DatabaseHelper.class.getName(), "exception during getProductSeqChangeDbManager", e);
			}
		}
		return productSeqTransactionDbDAO;
	}
	
	/**
	 * The packing-note getters log an empty message, so only the exception's class and stack trace
	 * show which DAO failed to build.
	 */
	public PackingNoteHeaderDBManager getPackingNoteHeaderDBManager(){
		if (packingNoteHeaderDbDAO == null) {
			try {
				packingNoteHeaderDbDAO = DaoManager.createDao(getConnectionSource(), PackingNoteHeader.class);
				packingNoteHeaderDbDAO.setObjectCache(true);
			}
			catch (java.sql.SQLException e) {
				LaLog.e(DatabaseHelper.class.getName(), "", e);
			}
			catch (Exception e) {
				LaLog.e(DatabaseHelper.class.getName(), "", e);
			}
		}
		return packingNoteHeaderDbDAO;
	}
	
	/**
	 * Packing note lines are uncached, so each query builds new line objects rather than reusing
	 * instances held in memory.
	 */
	public PackingNoteLineDBManager getPackingNoteLineDBManager(){
		if (packingNoteLineDbDAO == null) {
			try {
				packingNoteLineDbDAO = DaoManager.createDao(getConnectionSource(), PackingNoteLine.class);
				packingNoteLineDbDAO.setObjectCache(false);
			}
			catch (java.sql.SQLException e) {
				LaLog.e(DatabaseHelper.class.getName(), "", e);
			}
			catch (Exception e) {
				LaLog.e(DatabaseHelper.class.getName(), "", e);
			}
		}
		return packingNoteLineDbDAO;
	}
	
	/**
	 * Packing note items are uncached too, so unlike headers, repeated reads of one row give
	 * separate objects.
	 */
	public PackingNoteItemDBManager getPackingNoteItemDBManager(){
		if (packingNoteItemDbDAO == null) {
			try {
				packingNoteItemDbDAO = DaoManager.createDao(getConnectionSource(), PackingNoteItem.class);
				packingNoteItemDbDAO.setObjectCache(false);
			}
			catch (java.sql.SQLException e) {
				LaLog.e(DatabaseHelper.class.getName(), "", e);
			}
			catch (Exception e) {
				LaLog.e(DatabaseHelper.class.getName(), "", e);
			}
		}
		return packingNoteItemDbDAO;
	}
	
	/**
	 * Global rows are read without the object cache, so every query returns the current database
	 * values in new objects.
	 */
	public GlobalDBManager getGlobalDbManager(){
		if (globalDbDAO == null) {
			try {
				globalDbDAO = DaoManager.createDao(getConnectionSource(), Global.class);
				globalDbDAO.setObjectCache(false);
			}
			catch (java.sql.SQLException e) {
				LaLog.e(DatabaseHelper.class.getName(), "SQLexception during getGlobalDbManager", e);
			}
			catch (Exception e) {
				LaLog.e(DatabaseHelper.class.getName(), "exception during getGlobalDbManager", e);
			}
		}
		return globalDbDAO;
	}
	
	/**
	 * The getter name ends in DTODbManager while the field and DAO type are
	 * ConfigurationDBManager; its cache is off.
	 */
	public ConfigurationDBManager getConfigurationDTODbManager() {
		if (configDbDAO == null) {
			try {
				configDbDAO = DaoManager.createDao(getConnectionSource(), ConfigurationDTO.class);
				configDbDAO.setObjectCache(false);
			}
			catch (java.sql.SQLException e) {
				LaLog.e(DatabaseHelper.class.getName(), "SQLexception during getConfigurationDTODbManager", e);
			}
			catch (Exception e) {
				LaLog.e(DatabaseHelper.class.getName(), "exception during getConfigurationDTODbManager", e);
			}
		}
		return configDbDAO;
	}
	
	/**
	 * Deletes all rows but keeps the schema. Caches are cleared first because a caching DAO would
	 * otherwise go on returning entities whose rows are gone. DevicePreferences is the one table
	 * left out, so its rows survive while the other 24 tables are emptied.
	 */
	public void clearAllTables() throws java.sql.SQLException{
		clearAllCache();
		// Uses the inherited connectionSource field directly, with foreign keys already enabled by
		// onOpen. The first SQLException aborts the remaining clears, which leaves earlier tables
		// empty and later ones untouched.
		TableUtils.clearTable(connectionSource, LogDb.class);
		TableUtils.clearTable(connectionSource, Customer.class);
		TableUtils.clearTable(connectionSource, WebUser.class);
		TableUtils.clearTable(connectionSource, WebUserCustomer.class);
		TableUtils.clearTable(connectionSource, WebUserDepartment.class);		
		TableUtils.clearTable(connectionSource, UniqueItem.class);
		TableUtils.clearTable(connectionSource, CustomerProduct.class);
		TableUtils.clearTable(connectionSource, ConsumptionPoint.class);
		TableUtils.clearTable(connectionSource, ConsPointProduct.class);
		TableUtils.clearTable(connectionSource, CountTransaction.class);
		TableUtils.clearTable(connectionSource, ScanTransaction.class);
		TableUtils.clearTable(connectionSource, LastUserProperties.class);
		TableUtils.clearTable(connectionSource, ConsPointStatus.class);
		TableUtils.clearTable(connectionSource, UHFTagFilter.class);
		TableUtils.clearTable(connectionSource, ReplenishmentSchedule.class);
		TableUtils.clearTable(connectionSource, RepScheduleDist.class);
		TableUtils.clearTable(connectionSource, RepScheduleDay.class);
		TableUtils.clearTable(connectionSource, OccupationLevelTransaction.class);
		TableUtils.clearTable(connectionSource, ProductSeqChangeTransaction.class);
		TableUtils.clearTable(connectionSource, PackingNoteHeader.class);
		TableUtils.clearTable(connectionSource, PackingNoteLine.class);
		TableUtils.clearTable(connectionSource, PackingNoteItem.class);
		TableUtils.clearTable(connectionSource, Global.class);
		TableUtils.clearTable(connectionSource, ConfigurationDTO.class);
	}
	
	/**
	 * Calls every getter except the DevicePreferences one, so this also builds any DAO not yet
	 * created. clearObjectCache does nothing for DAOs whose cache is off.
	 */
	public void clearAllCache() {
		LaLog.d("DatabaseHelper", "Clear all cache", null);
		getLogDbManager().clearObjectCache();
		getCustomerDbManager().clearObjectCache();
		getWebUserDbManager().clearObjectCache();
		getWebUserCustomerDbManager().clearObjectCache();
		getWebUserDepartmentDbManager().clearObjectCache();
		getUniqueItemDbManager().clearObjectCache();
		getCustomerProductDbManager().clearObjectCache();
		getConsumptionPointDbManager().clearObjectCache();
		getConsPointProductDbManager().clearObjectCache();
		getCountTransactionDbManager().clearObjectCache();
		getScanTransactionDbManager().clearObjectCache();
		getLastUserPropertiesDbManager().clearObjectCache();
		getConsPointStatusDbManager().clearObjectCache();
		getUHFTagFilterDbManager().clearObjectCache();
		getReplenishmentScheduleDbManager().clearObjectCache();
		getRepScheduleDistDbManager().clearObjectCache();
		getRepScheduleDayDbManager().clearObjectCache();
		getOccupancyLevelDbManager().clearObjectCache();
		getProductSeqChangeDbManager().clearObjectCache();
		getPackingNoteHeaderDBManager().clearObjectCache();
		getPackingNoteLineDBManager().clearObjectCache();
		getPackingNoteItemDBManager().clearObjectCache();
		getGlobalDbManager().clearObjectCache();
		getConfigurationDTODbManager().clearObjectCache();
	}
	
	/**
	 * Drops all 25 tables with ignoreErrors set, so a table that is already missing, for example
	 * after a partial onCreate, does not stop the drops that follow. Within this class only
	 * onUpgrade calls it, right before onCreate; the DAO object caches are not touched here.
	 */
	public void dropAllTables() throws java.sql.SQLException{
		TableUtils.dropTable(connectionSource, LogDb.class, true);
		TableUtils.dropTable(connectionSource, Customer.class, true);
		TableUtils.dropTable(connectionSource, WebUser.class, true);
		TableUtils.dropTable(connectionSource, WebUserCustomer.class, true);
		TableUtils.dropTable(connectionSource, WebUserDepartment.class, true);	
		TableUtils.dropTable(connectionSource, UniqueItem.class, true);		
		TableUtils.dropTable(connectionSource, CustomerProduct.class, true);
		TableUtils.dropTable(connectionSource, ConsumptionPoint.class, true);
		TableUtils.dropTable(connectionSource, ConsPointProduct.class, true);
		TableUtils.dropTable(connectionSource, CountTransaction.class, true);
		TableUtils.dropTable(connectionSource, ScanTransaction.class, true);
		TableUtils.dropTable(connectionSource, DevicePreferences.class, true);
		TableUtils.dropTable(connectionSource, LastUserProperties.class, true);
		TableUtils.dropTable(connectionSource, ConsPointStatus.class, true);
		TableUtils.dropTable(connectionSource, UHFTagFilter.class, true);
		TableUtils.dropTable(connectionSource, ReplenishmentSchedule.class, true);
		TableUtils.dropTable(connectionSource, RepScheduleDist.class, true);
		TableUtils.dropTable(connectionSource, RepScheduleDay.class, true);
		TableUtils.dropTable(connectionSource, OccupationLevelTransaction.class, true);
		TableUtils.dropTable(connectionSource, ProductSeqChangeTransaction.class, true);
		TableUtils.dropTable(connectionSource, PackingNoteHeader.class, true);
		TableUtils.dropTable(connectionSource, PackingNoteLine.class, true);
		TableUtils.dropTable(connectionSource, PackingNoteItem.class, true);
		TableUtils.dropTable(connectionSource, Global.class, true);
		TableUtils.dropTable(connectionSource, ConfigurationDTO.class, true);
	}

}
