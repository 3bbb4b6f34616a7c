package abs.la.reading.rfid;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler on the main thread that hands each reader message to its target. It keeps the target,
 * so a handler kept by a reader API (the EMBI one keeps its first) still delivers.
 */
public abstract class ReadingHandler<T> extends Handler {

    private final T target;

    public ReadingHandler(T target) {
        super(Looper.getMainLooper());
        this.target = target;
    }

    @Override
    public void handleMessage(Message msg) {
        handleMessage(msg, target);
    }

    public abstract void handleMessage(Message msg, T target);
}
