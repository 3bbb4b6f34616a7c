/*
 * Shows the customers linked to one web user and starts the sync-action choice for the one tapped.
 * onCreate picks the user, getCustomers reads the customers through the web-user/customer link
 * table in a single query, and the adapter draws each customer as a name row over an address row.
 */
package abs.la.activity;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.dao.Customer;
import abs.la.dao.WebUser;
import abs.la.dao.WebUserCustomer;
import abs.la.db.DatabaseHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the customers of the web user (extra "webUser", else the logged-in one) by name; tapping
 * one opens ChooseSyncActionActivity with it as extra "customer".
 */
public class CustomersActivity extends Activity {

    private static final String TAG = CustomersActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customers);

        // The extra takes precedence over the app-wide logged-in user; with neither, getCustomers
        // yields an empty list.
        WebUser webUser = (WebUser) getIntent().getSerializableExtra("webUser");
        if (webUser == null) {
            webUser = LinenAssistantApp.getLastLoggedInWebUser();
        }

        ListView listCustomers = (ListView) findViewById(R.id.listCustomers);
        listCustomers.setAdapter(new ArrayAdapter<Customer>(this, android.R.layout.simple_list_item_2, android.R.id.text1,
                getCustomers(webUser)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView fills text1 from the item's toString; the next lines overwrite it
                // with the name and put the address in text2.
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getCustomerName());
                ((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).getCustomerAddressString());
                return view;
            }
        });
        listCustomers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CustomersActivity.this, ChooseSyncActionActivity.class);
                intent.putExtra("customer", (Customer) parent.getItemAtPosition(position));
                startActivity(intent);
            }
        });
    }

    /**
     * Returns an empty list both for a null user and on a database error, so the screen opens
     * empty instead of failing.
     */
    private List<Customer> getCustomers(WebUser webUser) {
        if (webUser == null) {
            return new ArrayList<Customer>();
        }
        try {
            DatabaseHelper db = DatabaseHelper.getInstance();
            QueryBuilder<WebUserCustomer, Long> links = db.getWebUserCustomerDbManager().queryBuilder();
            // Subquery of the customer ids linked to this user; SelectArg binds the id as a query
            // parameter.
            links.selectColumns("customer_id").where().eq("webuser_id", new SelectArg(webUser.getWebUserId()));
            // IN against the customer table lists a customer once even if it is linked to the user
            // more than once; names are sorted ascending.
            return db.getCustomerDbManager().queryBuilder().orderBy("customerName", true)
                    .where().in("customerId", links).query();
        } catch (SQLException e) {
            LaLog.e(TAG, e.getMessage(), e);
            return new ArrayList<Customer>();
        }
    }
}
