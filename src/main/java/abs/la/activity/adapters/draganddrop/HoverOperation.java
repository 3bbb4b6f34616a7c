package abs.la.activity.adapters.draganddrop;

import abs.la.dao.CustomerProduct;

import java.util.List;

/**
 * Moves the dragged product through the list it was given (the screen's own list, not a copy),
 * so the new order is what the screen saves and what the count screens walk.
 */
public class HoverOperation {

	private final List<CustomerProduct> productList;

	public HoverOperation(List<CustomerProduct> productList) {
		this.productList = productList;
	}

	/**
	 * Swaps the rows at the two positions.
	 */
	public void swap(int from, int to) {
		productList.set(to, productList.set(from, productList.get(to)));
	}

	public List<CustomerProduct> getProductList() {
		return productList;
	}
}
