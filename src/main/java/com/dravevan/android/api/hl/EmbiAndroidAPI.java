package com.dravevan.android.api.hl;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.util.Log;

import com.dravevan.android.api.constant.EmbiMessageType;
import com.dravevan.android.api.ll.EmbiAndroidBluetoothController;
import com.dravevan.android.api.ll.EmbiAndroidController;
import com.dravevan.android.api.ll.EmbiAndroidOtgController;
import com.dravevan.android.api.ll.EmbiAndroidTCPIPController;
import com.dravevan.android.api.log.EmbiAndroidLog;
import com.dravevan.android.api.watchdog.Watchdog;
import com.dravevan.android.api.watchdog.listener.WatchdogListener;
import com.dravevan.api.core.EmbiCoreAPI;
import com.dravevan.api.core.EmbiGen2Api;
import com.dravevan.api.core.constants.EmbiCoreAPICommand;
import com.dravevan.api.core.constants.EmbiCoreAPIState;
import com.dravevan.api.core.dto.EmbiNotificationDTO;
import com.dravevan.api.core.dto.EmbiTagDTO;
import com.dravevan.api.core.exception.EmbiDeviceException;
import com.dravevan.api.core.observer.ll.EmbiCoreCommandObserver;
import com.dravevan.api.core.utils.EmbiCoreAPITools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * This class bridges the low-level controller to an Android Handler. Every device response is
 * posted as HIGH_LEVEL_MESSAGE, every state change as STATUS_MESSAGE, and both watchdog failures
 * as DEVICE_DISCONNECTED.
 */
public class EmbiAndroidAPI implements EmbiCoreCommandObserver, WatchdogListener {

	private static EmbiAndroidLog logger ;
	private static final String TAG = EmbiAndroidAPI.class.getName();
	private EmbiCoreAPI embiCoreAPI ;
	private EmbiGen2Api embiGen2Api ; 
	EmbiAndroidController controller ;
	private Handler mHighLevelHandler ;
	
	private List<Byte> listContinuousRfidCommands ;
	private List<Byte> listContinuousBarcodeCommands ;
	private EmbiCoreAPIState lastEmbiCoreAPIState ;

	private boolean isWatchdogEnabled ;
	
	private Watchdog watchdog ;
	
	private long startDateInMs ;


	/**
	 * Constructor that only accepts an Handler in argument
	 * 
	 * @param mHighLevelHandler
	 * 			Android handler. This handler will be called when a notification is received.
	 */
	public EmbiAndroidAPI(Handler mHighLevelHandler){
		// The logger is static, so each new instance replaces the logger shared by all instances.
		EmbiAndroidAPI.logger = new EmbiAndroidLog(TAG);
		this.mHighLevelHandler = mHighLevelHandler ;
		// These commands keep the reader running until stopped. A successful notification for any
		// of them reports CONNECTED_CONTINUOUS_RFID_OPERATION_ON.
		this.listContinuousRfidCommands = new ArrayList<Byte>();
		
		this.listContinuousRfidCommands.add(EmbiCoreAPICommand.START_SEARCH_TAG.getCommand());
		this.listContinuousRfidCommands.add(EmbiCoreAPICommand.START_SEARCH_TAG_LIST.getCommand());
		this.listContinuousRfidCommands.add(EmbiCoreAPICommand.START_SEARCH_TAG_WITH_MASK.getCommand());
		this.listContinuousRfidCommands.add(EmbiCoreAPICommand.SEARCH_SINGLE_TAG.getCommand());		
		this.listContinuousRfidCommands.add(EmbiCoreAPICommand.SEARCH_SINGLE_TAG_WITH_MASK.getCommand());
		this.listContinuousRfidCommands.add(EmbiCoreAPICommand.SEARCH_MULTIPLE_TAG.getCommand());
		this.listContinuousRfidCommands.add(EmbiCoreAPICommand.START_INVENTORY.getCommand());
		this.listContinuousRfidCommands.add(EmbiCoreAPICommand.START_INVENTORY_v2.getCommand());
		
		this.listContinuousRfidCommands.add(EmbiCoreAPICommand.GEN2_CONTINUOUS_READ_OPERATION.getCommand());
		this.listContinuousRfidCommands.add(EmbiCoreAPICommand.GEN2_CONTINUOUS_WRITE_OPERATION.getCommand());
		this.listContinuousRfidCommands.add(EmbiCoreAPICommand.GEN2_CONTINUOUS_LOCK_OPERATION.getCommand());
		this.listContinuousRfidCommands.add(EmbiCoreAPICommand.GEN2_CONTINUOUS_KILL_OPERATION.getCommand());
		
		// This is the barcode counterpart of the RFID list and currently holds only
		// START_MULTIPLE_BARCODE.
		this.listContinuousBarcodeCommands = new ArrayList<Byte>() ;
		this.listContinuousBarcodeCommands.add(EmbiCoreAPICommand.START_MULTIPLE_BARCODE.getCommand());

	}

	
	/**
	 * <p>
	 * This method will open the session with Bluetooth device.
	 * Do not forget to closeSession() method before this method! 
	 * </p> 
	 *
	 *@param embiBluetoothDevice
	 *           Bluetooth device object that represents the reader
	 *@param attemptSecureConnection
	 *           if this boolean is true then the connection will attempt and insure a secure connection with a bluetooth device, otherwise not.
	 *@param isWatchdogEnabled
	 *           if this boolean is true then a watchdog is started for the session, otherwise not.
	 *           
	 * @throws EmbiDeviceException
	 *           Thrown when the link with the reader cannot be opened, used or closed.
	 */
	public final synchronized void openSession(final BluetoothDevice embiBluetoothDevice, final boolean attemptSecureConnection, final boolean isWatchdogEnabled) throws EmbiDeviceException {
		logger.v("openSession: started");
		// The controller must be opened before its output stream is given to EmbiCoreAPI.
		// EmbiGen2Api and the watchdog both use that same core instance. CONNECTED_IDLE is posted
		// only once every step has succeeded, and if controller.openSession throws, the controller
		// field already points to the new controller.
		controller = new EmbiAndroidBluetoothController(this, embiBluetoothDevice, attemptSecureConnection);
		controller.openSession();
		logger.v("openSession: instantiating EmbiCoreAPI");
		embiCoreAPI = new EmbiCoreAPI(controller.getOutputStream(), null, logger);
		logger.v("openSession: instantiating EmbiGen2Api");
		embiGen2Api = new EmbiGen2Api(embiCoreAPI);
		this.isWatchdogEnabled = isWatchdogEnabled ;
		if (isWatchdogEnabled) {
	        watchdog = new Watchdog(embiCoreAPI, this);
	        watchdog.start() ;
        }
		stateChange(EmbiCoreAPIState.CONNECTED_IDLE);
		logger.v("openSession: ended");
	}
	
	
	/**
	 * <p>
	 * This method will open the session with TCPIP device.
	 * Do not forget to closeSession() method before this method! 
	 * </p> 
	 *
	 *@param host
	 *           Host of the reader
	 *@param port
	 *           Port of the reader
	 *@param isWatchdogEnabled
	 *           if this boolean is true then a watchdog is started for the session, otherwise not.
	 *           
	 * @throws EmbiDeviceException
	 *           Thrown when the link with the reader cannot be opened, used or closed.
	 *           
	 */
	public final synchronized void openSession(final String host, final int port, final boolean isWatchdogEnabled) throws EmbiDeviceException {
		logger.v("openSession: started");
		// This follows the same sequence as the Bluetooth overload, except that isWatchdogEnabled
		// is recorded after the watchdog starts.
		controller = new EmbiAndroidTCPIPController(this, host, port);
		controller.openSession();
		logger.v("openSession: instantiating EmbiCoreAPI");
		embiCoreAPI = new EmbiCoreAPI(controller.getOutputStream(), null, logger);
		logger.v("openSession: instantiating EmbiGen2Api");
		embiGen2Api = new EmbiGen2Api(embiCoreAPI);
		if (isWatchdogEnabled) {
	        watchdog = new Watchdog(embiCoreAPI, this);
	        watchdog.start() ;
        }		
		this.isWatchdogEnabled = isWatchdogEnabled ;
		stateChange(EmbiCoreAPIState.CONNECTED_IDLE);
		logger.v("openSession: ended");
	}	
	
	/**
	 * <p>
	 * This method will open the session with OTGDevice device.
	 * Do not forget to closeSession() method before this method! 
	 * </p> 
	 *
	 *@param usbDevice
	 *           USB device that represents the reader
	 *@param baudrate
	 *           Baud rate of the connection
	 *@param context
	 *           Android context
	 *@param isWatchdogEnabled
	 *           if this boolean is true then a watchdog is started for the session, otherwise not.
	 *           
	 * @throws EmbiDeviceException
	 *           Thrown when the link with the reader cannot be opened, used or closed.
	 *           
	 */	
	public final synchronized void openSession(final UsbDevice usbDevice, final int baudrate, final Context context, final boolean isWatchdogEnabled) throws EmbiDeviceException{
		logger.v("openSession: started");
		// This follows the same sequence as the Bluetooth overload, using an OTG controller at the
		// given baud rate.
		controller = new EmbiAndroidOtgController(usbDevice, baudrate, this, context);
		controller.openSession();
		logger.v("openSession: instantiating EmbiCoreAPI");
		embiCoreAPI = new EmbiCoreAPI(controller.getOutputStream(), null, logger);
		logger.v("openSession: instantiating EmbiGen2Api");
		embiGen2Api = new EmbiGen2Api(embiCoreAPI);
		this.isWatchdogEnabled = isWatchdogEnabled ;
		if (isWatchdogEnabled) {
	        watchdog = new Watchdog(embiCoreAPI, this);
	        watchdog.start() ;
        }		
		stateChange(EmbiCoreAPIState.CONNECTED_IDLE);
		logger.v("openSession: ended");
	}
	
	
	/**
	 * <p>
	 * This method will relaunch the watchdog if it is enabled.
	 * </p> 
	 * 
	 *           
	 */		
	public final void launchWatchdog() {	    
        // This uses the flag recorded by the last openSession, so it does nothing unless a session
        // was opened with the watchdog enabled.
        if (isWatchdogEnabled) {
        	if (watchdog != null) {
        		watchdog.stop();
        	}
        	this.watchdog = new Watchdog(embiCoreAPI, this);
            watchdog.start() ;
        }
	}	
	
	/**
	 * <p>
	 * This method will close the session with any device.
	 * Do not forget to openSession() method before this method! 
	 * </p> 
	 * @throws EmbiDeviceException
	 *            Thrown when the link with the reader cannot be opened, used or closed.
	 */	
	public final synchronized void closeSession() throws EmbiDeviceException{
		logger.v("closeSession: starting");
		// The watchdog is stopped before the controller closes, and nulling it stops
		// updateNewCommandRead from forwarding to it. This method needs a prior openSession, since
		// controller is dereferenced.
		if (watchdog != null) {
			watchdog.stop(); 
			watchdog = null; 
		}
		controller.closeSession();
		stateChange(EmbiCoreAPIState.DISCONNECTED);
		logger.v("closeSession: ended");
	}
	
	/**
	 * <p>
	 * This method will return a EmbiCoreAPI
	 * </p> 
	 * 
	 * @return EmbiCoreAPI
	 */	
	public EmbiCoreAPI getEmbiCoreAPI() {
		return embiCoreAPI;
	}
	
	/**
	 * <p>
	 * This method will return a EmbiGen2Api
	 * </p> 
	 * 
	 * @return EmbiGen2Api
	 */	
	public EmbiGen2Api getEmbiGen2API() {
		return embiGen2Api;
	}
	
	
	/**
	 * This method will return the version of the library API Core. 
	 */
	public String getAPICoreVersion() {
		String version ;
		// The method falls back to the Gen2 API and then to a fixed string, so it can be called
		// before any session exists.
		if (embiCoreAPI != null) {
			version = embiCoreAPI.getApiCoreVersion() ;
		}else if (embiGen2Api != null) {
			version = embiGen2Api.getApiCoreVersion() ;
		}else {
			version = "unknown version" ;
		}
		return version; 
	}
	
	
	/**
	 * This method will return the version of the library Android API. 
	 */
	public String getAndroidApiVersion() {
		return "4.11.4019"; 
	}

	
	/**
	 * Outgoing commands need no handling here.
	 */
	@Override
	public void updateNewCommandWrite(byte[] command) {
		
	}

	@Override
	public void updateNewCommandRead(byte[] response) {	
		
		logger.v("Command Response : "+EmbiCoreAPITools.byteToHexString(response));
        
      // This marks the start of the duration logged at the end, which covers parsing and dispatch
      // of this response.
      startDateInMs = Calendar.getInstance().getTimeInMillis() ;

		// This needs an open session, because getEmbiCoreAPI() is dereferenced without a check.
		EmbiNotificationDTO embiNotificationDTO = getEmbiCoreAPI().generateNotification(response);

		// Every parsed notification, failed ones included, counts as a sign of life for the
		// watchdog. The field is read once, since closeSession may clear it meanwhile.
		Watchdog currentWatchdog = watchdog;
		if ( currentWatchdog  != null && isWatchdogEnabled ) {
	        	currentWatchdog.pingNotificationReceived(embiNotificationDTO);
        }
		
		// Inventory v2 notifications are split into one notification per tag
		if (embiNotificationDTO.getCommand() == EmbiCoreAPICommand.START_INVENTORY_v2.getCommand()
				&& embiNotificationDTO.getTagDTOArray() != null && embiNotificationDTO.isSuccess()) {
			// A successful inventory v2 notification carrying N tags is posted as N messages. Each
			// message holds one tag plus the shared antenna, filter and result fields, so 3 tags
			// yield 3 messages. An empty array, like a failed or tagless notification, is posted
			// unchanged as a single message.
			if (embiNotificationDTO.getTagDTOArray().length > 0) {
				for (EmbiTagDTO embiTagDTO : embiNotificationDTO.getTagDTOArray()) {
					EmbiNotificationDTO embiNotificationSingleTagDTO = new EmbiNotificationDTO();
					embiNotificationSingleTagDTO.setAntennaConfigurations(embiNotificationDTO.getAntennaConfigurations());
					embiNotificationSingleTagDTO.setCommand(embiNotificationDTO.getCommand());
					embiNotificationSingleTagDTO.setGen2SelectFilterDTO(embiNotificationDTO.getGen2SelectFilterDTO());
					embiNotificationSingleTagDTO.setResultIntegerArrayData(embiNotificationDTO.getResultIntegerArrayData());
					embiNotificationSingleTagDTO.setResultStringArrayData(embiNotificationDTO.getResultStringArrayData());
					embiNotificationSingleTagDTO.setSuccess(embiNotificationDTO.isSuccess());
					embiNotificationSingleTagDTO.setTagDTOArray(new EmbiTagDTO[] { embiTagDTO });
					mHighLevelHandler.obtainMessage(EmbiMessageType.HIGH_LEVEL_MESSAGE.getCode(), embiNotificationSingleTagDTO).sendToTarget();
				}
			} else {
				mHighLevelHandler.obtainMessage(EmbiMessageType.HIGH_LEVEL_MESSAGE.getCode(), embiNotificationDTO).sendToTarget();
			}
		} else {
			mHighLevelHandler.obtainMessage(EmbiMessageType.HIGH_LEVEL_MESSAGE.getCode(), embiNotificationDTO).sendToTarget();
		}

        // Only successful notifications change state. A continuous command switches to its running
        // state, and STOP_OPERATION or STOP_BARCODE always return to idle. Any other command
        // returns to idle only when lastEmbiCoreAPIState is not a continuous state, since && binds
        // tighter than ||.
        if ( embiNotificationDTO.isSuccess() ) {
		if (this.listContinuousRfidCommands.contains(embiNotificationDTO.getCommand())) {
			stateChange(EmbiCoreAPIState.CONNECTED_CONTINUOUS_RFID_OPERATION_ON);
		} else if (this.listContinuousBarcodeCommands.contains(embiNotificationDTO.getCommand())) {
			stateChange(EmbiCoreAPIState.CONNECTED_CONTINUOUS_BARCODE_OPERATION_ON);
		} else if (embiNotificationDTO.getCommand() == EmbiCoreAPICommand.STOP_OPERATION.getCommand() ||
				embiNotificationDTO.getCommand() == EmbiCoreAPICommand.STOP_BARCODE.getCommand() ||
				lastEmbiCoreAPIState != EmbiCoreAPIState.CONNECTED_CONTINUOUS_RFID_OPERATION_ON &&
				lastEmbiCoreAPIState != EmbiCoreAPIState.CONNECTED_CONTINUOUS_BARCODE_OPERATION_ON) {
			stateChange(EmbiCoreAPIState.CONNECTED_IDLE);
		}
        }
		
		Log.v("Duration", "Duration : "+(Calendar.getInstance().getTimeInMillis() - startDateInMs)+" ms");

				
	}

	@Override
	public void stateChange(EmbiCoreAPIState newEmbiCoreAPIState) {
		// The state is stored for the guard in updateNewCommandRead, then posted to the handler.
		lastEmbiCoreAPIState = newEmbiCoreAPIState;
		mHighLevelHandler.obtainMessage(EmbiMessageType.STATUS_MESSAGE.getCode(), newEmbiCoreAPIState).sendToTarget();
	}


	@Override
	public void watchdogHardwareNotRespond() {
		logger.v("Watchdog: Hardware not responding. Started.");
		// Both watchdog failures post the same DEVICE_DISCONNECTED message with no payload, so the
		// handler cannot tell them apart. The session is not closed here.
		mHighLevelHandler.obtainMessage(EmbiMessageType.DEVICE_DISCONNECTED.getCode(), null).sendToTarget();
		logger.v("Watchdog: Hardware not responding. Ended");	
	}


	@Override
	public void watchdogSendPingCommandError() {
		logger.v("Watchdog: Send ping command error. Started.");
		mHighLevelHandler.obtainMessage(EmbiMessageType.DEVICE_DISCONNECTED.getCode(), null).sendToTarget();
		logger.v("Watchdog: Send ping command error. Ended");		
	}
}
