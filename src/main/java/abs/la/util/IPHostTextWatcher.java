package abs.la.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Switch;

import java.util.Locale;

/**
 * Keeps the host field a bare host: a typed "https://" or "http://" is taken off and turns the
 * secure-connection switch on or off to match.
 */
public class IPHostTextWatcher implements TextWatcher {

    private static final String HTTPS = "https://";
    private static final String HTTP = "http://";

    private final Switch secure;

    public IPHostTextWatcher(EditText host, Switch secure) {
        this.secure = secure;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Deleting calls this again with the shorter text, which then has no scheme left.
        String text = s.toString().toLowerCase(Locale.ROOT);
        if (text.startsWith(HTTPS)) {
            secure.setChecked(true);
            s.delete(0, HTTPS.length());
        } else if (text.startsWith(HTTP)) {
            secure.setChecked(false);
            s.delete(0, HTTP.length());
        }
    }
}
