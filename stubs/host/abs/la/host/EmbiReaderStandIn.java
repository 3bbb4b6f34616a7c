package abs.la.host;

import com.dravevan.api.core.constants.EmbiCoreAPICommand;
import com.dravevan.api.core.constants.EmbiCoreAPIConstants;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import stubs.reader.ReaderField;

/**
 * Stand-in for the EMBI UHF reader (EmbiVentory, UHF type EMRKP00603), a device, not part of the
 * app. It answers the request frames of EmbiCoreAPIConstants, [SOF][cmd][size MSB][size LSB][payload],
 * with [SOF][cmd][flag][size MSB][size LSB][data] (flag 0x00 = success) over an input/output stream
 * pair: served on 127.0.0.1 for EmbiAndroidTCPIPController (onTcp), or over any pair (onStreams:
 * the Bluetooth socket of ShadowEmbiBluetoothDevice, the FTDI stand-in). The tags it sees are the
 * EPCs of the file named by stubs.reader.tags; an inventory reports each once until the tag list is
 * erased, as records [EPC length][EPC][RSSI], at most NUMBER_MAX_OF_TAGS_IN_LIST a frame.
 * Commands it does not know, and a sound mode above 3, get error flags. One client; the link
 * closes after MAX_SESSION_MS or MAX_REQUESTS requests, or at close() (the device is gone).
 */
public final class EmbiReaderStandIn implements Closeable {

	public static final long MAX_SESSION_MS = 60_000;
	public static final int MAX_REQUESTS = 10_000;

	private static final byte FLAG_SUCCESS = 0x00;
	private static final byte FLAG_UNKNOWN_COMMAND = 0x01;
	private static final byte FLAG_BAD_PARAMETER = 0x02;
	private static final int MAX_SOUND_MODE = 3;
	private static final byte[] FIRMWARE_VERSION = { 4, 11 };
	private static final byte RSSI = -55;

	private final Set<String> reported = new HashSet<String>();
	private final Timer sessionLimit = new Timer("embi-reader-limit", true);
	private volatile ServerSocket server;
	private volatile Socket client;
	private volatile Closeable fromApp;
	private volatile Closeable toApp;
	private boolean inventoryOn;

	private EmbiReaderStandIn() {
	}

	/** Serves one client on 127.0.0.1 at port (0 = any free one, see getPort). */
	public static EmbiReaderStandIn onTcp(int port) throws IOException {
		final EmbiReaderStandIn reader = new EmbiReaderStandIn();
		reader.server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
		reader.start(new Runnable() {
			@Override
			public void run() {
				try {
					reader.client = reader.server.accept();
					reader.server.close();
					reader.serve(reader.client.getInputStream(), reader.client.getOutputStream());
				} catch (IOException e) {
					// closed before a client came
				}
			}
		});
		return reader;
	}

	/** Answers the requests read from fromApp on toApp. */
	public static EmbiReaderStandIn onStreams(final InputStream fromApp, final OutputStream toApp) {
		final EmbiReaderStandIn reader = new EmbiReaderStandIn();
		reader.start(new Runnable() {
			@Override
			public void run() {
				reader.serve(fromApp, toApp);
			}
		});
		return reader;
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Drops the link, as a reader switched off. */
	@Override
	public void close() {
		sessionLimit.cancel();
		for (Closeable link : new Closeable[] { server, client, fromApp, toApp }) {
			try {
				if (link != null) link.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private void start(Runnable session) {
		sessionLimit.schedule(new TimerTask() {
			@Override
			public void run() {
				close();
			}
		}, MAX_SESSION_MS);
		Thread thread = new Thread(session, "embi-reader");
		thread.setDaemon(true);
		thread.start();
	}

	private void serve(InputStream in, OutputStream out) {
		fromApp = in;
		toApp = out;
		DataInputStream requests = new DataInputStream(in);
		try {
			for (int count = 0; count < MAX_REQUESTS; count++) {
				int value;
				while ((value = requests.read()) >= 0 && (byte) value != EmbiCoreAPIConstants.SOF) {
					// not a frame start: skip
				}
				if (value < 0) break;
				byte command = requests.readByte();
				byte[] payload = new byte[requests.readUnsignedShort()];
				requests.readFully(payload);
				answer(command, payload, out);
			}
		} catch (IOException e) {
			// the app closed the link
		}
		close();
	}

	private void answer(byte command, byte[] payload, OutputStream out) throws IOException {
		if (command == EmbiCoreAPICommand.PING.getCommand()
				|| command == EmbiCoreAPICommand.SET_CONFIGURATION.getCommand()) {
			send(out, command, FLAG_SUCCESS, new byte[0]);
		} else if (command == EmbiCoreAPICommand.SET_CONFIG_SOUND.getCommand()) {
			boolean valid = payload.length == 1 && payload[0] >= 0 && payload[0] <= MAX_SOUND_MODE;
			send(out, command, valid ? FLAG_SUCCESS : FLAG_BAD_PARAMETER, new byte[0]);
		} else if (command == EmbiCoreAPICommand.GET_FIRMWARE_VERSION.getCommand()) {
			send(out, command, FLAG_SUCCESS, FIRMWARE_VERSION);
		} else if (command == EmbiCoreAPICommand.START_INVENTORY_v2.getCommand()) {
			inventoryOn = true;
			send(out, command, FLAG_SUCCESS, new byte[0]);
			reportNewTags(out);
		} else if (command == EmbiCoreAPICommand.STOP_OPERATION.getCommand()) {
			inventoryOn = false;
			send(out, command, FLAG_SUCCESS, new byte[0]);
		} else if (command == EmbiCoreAPICommand.ERASE_TAG_LIST.getCommand()) {
			reported.clear();
			send(out, command, FLAG_SUCCESS, new byte[0]);
			if (inventoryOn) reportNewTags(out);
		} else {
			send(out, command, FLAG_UNKNOWN_COMMAND, new byte[0]);
		}
	}

	private void reportNewTags(OutputStream out) throws IOException {
		ByteArrayOutputStream records = new ByteArrayOutputStream();
		int inFrame = 0;
		for (String epc : ReaderField.tags()) {
			if (!reported.add(epc.toUpperCase())) continue;
			byte[] epcBytes = HexFormat.of().parseHex(epc);
			records.write(epcBytes.length);
			records.write(epcBytes);
			records.write(RSSI);
			if (++inFrame == EmbiCoreAPIConstants.NUMBER_MAX_OF_TAGS_IN_LIST) {
				send(out, EmbiCoreAPICommand.START_INVENTORY_v2.getCommand(), FLAG_SUCCESS, records.toByteArray());
				records.reset();
				inFrame = 0;
			}
		}
		if (inFrame > 0) {
			send(out, EmbiCoreAPICommand.START_INVENTORY_v2.getCommand(), FLAG_SUCCESS, records.toByteArray());
		}
	}

	private static void send(OutputStream out, byte command, byte flag, byte[] data) throws IOException {
		byte[] frame = new byte[EmbiCoreAPIConstants.INDEX_DATA_ANSWER + data.length];
		frame[0] = EmbiCoreAPIConstants.SOF;
		frame[EmbiCoreAPIConstants.INDEX_CMD_CODE] = command;
		frame[EmbiCoreAPIConstants.INDEX_FLAG_RESULT_ANSWER] = flag;
		frame[EmbiCoreAPIConstants.INDEX_SIZE_MSB] = (byte) (data.length >> EmbiCoreAPIConstants.OCTET);
		frame[EmbiCoreAPIConstants.INDEX_SIZE_LSB] = (byte) data.length;
		System.arraycopy(data, 0, frame, EmbiCoreAPIConstants.INDEX_DATA_ANSWER, data.length);
		out.write(frame);
		out.flush();
	}
}
