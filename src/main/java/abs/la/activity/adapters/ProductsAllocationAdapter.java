/*
 * Fills one allocation row per CustomerProduct, with three quantities formatted through string
 * resources.
 */
package abs.la.activity.adapters;

import abs.la.R;
import abs.la.dao.CustomerProduct;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Lists the products of an allocation: description, size, the PAR level of the day (standard
 * delivery quantity), the counted quantity (normStockQty) and the stocked quantity (quantity).
 */
public class ProductsAllocationAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	/**
	 * May be null, which shows as an empty list.
	 */
	private List<CustomerProduct> customerProducts;

	public ProductsAllocationAdapter(Activity act, List<CustomerProduct> customerProducts) {
		this.customerProducts = customerProducts;
		inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Does not notify; the caller must call notifyDataSetChanged after replacing the list.
	 */
	public void setCustomerProductsList(List<CustomerProduct> customerProducts) {
		this.customerProducts = customerProducts;
	}

	@Override
	public int getCount() {
		return customerProducts != null ? customerProducts.size() : 0;
	}

	@Override
	public CustomerProduct getItem(int position) {
		return customerProducts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_product_allocation, parent, false);
		}
		CustomerProduct product = getItem(position);
		((TextView) convertView.findViewById(R.id.txtProductDescription)).setText(product.getProductDescription());
		((TextView) convertView.findViewById(R.id.txtSizeDescription)).setText(product.getSizeDescription());
		// The row view's own context is used for the string resources, so the adapter keeps no
		// context of its own.
		Context context = convertView.getContext();
		((TextView) convertView.findViewById(R.id.txtParLevel)).setText(context.getString(R.string.txtParLevelValue, product.getStandardDeliveryQty()));
		((TextView) convertView.findViewById(R.id.txtCounted)).setText(context.getString(R.string.txtCountedValue, product.getNormStockQty()));
		((TextView) convertView.findViewById(R.id.txtStocked)).setText(context.getString(R.string.txtStockedValue, product.getQuantity()));
		return convertView;
	}
}
