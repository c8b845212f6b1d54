/*
 * Shows the group categories as a two-column grid under a banner ad, and starts the
 * GetDataFromServer activity for the tapped category. onCreate loads the category names into the
 * static mainCat array. The inner adapter reads that array for both the item count and the labels,
 * and pairs each position with the same index in data_main_image_arr. A tap resets the static
 * PageNo to 1, stores the position in SelectedCategory, then runs a full-screen circular reveal,
 * and the next activity starts only when that animation ends. The ad view is paused, resumed and
 * destroyed along with the activity.
 */
package com.privivan.groupslinksforwhatsapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import top.gardario.circularanim.CircularAnim;

public class MainActivity extends AppCompatActivity {
    /**
     * Set from the cat_arrays resource in onCreate and null before that; the adapter takes both
     * its item count and its labels from it.
     */
    public static String[] mainCat;
    /**
     * Static, so any class can read them; SelectedCategory holds the zero-based grid position, so
     * tapping the third cell stores 2.
     */
    public static int SelectedCategory=1,PageNo=1;
    /**
     * Indexed by the same position as mainCat, so it needs at least as many entries as the
     * category array, or binding throws ArrayIndexOutOfBoundsException.
     */
    public static int[] data_main_image_arr = new int[]{
            R.drawable.all,
            R.drawable.animal,
            R.drawable.photoshop,
            R.drawable.business,
            R.drawable.buy_sell,
            R.drawable.community,
            R.drawable.fan,
            R.drawable.food,
            R.drawable.funny,
            R.drawable.games,
            R.drawable.health,
            R.drawable.news,
            R.drawable.relationships,
            R.drawable.rolpaly,
            R.drawable.school,
            R.drawable.science,
            R.drawable.friendship,
            R.drawable.spiritual,
            R.drawable.sport,
            R.drawable.style,
            R.drawable.travel,
            R.drawable.adult
    };



    private AdView mAdView;


    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Takes a View so it fits the click-callback signature; it ends this activity.
     */
    public void GoBack(View v){
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        // Must run before setAdapter, because getItemCount dereferences mainCat.
        mainCat = getResources().getStringArray(R.array.cat_arrays);



        RecyclerView recyclerView = findViewById(R.id.rv);
        recyclerView.setHasFixedSize(true);
        int numberOfColumns = 2;
        recyclerView.setLayoutManager(new GridLayoutManager(getBaseContext(),numberOfColumns));
        recyclerView.setAdapter(new MainCategoryRecycleAdapterData());


        recyclerView.addOnItemTouchListener(new ItemClickListener(this, recyclerView, new ItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Resets paging so the newly chosen category begins at its first page.
                PageNo=1;
                SelectedCategory = position;
                CircularAnim.fullActivity(MainActivity.this, view)
                        .colorOrImageRes(R.color.main)
                        .go(new CircularAnim.OnAnimationEndListener() {
                            @Override
                            public void onAnimationEnd() {
                                // Started inside the end callback so the reveal animation finishes
                                // before the transition.
                                startActivity(new Intent(MainActivity.this, GetDataFromServer.class));
                            }
                        });
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));


    }

    public class MainCategoryRecycleAdapterData extends RecyclerView.Adapter<MainCategoryRecycleAdapterData.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup v, int viewType) {
            View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_list, v, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int pos) {
            holder.txt.setText(String.format(mainCat[pos]));
            holder.main.setBackgroundResource(data_main_image_arr[pos]);

        }

        @Override
        public int getItemCount() {
            // The count follows the names, not the images, so the two arrays must stay aligned.
            return mainCat.length;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView txt;
            public RelativeLayout main;

            public ViewHolder(View itemView) {
                super(itemView);
                txt= itemView.findViewById(R.id.txt_vp_item_list);
                main= itemView.findViewById(R.id.main);

            }
        }
    }

}
