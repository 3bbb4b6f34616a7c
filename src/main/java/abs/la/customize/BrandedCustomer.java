/*
 * Holds one fixed customer code constant; the private constructor stops anyone creating an
 * instance.
 */
package abs.la.customize;

public class BrandedCustomer {
	public static final String BRANDED_CUSTOMER = "RFL";
	
	private BrandedCustomer(){
	}
}
