package es.lorroto.asthma_info.icecream.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

/**
 * Hosts a ListMenuFragment showing the menu the subclass names, under the "title" extra when one
 * is given.
 */
public abstract class ListMenuActivity extends FragmentActivity {

	protected abstract ListMenuFragment.Menus getMenu();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		String title = getIntent().getStringExtra("title");
		if (title != null)
			getActionBar().setTitle(title);

		// A recreated activity gets its fragment back from the fragment manager.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, ListMenuFragment.getNewInstance(getMenu())).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
