package es.lorroto.asthma_info;

import android.app.ActionBar;
import android.widget.ListView;

import es.lorroto.asthma_info.icecream.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command, not a test: runs the app from its launcher activity in Robolectric, lets
 * the splash pass and prints what the main screen shows. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() {
        MainActivity main = MainScreenTest.start();

        ActionBar bar = main.getActionBar();
        StringBuilder out = new StringBuilder("\n== " + main.getTitle() + " ==\nTabs:");
        for (int i = 0; i < bar.getTabCount(); i++)
            out.append(i == bar.getSelectedNavigationIndex() ? " [" : " ").append(bar.getTabAt(i).getText())
                    .append(i == bar.getSelectedNavigationIndex() ? "]" : "");

        ListView rows = AppDriver.tabList(main, bar.getSelectedNavigationIndex());
        out.append("\nRows of ").append(bar.getSelectedTab().getText()).append(':');
        for (int i = 0; i < rows.getCount(); i++)
            out.append("\n  - ").append(rows.getItemAtPosition(i));
        System.out.println(out.append('\n'));
    }
}
