/*
 * Shows one of seven string-array menus in a list and turns each tap into an Intent for another
 * screen. A caller builds the fragment with getNewInstance, which stores the chosen Menus value in
 * the arguments bundle. Once the view is inflated, onViewCreated calls initMenu, which reads that
 * value back, picks the string array, optionally shows a title header, attaches an ArrayAdapter
 * and installs the click listener for that menu. Each listener maps the clicked position to a
 * target through the int constants below, and uses menu_list, filled by initMenu, for the title
 * passed to the next screen.
 */
package es.lorroto.asthma_info.icecream.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import es.lorroto.asthma_info.helper.DbHelper;
import es.lorroto.asthma_info.helper.FunctionHelper;
import es.lorroto.asthma_info.ui.R;

public class ListMenuFragment extends Fragment
{

    /**
     * Selects which string array, header and click listener initMenu uses; it travels as a
     * Serializable argument, which every enum supports by default.
     */
    public enum Menus
    {
        Test, Polution, Meteo, Guide, More, Kontact, Angebote
    }

    /**
     * Labels of the current menu, set by initMenu; the listeners index it with the clicked
     * position, so its order must match that menu's position constants.
     */
    String[] menu_list = null;
    /**
     * Menu type read from the arguments; it stays null when none was supplied, and initMenu then
     * leaves the list without an adapter or listener.
     */
    Menus menu;

    DbHelper dbHelper;

    /**
     * Bundle key under which getNewInstance stores the Menus value and initMenu reads it back.
     */
    public static final String ARGUMENT_MENU_TYPE = "MENU_TYPE";

    //menu items for test
    public static final int TEST_MENU_OPERATION = 0;
    /**
     * Like every position constant here, this must equal the index of the matching entry in the
     * menu's string array, because the listeners switch on the raw list position; reordering an
     * array without updating these values opens the wrong screen.
     */
    public static final int TEST_MENU_TEST = 1;
    public static final int TEST_MENU_STATISTIK = 2;
    public static final int TEST_MENU_JOURNAL = 3;
    public static final int TEST_MENU_MEDIKAMENTE = 4;

    //menu items for polution
    public static final int POLUTION_MENU_OZONE = 0;
    public static final int POLUTION_MENU_FEINSTAUB = 1;

    //menu items for meteo
    public static final int METEO_MENU_WEATHER = 0;
    public static final int METEO_MENU_POLUTION = 1;
    public static final int METEO_MENU_POLLENMAP = 2;
    public static final int METEO_MENU_POLLEN_NEWSLETTER = 3;
    public static final int METEO_MENU_POLLEN_NEWS = 4;
    /**
     * The last meteo entry leaves the app: its listener hands an external link to ACTION_VIEW
     * instead of opening an in-app screen.
     */
    public static final int METEO_MENU_POLLEN_SWISS = 5;

    //menu items for more
    public static final int MORE_MENU_SETTINGS = 0;
    public static final int MORE_MENU_SPONSORS = 1;
    /**
     * Positions 2 to 4 of the More list open bundled HTML files with fixed names, taken from the
     * asset folder of the current language.
     */
    public static final int MORE_MENU_IMPRESUM = 2;
    public static final int MORE_MENU_DISCLAIMER = 3;
    public static final int MORE_MENU_COPYRIGHT = 4;

    //menu items for kontakt
    public static final int KONTAKT_MENU_ANGEBOTE = 0;
    /**
     * Only position 0 of the contact list opens a native screen; the other three load URLs taken
     * from string resources.
     */
    public static final int KONTAKT_MENU_INFOLINE = 1;
    public static final int KONTAKT_MENU_NEWSLETTER = 2;
    public static final int KONTAKT_MENU_MEMBERSHIP = 3;

    //menu items for angebote
    public static final int ANGEBOTE_MENU_BROCHURES = 0;
    public static final int ANGEBOTE_MENU_TRAINING = 1;
    public static final int ANGEBOTE_MENU_CAMP = 2;


    //UI elements
    ListView lv_menu;
    /**
     * Header block shown only for Guide, Kontact and Angebote; initMenu hides it first, so the
     * other menus never show it.
     */
    LinearLayout ll_header;
    TextView tv_title;
    TextView tv_subtitle;


    /**
     * Keeps the type in the arguments bundle rather than in a field, so it survives when the
     * framework recreates the fragment through its no-argument constructor and reapplies the
     * arguments.
     */
    public static ListMenuFragment getNewInstance(Menus type)
    {
        ListMenuFragment listMenuFragment = new ListMenuFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARGUMENT_MENU_TYPE, type);
        listMenuFragment.setArguments(args);

        return listMenuFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        dbHelper = new DbHelper(getActivity());

        // Enrols the fragment in options-menu callbacks such as onPrepareOptionsMenu below.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.list_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView, so the findViewById calls inside initMenu can reach the list
        // and header views.
        initMenu(view);
    }

    /*
     * MENU METHODS
     */

    public void initMenu(View v)
    {

        // Both checks keep a missing bundle or key from reaching the cast; in that case menu keeps
        // its current value, null for a fresh instance.
        if (getArguments() != null && getArguments().getSerializable(ARGUMENT_MENU_TYPE) != null)
        {
            menu = (Menus) getArguments().getSerializable(ARGUMENT_MENU_TYPE);
        }

        lv_menu = (ListView) v.findViewById(R.id.lv_menu);
        ll_header = (LinearLayout) v.findViewById(R.id.ll_header);
        tv_title = (TextView) v.findViewById(R.id.tv_title);
        tv_subtitle = (TextView) v.findViewById(R.id.tv_subtitle);

        // Hidden first; only the Guide, Kontact and Angebote cases turn it back on. Guide and
        // Kontact share the same header strings, while Angebote uses its own pair.
        ll_header.setVisibility(LinearLayout.GONE);

        if (menu != null)
        {
            switch (menu)
            {
                case Test:
                    menu_list = getResources().getStringArray(R.array.test_menu);
                    initListenersTest();
                    break;
                case Polution:
                    menu_list = getResources().getStringArray(R.array.polution_menu);
                    initListenersPolution();
                    break;
                case Meteo:
                    menu_list = getResources().getStringArray(R.array.meteo_menu);
                    initListenersMeteo();
                    break;
                case Guide:
                    ll_header.setVisibility(LinearLayout.VISIBLE);
                    tv_title.setText(R.string.ratgeber_header_title);
                    tv_subtitle.setText(R.string.ratgeber_header_subtitle);
                    menu_list = getResources().getStringArray(R.array.guide_menu);
                    initListenersGuide();
                    break;
                case More:
                    menu_list = getResources().getStringArray(R.array.more_menu);
                    initListenersMore();
                    break;
                case Kontact:
                    ll_header.setVisibility(LinearLayout.VISIBLE);
                    tv_title.setText(R.string.ratgeber_header_title);
                    tv_subtitle.setText(R.string.ratgeber_header_subtitle);
                    menu_list = getResources().getStringArray(R.array.kontakt_menu);
                    initListenersKontakt();
                    break;
                case Angebote:
                    ll_header.setVisibility(LinearLayout.VISIBLE);
                    tv_title.setText(R.string.angebot_header_title);
                    tv_subtitle.setText(R.string.angebot_header_subtitle);
                    menu_list = getResources().getStringArray(R.array.angebote_menu);
                    initListenersAngebote();
                    break;
                default:
                    break;
            }

            // Guards the default case, which assigns no array.
            if (menu_list != null)
            {
                // Each label fills the tv_item TextView inside list_menu_item, and adapter
                // positions equal menu_list indices, which the listeners rely on.
                lv_menu.setAdapter(new ArrayAdapter(getActivity(), R.layout.list_menu_item,
                        R.id.tv_item, menu_list));
            }

        }

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
    }

    /*
     * LIST ITEM LISTENERS
     */

    public void initListenersTest()
    {
        // Replaces any earlier click listener on lv_menu. Position 0 opens a bundled HTML page,
        // positions 1 to 4 open native screens, and any other position starts nothing.
        lv_menu.setOnItemClickListener(new OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intentMenu = null;
                String lang = getResources().getString(R.string.lang);

                switch (position)
                {
                    case TEST_MENU_OPERATION:
                        intentMenu = new Intent(getActivity(), WebviewActivity.class);
                        intentMenu.putExtra("title", menu_list[position]);
                        // FunctionHelper.TEST_MENU is indexed by the same position, so it needs an
                        // entry at index 0 for this case.
                        intentMenu.putExtra("url",
                                "file:///android_asset/html/" + lang + "/" + FunctionHelper.TEST_MENU[position]);
                        break;
                    case TEST_MENU_TEST:
                        intentMenu = new Intent(getActivity(), QuestionsActivity.class);
                        break;
                    case TEST_MENU_STATISTIK:
                        intentMenu = new Intent(getActivity(), ChartsActivity.class);
                        break;
                    case TEST_MENU_JOURNAL:
                        intentMenu = new Intent(getActivity(), JournalActivity.class);
                        break;
                    case TEST_MENU_MEDIKAMENTE:
                        intentMenu = new Intent(getActivity(), MedikamenteActivity.class);
                        break;
                    default:
                        break;
                }

                // intentMenu stays null for positions that match no case, so such taps do nothing.
                if (intentMenu != null)
                    startActivity(intentMenu);
            }
        });
    }

    public void initListenersMeteo()
    {
        // Positions 0 to 2 open native screens, 3 and 4 open web pages in WebviewActivity with the
        // tapped label as title, and 5 passes an external link to whichever app handles
        // ACTION_VIEW.
        lv_menu.setOnItemClickListener(new OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                String lang = getResources().getString(R.string.lang);
                Intent intentMenu = null;

                switch (position)
                {

                    case METEO_MENU_WEATHER:
                        intentMenu = new Intent(getActivity(), WeatherActivity.class);
                        break;
                    case METEO_MENU_POLUTION:
                        intentMenu = new Intent(getActivity(), PolutionActivity.class);
                        break;
                    case METEO_MENU_POLLENMAP:
                        intentMenu = new Intent(getActivity(), PollenMapActivity.class);
                        break;
                    case METEO_MENU_POLLEN_NEWSLETTER:
                        intentMenu = new Intent(getActivity(), WebviewActivity.class);
                        intentMenu.putExtra("title", menu_list[position]);
                        // The newsletter address comes from a string resource, so it can differ
                        // per language without any code change.
                        intentMenu.putExtra("url", getString(R.string.meteo_menu_pollen_newsletter));
                        break;
                    case METEO_MENU_POLLEN_NEWS:
                        intentMenu = new Intent(getActivity(), WebviewActivity.class);
                        intentMenu.putExtra("title", menu_list[position]);
                        // The language code is spliced into the query string, so the page follows
                        // the app's locale.
                        intentMenu.putExtra("url", "http://links.allergy-centre.example/ongktoh?lang=" + lang
                                + "&contentonly=info?origin=Asthma-Info+App");
                        break;
                    case METEO_MENU_POLLEN_SWISS:
                        // ACTION_VIEW with an https Uri lets the system choose the handling app;
                        // lang is passed as the hl query parameter.
                        intentMenu = new Intent(Intent.ACTION_VIEW, Uri
                                .parse("https://play.google.com/store/apps/details?id=ch.admin.meteoswiss&hl=" + lang));
                    default:
                        break;
                }

                if (intentMenu != null)
                    startActivity(intentMenu);
            }
        });
    }

    public void initListenersGuide()
    {
        // Every position except 8 opens a bundled HTML page, so FunctionHelper.GUIDE_URL needs an
        // entry at each of those positions; position 8 opens KontaktActivity with only a title.
        lv_menu.setOnItemClickListener(new OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                String lang = getResources().getString(R.string.lang);
                Intent intentMenu = null;

                switch (position)
                {
                    // 8 is a literal index into guide_menu, so inserting an entry before it in
                    // that array changes which item opens KontaktActivity.
                    case 8:
                        intentMenu = new Intent(getActivity(), KontaktActivity.class);
                        intentMenu.putExtra("title", menu_list[position]);
                        break;
                    default:
                        intentMenu = new Intent(getActivity(), WebviewActivity.class);
                        intentMenu.putExtra("title", menu_list[position]);
                        intentMenu.putExtra("url", "file:///android_asset/html/" + lang + "/"
                                + FunctionHelper.GUIDE_URL[position]);
                }

                if (intentMenu != null)
                    startActivity(intentMenu);
            }
        });

    }

    public void initListenersMore()
    {
        // Positions 0 and 1 open native screens and 2 to 4 open HTML assets; a position outside 0
        // to 4 matches no case, leaves intent null and starts nothing.
        lv_menu.setOnItemClickListener(new OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int pos, long id)
            {
                Intent intent = null;
                String lang = getResources().getString(R.string.lang);

                switch (pos)
                {
                    case MORE_MENU_SETTINGS:
                        intent = new Intent(getActivity(), SettingsActivity.class);
                        break;
                    case MORE_MENU_SPONSORS:
                        intent = new Intent(getActivity(), SponsorsActivity.class);
                        break;
                    case MORE_MENU_IMPRESUM:
                        intent = new Intent(getActivity(), WebviewActivity.class);
                        intent.putExtra("title", menu_list[pos]);
                        intent.putExtra("url", "file:///android_asset/html/" + lang + "/impressum.html");
                        break;
                    case MORE_MENU_DISCLAIMER:
                        intent = new Intent(getActivity(), WebviewActivity.class);
                        intent.putExtra("title", menu_list[pos]);
                        intent.putExtra("url", "file:///android_asset/html/" + lang + "/disclaimer.html");
                        break;
                    case MORE_MENU_COPYRIGHT:
                        intent = new Intent(getActivity(), WebviewActivity.class);
                        intent.putExtra("title", menu_list[pos]);
                        intent.putExtra("url", "file:///android_asset/html/" + lang + "/copyright.html");
                        break;
                }

                if (intent != null)
                    startActivity(intent);
            }
        });
    }

    public void initListenersPolution()
    {
        // The intent is built before the switch with adjust_zoom set to true, so every tap starts
        // WebviewActivity; positions 0 and 1 also add a title and an HTML snippet as content
        // instead of a url.
        lv_menu.setOnItemClickListener(new OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int pos, long id)
            {
                Intent intent = new Intent(getActivity(), WebviewActivity.class);
                intent.putExtra("adjust_zoom", true);
                switch (pos)
                {
                    case POLUTION_MENU_OZONE:
                        intent.putExtra("title", menu_list[pos]);
                        // The snippet is one img tag whose src query ends with the app language in
                        // lower case, so the map image is requested in that language.
                        String ozoneContent = "<img src=\"http://www.bafu.admin.ch/luft/luftbelastung/aktuell/04393/index.html?webgrab_path=aHR0cDovL2JhZnUubWV0ZW90ZXN0LmNoL2lkYi10YWJlbGxlbi9pbWcvbWFwcy9vMy9vM19nZXJtYW4ucG5n&phproxy=1&lang="
                                + getResources().getString(R.string.lang).toLowerCase() + "\"/>";
                        intent.putExtra("content", ozoneContent);
                        break;
                    case POLUTION_MENU_FEINSTAUB:
                        intent.putExtra("title", menu_list[pos]);
                        String pm10Content = "<img src=\"http://www.bafu.admin.ch/luft/luftbelastung/aktuell/pm10karte/index.html?webgrab_path=aHR0cDovL2JhZnUubWV0ZW90ZXN0LmNoL2lkYi10YWJlbGxlbi9pbWcvbWFwcy9wbTEwL3BtMTBfZ2VybWFuLnBuZw%3D%3D&phproxy=1&lang="
                                + getResources().getString(R.string.lang).toLowerCase() + "\"/>";
                        intent.putExtra("content", pm10Content);
                        break;
                }

                if (intent != null)
                    startActivity(intent);
            }
        });
    }

    public void initListenersKontakt()
    {
        // Position 0 opens AngeboteActivity with only a title; positions 1 to 3 open
        // WebviewActivity with the tapped label and a URL from string resources.
        lv_menu.setOnItemClickListener(new OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int pos, long id)
            {
                Intent intent = null;
                String lang = getResources().getString(R.string.lang);

                switch (pos)
                {
                    case KONTAKT_MENU_ANGEBOTE:
                        intent = new Intent(getActivity(), AngeboteActivity.class);
                        intent.putExtra("title", menu_list[pos]);
                        break;
                    case KONTAKT_MENU_INFOLINE:
                        intent = new Intent(getActivity(), WebviewActivity.class);
                        intent.putExtra("title", menu_list[pos]);
                        intent.putExtra("url", getString(R.string.kontakt_menu_infoline));
                        break;
                    case KONTAKT_MENU_NEWSLETTER:
                        intent = new Intent(getActivity(), WebviewActivity.class);
                        intent.putExtra("title", menu_list[pos]);
                        intent.putExtra("url", getString(R.string.kontakt_menu_newsletter));
                        break;
                    case KONTAKT_MENU_MEMBERSHIP:
                        intent = new Intent(getActivity(), WebviewActivity.class);
                        intent.putExtra("title", menu_list[pos]);
                        intent.putExtra("url", getString(R.string.kontakt_menu_membership));
                        break;
                }

                if (intent != null)
                    startActivity(intent);
            }
        });
    }

    public void initListenersAngebote()
    {
        // Each of the three entries opens WebviewActivity with the tapped label as title and a URL
        // from its own string resource; other positions start nothing.
        lv_menu.setOnItemClickListener(new OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int pos, long id)
            {
                Intent intent = null;
                String lang = getResources().getString(R.string.lang);

                switch (pos)
                {
                    case ANGEBOTE_MENU_BROCHURES:
                        intent = new Intent(getActivity(), WebviewActivity.class);
                        intent.putExtra("title", menu_list[pos]);
                        intent.putExtra("url", getString(R.string.angebote_menu_brochures));
                        break;
                    case ANGEBOTE_MENU_TRAINING:
                        intent = new Intent(getActivity(), WebviewActivity.class);
                        intent.putExtra("title", menu_list[pos]);
                        intent.putExtra("url", getString(R.string.angebote_menu_training));
                        break;
                    case ANGEBOTE_MENU_CAMP:
                        intent = new Intent(getActivity(), WebviewActivity.class);
                        intent.putExtra("title", menu_list[pos]);
                        intent.putExtra("url", getString(R.string.angebote_menu_camp));
                        break;
                }

                if (intent != null)
                    startActivity(intent);
            }


        });
    }


}
