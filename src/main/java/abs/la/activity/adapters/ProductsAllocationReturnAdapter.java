package abs.la.activity.adapters;

import abs.la.dao.CustomerProduct;

import android.app.Activity;
import android.content.Context;

import java.util.List;

/**
 * Lists the products of a return with the quantity returned so far on the chosen day; the rows
 * are those of the add extra list.
 */
public class ProductsAllocationReturnAdapter extends ProductsAllocationAddExtraAdapter {

	public ProductsAllocationReturnAdapter(Context context, Activity act, List<CustomerProduct> customerProducts) {
		super(context, act, customerProducts);
	}
}
