/*
 * Extends the Bluetooth inventory activity to locate items on the floor. onCreate wires the
 * inherited reader status views and loads the wanted ScanTransaction rows for the point, product
 * and day threshold taken from the intent extras. It also sets up the list and the power bar.
 * onTagRead merges each read of a wanted item into the inherited RSSI map, and refreshData
 * rebuilds the list from that map, strongest signal first. Moving the power bar saves the power,
 * applies it to the reader when a model is set, and empties the map.
 */
package abs.la.activity.stockrotation;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.activity.BluetoothInventoryAndCountActivity;
import abs.la.dao.ConsumptionPoint;
import abs.la.dao.ScanTransaction;
import abs.la.dao.TagProperty;
import abs.la.db.DatabaseHelper;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Finds the items of one product at a department ("CP") that have been there at least the given
 * number of days (the "over" ones of StockRotationCheckActivity): the reader reads continuously,
 * and each of those items it sees is listed with its signal strength, the nearest first. The
 * power bar sets the reader's antenna power, so the search can be narrowed down.
 */
public class TagFinderActivity extends BluetoothInventoryAndCountActivity {
    private static final String TAG = TagFinderActivity.class.getName();

    public static final String EXTRA_CUSTOMER_PRODUCT_ID = "customerProductId";
    public static final String EXTRA_NUMBER_OF_DAYS = "numberOfDays";

    private SeekBar seekPower;
    private ArrayAdapter<String> tagsAdapter;
    /**
     * Starts as an empty list, so isValid has something to check even when the query fails.
     */
    private List<ScanTransaction> wantedItems = new ArrayList<ScanTransaction>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_finder);
        setTitle(R.string.titleTagFinder);
        connectivityIndicator = findViewById(R.id.conectivityIndicator);
        layoutMBA5 = findViewById(R.id.layoutMBA5);
        txtMBA5Status = findViewById(R.id.txtMBA5Status);
        initEmbiVentoryButtonLayout();
        if (isMBAReaderInUse()) {
            connectivityIndicator.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_rfid));
            layoutMBA5.setVisibility(View.VISIBLE);
        }

        currentConsumptionPoint = (ConsumptionPoint) getIntent().getSerializableExtra("CP");
        try {
            // Matches rows of transaction type 1 whose days are at or above the threshold. If the
            // extras are missing, both default to 0: product id 0, and a threshold that every
            // non-negative age meets.
            wantedItems = DatabaseHelper.getInstance().getScanTransactionDbManager().queryBuilder().where()
                    .eq(ScanTransaction.COLUMN_NAME_CONSUMPTIONPOINT, currentConsumptionPoint.getConsumptionPointId())
                    .and().eq(ScanTransaction.COLUMN_NAME_CUSTOMERPRODUCT, getIntent().getLongExtra(EXTRA_CUSTOMER_PRODUCT_ID, 0))
                    .and().eq("transactionType", (short) 1)
                    .and().ge("days", getIntent().getIntExtra(EXTRA_NUMBER_OF_DAYS, 0)).query();
        } catch (SQLException e) {
            // The failure is only logged, and the wanted list stays empty, so no read is treated
            // as a wanted item.
            LaLog.e(TAG, e.getMessage(), e);
        }

        tagsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.listTags)).setAdapter(tagsAdapter);

        seekPower = findViewById(R.id.seekPower);
        // The bar starts at the saved antenna power.
        seekPower.setProgress(LinenAssistantApp.getDevicePreferences().getAntennaPower());
        seekPower.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Found items are looked for again at the new power.
                LinenAssistantApp.getDevicePreferences().setAntennaPower(seekBar.getProgress());
                // The new power reaches the reader only when mModel is set; the preference is
                // saved either way.
                if (mModel != null) {
                    setDefaultOutputPower(mModel);
                }
                // Drops readings taken at the old power, so the list ranks only reads made at the
                // current power.
                clearMap();
                refreshData();
            }
        });
    }

    public SeekBar getPowerSeekBar() {
        return seekPower;
    }

    /** Every read of a wanted item updates its signal strength. */
    @Override
    protected void onTagRead(String epc, int rssi) {
        // Reads are ignored unless the EPC belongs to one of the wanted items loaded in onCreate.
        if (epc != null && isValid(epc, wantedItems)) {
            addOrUpdateUniqueItemsRSSI(epc, new TagProperty(epc, rssi, epc));
            playSound();
            refreshData();
        }
    }

    @Override
    protected void refreshData() {
        List<TagProperty> found = new ArrayList<TagProperty>(getUniqueItemsRSSI().values());
        // Sorts in descending RSSI: a tag at -40 is listed before one at -70.
        Collections.sort(found, (a, b) -> Integer.compare(b.getRssi(), a.getRssi()));
        tagsAdapter.clear();
        for (TagProperty tag : found) {
            tagsAdapter.add(getString(R.string.txtTagRssi, tag.getEpcNumber(), tag.getRssi()));
        }
    }

    @Override
    protected void findAndRefreshProductCount(String epc) {
    }

    @Override
    public int getCurrentTransactionType() {
        // Type 1, the same transaction type the wanted-items query filters on.
        return 1;
    }
}
