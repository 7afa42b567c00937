/*
 * Opens the ListMenuActivity screen on ListMenuFragment's Kontact menu.
 */
package es.lorroto.asthma_info.icecream.ui;

public class KontaktActivity extends ListMenuActivity {

	@Override
	protected ListMenuFragment.Menus getMenu() {
		return ListMenuFragment.Menus.Kontact;
	}
}
