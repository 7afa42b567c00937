/*
 * Opens the ListMenuActivity screen on ListMenuFragment's Polution menu.
 */
package es.lorroto.asthma_info.icecream.ui;

public class PolutionActivity extends ListMenuActivity {

	@Override
	protected ListMenuFragment.Menus getMenu() {
		return ListMenuFragment.Menus.Polution;
	}
}
