/*
 * Binds each product of the stock count list to a row showing its description, size with finishing
 * method, a quantity coloured by its state, and optional norm stock and standard delivery labels.
 * getItemId hands out row numbers lazily from an identity map, and hasStableIds tells the ListView
 * it may rely on them. setCustomerProductsList swaps the reference without notifying the list, so
 * the caller must ask for a redraw.
 */
package abs.la.activity.adapters;

import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.dao.CustomerProduct;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of the stock count screen. The screen's product list is kept by reference. Row ids are
 * stable per product object (copies share their original's customerProductId), so a dragged row
 * keeps its id while it moves.
 */
public class ProductsStockCountAdapter extends BaseAdapter {

	private List<CustomerProduct> customerProductsList;
	private final long progressStatus;
	private final Activity activity;
	private final LayoutInflater inflater;
	/**
	 * Keyed by object identity rather than equals, so two product objects that compare equal still
	 * get separate row ids.
	 */
	private final Map<CustomerProduct, Long> rowIds = new IdentityHashMap<>();

	public ProductsStockCountAdapter(Activity act, List<CustomerProduct> customerProductsList, long progressStatus) {
		this.activity = act;
		this.customerProductsList = customerProductsList;
		this.progressStatus = progressStatus;
		inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public List<CustomerProduct> getCustomerProductsList() {
		return customerProductsList;
	}

	public void setCustomerProductsList(List<CustomerProduct> customerProductsList) {
		this.customerProductsList = customerProductsList;
	}

	@Override
	public int getCount() {
		// A null list is shown as no rows instead of failing.
		return customerProductsList != null ? customerProductsList.size() : 0;
	}

	@Override
	public CustomerProduct getItem(int position) {
		return customerProductsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		CustomerProduct product = getItem(position);
		Long id = rowIds.get(product);
		if (id == null) {
			// Ids start at 1 and follow the order in which products are first asked for: the first
			// object gets 1 and the next new one gets 2. Entries are never removed, so an id is
			// not reused while this adapter lives.
			id = (long) rowIds.size() + 1;
			rowIds.put(product, id);
		}
		return id;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_product_stock_count, parent, false);
		}
		CustomerProduct product = getItem(position);
		TextView txtQuantity = convertView.findViewById(R.id.txtQuantity);
		TextView txtNormStock = convertView.findViewById(R.id.txtNormStock);
		TextView txtStdDelivery = convertView.findViewById(R.id.txtStdDelivery);

		((TextView) convertView.findViewById(R.id.txtProductDescription)).setText(product.getProductDescription());
		((TextView) convertView.findViewById(R.id.txtSizeDescription)).setText(
				product.getSizeDescription() + " " + (product.getFinMethodDescription() != null ? product.getFinMethodDescription() : ""));
		// Ordered products (standard delivery) show their order, signed; others their count.
		if (product.getOrderingMethod() == 2) {
			// A counted, extraless product with quantity 3 shows "+3" inside lblOrder, and
			// quantity -2 shows "-2". An uncounted one gets the label with an empty value.
			txtQuantity.setText(product.isCounted()
					? activity.getString(R.string.lblOrder, (product.getQuantity() > 0 && product.isExtralessYN() ? "+" : "") + product.getQuantity())
					: activity.getString(R.string.lblOrder, ""));
		} else {
			// A product that is not counted, not scanned and at zero shows a blank rather than
			// "0".
			txtQuantity.setText(product.isCounted() || product.isScanned() || product.getQuantity() != 0
					? String.valueOf(product.getQuantity()) : "");
		}
		// Scanned takes precedence over counted, so a product that is both is blue.
		if (product.isScanned()) {
			txtQuantity.setTextColor(ContextCompat.getColor(activity, R.color.textColorBlue));
		} else if (product.isCounted()) {
			txtQuantity.setTextColor(ContextCompat.getColor(activity, R.color.textColorGreen));
		} else {
			txtQuantity.setTextColor(ContextCompat.getColor(activity, R.color.textColorRed));
		}
		// The preferences are read on every bind, so a change shows up at the next redraw.
		txtNormStock.setVisibility(LinenAssistantApp.getDevicePreferences().isShowNormStockLevel() ? View.VISIBLE : View.GONE);
		txtNormStock.setText(activity.getString(R.string.lblNormStock, product.getNormStockQty()));
		// Standard delivery is shown only for ordering method 2, and only when its preference is
		// on.
		txtStdDelivery.setVisibility(product.getOrderingMethod() == 2
				&& LinenAssistantApp.getDevicePreferences().isShowStandardDeliveryQty() ? View.VISIBLE : View.GONE);
		txtStdDelivery.setText(activity.getString(R.string.lblStandardDelivery, product.getStandardDeliveryQty()));
		// Departments ordered through another channel are shown dimmed.
		convertView.setAlpha(progressStatus == 3L || progressStatus == 4L ? 0.5f : 1f);
		// The recycled view is returned, with every field set again above, so no value from an
		// earlier row remains.
		return convertView;
	}
}
