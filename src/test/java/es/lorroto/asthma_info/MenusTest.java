/*
 * Robolectric tests of the main screen's menus and dialogs. They cover the donation prompt on the
 * third start, the donation flow that ends in an SMS intent, and back handling across the donation
 * views, also after recreation. They also cover the pages and outside intents that menu rows
 * start, the pollution maps, the contact and offers submenus, and DialogHelper's dialog builders.
 * Rows are tapped through AppDriver, and page() opens each started WebviewActivity to check its
 * title and loaded address.
 */
package es.lorroto.asthma_info;

import static es.lorroto.asthma_info.AppDriver.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import es.lorroto.asthma_info.helper.DialogHelper;
import es.lorroto.asthma_info.helper.FunctionHelper;
import es.lorroto.asthma_info.icecream.ui.AngeboteActivity;
import es.lorroto.asthma_info.icecream.ui.KontaktActivity;
import es.lorroto.asthma_info.icecream.ui.ListMenuFragment;
import es.lorroto.asthma_info.icecream.ui.MainActivity;
import es.lorroto.asthma_info.icecream.ui.PolutionActivity;
import es.lorroto.asthma_info.icecream.ui.WebviewActivity;
import es.lorroto.asthma_info.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MenusTest {

    /**
     * Idles first so that a dialog fragment shown during onCreate or after a click is attached
     * before the lookup by tag.
     */
    static DialogFragment dialog(MainActivity main, String tag) {
        idle();
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Each new MainActivity counts as a start. The first two show no prompt, the third shows the
     * alert_three prompt and a fourth shows none again, so the count persists between instances
     * and the prompt comes only once.
     */
    @Test
    public void thirdStartAsksOnceForADonationAndYesOpensTheDonationTab() {
        MainActivity main = MainScreenTest.start();
        assertNull(dialog(main, "alert_dialog"));
        assertNull(dialog(Robolectric.setupActivity(MainActivity.class), "alert_dialog"));
        main = Robolectric.setupActivity(MainActivity.class);
        DialogFragment ask = dialog(main, "alert_dialog");
        assertEquals(main.getString(R.string.alert_three),
                ((TextView) ask.getView().findViewById(R.id.tv_message)).getText().toString());
        // Yes thanks the user and moves the pager to the donation tab.
        ask.getView().findViewById(R.id.btn_yes).performClick();
        DialogFragment thanks = dialog(main, "thanks");
        assertEquals(main.getString(R.string.thanks_dialog),
                ((TextView) thanks.getView().findViewById(R.id.tv_message)).getText().toString());
        assertEquals(MainActivity.TAB_SPENDEN, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertNull(dialog(Robolectric.setupActivity(MainActivity.class), "alert_dialog"));
    }

    @Test
    public void donationSendsTheChosenAmountBySmsAndBackStepsThroughTheViews() {
        MainActivity main = MainScreenTest.start();
        main.getActionBar().setSelectedNavigationItem(MainActivity.TAB_SPENDEN);
        idle();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // The fragment is fetched from the pager adapter to reach the donation views.
        View donation = ((FragmentPagerAdapter) pager.getAdapter()).getItem(MainActivity.TAB_SPENDEN).getView();
        ViewFlipper views = donation.findViewById(R.id.vf_donation);

        donation.findViewById(R.id.btn_donation).performClick();
        assertEquals(1, views.getDisplayedChild());
        ((SeekBar) donation.findViewById(R.id.sb_money)).setProgress(19);
        ((SeekBar) donation.findViewById(R.id.sb_money)).setProgress(3);
        // Setting 19 first makes the later 3 a real change, since SeekBar calls its listener only
        // when the value changes; progress 3 must show 20.
        assertEquals("20", ((TextView) donation.findViewById(R.id.tv_money)).getText().toString());
        donation.findViewById(R.id.btn_next_donation).performClick();
        assertEquals(2, views.getDisplayedChild());
        // The SMS goes out as an ACTION_VIEW intent to number 488, with the amount and currency at
        // the end of the body.
        donation.findViewById(R.id.btn_send_sms).performClick();
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:488", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").endsWith(" 20 CHF"));

        // Back steps the flipper one view at a time, whether it comes from the donation's back
        // button, the back menu item or the system back key. Only on the first view does back
        // finish the activity.
        donation.findViewById(R.id.btn_back).performClick();
        assertEquals(1, views.getDisplayedChild());
        donation.findViewById(R.id.btn_next_donation).performClick();
        shadowOf(main).clickMenuItem(R.id.action_back);
        assertEquals(1, views.getDisplayedChild());
        main.onBackPressed();
        assertEquals(0, views.getDisplayedChild());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * After recreate(), the restored activity must still route back to the donation fragment,
     * stepping its flipper to view 0 instead of finishing.
     */
    @Test
    public void afterRecreationBackStillStepsBackThroughTheDonationViews() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screen.get().getActionBar().setSelectedNavigationItem(MainActivity.TAB_SPENDEN);
        idle();
        MainActivity main = screen.recreate().get();
        main.getActionBar().setSelectedNavigationItem(MainActivity.TAB_SPENDEN);
        idle();
        main.findViewById(R.id.btn_donation).performClick();
        main.onBackPressed();
        assertEquals(0, ((ViewFlipper) main.findViewById(R.id.vf_donation)).getDisplayedChild());
        assertFalse(main.isFinishing());
    }

    /** Taps a row of a list, opens the page it starts and checks its title and address. */
    static WebviewActivity page(android.app.Activity from, ListView list, int row, String url) throws Exception {
        // The row text becomes the page title and the WebView is the first content child. For
        // asset addresses the file is opened from the assets, so a missing page fails the test. A
        // null url skips the address checks.
        Intent intent = AppDriver.tap(from, list, row);
        WebviewActivity page = AppDriver.<WebviewActivity>open(intent).get();
        assertEquals(list.getItemAtPosition(row), page.getActionBar().getTitle());
        WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        if (url != null) {
            assertEquals(url, shadowOf(view).getLastLoadedUrl());
            if (url.startsWith(ASSETS))
                page.getAssets().open(url.substring(ASSETS.length())).close();
        }
        return page;
    }

    /**
     * Prefix of addresses that WebView resolves to the app's assets folder; page() strips it to
     * open the asset.
     */
    static final String ASSETS = "file:///android_asset/";

    /**
     * Each of these rows must load its page: the operation row, the eight guide rows mapped
     * through GUIDE_URL, the three consecutive legal rows of the More tab and two meteo rows.
     */
    @Test
    public void menuRowsLoadTheirPages() throws Exception {
        MainActivity main = MainScreenTest.start();
        page(main, AppDriver.tabList(main, MainActivity.TAB_TEST), ListMenuFragment.TEST_MENU_OPERATION,
                ASSETS + "html/de/operation.html");
        ListView guide = AppDriver.tabList(main, MainActivity.TAB_RATGEBER);
        for (int row = 0; row < 8; row++)
            page(main, guide, row, ASSETS + "html/de/" + FunctionHelper.GUIDE_URL[row]);
        ListView more = AppDriver.tabList(main, MainActivity.TAB_MORE);
        String[] pages = { "impressum", "disclaimer", "copyright" };
        for (int i = 0; i < pages.length; i++)
            page(main, more, ListMenuFragment.MORE_MENU_IMPRESUM + i, ASSETS + "html/de/" + pages[i] + ".html");
        ListView meteo = AppDriver.tabList(main, MainActivity.TAB_METEO);
        // The newsletter address comes from a string resource, while the news address is fixed.
        page(main, meteo, ListMenuFragment.METEO_MENU_POLLEN_NEWSLETTER, main.getString(R.string.meteo_menu_pollen_newsletter));
        page(main, meteo, ListMenuFragment.METEO_MENU_POLLEN_NEWS,
                "http://links.allergy-centre.example/ongktoh?lang=de&contentonly=info?origin=Asthma-Info+App");

        // This row leaves the app: it starts an ACTION_VIEW for a store listing instead of a
        // WebviewActivity.
        meteo.performItemClick(null, ListMenuFragment.METEO_MENU_POLLEN_SWISS, 0);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=ch.admin.meteoswiss&hl=de", store.getDataString());
    }

    /**
     * Each pollution row opens a zoomable page whose content extra, a single img tag, is loaded
     * inline rather than from an address, so page() gets null for the url.
     */
    @Test
    public void pollutionRowsShowTheirMapInline() throws Exception {
        MainActivity main = MainScreenTest.start();
        Intent intent = AppDriver.tap(main, AppDriver.tabList(main, MainActivity.TAB_METEO), ListMenuFragment.METEO_MENU_POLUTION);
        PolutionActivity polution = AppDriver.<PolutionActivity>open(intent).get();
        ListView rows = polution.findViewById(R.id.lv_menu);
        assertEquals(2, rows.getCount());
        for (int row = 0; row < 2; row++) {
            WebviewActivity page = page(polution, rows, row, null);
            assertTrue(page.getIntent().getBooleanExtra("adjust_zoom", false));
            WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
            String html = shadowOf(view).getLastLoadDataWithBaseURL().data;
            assertEquals(page.getIntent().getStringExtra("content"), html);
            assertTrue(html, html.startsWith("<img src=\"http://www.bafu.admin.ch/") && html.endsWith("&lang=de\"/>"));
        }
    }

    @Test
    public void contactRowsOpenOffersAndWebPages() throws Exception {
        MainActivity main = MainScreenTest.start();
        // Guide row 8, right after the eight page rows, opens the contact submenu with its own
        // title and header.
        Intent intent = AppDriver.tap(main, AppDriver.tabList(main, MainActivity.TAB_RATGEBER), 8);
        KontaktActivity kontakt = AppDriver.<KontaktActivity>open(intent).get();
        assertEquals("Kontakt und Fragen", kontakt.getActionBar().getTitle());
        assertEquals(main.getString(R.string.ratgeber_header_title),
                ((TextView) kontakt.findViewById(R.id.tv_title)).getText().toString());
        ListView rows = kontakt.findViewById(R.id.lv_menu);
        assertEquals(4, rows.getCount());
        int[] urls = { R.string.kontakt_menu_infoline, R.string.kontakt_menu_newsletter, R.string.kontakt_menu_membership };
        // Rows 1 to 3 open pages whose addresses are the infoline, newsletter and membership
        // strings.
        for (int row = 1; row < 4; row++)
            page(kontakt, rows, row, main.getString(urls[row - 1]));

        // The offers row opens a further submenu with a visible header and three page rows.
        AngeboteActivity angebote = AppDriver.<AngeboteActivity>open(
                AppDriver.tap(kontakt, rows, ListMenuFragment.KONTAKT_MENU_ANGEBOTE)).get();
        assertEquals("Angebote", angebote.getActionBar().getTitle());
        assertEquals(View.VISIBLE, angebote.findViewById(R.id.ll_header).getVisibility());
        assertEquals(main.getString(R.string.angebot_header_title),
                ((TextView) angebote.findViewById(R.id.tv_title)).getText().toString());
        rows = angebote.findViewById(R.id.lv_menu);
        assertEquals(3, rows.getCount());
        urls = new int[] { R.string.angebote_menu_brochures, R.string.angebote_menu_training, R.string.angebote_menu_camp };
        for (int row = 0; row < 3; row++)
            page(angebote, rows, row, main.getString(urls[row]));
    }

    @Test
    public void dialogHelperShowsItsDialogsWithTheirTextsAndButtons() {
        MainActivity main = MainScreenTest.start();
        DialogHelper helper = DialogHelper.getDialogHelper();
        final boolean[] yes = new boolean[1];
        // The positive button must run the given listener and close the dialog; the negative label
        // is "Nein".
        AlertDialog ask = helper.getYesNoDialog(main, R.string.alert_three, R.string.yes, R.string.no,
                (d, w) -> yes[0] = true, null);
        ask.show();
        assertEquals(main.getString(R.string.alert_three), shadowOf(ask).getMessage().toString());
        assertEquals("Nein", ask.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(yes[0]);
        assertFalse(ask.isShowing());

        // The plain alert cannot be cancelled and closes only through its neutral button.
        AlertDialog alert = helper.getAlertDialog(main, R.string.thanks_dialog);
        alert.show();
        assertEquals(main.getString(R.string.thanks_dialog), shadowOf(alert).getMessage().toString());
        assertFalse(shadowOf(alert).isCancelable());
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(alert.isShowing());

        // The custom dialog takes its title from the string and its content from the given layout,
        // here alert_dialog with its close button.
        Dialog custom = helper.getCustomDialog(main, R.layout.alert_dialog, R.string.title_settings);
        custom.show();
        assertEquals(main.getString(R.string.title_settings), shadowOf(custom).getTitle().toString());
        assertTrue(custom.findViewById(R.id.btn_close) instanceof Button);

        // The refresh dialog cannot be cancelled and shows a ProgressBar as the first child of its
        // view.
        AlertDialog refresh = helper.InitRefreshDialog(main);
        refresh.show();
        assertTrue(refresh.isShowing());
        assertFalse(shadowOf(refresh).isCancelable());
        assertTrue(((ViewGroup) shadowOf(refresh).getView()).getChildAt(0) instanceof ProgressBar);
    }
}
