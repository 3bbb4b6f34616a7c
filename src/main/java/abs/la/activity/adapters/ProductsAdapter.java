package abs.la.activity.adapters;

import abs.la.R;
import abs.la.dao.CustomerProduct;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

/**
 * Rows of the inventory screen. The screen's product list is kept by reference, so the screen
 * only notifies after changing it. Uniquely coded products show the RFID mark, the others the
 * count mark; products not assigned to the point (added, copies) are shown in italics.
 */
public class ProductsAdapter extends BaseAdapter {

	private final Activity activity;
	private final List<CustomerProduct> customerProductsList;
	private final LayoutInflater inflater;

	public ProductsAdapter(Activity act, List<CustomerProduct> customerProductsList) {
		this.activity = act;
		this.customerProductsList = customerProductsList;
		inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public List<CustomerProduct> getCustomerProductsList() {
		return customerProductsList;
	}

	@Override
	public int getCount() {
		return customerProductsList.size();
	}

	@Override
	public CustomerProduct getItem(int position) {
		return customerProductsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_product, parent, false);
		}
		CustomerProduct product = getItem(position);
		((ImageView) convertView.findViewById(R.id.imgType)).setImageResource("Y".equalsIgnoreCase(product.isUniquelyCodedYN())
				? R.drawable.ic_rfid : android.R.drawable.ic_menu_edit);
		TextView txtDescription = convertView.findViewById(R.id.txtProductDescription);
		txtDescription.setText(product.getProductDescription());
		txtDescription.setTypeface(null, product.isAdded() || product.isCopy() ? Typeface.BOLD_ITALIC : Typeface.BOLD);
		((TextView) convertView.findViewById(R.id.txtSizeDescription)).setText(product.getSizeDescription());
		((TextView) convertView.findViewById(R.id.txtFinMethod)).setText(product.getFinMethodDescription());
		TextView txtQuantity = convertView.findViewById(R.id.txtQuantity);
		txtQuantity.setText(product.isCounted() || product.isScanned() || product.getQuantity() != 0
				? String.valueOf(product.getQuantity()) : "");
		// Scanned (before or read in this visit) blue, counted green, still to do red.
		if (product.isScanned() || product.isCurrentlyScanned()) {
			txtQuantity.setTextColor(ContextCompat.getColor(activity, R.color.textColorBlue));
		} else if (product.isCounted()) {
			txtQuantity.setTextColor(ContextCompat.getColor(activity, R.color.textColorGreen));
		} else {
			txtQuantity.setTextColor(ContextCompat.getColor(activity, R.color.textColorRed));
		}
		return convertView;
	}
}
