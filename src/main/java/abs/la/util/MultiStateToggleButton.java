package abs.la.util;

import abs.la.R;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * One button per text; a tap selects that button (single choice unless multiple choice is on,
 * where a tap flips it) and reports its position.
 */
public class MultiStateToggleButton extends ToggleButton {

    private boolean multipleChoice;

    public MultiStateToggleButton(Context context) {
        this(context, null);
    }

    public MultiStateToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void enableMultipleChoice(boolean enable) {
        multipleChoice = enable;
    }

    /**
     * @param imageResIds not shown; kept for the callers' signature
     * @param selected    which buttons start selected, or null for none
     */
    public void setElements(CharSequence[] texts, int[] imageResIds, boolean[] selected) {
        removeAllViews();
        for (int i = 0; i < texts.length; i++) {
            final int position = i;
            Button button = new Button(getContext());
            button.setText(texts[i]);
            button.setBackgroundResource(R.drawable.bg_toggle_button);
            button.setSelected(selected != null && selected[i]);
            button.setOnClickListener(v -> {
                if (multipleChoice) {
                    v.setSelected(!v.isSelected());
                } else {
                    for (int j = 0; j < getChildCount(); j++) {
                        getChildAt(j).setSelected(j == position);
                    }
                }
                setValue(position);
            });
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }
}
