package abs.la.host;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Test-scope Robolectric shadow (Robolectric lacks createInsecureRfcommSocketToServiceRecord): the
 * insecure RFCOMM socket of any Bluetooth device is attached to an EmbiReaderStandIn, so
 * EmbiAndroidBluetoothController talks to the reader stand-in. Use with
 * {@code @Config(shadows = ShadowEmbiBluetoothDevice.class)}.
 */
@Implements(BluetoothDevice.class)
public class ShadowEmbiBluetoothDevice extends ShadowBluetoothDevice {

	@Implementation
	protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
		BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		ShadowBluetoothSocket shadowSocket = Shadow.extract(socket);
		EmbiReaderStandIn.onStreams(new AppWrites(shadowSocket.getOutputStreamSink()),
				shadowSocket.getInputStreamFeeder());
		return socket;
	}

	/**
	 * The socket's pipe reports "write end dead" once the thread that last wrote has ended, though
	 * the app writes again from other threads; it is a live link until the app closes it.
	 */
	private static final class AppWrites extends FilterInputStream {

		private volatile boolean closed;

		AppWrites(InputStream sink) {
			super(sink);
		}

		@Override
		public int read() throws IOException {
			while (true) {
				try {
					return super.read();
				} catch (IOException e) {
					if (closed) throw e;
					pause();
				}
			}
		}

		@Override
		public int read(byte[] buffer, int offset, int length) throws IOException {
			while (true) {
				try {
					return super.read(buffer, offset, length);
				} catch (IOException e) {
					if (closed) throw e;
					pause();
				}
			}
		}

		@Override
		public void close() throws IOException {
			closed = true;
			super.close();
		}

		private static void pause() throws IOException {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		}
	}
}
