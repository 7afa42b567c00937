/*
 * Robolectric tests of the chart screens. Each test stores tests at fixed day offsets through
 * AppDriver and opens a chart from the Statistik row of the test tab. It then checks the plotted
 * series, the preselected zoom radio button and the left edge of the x axis.
 */
package es.lorroto.asthma_info;

import static es.lorroto.asthma_info.AppDriver.saveTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import es.lorroto.asthma_info.icecream.ui.ChartsActivity;
import es.lorroto.asthma_info.icecream.ui.GraphActivity;
import es.lorroto.asthma_info.icecream.ui.ListMenuFragment;
import es.lorroto.asthma_info.icecream.ui.MainActivity;
import es.lorroto.asthma_info.ui.R;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GraphTest {

    /**
     * One day in milliseconds (86,400,000), used to turn x-axis distances into whole days.
     */
    static final long DAY = 24L * 60 * 60 * 1000;

    GraphActivity graph;

    /**
     * Question 1 gets the peak-flow answer and questions 2 to 6 the same ACT answer. Questions 7
     * to 9 stay unanswered, because saveTest skips nulls, and question 10 gets the quality answer.
     */
    void saveTestDaysAgo(int days, String peak, String act, String quality) {
        saveTest(JournalTest.daysAgo(days), peak, act, act, act, act, act, null, null, null, quality);
    }

    /**
     * Follows the user path to the chart of the given type and returns the chart view, the first
     * child of ll_content. The asserts fix four chart rows, a chartType extra equal to the row
     * index and a bar title equal to the row text.
     */
    GraphicalView openChart(int type) {
        ChartsActivity charts = AppDriver.<ChartsActivity>openRow(MainActivity.TAB_TEST, ListMenuFragment.TEST_MENU_STATISTIK).get();
        ListView rows = charts.findViewById(R.id.lv_menu);
        assertEquals(4, rows.getCount());
        Intent intent = AppDriver.tap(charts, rows, type);
        assertEquals(type, intent.getIntExtra("chartType", -1));
        graph = AppDriver.<GraphActivity>open(intent).get();
        assertEquals(rows.getItemAtPosition(type), graph.getActionBar().getTitle());
        return (GraphicalView) ((LinearLayout) graph.findViewById(R.id.ll_content)).getChildAt(0);
    }

    boolean checked(int id) {
        return ((RadioButton) graph.findViewById(id)).isChecked();
    }

    /** Days between now and the chart's left edge. */
    long zoomDays(GraphicalView chart) {
        // Treats x values as epoch milliseconds: a left edge 5.4 days before now rounds to 5.
        return Math.round((System.currentTimeMillis() - chart.renderer.xAxisMin) / (double) DAY);
    }

    /**
     * The quality answers {option:6} and {option:4} must plot as 7 and 5 at indices 0 and 1. With
     * both tests inside a week the one-week button is preselected and the left edge lies five days
     * back; tapping six months moves it to 180 days.
     */
    @Test
    public void qualityChartPlotsEachTestAndReZooms() {
        saveTestDaysAgo(1, "{option1:4,option2:0,option3:0}", "{option:2}", "{option:6}");
        saveTestDaysAgo(2, "{option1:3,option2:0,option3:0}", "{option:2}", "{option:4}");
        GraphicalView chart = openChart(2);
        XYMultipleSeriesDataset data = chart.dataset;
        assertEquals(1, data.getSeriesCount());
        assertEquals("Lebensqualität", data.getSeriesAt(0).getTitle());
        assertEquals(7.0, data.getSeriesAt(0).getY(0), 0);
        assertEquals(5.0, data.getSeriesAt(0).getY(1), 0);
        assertTrue(checked(R.id.r_1w));
        assertEquals(5, zoomDays(chart));

        graph.findViewById(R.id.r_6m).performClick();
        assertEquals(180, zoomDays(chart));
    }

    /**
     * A test ten days back lies outside one week, so the three-month button with a 90-day left
     * edge is expected. The peak answer {option1:4,option2:2,option3:0} plots as 42, the value
     * JournalTest shows as 420 l/min, and each of the three series gets its own renderer.
     */
    @Test
    public void allThreeChartScalesPeakFlowAndZoomsToThreeMonthsPastAWeek() {
        saveTestDaysAgo(1, "{option1:4,option2:2,option3:0}", "{option:2}", "{option:6}");
        saveTestDaysAgo(10, "{option1:3,option2:0,option3:0}", "{option:3}", "{option:4}");
        GraphicalView chart = openChart(3);
        XYMultipleSeriesDataset data = chart.dataset;
        assertEquals(3, data.getSeriesCount());
        assertEquals(42.0, data.getSeriesAt(0).getY(0), 0);
        assertEquals(25.0, data.getSeriesAt(1).getY(0), 0);
        assertEquals(5.0, data.getSeriesAt(1).getY(1), 0);
        assertEquals(7.0, data.getSeriesAt(2).getY(0), 0);
        assertEquals(3, chart.renderer.getSeriesRendererCount());
        assertTrue(checked(R.id.r_3m));
        assertEquals(90, zoomDays(chart));
    }
}
