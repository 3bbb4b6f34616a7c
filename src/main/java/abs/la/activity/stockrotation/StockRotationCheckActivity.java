/*
 * Lists the stock rotation products of the consumption point passed as the "CP" extra, for the
 * current number of days, and opens TagFinderActivity for a tapped product. The adapter reads the
 * products list directly; refreshData refills that list in place and notifies the adapter, so the
 * adapter must exist before the first refreshData at the end of onCreate. Each edit of the days
 * field runs the query again.
 */
package abs.la.activity.stockrotation;

import abs.la.R;
import abs.la.dao.ConsumptionPoint;
import abs.la.dao.StockRotationProduct;
import abs.la.db.DatabaseHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-only stock rotation of a department ("CP"): per product, how many of the items scanned
 * there in the inventory have fewer days than the number typed (under) and how many have at least
 * that many (over). Tapping a product opens TagFinderActivity for its "over" items.
 */
public class StockRotationCheckActivity extends Activity {

    /** The number of days shown first. */
    private static final int DEFAULT_NUMBER_OF_DAYS = 7;

    private ConsumptionPoint currentConsumptionPoint;
    /**
     * Used both by the query and by the intent to TagFinderActivity, so the finder applies the
     * same threshold as the list on screen.
     */
    private int numberOfDays = DEFAULT_NUMBER_OF_DAYS;
    /**
     * Cleared and refilled but never reassigned, so the adapter keeps reading the same list
     * object.
     */
    private final List<StockRotationProduct> products = new ArrayList<StockRotationProduct>();
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_rotation_check);
        setTitle(R.string.titleStockRotation);
        currentConsumptionPoint = (ConsumptionPoint) getIntent().getSerializableExtra("CP");

        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return products.size();
            }

            @Override
            public StockRotationProduct getItem(int position) {
                return products.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Rows have no stable id of their own, so the position serves as one.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // Recycled rows are reused; a new row is inflated only when the list supplies
                    // none.
                    convertView = getLayoutInflater().inflate(R.layout.list_item_stock_rotation, parent, false);
                }
                StockRotationProduct product = getItem(position);
                ((TextView) convertView.findViewById(R.id.txtProductDescription)).setText(product.getProductDescription());
                ((TextView) convertView.findViewById(R.id.txtSizeDescription)).setText(product.getSizeDescription() + " "
                        + (product.getFinMethodDescription() != null ? product.getFinMethodDescription() : ""));
                ((TextView) convertView.findViewById(R.id.txtUnderQty)).setText(String.valueOf((long) product.getUnderQty()));
                ((TextView) convertView.findViewById(R.id.txtOverQty)).setText(String.valueOf((long) product.getOverQty()));
                return convertView;
            }
        };
        ListView listView = findViewById(R.id.listStockRotation);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Passes the point, the product id and the day count under the keys TagFinderActivity
            // reads.
            Intent intent = new Intent(this, TagFinderActivity.class);
            intent.putExtra("CP", currentConsumptionPoint);
            intent.putExtra(TagFinderActivity.EXTRA_CUSTOMER_PRODUCT_ID, products.get(position).getCustomerProductId());
            intent.putExtra(TagFinderActivity.EXTRA_NUMBER_OF_DAYS, numberOfDays);
            startActivity(intent);
            // Slides leftward on opening; the back key below slides the opposite way.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        });

        EditText editNumberOfDays = findViewById(R.id.editNumberOfDays);
        editNumberOfDays.setText(String.valueOf(numberOfDays));
        editNumberOfDays.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The list follows each number typed; an empty field keeps the last one.
                if (s.length() > 0) {
                    // Every change re-queries: typing 14 runs one query for 1 and another for 14.
                    numberOfDays = Integer.parseInt(s.toString());
                    refreshData();
                }
            }
        });
        // First load with the default of 7 days.
        refreshData();
    }

    private void refreshData() {
        products.clear();
        products.addAll(DatabaseHelper.getInstance().getCustomerProductDbManager()
                .getStockRotationProducts(currentConsumptionPoint.getConsumptionPointId(), numberOfDays));
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen with a rightward slide, the reverse of the slide used when
        // opening a finder.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
