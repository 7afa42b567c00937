/*
 * Opens the ListMenuActivity screen on ListMenuFragment's Angebote menu.
 */
package es.lorroto.asthma_info.icecream.ui;

public class AngeboteActivity extends ListMenuActivity {

	@Override
	protected ListMenuFragment.Menus getMenu() {
		return ListMenuFragment.Menus.Angebote;
	}
}
