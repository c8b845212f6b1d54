/*
 * Fetches paged lists of chat groups from a server as JSON, shows their names in a RecyclerView,
 * and on a tap opens a dialog that fetches one group's invite code to load its icons and enable
 * the join and share buttons. onCreate sets the key that decryption() uses to turn the stored
 * mData strings into URLs and JSON field names. It then wires up the ads, the retry button, the
 * scroll and touch listeners, and starts the first LoadGroup. LoadGroup appends to the parallel
 * lists Gname, Gid and Glug, which the adapter and the click handler read by position. The scroll
 * listener bumps MainActivity.PageNo and starts another LoadGroup near the end of the list, using
 * loading and previousTotal to keep requests from overlapping.
 */
package com.privivan.groupslinksforwhatsapp;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Random;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity showing one category's groups; its rows and dialogs depend on MainActivity's static
 * PageNo, SelectedCategory and mainCat.
 */
public class GetDataFromServer extends AppCompatActivity {
    LinearLayoutManager mLayoutManager;
    RecyclerView recyclerView;
    LoadGroupRecycleAdapterData adp;
    /**
     * Gname, Gid and Glug are kept in step: LoadGroup adds to all three in one step, so index i in
     * each describes the same group and matches adapter position i.
     */
    ArrayList<String> Gname = new ArrayList<>();
    ArrayList<String> Gid = new ArrayList<>();
    ArrayList<String> Glug = new ArrayList<>();
    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private boolean loading = true; // True if we are still waiting for the last set of data to load.
    private int visibleThreshold = 5; // The minimum amount of items to have below your current scroll position before loading more.
    /**
     * Scroll metrics, refreshed on every onScrolled call and used only by the load-more check.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount;
    private AdView mAdView;
    InterstitialAd mInterstitialAd;
    /**
     * Static, so it is shared by every instance of this activity; while it is false, scrolling
     * never starts another page load.
     */
    public static boolean ableToLoadMore=true;
    Button retry;

    /**
     * Creates a fresh interstitial and requests an ad; the listener shows it as soon as it
     * finishes loading, so calling this shows an ad whenever one arrives.
     */
    public void LoadAds() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ads));
        String testDeviceId = "CF025F773E0D0C904BE5720906FDEBC5";
        AdRequest adsRequest = new AdRequest.Builder().addTestDevice(testDeviceId).build();
        mInterstitialAd.loadAd(adsRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                super.onAdLoaded();
                mInterstitialAd.show();
            }
        });
    }

    /**
     * With a loaded interstitial, the listener is replaced so that closing the ad requests a new
     * one and then finishes; without one, the activity finishes at once.
     */
    public void onBackPressed() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.setAdListener(new AdListener() {
                public void onAdClosed() {
                    super.onAdClosed();
                    LoadAds();
                    finish();
                }
            });
            mInterstitialAd.show();

        } else {
            finish();
        }
    }

    /**
     * The banner is paused before the superclass call here and resumed after it in onResume; the
     * null checks cover calls made before onCreate has found the view.
     */
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /**
     * Releases the banner's resources before the activity is torn down.
     */
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Click handler bound by its View parameter; it runs the same connectivity check and load as
     * the retry button.
     */
    public void loadint(View v) {

        if (isNetworkConnected()) {
            findViewById(R.id.noInternetLay).setVisibility(View.GONE);
            new LoadGroup().execute();
        } else {
            findViewById(R.id.noInternetLay).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any decryption failure is printed and swallowed, so callers get "" instead of an exception;
     * a URL built on "" then fails in new URL inside the task's try and yields a null response.
     */
    public String decryption(String strEncryptedText) {
        String strDecryptedText = "";

        try {
            strDecryptedText = AESHelper.decrypt(key, strEncryptedText);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return strDecryptedText;
    }
    /**
     * Same pattern as decryption(): on any failure the error is printed and "" is returned.
     */
    public String encryption(String strNormalText) {
        String normalTextEnc = "";
        try {
            normalTextEnc = AESHelper.encrypt(key, strNormalText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return normalTextEnc;
    }
    /**
     * Constant whose first 10 characters onCreate takes as the decryption key.
     */
    public String getHashKey(){
        return "1UMiyXmxmFnrJhLyB7PmW+3m3+s=";
    }
    /**
     * Appends one line to log.txt at the external storage root, creating the file first if needed;
     * each call opens and closes its own writer, and IO errors are printed and ignored.
     */
    public void appendLog(String text) {
        File logFile = new File(Environment.getExternalStorageDirectory()+"/log.txt");

        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            //BufferedWriter for performance, true to set append to file flag
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(text);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Finishes directly, skipping the interstitial step that onBackPressed performs.
     */
    public void GoBack(View v) {
        finish();
    }

    /**
     * Empty until onCreate sets it, so decryption() is only meaningful after onCreate.
     */
    public String key = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_vp_list);
        // The key is the first 10 characters of getHashKey(). It must be set here, before the
        // first LoadGroup runs, because every server URL and JSON field name goes through
        // decryption() with it.
        key=getHashKey().substring(0,10);

        // Starts the interstitial request; onBackPressed later calls mInterstitialAd, which this
        // assignment ensures is non-null.
        LoadAds();
        retry = findViewById(R.id.retry_btn_1);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNetworkConnected()) {
                    findViewById(R.id.noInternetLay).setVisibility(View.GONE);
                    new LoadGroup().execute();
                } else {
                    findViewById(R.id.noInternetLay).setVisibility(View.VISIBLE);
                }
            }
        });

        // Separate banner ad, without the test device used for the interstitial request.
        mAdView = findViewById(R.id.adView);
        AdRequest adRequests = new AdRequest.Builder().build();
        mAdView.loadAd(adRequests);

        recyclerView = findViewById(R.id.rv);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(mLayoutManager);
        // The adapter reads Gname directly, so it shows whatever list that field refers to at bind
        // time.
        adp = new LoadGroupRecycleAdapterData();

        // Fresh lists are assigned before the adapter is attached; Glug keeps the instance from
        // its field initializer.
        Gname = new ArrayList<>();
        Gid = new ArrayList<>();

        recyclerView.setAdapter(adp);
        // Load-more logic: loading starts true and previousTotal at 0, so the first scroll after
        // page one arrives (say 20 items) sets loading false and previousTotal to 20.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
                if (ableToLoadMore) {
                    if (loading) {
                        if (totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }
                    // Example: 20 items, 8 visible children, first visible 7 gives 20 - 8 = 12 <=
                    // 7 + 5 = 12, so the next page is requested.
                    if (!loading && (totalItemCount - visibleItemCount)
                            <= (firstVisibleItem + visibleThreshold)) {
                        // End has been reached, load the next page
                        Log.i("Yaeye!", "end called");
                        // Incremented before the task starts, so LoadGroup builds its URL with the
                        // new page number.
                        MainActivity.PageNo++;

                        new LoadGroup().execute();
                        // Stays true until the item count grows past previousTotal; if a page adds
                        // no items, the count never grows and scrolling triggers no further loads.
                        loading = true;
                    }
                }
            }

        });
        // A tap builds a transparent dialog, fills the name, language and category from the lists
        // at that position, then starts LoadGroupInfo to fetch the invite code.
        recyclerView.addOnItemTouchListener(new ItemClickListener(this, recyclerView, new ItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                final MaterialDialog.Builder b = new MaterialDialog.Builder(GetDataFromServer.this)
                        .backgroundColor(Color.TRANSPARENT)
                        .customView(R.layout.item_view_group, false);
                MaterialDialog dialog=b.build();
                // The window is read after build() and before show() so the transparent background
                // applies from the first frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
                final TextView gName=dialog.getCustomView().findViewById(R.id.title);
                final TextView gCatname=dialog.getCustomView().findViewById(R.id.sub_title);
                final TextView glug=dialog.getCustomView().findViewById(R.id.sub_lug);
                final Button join=dialog.getCustomView().findViewById(R.id.joint_btn);
                final Button share=dialog.getCustomView().findViewById(R.id.share_btn);
                gName.setText(Gname.get(position));
                glug.setText(getLanguageName(Glug.get(position)));
                // Any exception from the category lookup, such as an index outside mainCat, leaves
                // the subtitle unset.
                try{
                    gCatname.setText("("+MainActivity.mainCat[MainActivity.SelectedCategory]+")");
                }catch (Exception e){}

                final AppCompatImageView mBannerImg=dialog.getCustomView().findViewById(R.id.image);
                final CircleImageView mProfileImg=dialog.getCustomView().findViewById(R.id.profile_image);

                // Local task that captures the dialog's final views and position, so its result
                // goes only to the dialog that started it.
                class LoadGroupInfo extends AsyncTask<Void, Void, JSONObject> {
                    String mId;

                    public LoadGroupInfo(String id) {
                        super();
                        mId = id;
                    }

                    protected JSONObject doInBackground(Void... params) {
                        BufferedReader reader = null;
                        JSONObject data = null;

                        try {

                            // Build the request URL from the device id and a random suffix
                            String andidName = Integer.toString(Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID).hashCode());
                            Random r = new Random();
                            int Low = 1;
                            int High = 500;
                            int Result = r.nextInt(High - Low) + Low;
                            andidName=andidName+Result+"";

                            // Request URL: decrypted link1, then the suffix, then "&v=14&id=" and
                            // the group id.
                            String link = decryption(mData.link1) + andidName + "&v=14&" + "id=" + mId;
                            URL url = new URL(link);

                            URLConnection conn = url.openConnection();

                            // Get the server response

                            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                            StringBuffer sb = new StringBuffer();
                            String line = null;

                            // Read Server Response
                            while ((line = reader.readLine()) != null) {
                                // Append server response in string
                                sb.append(line);

                            }

                            data = new JSONObject(sb.toString());
                        } catch (Exception ex) {
                            Log.e("App", "yourDataTask", ex);
                        } finally {
                            if (reader != null) {
                                try {
                                    reader.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        return data;
                    }

                    /**
                     * Runs on the UI thread; the invite code is read from the field named by
                     * decrypted link3 and stored in walink.
                     */
                    protected void onPostExecute(JSONObject response) {
                        if (response != null) {
                            try {

                                walink = response.get(decryption(mData.link3)).toString();

                                try {
                                    // The same invite icon is loaded twice: blurred into the
                                    // banner and plain into the round profile image.
                                    Glide.with(GetDataFromServer.this)
                                            .load("https://chat.whatsapp.com/invite/icon/" + walink)
                                            .bitmapTransform(new BlurTransformation(GetDataFromServer.this))
                                            .into(mBannerImg);
                                    Glide.with(GetDataFromServer.this)
                                            .load("https://chat.whatsapp.com/invite/icon/" + walink)
                                            .into(mProfileImg);
                                    // An empty code leaves both buttons without listeners, so
                                    // tapping them does nothing.
                                    if(walink.equals("")){

                                    }else{
                                        join.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // The URL is built from walink at tap time, not when
                                                // the listener is set.
                                                String url="https://chat.whatsapp.com/invite/"+walink;
                                                try {

                                                    // Open the link in Google Chrome first
                                                    Intent i = new Intent(Intent.ACTION_MAIN);
                                                    // Targets Chrome's launcher activity explicitly; if
                                                    // that component is missing, startActivity throws
                                                    // ActivityNotFoundException and the catch falls back
                                                    // to a plain ACTION_VIEW intent.
                                                    i.setComponent(ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main"));
                                                    i.addCategory(Intent.CATEGORY_LAUNCHER);
                                                    i.setData(Uri.parse(url));
                                                    startActivity(i);

                                                } catch (ActivityNotFoundException e) {

                                                    // Chrome is probably not installed
                                                    // Try with the default browser
                                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                    startActivity(i);
                                                }

                                            }
                                        });
                                        share.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Share text: the group's name, its invite URL, and
                                                // a store link built from this app's package name.
                                                String sms=Gname.get(position)+"\n"+"join now - "+ "https://chat.whatsapp.com/invite/"+walink+"\n\nVisit for more other groups\nhttps://play.google.com/store/apps/details?id="+getPackageName();
                                                try {
                                                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                                    sendIntent.setType("text/plain");
                                                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "My application name");
                                                    sendIntent.putExtra(Intent.EXTRA_TEXT, sms);

                                                    // The chooser lets the user pick the target app; any
                                                    // exception from starting it is ignored.
                                                    startActivity(Intent.createChooser(sendIntent, "choose one"));
                                                } catch(Exception e)
                                                {

                                                }
                                            }
                                        });
                                    }



                                } catch (Exception ex) {

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {

                            }

                        }


                    }
                }

                // The group id at the tapped position is what the task sends as id=.
                new LoadGroupInfo(Gid.get(position)).execute();
            }

            // Long presses are ignored.
            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));

        // First page load; with no network, the no-internet layout stays shown until retry or
        // loadint succeeds.
        if (isNetworkConnected()) {
            findViewById(R.id.noInternetLay).setVisibility(View.GONE);
            new LoadGroup().execute();
        } else {
            findViewById(R.id.noInternetLay).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts as connected whenever an active network exists; it does not test whether the server
     * can be reached.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null;
    }

    public void getWaLink(String id) {

    }

    /**
     * Each LoadGroupInfo result overwrites this field, and the button listeners read whatever
     * value it holds when they are tapped.
     */
    String walink = "";

    /**
     * Maps seven language codes to display names; any other code is returned unchanged, so "fr"
     * shows as "fr".
     */
    public String getLanguageName(String sd) {
        if (sd.equals("en")) {
            sd = "English";
        } else if (sd.equals("de")) {
            sd = "german";
        } else if (sd.equals("hi")) {
            sd = "hindi";
        } else if (sd.equals("es")) {
            sd = "spanish";
        } else if (sd.equals("tr")) {
            sd = "turkish";
        } else if (sd.equals("pt")) {
            sd = "portuguese";
        } else if (sd.equals("ms")) {
            sd = "malay";
        }


        return sd;
    }

    /**
     * Fetches one page of groups for MainActivity.PageNo and SelectedCategory and appends it to
     * the lists.
     */
    protected class LoadGroup extends AsyncTask<Void, Void, JSONObject> {

        protected JSONObject doInBackground(Void... params) {
            BufferedReader reader = null;
            JSONObject data = null;

            try {

                // Build the request URL for the current page and category
                String link=decryption(mData.link2)+MainActivity.PageNo+"&lang=en&tag_id="+MainActivity.SelectedCategory;
                // Category 0 omits tag_id; for example, page 3 in category 2 gives the prefix +
                // "3&lang=en&tag_id=2", while category 0 gives the prefix + "3&lang=en".
                if (MainActivity.SelectedCategory == 0) {
                    link = decryption(mData.link2)+MainActivity.PageNo+"&lang=en";
                }
                URL url = new URL(link);

                URLConnection conn = url.openConnection();

                // Get the server response

                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuffer sb = new StringBuffer();
                String line = null;

                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);

                }

                data = new JSONObject(sb.toString());
            } catch (Exception ex) {
                // Network and parse failures are logged and produce a null result, which
                // onPostExecute skips.
                Log.e("App", "yourDataTask", ex);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return data;
        }

        /**
         * A missing "groups" key or an empty array leaves the lists and the adapter unchanged.
         */
        protected void onPostExecute(JSONObject response) {
            if (response != null) {
                JSONArray jsonArray = null;
                try {
                    jsonArray = response.getJSONArray("groups");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (jsonArray != null && jsonArray.length() > 0) {
                    // Start of the new range; for example, 20 existing rows plus 10 parsed entries
                    // give notifyItemRangeInserted(20, 10).
                    int firstNew = Gname.size();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonobjNew = null;
                        try {
                            // Each element is re-parsed from its string form, so an element that
                            // is not an object throws and is skipped.
                            jsonobjNew = new JSONObject(jsonArray.get(i).toString());

                            // A JSONException on any of these three reads skips that whole
                            // entry and moves on to the next item.
                            String name = "" + jsonobjNew.get(decryption(mData.link4));
                            String id = "" + jsonobjNew.get(decryption(mData.link5));
                            String lug = "" + jsonobjNew.get(decryption(mData.link6));
                            Gname.add(name);
                            Gid.add(id);
                            Glug.add(lug);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }


                    // The count is taken from Gname's actual growth, so skipped entries are not
                    // reported as inserted.
                    adp.notifyItemRangeInserted(firstNew, Gname.size() - firstNew);

                }

            }


        }
    }

    /**
     * Adapter over Gname only; the other lists are read by the click handler, not here.
     */
    public class LoadGroupRecycleAdapterData extends RecyclerView.Adapter<LoadGroupRecycleAdapterData.ViewHolder> {


        /**
         * Holds the single text view of a row, looked up once per inflated view.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView txt;

            public ViewHolder(View view) {
                super(view);

                txt = view.findViewById(R.id.txt_vp_item_list);
            }
        }


        @Override
        public LoadGroupRecycleAdapterData.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates item_list_2 without attaching it, so the RecyclerView controls where the
            // row goes.
            View itemview = LayoutInflater.from(getBaseContext())
                    .inflate(R.layout.item_list_2, parent, false);
            return new ViewHolder(itemview);
        }

        @Override
        public void onBindViewHolder(final LoadGroupRecycleAdapterData.ViewHolder holder, final int position) {
            // Shows the group name at this position; the row shows no other data.
            holder.txt.setText(Gname.get(position));

        }

        @Override
        public int getItemCount() {
            return Gname.size();
        }

    }



}
