/*
 * Shows pollen levels for measuring stations as coloured markers on a Google Map. On each resume,
 * GetResponse downloads an XML document on a background thread and hands it to render on the UI
 * thread. render reads each station's first date entry, places a marker at the fixed position that
 * createNewMarker assigns to the station code, tints the marker by the pollen class, and fits the
 * camera to the markers it added. The menu launches an external pollen app when it is installed,
 * and otherwise opens its store listing.
 */
package es.lorroto.asthma_info.icecream.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import es.lorroto.android.utilities.httpconnection.HttpConnectionTool;
import es.lorroto.android.utilities.xml.XMLParserTool;
import es.lorroto.asthma_info.helper.FunctionHelper;
import es.lorroto.asthma_info.ui.R;

import java.net.HttpURLConnection;
import java.text.ParseException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The map is a platform fragment, so this is a platform Activity: the support FragmentActivity
 * would inflate the map's fragment tag as a support fragment.
 */
public class PollenMapActivity extends Activity {

	FunctionHelper functionHelper = FunctionHelper.getFunctionHelper();
	HttpConnectionTool httpTool; 
	GoogleMap map;
	Drawable drawableMarker;
	XMLParserTool xmlTool;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.map_fragment);

		httpTool = new HttpConnectionTool();
		// render checks map for null before every use.
		map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
		drawableMarker = getResources().getDrawable(R.drawable.location);
		getActionBar().setTitle(R.string.title_polen);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pollenmap, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// There is no early return, so the later checks and the superclass still run after finish.
		if (item.getItemId() == android.R.id.home)
		    finish();
		if (item.getItemId() == R.id.action_pollennews){
			// If the app is installed, its launcher intent is started. If it is not, the market
			// URI opens its store page.
			if (isPackageInstalled("com.getunik.aha.pollen")){
				Intent intent = getPackageLauncher("com.getunik.aha.pollen");
				if (intent != null)
					startActivity(intent);
			}
			else
				startActivity(new Intent(
			            Intent.ACTION_VIEW,
			            Uri.parse("market://details?id=com.getunik.aha.pollen")));
		}
		if (item.getItemId() == R.id.action_back)
			this.onBackPressed();
		
		return super.onOptionsItemSelected(item);
	}
	
	private Intent getPollenNewsIntent() {
	    Intent intent = new Intent(Intent.ACTION_MAIN);
	    intent.setClassName("com.getunik.aha.pollen",
	    		"com.getunik.aha.pollen.MainActivity");
	    return intent;
	}
	
	/**
	 * getPackageInfo throws NameNotFoundException when the package is absent, which is read here
	 * as not installed.
	 */
	private boolean isPackageInstalled(String packagename) {
	    PackageManager pm = getPackageManager();
		boolean installed = false;
	    try {
	       pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
	       installed = true;
	    } catch (PackageManager.NameNotFoundException e) {
	       installed = false;
	    }
	    return installed;
	}
	
	private Intent getPackageLauncher(String packagename) {
	    PackageManager pm = getPackageManager();
		Intent launchIntent = null;
	    try {
	       pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
	       // getLaunchIntentForPackage can return null for a package without a launcher activity;
	       // the caller checks for that.
	       launchIntent = pm.getLaunchIntentForPackage(packagename);
	    } catch (PackageManager.NameNotFoundException e) {
	    	
	    }
	    return launchIntent;
	}

	@Override
	public void onResume(){
		super.onResume();
		
		// Data is fetched on every resume, not only on creation, and each result replaces the
		// markers on the same map.
		new GetResponse().execute();
		
	}	
	
	public void render(String res){
		
		// The raw response string is parsed as XML, and "station" elements are read from its root.
		InputSource is = functionHelper.convertString2InputSource(res);
		
		xmlTool = new XMLParserTool(is);
		
		Element root = xmlTool.GetRootNode();
		
		// Each station element yields at most one marker.
		NodeList list = xmlTool.GetNodeList(root, "station");
		LatLngBounds.Builder b = new LatLngBounds.Builder();
		int included = 0;

		// Each resume renders again, so the markers of the last render are removed first.
		if (map != null)
			map.clear();
		
		for (int i=0; i<list.getLength(); i++){
			
			Element e = xmlTool.GetElementFromNodeList(list, i);
			
			String name = e.getAttribute("station_bez");
			
			NodeList datums = xmlTool.GetNodeList(e, "datum");
			// Only the first datum of each station is used: its klasse "wert" gives the class, and
			// its anzeigedatum "von" gives the marker snippet.
			Element firstDate = xmlTool.GetElementFromNodeList(datums, 0);
			
			String klasse = xmlTool.GetElementFromElement(firstDate, "klasse").getAttribute("wert");
			
			String anzeigedatum = xmlTool.GetElementFromElement(firstDate, "anzeigedatum").getAttribute("von");
			
			try {
				// If the date cannot be converted, the snippet keeps the date string as received.
				anzeigedatum = functionHelper.fromSDateToEDate(anzeigedatum);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			
			MarkerOptions marker = createNewMarker(name, anzeigedatum);
			
			int clase = 0;
			
			clase = Integer.parseInt(klasse);
			
			Bitmap bitmap = null;
			
			// An unknown station code gives a null marker, and that station is skipped.
			if (map != null && marker != null){

				// Class 0 gives a green marker, 1 yellow, 2 orange, 3 red, and 4 or more violet. A
				// negative class leaves bitmap null, so no marker is added. For example, klasse
				// "2" gives an orange marker.
				if (clase == 0)
					bitmap = functionHelper.adjust(drawableMarker, FunctionHelper.TO_GREEN_COLOR);
				if (clase == 1)
					bitmap = functionHelper.adjust(drawableMarker, FunctionHelper.TO_YELLOW_COLOR);
				if (clase == 2)
					bitmap = functionHelper.adjust(drawableMarker, FunctionHelper.TO_ORANGE_COLOR);
				if (clase == 3)
					bitmap = functionHelper.adjust(drawableMarker, FunctionHelper.TO_RED_COLOR);
				if (clase >= 4)
					bitmap = functionHelper.adjust(drawableMarker, FunctionHelper.TO_VIOLET_COLOR);
				
				if (bitmap != null){
					marker.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
		        
					b.include(marker.getPosition());
					// Counts the positions fed to the bounds builder, so the camera step below
					// knows whether any exist.
					included++;
					map.addMarker(marker);
				}
			}
		}

		// LatLngBounds.Builder.build throws IllegalStateException when no position was included,
		// so the camera stays where it is when no station was recognised.
		if (map != null && included > 0){
			LatLngBounds bounds = b.build();

			// Change the padding as per needed
			CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 50);
			map.moveCamera(cu);
		}
		
	}

	/**
	 * Matches the station code case-insensitively against fourteen codes, each with a fixed
	 * position and a city title; for example, "pzh" gives a Zürich marker. Any other code returns
	 * null.
	 */
	public MarkerOptions createNewMarker(String name, String description){

		MarkerOptions mark = null;
		
		if (name.equalsIgnoreCase("PBS")){
			LatLng position = new LatLng(47.55742, 7.59257);
			mark = new MarkerOptions()
	            .title("Basel")
	            .snippet(description)
	            .position(position);
		}
		if (name.equalsIgnoreCase("PBE")){
			LatLng position = new LatLng(46.94792, 7.44461);
			mark = new MarkerOptions()
	            .title("Bern")
	            .snippet(description)
	            .position(position);
		}
		if (name.equalsIgnoreCase("PBU")){
			LatLng position = new LatLng(47.16556, 9.46999);
			mark = new MarkerOptions()
	            .title("Buchs")
	            .snippet(description)
	            .position(position);
		}
		if (name.equalsIgnoreCase("PCF")){
			LatLng position = new LatLng(47.09787, 6.82163);
			mark = new MarkerOptions()
	            .title("La Chaux-de-Fonds")
	            .snippet(description)
	            .position(position);
		}
		if (name.equalsIgnoreCase("PDS")){
			LatLng position = new LatLng(46.80012, 9.83089);
			mark = new MarkerOptions()
	            .title("Davos")
	            .snippet(description)
	            .position(position);
		}
		if (name.equalsIgnoreCase("PGE")){
			LatLng position = new LatLng(46.19839, 6.1423);
			mark = new MarkerOptions()
	            .title("Genève")
	            .snippet(description)
	            .position(position);
		}
		if (name.equalsIgnoreCase("PLS")){
			LatLng position = new LatLng(46.51996, 6.6336);
			mark = new MarkerOptions()
	            .title("Lausanne")
	            .snippet(description)
	            .position(position);
		}
		if (name.equalsIgnoreCase("PLO")){
			LatLng position = new LatLng(46.16796, 8.78898);
			mark = new MarkerOptions()
	            .title("Locarno")
	            .snippet(description)
	            .position(position);
		}
		if (name.equalsIgnoreCase("PLU")){
			LatLng position = new LatLng(46.00651, 8.95231);
			mark = new MarkerOptions()
	            .title("Lugano")
	            .snippet(description)
	            .position(position);
		}
		if (name.equalsIgnoreCase("PLZ")){
			LatLng position = new LatLng(47.05033, 8.31561);
			mark = new MarkerOptions()
	            .title("Luzern")
	            .snippet(description)
	            .position(position);
		}
		if (name.equalsIgnoreCase("PMU")){
			LatLng position = new LatLng(47.63333, 9.23333);
			mark = new MarkerOptions()
	            .title("Münsterlingen")
	            .snippet(description)
	            .position(position);
		}
		if (name.equalsIgnoreCase("PNE")){
			LatLng position = new LatLng(46.99298, 6.93193);
			mark = new MarkerOptions()
	            .title("Neuchâtel")
	            .snippet(description)
	            .position(position);
		}
		if (name.equalsIgnoreCase("PVI")){
			LatLng position = new LatLng(46.29448, 7.88521);
			mark = new MarkerOptions()
	            .title("Visp")
	            .snippet(description)
	            .position(position);
		}
		if (name.equalsIgnoreCase("PZH")){
			LatLng position = new LatLng(47.36735, 8.55000);
			mark = new MarkerOptions()
	            .title("Zürich")
	            .snippet(description)
	            .position(position);
		}
		
		return mark;
	}
	
	public class GetResponse extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... params) {
			// One-element array that the HTTP call fills with the response body.
			String[] out = new String[1];
			String url = "http://pollen.example/aha/getpollen.php?secureid=YOUR_SECURE_ID";
			int status = httpTool.GetResponse(url, null, true, out, "UTF-8", null, null, "GET");
			String xml = null;
			// Any status other than 200 returns null, so onPostExecute skips rendering and the
			// markers already on the map stay.
			if (status == HttpURLConnection.HTTP_OK)
				xml = out[0];
			return xml;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// Runs on the UI thread, which is where render touches the map.
			if (result != null)
				render(result);
		}
		
		
	}
	
}
