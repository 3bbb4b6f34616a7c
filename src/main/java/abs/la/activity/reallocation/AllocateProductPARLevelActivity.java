package abs.la.activity.reallocation;

import abs.la.R;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Allocation of one product with a PAR level (the standard delivery quantity of the day): the user
 * enters the quantity counted at the destination, and the stocked quantity is proposed as what is
 * missing to the PAR level, which the user can change. Stored as AllocateProductStockedActivity
 * stores it.
 */
public class AllocateProductPARLevelActivity extends AllocateProductStockedActivity {

	@Override
	protected void showParLevel() {
		findViewById(R.id.layoutParLevel).setVisibility(View.VISIBLE);
		txtParLevel.setText(String.valueOf(product.getStandardDeliveryQty()));
		if (product.isCounted()) {
			editCounted.setText(String.valueOf(product.getNormStockQty()));
		}
		editCounted.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString().trim();
				if (!text.isEmpty()) {
					editStocked.setText(String.valueOf(Math.max(product.getStandardDeliveryQty() - Long.parseLong(text), 0)));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
	}
}
