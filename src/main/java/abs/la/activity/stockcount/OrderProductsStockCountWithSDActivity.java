/*
 * Binds the standard-delivery order block of the stock count screen to a product's order.
 * initOrderLayout looks up the views, setOrderOptionsVisibility shapes them to the device's order
 * choice, and mapProductOrder loads a product's order into them. isExtra, isLess, isNothing,
 * isFixedQty and getIntroducedOrderQty read the order back. The order choice is read from
 * preferences on every call, and the shared disableActions flag locks the buttons and the field
 * through enableDisableExtraButton. The view fields stay null until initOrderLayout has run, so it
 * must come first.
 */
package abs.la.activity.stockcount;

import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.dao.CustomerProduct;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * Order of a product delivered with a standard delivery quantity. The order choice of the
 * preferences decides the input:
 * 0 a signed quantity (positive extra, negative less), 1 a fixed quantity that replaces the
 * standard delivery, 2 extra or less, 3 extra, less or nothing, 4 extra, less, nothing or a
 * fixed quantity.
 */
public class OrderProductsStockCountWithSDActivity extends OrderProductsStockCountBaseActivity {

    /**
     * Views inside layoutWithStandardDelivery, assigned only in initOrderLayout.
     */
    private TextView txtStandardDelivery;
    private EditText editOrderQty;
    private RadioGroup groupOrderOptions;
    private RadioButton btnExtra;
    private RadioButton btnLess;
    private RadioButton btnNothing;
    private RadioButton btnFixedQty;

    @Override
    public void initOrderLayout() {
        txtStandardDelivery = layoutWithStandardDelivery.findViewById(R.id.txtStandardDelivery);
        editOrderQty = layoutWithStandardDelivery.findViewById(R.id.editOrderQty);
        groupOrderOptions = layoutWithStandardDelivery.findViewById(R.id.groupOrderOptions);
        btnExtra = layoutWithStandardDelivery.findViewById(R.id.btnExtra);
        btnLess = layoutWithStandardDelivery.findViewById(R.id.btnLess);
        btnNothing = layoutWithStandardDelivery.findViewById(R.id.btnNothing);
        btnFixedQty = layoutWithStandardDelivery.findViewById(R.id.btnFixedQty);
    }

    @Override
    public void makeRelativeLayoutVisible() {
        layoutWithStandardDelivery.setVisibility(View.VISIBLE);
        layoutWithoutStandardDelivery.setVisibility(View.GONE);
    }

    /**
     * Read fresh from device preferences on every call, so a changed setting takes effect without
     * reloading the screen.
     */
    private int getOrderChoice() {
        return LinenAssistantApp.getDevicePreferences().getOrderChoice();
    }

    @Override
    public void setOrderOptionsVisibility() {
        int orderChoice = getOrderChoice();
        // Each option shows from its own threshold. With choice 3 the group and Nothing appear but
        // Fixed stays hidden. Extra and Less have no check of their own and show whenever the
        // group does.
        groupOrderOptions.setVisibility(orderChoice >= 2 ? View.VISIBLE : View.GONE);
        btnNothing.setVisibility(orderChoice >= 3 ? View.VISIBLE : View.GONE);
        btnFixedQty.setVisibility(orderChoice >= 4 ? View.VISIBLE : View.GONE);
        // Only choice 0 carries the direction in the number itself, so only then does the keyboard
        // allow a minus sign; otherwise the direction comes from the Extra or Less button.
        editOrderQty.setInputType(orderChoice == 0
                ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED : InputType.TYPE_CLASS_NUMBER);
        txtStandardDelivery.setVisibility(LinenAssistantApp.getDevicePreferences().isShowStandardDeliveryQty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the standard delivery and the order held by the product: a negative quantity is a
     * "less" order, an overruled one (not extra or less) a fixed quantity, or nothing when 0.
     */
    @Override
    public void mapProductOrder(CustomerProduct product) {
        txtStandardDelivery.setText(getString(R.string.lblStandardDelivery, product.getStandardDeliveryQty()));
        long qty = product.getQuantity();
        // A product not yet counted starts with an empty field and Extra selected.
        if (!product.isCounted()) {
            btnExtra.setChecked(true);
            setOrderedQuantityValue(null);
        } else if (getOrderChoice() == 0 || getOrderChoice() == 1) {
            setOrderedQuantityValue(qty);
        } else {
            // The checks run in order and the first match wins. For example, with qty 0 and not
            // extraless, choice 3 selects Nothing, while choice 2 falls through to Extra with 0 in
            // the field.
            if (qty < 0) {
                btnLess.setChecked(true);
            } else if (product.isExtralessYN()) {
                btnExtra.setChecked(true);
            } else if (qty == 0 && getOrderChoice() >= 3) {
                btnNothing.setChecked(true);
            } else if (getOrderChoice() >= 4) {
                btnFixedQty.setChecked(true);
            } else {
                btnExtra.setChecked(true);
            }
            // The field shows the magnitude because the selected button carries the direction: qty
            // -5 shows Less with 5.
            setOrderedQuantityValue(btnNothing.isChecked() ? null : Math.abs(qty));
        }
        // Re-applies the lock state, since the field must stay disabled when Nothing was just
        // selected.
        enableDisableExtraButton();
    }

    /**
     * Input that isOrderedQtyCorrect refuses is taken back, so the field always holds an order
     * that can be saved.
     */
    @Override
    public void setEditOrderListener() {
        editOrderQty.addTextChangedListener(new TextWatcher() {
            // Starts empty, so a refused first input clears the field.
            private String lastValid = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A result of 0 accepts the text; 1 is reported as too long and any other value as
                // invalid.
                int check = isOrderedQtyCorrect(s);
                if (check == 0) {
                    lastValid = s.toString();
                    return;
                }
                // The watcher is detached while the last valid text is restored, so that setText
                // does not call afterTextChanged again on its own change.
                editOrderQty.removeTextChangedListener(this);
                editOrderQty.setText(lastValid);
                // Puts the cursor after the restored text so typing continues at the end.
                editOrderQty.setSelection(lastValid.length());
                editOrderQty.addTextChangedListener(this);
                editOrderQty.setError(getString(check == 1 ? R.string.msgOrderQtyTooLong : R.string.msgOrderQtyInvalid));
            }
        });
    }

    @Override
    public long getIntroducedOrderQty() {
        // "Nothing" orders no delivery at all, whatever the field holds.
        if (isNothing()) {
            return 0;
        }
        // Surrounding spaces are trimmed. For choices above 1 this is a magnitude, and isExtra or
        // isLess gives its direction.
        return Long.parseLong(editOrderQty.getText().toString().trim());
    }

    @Override
    public boolean isExtra() {
        // Below choice 2 the group is hidden, so a button left checked from an earlier mapping
        // does not count.
        return getOrderChoice() >= 2 && btnExtra.isChecked();
    }

    @Override
    public boolean isLess() {
        return getOrderChoice() >= 2 && btnLess.isChecked();
    }

    @Override
    public boolean isNothing() {
        return getOrderChoice() >= 3 && btnNothing.isChecked();
    }

    @Override
    public boolean isFixedQty() {
        return getOrderChoice() >= 4 && btnFixedQty.isChecked();
    }

    @Override
    public void addListenersOnExtraButtons() {
        // Choosing Nothing empties the field, and enableDisableExtraButton then disables it.
        groupOrderOptions.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.btnNothing) {
                setOrderedQuantityValue(null);
            }
            enableDisableExtraButton();
        });
    }

    @Override
    public void enableDisableExtraButton() {
        btnExtra.setEnabled(!disableActions);
        btnLess.setEnabled(!disableActions);
        btnNothing.setEnabled(!disableActions);
        btnFixedQty.setEnabled(!disableActions);
        // The field is locked under Nothing because getIntroducedOrderQty ignores it in that case.
        editOrderQty.setEnabled(!disableActions && !isNothing());
    }

    @Override
    public void setOrderedQuantityValue(Long maxOrderQtyDsp) {
        // null shows an empty field. The cursor is then moved to the end of the new text.
        editOrderQty.setText(maxOrderQtyDsp == null ? "" : String.valueOf(maxOrderQtyDsp));
        editOrderQty.setSelection(editOrderQty.getText().length());
    }
}
