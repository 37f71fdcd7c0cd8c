package kz.selrerex;

import android.os.Bundle;
import android.widget.SimpleAdapter;

import kz.selrerex.tc.R;

/**
 * Lists every task: its number, its info and "shown solved  points/level".
 */
public class ListActivity extends android.app.ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new SimpleAdapter(this, new DbHelper(this).showListTasks(),
				R.layout.list_item, new String[] { "image", "text", "checked" },
				new int[] { R.id.image, R.id.text, R.id.checked }));
	}
}
