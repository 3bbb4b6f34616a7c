/*
 * Drives EmbiAndroidAPI against EmbiReaderStandIn on a loopback TCP port, and over Bluetooth and a
 * USB path when testing session close. Every message the API posts to its handler is copied into
 * messages on the main looper. Helpers filter that list into statuses, EPCs or the answer to a
 * command, and await idles the main looper so messages get delivered. Before each test a session
 * is opened to a reader holding three tags, and the reader is closed after it. A snapshot of live
 * threads taken first lets readerThreads find the new threads running TaskRead.
 */
package com.dravevan.android.api.hl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dravevan.android.api.constant.EmbiMessageType;
import com.dravevan.api.core.constants.EmbiCoreAPICommand;
import com.dravevan.api.core.constants.EmbiCoreAPIState;
import com.dravevan.api.core.dto.EmbiNotificationDTO;
import com.dravevan.api.core.task.TaskRead;
import com.ftdi.j2xx.D2xxManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import abs.la.host.EmbiReaderStandIn;
import abs.la.host.ShadowEmbiBluetoothDevice;

/** The EMBI reader API against the reader stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class EmbiAndroidAPITest {

    /**
     * Written one per line to the tag file and expected back in this order.
     */
    private static final List<String> TAGS = Arrays.asList(
            "E28011700000020A1B2C3D01", "E28011700000020A1B2C3D02", "E28011700000020A1B2C3D03");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<Message> messages = new ArrayList<>();
    private EmbiReaderStandIn reader;
    private EmbiAndroidAPI api;
    /**
     * Threads alive before the session opened, so readerThreads can skip them.
     */
    private Set<Thread> threadsBefore;

    @Before
    public void openSession() throws Exception {
        File tags = folder.newFile("tags.txt");
        Files.write(tags.toPath(), TAGS);
        System.setProperty("stubs.reader.tags", tags.getPath());
        // Taken before the reader and the session start, so all their threads count as new.
        threadsBefore = new HashSet<>(Thread.getAllStackTraces().keySet());
        // Port 0 lets the system choose a free port, read back with getPort().
        reader = EmbiReaderStandIn.onTcp(0);
        api = new EmbiAndroidAPI(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copied with Message.obtain because Android recycles the original after
                // handleMessage returns, which would clear its what and obj.
                messages.add(Message.obtain(msg));
            }
        });
        // The connection is reported later through the handler, so tests wait for the connected
        // status before sending commands.
        api.openSession("127.0.0.1", reader.getPort(), false);
    }

    @After
    public void closeReader() {
        System.clearProperty("stubs.reader.tags");
        reader.close();
    }

    @Test
    public void sessionInventoryDeliversTagsAndStopEndsIt() throws Exception {
        // Inventory is started only once the session reports CONNECTED_IDLE.
        await(() -> statuses().contains(EmbiCoreAPIState.CONNECTED_IDLE));

        api.getEmbiCoreAPI().startInventory2();
        await(() -> epcs().size() == TAGS.size());
        assertEquals(TAGS, epcs());
        // After the tags arrive, the continuous-operation state must be the latest status.
        assertEquals(EmbiCoreAPIState.CONNECTED_CONTINUOUS_RFID_OPERATION_ON, lastStatus());

        // another answer during the inventory leaves it running: idle comes only with the stop
        api.getEmbiCoreAPI().getFirmwareVersion();
        // The version bytes 4 and 11 come back as the string "4.11" in the first result string.
        assertEquals("4.11", await(EmbiCoreAPICommand.GET_FIRMWARE_VERSION).getResultStringArrayData()[0]);
        api.getEmbiCoreAPI().stopOperation();
        assertTrue(await(EmbiCoreAPICommand.STOP_OPERATION).isSuccess());
        // The stop answer can arrive before the status change it causes, so the test waits until
        // the newest message is a status.
        await(() -> messages.get(messages.size() - 1).what == EmbiMessageType.STATUS_MESSAGE.getCode());
        assertEquals(EmbiCoreAPIState.CONNECTED_IDLE, lastStatus());
        // Two idle statuses: one after connecting and one after the stop. The firmware answer
        // during the inventory added none.
        assertEquals(2, Collections.frequency(statuses(), EmbiCoreAPIState.CONNECTED_IDLE));
    }

    @Test
    public void failureFlagIsNoSuccess() throws Exception {
        // Sound mode 9 is above the reader's highest mode, 3, so it answers with an error flag.
        api.getEmbiCoreAPI().setConfigSound(9);

        assertFalse(await(EmbiCoreAPICommand.SET_CONFIG_SOUND).isSuccess());
        // Only the connection status is present, so a failed command changes no state.
        assertEquals(Arrays.asList(EmbiCoreAPIState.CONNECTED_IDLE), statuses());
    }

    @Test
    public void droppedLinkIsReported() throws Exception {
        // Closing the reader side drops the TCP link under the open session.
        reader.close();

        await(() -> lastStatus() == EmbiCoreAPIState.DISCONNECTED);
    }

    @Test
    @Config(shadows = ShadowEmbiBluetoothDevice.class)
    public void closeSessionEndsTheReaderThreadOverTcpAndBluetooth() throws Exception {
        // The TCP session's reader threads are captured before closing, so their end can be
        // awaited.
        List<Thread> tcpReader = readerThreads();
        api.closeSession();
        await(() -> tcpReader.stream().noneMatch(Thread::isAlive));

        // Reopens the session on a Bluetooth device, whose link is provided by the configured
        // ShadowEmbiBluetoothDevice.
        api.openSession(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"), false, false);
        List<Thread> bluetoothReader = readerThreads();
        api.closeSession();
        await(() -> bluetoothReader.stream().noneMatch(Thread::isAlive));
    }

    @Test
    public void usbReaderOutlivesAnIdleSpellAndCloseSessionEndsItsThreadAtOnce() throws Exception {
        api.closeSession();
        EmbiReaderStandIn usbReader = EmbiReaderStandIn.onTcp(0);
        // The socket plays the USB cable: D2xxManager is handed its streams below.
        try (Socket cable = new Socket(InetAddress.getLoopbackAddress(), usbReader.getPort())) {
            // reads time out while the reader says nothing, as the FTDI driver's do
            cable.setSoTimeout(100);
            D2xxManager.attachDevice(cable.getInputStream(), cable.getOutputStream());
            api.openSession(Shadow.newInstanceOf(UsbDevice.class), 115200, RuntimeEnvironment.getApplication(), false);
            List<Thread> usbReaderThread = readerThreads();
            // Waits across several 100 ms read timeouts, so the reader thread must survive empty
            // reads before the firmware request.
            Thread.sleep(300);

            api.getEmbiCoreAPI().getFirmwareVersion();
            assertEquals("4.11", await(EmbiCoreAPICommand.GET_FIRMWARE_VERSION).getResultStringArrayData()[0]);
            long start = System.currentTimeMillis();
            api.closeSession();
            // closeSession must return within one second even while the reader thread may be
            // waiting in a timed read.
            assertTrue(System.currentTimeMillis() - start < 1000);
            await(() -> usbReaderThread.stream().noneMatch(Thread::isAlive));
        } finally {
            // Detaches the socket streams so later code does not reach this closed connection.
            D2xxManager.attachDevice(null, null);
            usbReader.close();
        }
    }

    /** The threads started during this test that run the session's TaskRead. */
    private List<Thread> readerThreads() throws InterruptedException {
        // Each poll scans every live thread and keeps those absent from threadsBefore that have a
        // TaskRead frame in their stack. Polling stops after the first scan that finds any, so the
        // list holds no duplicates.
        List<Thread> readers = new ArrayList<>();
        await(() -> {
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                if (!threadsBefore.contains(thread.getKey()) && Arrays.stream(thread.getValue())
                        .anyMatch(frame -> frame.getClassName().equals(TaskRead.class.getName()))) {
                    readers.add(thread.getKey());
                }
            }
            return !readers.isEmpty();
        });
        return readers;
    }

    /**
     * Keeps only high-level notifications that carry exactly one tag, in arrival order, so command
     * answers without tags are skipped.
     */
    private List<String> epcs() {
        List<String> epcs = new ArrayList<>();
        for (Message m : messages) {
            // The obj is cast only for high-level messages, since other message types carry other
            // objects.
            EmbiNotificationDTO n = m.what == EmbiMessageType.HIGH_LEVEL_MESSAGE.getCode() ? (EmbiNotificationDTO) m.obj : null;
            if (n != null && n.getTagDTOArray() != null && n.getTagDTOArray().length == 1) {
                epcs.add(n.getTagDTOArray()[0].getEpc());
            }
        }
        return epcs;
    }

    /**
     * The obj of each status message is the reported state, kept in arrival order.
     */
    private List<Object> statuses() {
        List<Object> statuses = new ArrayList<>();
        for (Message m : messages) {
            if (m.what == EmbiMessageType.STATUS_MESSAGE.getCode()) statuses.add(m.obj);
        }
        return statuses;
    }

    /**
     * Returns null before any status has arrived, so awaits comparing it with a state simply keep
     * polling.
     */
    private Object lastStatus() {
        List<Object> statuses = statuses();
        return statuses.isEmpty() ? null : statuses.get(statuses.size() - 1);
    }

    /**
     * Returns the first high-level answer whose command code matches. A second answer to the same
     * command would not be seen while an earlier one is still in messages.
     */
    private EmbiNotificationDTO await(EmbiCoreAPICommand command) throws InterruptedException {
        EmbiNotificationDTO[] found = new EmbiNotificationDTO[1];
        await(() -> {
            for (Message m : messages) {
                if (m.what == EmbiMessageType.HIGH_LEVEL_MESSAGE.getCode()
                        && ((EmbiNotificationDTO) m.obj).getCommand() == command.getCommand()) {
                    found[0] = (EmbiNotificationDTO) m.obj;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Runs the main looper until the condition holds (5 s at most). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms and fails with "timed out" once 5000 ms have passed.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }
}
