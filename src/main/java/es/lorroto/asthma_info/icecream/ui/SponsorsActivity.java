/*
 * Loads a sponsor list from ApiClient in the background on each resume and shows it in a list,
 * with a second flipper page that shows one sponsor's image. Tapping a row, or having only one
 * sponsor, opens that page, starts LoadDrawable to fetch the image and makes the image open the
 * sponsor link. A null or empty list closes the activity. onResume sets the subscription field and
 * onPause ends it, so those two calls must stay paired.
 */
package es.lorroto.asthma_info.icecream.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import es.lorroto.asthma_info.App;
import es.lorroto.asthma_info.data.ApiClient;
import es.lorroto.asthma_info.data.SponsorItemEntity;
import es.lorroto.asthma_info.helper.FunctionHelper;
import es.lorroto.asthma_info.ui.R;

import java.io.IOException;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SponsorsActivity extends Activity {
    private ViewFlipper viewFlipper;
    private ListView listView;
    private ImageView imageView;
    private FunctionHelper functionHelper = FunctionHelper.getFunctionHelper();
    /**
     * Set in onResume and unsubscribed in onPause; it is null before the first resume.
     */
    private Subscription subscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sponsors_activity);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_sponsors);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        viewFlipper = (ViewFlipper) findViewById(R.id.vf_sponsors);
        listView = (ListView) findViewById(R.id.lv_sponsors);
        imageView = (ImageView) findViewById(R.id.iv_sponsors);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The request runs on the io scheduler and its result is delivered on the main thread.
        // This happens on every onResume, so the list reloads when returning from the browser.
        // onPause drops the request, so no result reaches a screen that has left.
        subscription = Observable.create(new Observable.OnSubscribe<List<SponsorItemEntity>>() {
            @Override
            public void call(Subscriber<? super List<SponsorItemEntity>> subscriber) {
                // Checked only before getSponsorList starts; the request itself runs to its end
                // even if unsubscribed meanwhile.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(getSponsorList());
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<SponsorItemEntity>>() {
                    @Override
                    public void onCompleted() {
                        // Do nothing
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only reached for errors outside getSponsorList, which catches its own
                        // exceptions and returns null instead.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<SponsorItemEntity> sponsorItems) {
                        showSponsorList(sponsorItems);
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        subscription.unsubscribe();
    }

    /**
     * Any exception during the request is printed and becomes a null result, which showSponsorList
     * treats like an empty list.
     */
    private List<SponsorItemEntity> getSponsorList() {
        List<SponsorItemEntity> sponsorList = null;

        try {
            String lang = App.getAppContext().getString(R.string.lang);
            sponsorList = ApiClient.getInstance().requestSponsorList(lang);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sponsorList;
    }

    private void showSponsorList(List<SponsorItemEntity> sponsorItems) {
        // A null or empty list closes the screen, since there is nothing to choose from.
        if (sponsorItems == null || sponsorItems.size() == 0) {
            finish();
        } else {
            listView.setAdapter(new SponsorsListAdapter(this, sponsorItems));
            // Runs on each successful load and replaces the earlier listener with an equal one.
            initListeners();

            if (sponsorItems.size() == 1) {
                // With one sponsor the image page opens at once; action_back from there returns to
                // the one-row list.
                openSponsorItem(sponsorItems.get(0));
            }
        }
    }

    // need to create the option menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // finish does not return early, so the action_back check below still runs for this item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        boolean result;
        if (item.getItemId() == R.id.action_back) {
            int position = viewFlipper.getDisplayedChild();
            // On the image page action_back returns to the list; on the list it acts like the
            // system back key.
            if (position > 0) {
                viewFlipper.setDisplayedChild(0);
            } else {
                onBackPressed();
            }
            invalidateOptionsMenu();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /*
     * Inits all listeners related to UI interaction.
     */
    public void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                SponsorItemEntity item = (SponsorItemEntity) adapter.getItemAtPosition(position);
                openSponsorItem(item);
            }
        });
    }

    private void openSponsorItem(final SponsorItemEntity item) {
        // Child 1 is the image page; the image view keeps any earlier sponsor's picture until the
        // new one arrives, or keeps it if loading fails.
        viewFlipper.setDisplayedChild(1);

        LoadDrawable loadDrawable = new LoadDrawable(item);
        loadDrawable.execute();

        // Replaces the click listener each time, so the image opens the link of the sponsor opened
        // last.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uri = item.getLink();
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                startActivity(myIntent);
            }
        });

        invalidateOptionsMenu();
    }

    /**
     * Fetches a sponsor image off the main thread and sets it on the shared imageView when done.
     */
    public class LoadDrawable extends AsyncTask<Void, Void, Drawable> {
        private SponsorItemEntity item;

        public LoadDrawable(SponsorItemEntity item) {
            this.item = item;
        }

        @Override
        protected Drawable doInBackground(Void... params) {
            Drawable drawable = null;
            try {
                // An IOException leaves the result null, and onPostExecute then leaves the image
                // as it was.
                drawable = functionHelper.loadDrawable(item.getImageUrl());
            } catch (IOException e) {
                e.printStackTrace();
            }
            return drawable;
        }

        @Override
        protected void onPostExecute(Drawable result) {
            super.onPostExecute(result);
            if (result != null) {
                imageView.setImageDrawable(result);
            }
        }
    }

    /*
     * A custom ArrayAdapter used by the sponsors listview.
     */
    private class SponsorsListAdapter extends ArrayAdapter<SponsorItemEntity> {
        public SponsorsListAdapter(Context context, List<SponsorItemEntity> itemList) {
            // Resource id 0 is never used for inflating, because getView builds each row itself.
            super(context, 0, itemList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // check if the view already exists if so, no need to inflate and findViewById again!
            if (convertView == null) {
                // Only the tv_item text view of the new or recycled row is set, with the sponsor's
                // name.
                convertView = View.inflate(SponsorsActivity.this, R.layout.spinner_simple_item, null);
            }

            SponsorItemEntity item = getItem(position);
            TextView text = (TextView) convertView.findViewById(R.id.tv_item);
            text.setText(item.getName());

            return convertView;
        }
    }
}
