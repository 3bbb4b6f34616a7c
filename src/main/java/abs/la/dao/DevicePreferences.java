/*
 * Stores the device's settings as an ORMLite table row, read and written through
 * DevicePreferencesDBManager. The settings are server connection details, app and database version
 * strings, reader hardware choices, and on/off flags and int options for workflow and display. The
 * class only holds values through plain getters and setters and applies no validation or defaults
 * of its own. Three groups of int option codes, each numbered 0 to 2, are declared alongside the
 * fields.
 */
package abs.la.dao;

import abs.la.db.DevicePreferencesDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The daoClass tells ORMLite to create DevicePreferencesDBManager as the DAO for this table.
 */
@DatabaseTable(tableName = "DevicePreferences", daoClass = DevicePreferencesDBManager.class)
public class DevicePreferences {
	
	/**
	 * Option codes 0 to 2. No field is typed to them and every int setter stores whatever it is
	 * given, so nothing here limits a setting to these values.
	 */
	public static final int DOWN_STOCK_ROTATION_ASK = 0;
	public static final int DOWN_STOCK_ROTATION_NEVER = 1;
	public static final int DOWN_STOCK_ROTATION_ALWAYS = 2;
	
	/**
	 * A second group of codes 0 to 2, kept as plain ints in the same way.
	 */
	public static final int RL_DO_NOT_RECEIVE_DN = 0;
	public static final int RL_MANUALLY_SELECT_DN = 1;
	public static final int RL_SINGLE_DN_PER_SCAN = 2;
	
	/**
	 * A third group of codes 0 to 2; setConfirmOrders and the other int setters accept any int.
	 */
	public static final int CONFIRM_ORDER_IMMEDIATELY = 0;
	public static final int CONFIRM_ORDER_VIA_WEB_PORTAL = 1;
	public static final int CONFIRM_ORDER_ASK_UPON_EXPORT = 2;
	
	/* internal ID in database */
	@DatabaseField(generatedId = true, allowGeneratedIdInsert = false, canBeNull = false, dataType = DataType.LONG)
	long id;
	
	/**
	 * Package-private, like every field except restWebService, so other classes in abs.la.dao can
	 * read or change it without the accessors.
	 */
	@DatabaseField(canBeNull = true, dataType = DataType.STRING)
	String hostIP;
	
	/**
	 * Stored as given; a primitive int reads 0 until it is set.
	 */
	@DatabaseField(canBeNull = true, dataType = DataType.INTEGER)
	int portNumber;
	
	/**
	 * The only column without an explicit canBeNull; ORMLite's default for that is true anyway.
	 */
	@DatabaseField(dataType = DataType.BOOLEAN)
	private boolean restWebService;
		
	/**
	 * customWebPath, customPath and customURL are separate columns, and nothing in this class ties
	 * the path text to either flag.
	 */
	@DatabaseField(canBeNull = true, dataType = DataType.BOOLEAN)
	boolean customWebPath;
	
	@DatabaseField(canBeNull = true, dataType = DataType.BOOLEAN)
	boolean secureConnection;
		
	@DatabaseField(canBeNull = true, dataType = DataType.STRING)
	String customPath;
	
	@DatabaseField(canBeNull = true, dataType = DataType.BOOLEAN)
	boolean customURL;
	
	/**
	 * Both versions are free-form strings that are stored without being parsed or compared here.
	 */
	@DatabaseField(canBeNull = true, dataType = DataType.STRING)
	String appVersion;
	
	@DatabaseField(canBeNull = true, dataType = DataType.STRING)
	String dbVersion;
	
	@DatabaseField(canBeNull = true, dataType = DataType.BOOLEAN)
	boolean debugMode;
	
	/**
	 * Stored as text; no value is generated in this class.
	 */
	@DatabaseField(canBeNull = true, dataType = DataType.STRING)
	String uuid;
	
	/**
	 * The reader settings are raw values; neither the antenna power range nor the Bluetooth
	 * address format is checked here.
	 */
	@DatabaseField(canBeNull = true, dataType = DataType.INTEGER)
	int uhfTagReaderType;
	
	@DatabaseField(canBeNull = true, dataType = DataType.STRING)
	String blueToothDeviceAddress;
	
	@DatabaseField(canBeNull = true, dataType = DataType.INTEGER)
	int antennaPower;
	
	@DatabaseField(canBeNull = true, dataType = DataType.INTEGER)
	int barcodeReaderType;
	
	/**
	 * Held apart from barcodeReaderType, so the two can hold different reader types.
	 */
	@DatabaseField(canBeNull = true, dataType = DataType.INTEGER)
	int barcodeReaderTypeDN;
	
	@DatabaseField(canBeNull = true, dataType = DataType.BOOLEAN)
	boolean soundNotification;
	
	@DatabaseField(canBeNull = true, dataType = DataType.BOOLEAN)
	boolean rememberCredentialsAllowed;
	
	@DatabaseField(canBeNull = true, dataType = DataType.BOOLEAN)
	boolean multiread;
	
	@DatabaseField(canBeNull = true, dataType = DataType.BOOLEAN)
	boolean productSequenceChangesAllowed;
	
	@DatabaseField(canBeNull = true, dataType = DataType.BOOLEAN)
	boolean showNormStockLevel;
	
	@DatabaseField(canBeNull = true, dataType = DataType.BOOLEAN)
	boolean scanProductFmSize;
	
	/**
	 * orderChoice, confirmOrders, downloadStockRotationInfo and receiveFromLaundry are plain ints
	 * with no default beyond 0.
	 */
	@DatabaseField(canBeNull = true, dataType = DataType.INTEGER)
	int orderChoice;
	
	@DatabaseField(canBeNull = true, dataType = DataType.INTEGER)
	int confirmOrders;
	
	@DatabaseField(canBeNull = true, dataType = DataType.BOOLEAN)
	boolean physicalKeyboard;
	
	@DatabaseField(canBeNull = true, dataType = DataType.INTEGER)
	int downloadStockRotationInfo;
	
	@DatabaseField(canBeNull = true, dataType = DataType.BOOLEAN)
	boolean autoDownloadUpload;
	
	@DatabaseField(canBeNull = true, dataType = DataType.INTEGER)
	int receiveFromLaundry;
	
	@DatabaseField(canBeNull = true, dataType = DataType.BOOLEAN)
	boolean stockCountScan;
	
	@DatabaseField(canBeNull = true, dataType = DataType.BOOLEAN)
	boolean showStandardDeliveryQty;
	
	/**
	 * Like the other flags, a primitive boolean that reads false until it is set.
	 */
	@DatabaseField(canBeNull = true, dataType = DataType.BOOLEAN)
	boolean autoSync;
	
	public String getHostIP() {
		return hostIP;
	}

	public void setHostIP(String hostIP) {
		this.hostIP = hostIP;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	public boolean isCustomWebPath() {
		return customWebPath;
	}

	public void setCustomWebPath(boolean customWebPath) {
		this.customWebPath = customWebPath;
	}

	public String getCustomPath() {
		return customPath;
	}

	public void setCustomPath(String customPath) {
		this.customPath = customPath;
	}

	/**
	 * Because allowGeneratedIdInsert is false, ORMLite generates the id on create, so a value set
	 * before the first insert is not used as the row id.
	 */
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public boolean isDebugMode() {
		return debugMode;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getDbVersion() {
		return dbVersion;
	}

	public void setDbVersion(String dbVersion) {
		this.dbVersion = dbVersion;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getUhfTagReaderType() {
		return uhfTagReaderType;
	}

	public void setUhfTagReaderType(int uhfTagReaderType) {
		this.uhfTagReaderType = uhfTagReaderType;
	}

	public String getBlueToothDeviceAddress() {
		return blueToothDeviceAddress;
	}
	

	public void setBlueToothDeviceAddress(String blueToothDeviceAddress) {
		this.blueToothDeviceAddress = blueToothDeviceAddress;
	}

	public int getAntennaPower() {
		return antennaPower;
	}

	public void setAntennaPower(int antennaPower) {
		this.antennaPower = antennaPower;
	}

	public int getBarcodeReaderType() {
		return barcodeReaderType;
	}

	public void setBarcodeReaderType(int barcodeReaderType) {
		this.barcodeReaderType = barcodeReaderType;
	}

	public boolean isSoundNotification() {
		return soundNotification;
	}

	public void setSoundNotification(boolean soundNotification) {
		this.soundNotification = soundNotification;
	}

	public boolean isMultiread() {
		return multiread;
	}

	public void setMultiread(boolean multiread) {
		this.multiread = multiread;
	}

	public boolean isRememberCredentialsAllowed() {
		return rememberCredentialsAllowed;
	}

	public void setRememberCredentialsAllowed(boolean rememberCredentialsAllowed) {
		this.rememberCredentialsAllowed = rememberCredentialsAllowed;
	}	

	public boolean isProductSequenceChangesAllowed() {
		return productSequenceChangesAllowed;
	}

	public void setProductSequenceChangesAllowed(boolean productSequenceChangesAllowed) {
		this.productSequenceChangesAllowed = productSequenceChangesAllowed;
	}

	public boolean isShowNormStockLevel() {
		return showNormStockLevel;
	}

	public void setShowNormStockLevel(boolean showNormStockLevel) {
		this.showNormStockLevel = showNormStockLevel;
	}
	
	public boolean isScanProductFmSize() {
		return scanProductFmSize;
	}

	public void setScanProductFmSize(boolean scanProductFmSize) {
		this.scanProductFmSize = scanProductFmSize;
	}
	
	public int getOrderChoice() {
		return orderChoice;
	}

	public void setOrderChoice(int orderChoice) {
		this.orderChoice = orderChoice;
	}

	public int getConfirmOrders() {
		return confirmOrders;
	}

	public void setConfirmOrders(int confirmOrders) {
		this.confirmOrders = confirmOrders;
	}

	public boolean isPhysicalKeyboard() {
		return physicalKeyboard;
	}

	public void setPhysicalKeyboard(boolean physicalKeyboard) {
		this.physicalKeyboard = physicalKeyboard;
	}

	public boolean isSecureConnection() {
		return secureConnection;
	}

	public void setSecureConnection(boolean secureConnection) {
		this.secureConnection = secureConnection;
	}

	public int getDownloadStockRotationInfo() {
		return downloadStockRotationInfo;
	}

	public void setDownloadStockRotationInfo(int downloadStockRotationInfo) {
		this.downloadStockRotationInfo = downloadStockRotationInfo;
	}

	public boolean isAutoDownloadUpload() {
		return autoDownloadUpload;
	}

	public void setAutoDownloadUpload(boolean autoDownloadUpload) {
		this.autoDownloadUpload = autoDownloadUpload;
	}

	public int getReceiveFromLaundry() {
		return receiveFromLaundry;
	}

	public void setReceiveFromLaundry(int receiveFromLaundry) {
		this.receiveFromLaundry = receiveFromLaundry;
	}

	public int getBarcodeReaderTypeDN() {
		return barcodeReaderTypeDN;
	}

	public void setBarcodeReaderTypeDN(int barcodeReaderTypeDN) {
		this.barcodeReaderTypeDN = barcodeReaderTypeDN;
	}

	public boolean isStockCountScan() {
		return stockCountScan;
	}

	public void setStockCountScan(boolean stockCountScan) {
		this.stockCountScan = stockCountScan;
	}

	public boolean isShowStandardDeliveryQty() {
		return showStandardDeliveryQty;
	}

	public void setShowStandardDeliveryQty(boolean showStandardDeliveryQty) {
		this.showStandardDeliveryQty = showStandardDeliveryQty;
	}

	public boolean isCustomURL() {
		return customURL;
	}

	public void setCustomURL(boolean customURL) {
		this.customURL = customURL;
	}

	public boolean isAutoSync() {
		return autoSync;
	}

	public void setAutoSync(boolean autoSync) {
		this.autoSync = autoSync;
	}

	public boolean isRestWebService() {
		return restWebService;
	}

	public void setRestWebService(boolean restWebService) {
		this.restWebService = restWebService;
	}
	
}
