/*
 * Checks that InputFilterMinMax, with the bounds "0" and "999", rejects an edit that would push an
 * EditText's value above the upper bound.
 */
package abs.la.util;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InputFilterMinMaxTest {

    @Test
    public void refusesAnEditThatLeavesTheValueOutOfRange() {
        EditText edit = new EditText(RuntimeEnvironment.getApplication());
        edit.setFilters(new InputFilter[]{new InputFilterMinMax(edit.getContext(), "0", "999")});

        // "99" and then "9" give 999, which is in range. The last "9" would make 9999, above 999,
        // so it is refused and "999" remains.
        edit.append("99");
        edit.append("9");
        edit.append("9");

        assertEquals("999", edit.getText().toString());
    }
}
