package com.zalralor.devpackage.locations;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * List of the locations handed over by the map (extra "locations"), one row of name and address
 * each. The toolbar's map icon toggles back to the map the same way the map toggles here.
 */
public class LocationsListActivity extends BaseActivity {

	private List<DataRow> locations;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plain);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		configToolBar(Utils.isEmpty(title) ? getString(R.string.locations) : title);
		// The map icon does the toggling.
		addFontIconToToolBar(R.string.ic_marker).setOnClickListener(new OnToggleClickListener());

		// A copy, since the map clears its own list when it is destroyed.
		locations = new ArrayList<>();
		// Without the extra, the list stays empty.
		if (extras != null && extras.getSerializable("locations") != null)
			locations.addAll((List<DataRow>) extras.getSerializable("locations"));

		List<String> rows = new ArrayList<>();
		for (DataRow location : locations)
			rows.add(location.getValue(R.string.K_NAME) + "\n" + location.getValue(R.string.K_ADDRESS));

		ListView list = (ListView) findViewById(R.id.plain_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = (TextView) super.getView(position, convertView, parent);
				// Applies the app's text style to the row built by the stock layout.
				ViewBuilder.titleText(row, getItem(position));
				return row;
			}
		});
	}

	private class OnToggleClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(context, LocationsMapActivity.class);
			Bundle bundle = new Bundle();
			// The list goes back to the map, which then does not fetch it again; this screen
			// finishes so toggling replaces it.
			bundle.putSerializable("locations", (Serializable) locations);
			intent.putExtras(bundle);
			// Carries the title along, so the map keeps the same toolbar title.
			intent.putExtra("title", title);
			startActivity(intent);
			finish();
		}
	}
}
