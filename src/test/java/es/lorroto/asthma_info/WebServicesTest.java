/*
 * Robolectric tests that open the app's web-service screens (sponsors, weather, pollen map) and
 * run its update check against a local MockWebServer, then assert on the requests sent and on what
 * the screens show. The server is started before each test, and ApiClient.API_BASE_URL is pointed
 * at its /aha/ path, so app requests land there and are answered from the queue in order. Each
 * answer is queued before the request that consumes it. Loading happens off the test thread, so
 * the tests poll with AppDriver.waitFor instead of asserting at once.
 */
package es.lorroto.asthma_info;

import static es.lorroto.asthma_info.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import es.lorroto.asthma_info.data.ApiClient;
import es.lorroto.asthma_info.icecream.ui.ListMenuFragment;
import es.lorroto.asthma_info.helper.Updater;
import es.lorroto.asthma_info.icecream.ui.MainActivity;
import es.lorroto.asthma_info.icecream.ui.PollenMapActivity;
import es.lorroto.asthma_info.icecream.ui.SponsorsActivity;
import es.lorroto.asthma_info.icecream.ui.WeatherActivity;
import es.lorroto.asthma_info.ui.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebServicesTest {

    /**
     * JUnit 4 makes a new instance for each test method, so each test gets an empty response queue
     * and a request count that starts at zero.
     */
    MockWebServer server = new MockWebServer();

    @Before
    public void start() throws Exception {
        server.start();
        // The static base URL is overwritten for every test. The /aha/ prefix is why asserted
        // paths read /aha/webservices/....
        ApiClient.API_BASE_URL = server.url("/aha/").toString();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /**
     * Values are concatenated without escaping, so arguments must not contain XML special
     * characters.
     */
    static String sponsor(String name, String link, String image) {
        return "<sponsor><name>" + name + "</name><link>" + link + "</link><imageUrl>" + image + "</imageUrl></sponsor>";
    }

    /**
     * The list request is sent as the screen opens, so the answer must be queued first.
     */
    SponsorsActivity openSponsors(String xml) {
        server.enqueue(new MockResponse().setBody(xml));
        return AppDriver.<SponsorsActivity>openRow(MainActivity.TAB_MORE, ListMenuFragment.MORE_MENU_SPONSORS).get();
    }

    MockResponse image() throws Exception {
        // The path is relative to the working directory, so the test must run from the module
        // root.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable-nodpi/splash_aha_640x960.png"));
        return new MockResponse().setHeader("Content-Type", "application/octet-stream").setBody(new Buffer().write(png));
    }

    @Test
    public void sponsorsAreListedAndATapShowsTheImageThatOpensTheLink() throws Exception {
        // The logo is served by the same mock server, so the image download uses a second queued
        // response.
        String imageUrl = server.url("/logo.png").toString();
        final SponsorsActivity sponsors = openSponsors("<sponsors>" + sponsor("Apotheke", "https://apotheke.example/", imageUrl)
                + sponsor("Klinik", "https://klinik.example/", imageUrl) + "</sponsors>");
        // takeRequest blocks until the first request arrives, and returns it.
        assertEquals("/aha/webservices/getsponsoren.php?secureid=YOUR_SECURE_ID&lang=de", server.takeRequest().getPath());
        final ListView list = sponsors.findViewById(R.id.lv_sponsors);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getCount());
        // Building row 1 checks that the rows keep the XML order: Apotheke first, Klinik second.
        assertEquals("Klinik", ((android.widget.TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.tv_item)).getText().toString());

        // The click starts the image download, so the image is queued before it.
        server.enqueue(image());
        list.performItemClick(null, 1, 1);
        // The flipper switches to child 1 on the click itself, before the image has loaded.
        assertEquals(1, ((ViewFlipper) sponsors.findViewById(R.id.vf_sponsors)).getDisplayedChild());
        final ImageView image = sponsors.findViewById(R.id.iv_sponsors);
        waitFor(() -> image.getDrawable() != null);
        image.performClick();
        Intent link = shadowOf(sponsors).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://klinik.example/", link.getDataString());
    }

    @Test
    public void oneSponsorOpensAtOnceAndNoListClosesTheScreen() throws Exception {
        // With exactly one sponsor, the screen skips the list and flips to the image on its own.
        // The image is queued only afterwards; MockWebServer's queue dispatcher holds the request
        // until a response exists.
        final SponsorsActivity one = openSponsors("<sponsors>" + sponsor("Apotheke", "https://apotheke.example/",
                server.url("/logo.png").toString()) + "</sponsors>");
        server.enqueue(image());
        final ViewFlipper flipper = one.findViewById(R.id.vf_sponsors);
        waitFor(() -> flipper.getDisplayedChild() == 1);

        // An empty list closes the screen, and so does an HTTP 500 further down.
        final SponsorsActivity empty = openSponsors("<sponsors></sponsors>");
        waitFor(() -> empty.isFinishing());
        server.enqueue(new MockResponse().setResponseCode(500).setBody("ERROR"));
        final SponsorsActivity failed = AppDriver.<SponsorsActivity>openRow(MainActivity.TAB_MORE,
                ListMenuFragment.MORE_MENU_SPONSORS).get();
        waitFor(() -> failed.isFinishing());
    }

    @Test
    public void weatherLoadsTheThreeReportsForTheLanguage() {
        WeatherActivity weather = AppDriver.<WeatherActivity>openRow(MainActivity.TAB_METEO,
                ListMenuFragment.METEO_MENU_WEATHER).get();
        int[] views = { R.id.wv_today, R.id.wv_middle, R.id.wv_tomorrow };
        String[] when = { "today", "mediumterm", "tomorrow" };
        for (int i = 0; i < views.length; i++) {
            // These WebViews make no request to the mock server; only the URL last given to each
            // one is checked. Index i pairs each view with its "when" value.
            String url = shadowOf((WebView) weather.findViewById(views[i])).getLastLoadedUrl();
            assertTrue(url, url.endsWith("&when=" + when[i] + "&language=de"));
        }
    }

    /**
     * The first datum carries the given class and a fixed date. The second always has class 0 and
     * the next day.
     */
    static String station(String code, int klasse) {
        return "<station station_bez=\"" + code + "\"><datum><klasse wert=\"" + klasse + "\"/>"
                + "<anzeigedatum von=\"2026-12-17 08:30:00\"/></datum><datum><klasse wert=\"0\"/>"
                + "<anzeigedatum von=\"2026-12-18 08:30:00\"/></datum></station>";
    }

    PollenMapActivity openPollenMap(MockResponse answer) {
        server.enqueue(answer);
        // The pollen URL names its own host, pollen.example, so these JVM proxy properties send
        // plain HTTP to the mock server. The request line then carries the absolute URL, which the
        // assertion below checks.
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        PollenMapActivity pollen = AppDriver.<PollenMapActivity>openRow(MainActivity.TAB_METEO,
                ListMenuFragment.METEO_MENU_POLLENMAP).get();
        // The properties may only be cleared once the request has been sent. Clearing them earlier
        // would let the app connect to the real host.
        waitFor(() -> server.getRequestCount() > 0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        try {
            assertTrue(server.takeRequest().getRequestLine()
                    .contains(" http://pollen.example/aha/getpollen.php?secureid=YOUR_SECURE_ID "));
        } catch (InterruptedException e) {
            // Wrapped so that callers need not declare InterruptedException.
            throw new AssertionError(e);
        }
        return pollen;
    }

    static GoogleMap map(PollenMapActivity activity) {
        // The returned GoogleMap records each added marker and the last camera update; it draws
        // nothing.
        return ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    @Test
    public void pollenMapMarksEachKnownStationInItsClassColour() {
        // PBE and pzh produce markers, and XXX does not, so two markers remain, in XML order. The
        // lower-case code still maps to Zürich.
        PollenMapActivity pollen = openPollenMap(new MockResponse().setBody("<pollen>" + station("PBE", 2)
                + station("XXX", 1) + station("pzh", 4) + "</pollen>"));
        final GoogleMap map = map(pollen);
        waitFor(() -> map.getCamera() != null);
        List<MarkerOptions> markers = map.getMarkers();
        assertEquals(2, markers.size());
        // The snippet is the first datum's date reformatted: "2026-12-17 08:30:00" becomes
        // "17.12.2026 08:30".
        assertEquals("Bern 17.12.2026 08:30", markers.get(0).getTitle() + " " + markers.get(0).getSnippet());
        assertEquals("Zürich", markers.get(1).getTitle());
        // Class 2 gives orange (255,165,0) and class 4 gives violet (238,130,238). Pixel (16,16)
        // lies inside the drawn shape, while the corner pixel (0,0) is fully transparent.
        assertEquals(Color.rgb(255, 165, 0), markers.get(0).getIcon().bitmap.getPixel(16, 16));
        assertEquals(Color.rgb(238, 130, 238), markers.get(1).getIcon().bitmap.getPixel(16, 16));
        assertEquals(0, Color.alpha(markers.get(1).getIcon().bitmap.getPixel(0, 0)));
        // The bounds span all markers: the smallest latitude is 46.94792 and the largest longitude
        // is 8.55.
        LatLngBounds bounds = map.getCamera().bounds;
        assertEquals(46.94792, bounds.southwest.latitude, 1e-9);
        assertEquals(8.55, bounds.northeast.longitude, 1e-9);
    }

    @Test
    public void pollenMapRendersNothingWithoutAnAnswerOrAKnownStation() throws Exception {
        // Two cases: a 503 error, and an answer whose only station is unknown.
        for (MockResponse answer : new MockResponse[] { new MockResponse().setResponseCode(503),
                new MockResponse().setBody("<pollen>" + station("XXX", 1) + "</pollen>") }) {
            PollenMapActivity pollen = openPollenMap(answer);
            // Nothing observable happens in these cases, so the test sleeps for a fixed time and
            // then idles the main looper. A null camera means moveCamera was never called.
            Thread.sleep(300);
            AppDriver.idle();
            assertTrue(map(pollen).getMarkers().isEmpty());
            assertNull(map(pollen).getCamera());
        }
    }

    @Test
    public void pollenNewsStartsThePollenAppOrItsMarketPage() {
        // The 404 answer only lets the screen open; the menu action needs no pollen data.
        PollenMapActivity pollen = openPollenMap(new MockResponse().setResponseCode(404));
        // No pollen app is installed yet, so the action opens its market page.
        shadowOf(pollen).clickMenuItem(R.id.action_pollennews);
        Intent market = shadowOf(pollen).getNextStartedActivity();
        assertEquals("market://details?id=com.getunik.aha.pollen", market.getDataString());

        PackageInfo app = new PackageInfo();
        app.packageName = "com.getunik.aha.pollen";
        // Installing the package and registering its launcher activity makes a launcher lookup for
        // it succeed. The same menu item then starts that activity.
        shadowOf(pollen.getPackageManager()).installPackage(app);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.packageName);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = app.packageName;
        info.activityInfo.name = "com.getunik.aha.pollen.MainActivity";
        shadowOf(pollen.getPackageManager()).addResolveInfoForIntent(launcher, info);
        shadowOf(pollen).clickMenuItem(R.id.action_pollennews);
        Intent started = shadowOf(pollen).getNextStartedActivity();
        assertEquals(info.activityInfo.name, started.getComponent().getClassName());
    }

    /** Runs the update check against the given answers, in the order they are asked for. */
    void check(Activity activity, String... answers) {
        for (String answer : answers)
            server.enqueue(new MockResponse().setBody(answer));
        // The check shows a ProgressDialog right away. The wait ends once the dialog closes or
        // once a successful install finishes the activity.
        Updater.check(activity, activity.getPackageName());
        final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> !progress.isShowing() || activity.isFinishing());
    }

    @Test
    public void updateCheckDownloadsOnlyAHigherVersionOfThisApp() throws Exception {
        // CHECK_URL is static and is set before the check runs.
        Updater.CHECK_URL = server.url("/check").toString();
        MainActivity main = MainScreenTest.start();
        // The NO_APP answer ends the check after one request. That request's body is JSON holding
        // the package name.
        check(main, "NO_APP");
        assertEquals("{\"package\":\"es.lorroto.asthma_info.ui\"}", server.takeRequest().getBody().readUtf8());
        // versionCode 1 is not higher than the installed version, so nothing is downloaded and the
        // request count only rises to 2.
        check(main, "{\"versionCode\":1}");
        assertEquals(2, server.getRequestCount());
        File apk = new File(main.getExternalFilesDir("apk"), "Asthma Info.apk");
        String higher = "{\"versionCode\":2,\"downloadLink\":\"" + server.url("/app.apk") + "\"}";
        // The higher version triggers a download, which brings the count to 4. The package manager
        // knows no archive info for the file, so the file is not kept and the activity stays open.
        check(main, higher, "not an apk");
        assertEquals(4, server.getRequestCount());
        assertFalse(apk.exists());
        assertFalse(main.isFinishing());

        PackageManager pm = main.getPackageManager();
        Signature signature = new Signature("0102");
        // The installed app and the archive get the same signature, so the downloaded APK is
        // accepted.
        shadowOf(pm).getInternalMutablePackageInfo(main.getPackageName()).signatures = new Signature[] { signature };
        PackageInfo archive = new PackageInfo();
        archive.packageName = main.getPackageName();
        archive.signatures = new Signature[] { signature };
        shadowOf(pm).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
        check(main, higher, "signed apk");
        // On success the activity finishes and starts an install intent. The intent has the APK
        // MIME type and a file URI, and the file holds the downloaded body.
        assertTrue(main.isFinishing());
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("signed apk", new String(Files.readAllBytes(apk.toPath())));
    }
}
