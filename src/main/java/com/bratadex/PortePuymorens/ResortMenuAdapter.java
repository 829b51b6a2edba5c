/*
 * Feeds the resort menu grid with two kinds of rows: a banner carousel at position 0 when banner
 * items exist, and a card button for every other list entry. getItemViewType picks the view type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder sizes each card from the
 * screen width and gives outer-edge cards wider margins. The carousel advances through a Handler
 * that reposts one Runnable every four seconds; a manual scroll restarts that countdown, and
 * stopAutoScrolling removes the pending post. Positions index resortMenuList directly, so when
 * banners exist the list must hold a placeholder at index 0.
 */
package com.bratadex.PortePuymorens;

import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrivan.skitudelibrary.BannerWidget.BannerItem;
import com.syrivan.skitudelibrary.BannerWidget.ScreenSlidePagerAdapter;
import com.syrivan.skitudelibrary.Menu.ResortMenuItem;
import com.viewpagerindicator.CirclePageIndicator;
import com.wooplr.spotlight.utils.Utils;

import java.util.ArrayList;

public class ResortMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type values returned by getItemViewType and tested in onCreateViewHolder.
     */
    protected static final int BANNER_ID = 1;
    protected static final int BUTTON_ID = 2;

    private Context context;
    private ArrayList<ResortMenuItem> resortMenuList;
    private Resources res;
    private int screenWidth;
    private ArrayList<BannerItem> bannerItems;
    private FragmentManager fragmentManager;
    /**
     * Set once in the constructor. It chooses which of the two margin schemes onBindViewHolder
     * applies.
     */
    private boolean hasBannerData;
    /**
     * Delay between automatic page changes, and also the pause restarted after every scroll event.
     */
    private static final int MILLISECONDS_PER_PAGE = 4000;
    /**
     * Created at most once, by handleAutoScrolling; null means auto-scroll was never started.
     */
    private Runnable runnableCode = null;
    /**
     * Built with the looper of the thread that constructs the adapter; the fragment does that from
     * onCreateView, so posted runnables run on the main thread.
     */
    private Handler bannerScrollHandler = new Handler();

    public ResortMenuAdapter(Context context, ArrayList<ResortMenuItem> itemList, ArrayList<BannerItem> bannerItems, int screenWidth, FragmentManager fragmentManager) {
        hasBannerData = false;
        this.context = context;
        this.res = context.getResources();
        resortMenuList = itemList;
        this.screenWidth = screenWidth;
        this.bannerItems = bannerItems;
        this.fragmentManager = fragmentManager;


        // bannerItems must not be null here, because its size is read.
        if (bannerItems.size() > 0)
            hasBannerData = true;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        RecyclerView.ViewHolder holder;

        if (viewType == BANNER_ID) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner, parent, false);

            ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
            viewPager.setAdapter(new ScreenSlidePagerAdapter(context, bannerItems, fragmentManager));

            viewPager.addOnPageChangeListener(
                    new ViewPager.OnPageChangeListener() {

                        @Override
                        public void onPageSelected(int position) { }

                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            // Example: a swipe that ends two seconds before the next automatic
                            // change pushes that change to four seconds after the swipe's last
                            // scroll event.
                            if (runnableCode != null && bannerScrollHandler != null) {
                                //remove the old callback so that we can restart the count for our pause
                                //between scrolls
                                bannerScrollHandler.removeCallbacks(runnableCode);
                                bannerScrollHandler.postDelayed(runnableCode, MILLISECONDS_PER_PAGE);
                            }
                        }

                        @Override
                        public void onPageScrollStateChanged(int number) { }
                    }
            );

            CirclePageIndicator titleIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);

            // With a single banner there is nothing to rotate, so the dots are hidden and no timer
            // is started.
            if (bannerItems.size() > 1) {

                titleIndicator.setVisibility(View.VISIBLE);
                titleIndicator.setViewPager(viewPager);
                handleAutoScrolling(viewPager, bannerItems.size());

            } else {
                titleIndicator.setVisibility(View.GONE);
            }

            holder = new ResortMenuAdapter.BannerViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.resort_menu_item, parent, false);

            holder = new ResortMenuAdapter.ResortMenuViewHolder(view);

        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Read for both view types; at position 0 with banners this is the placeholder entry,
        // which only the card branch would use.
        ResortMenuItem currentItem = resortMenuList.get(position);

        if (holder instanceof ResortMenuViewHolder) {
            //OBTAINING CUSTOM FONT
            Typeface face = Typeface.createFromAsset(res.getAssets(),
                    "fonts/Dosis-Bold.otf");
            ((ResortMenuViewHolder) holder).title.setTypeface(face);

            ((ResortMenuViewHolder) holder).title.setText(currentItem.getTitle());
            ((ResortMenuViewHolder) holder).image.setImageResource(currentItem.getImageResource());

            // The integer division happens before the multiply. A 1080 px width gives 1080 / 2 =
            // 540, times 0.5 = 270 px; a 1081 px width also gives 270 px.
            double H = (screenWidth / 2) * 0.5;
            int screen = (int) H;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screen);

            // Outer edges get 18 dp and inner edges 6 dp. With a banner, sections start at
            // position 1, so odd positions form the left column (18 dp left) and even positions
            // the right column (18 dp right); positions 1 and 2 are the first row and get an 18 dp
            // top.
            if (hasBannerData) {
                // Example: a banner plus four sections gives a count of 5. Position 4 equals count
                // - 1 and position 3 equals count - 2, so both get an 18 dp bottom margin.
                if (position % 2 == 0) {
                    if (position == 2) {
                        params.setMargins(Utils.dpToPx(6), Utils.dpToPx(18), Utils.dpToPx(18), Utils.dpToPx(6));
                    } else if (position == getItemCount() - 1) {
                        params.setMargins(Utils.dpToPx(6), Utils.dpToPx(6), Utils.dpToPx(18), Utils.dpToPx(18));
                    } else {
                        params.setMargins(Utils.dpToPx(6), Utils.dpToPx(6), Utils.dpToPx(18), Utils.dpToPx(6));
                    }
                } else {
                    if (position == 1) {
                        params.setMargins(Utils.dpToPx(18), Utils.dpToPx(18), Utils.dpToPx(6), Utils.dpToPx(6));
                    } else if (position == getItemCount() - 2) {
                        params.setMargins(Utils.dpToPx(18), Utils.dpToPx(6), Utils.dpToPx(6), Utils.dpToPx(18));
                    } else {
                        params.setMargins(Utils.dpToPx(18), Utils.dpToPx(6), Utils.dpToPx(6), Utils.dpToPx(6));
                    }
                }
            } else {
                // Without a banner, even positions form the left column and odd positions the
                // right; positions 0 and 1 are the first row and take an 18 dp top margin.
                if (position % 2 == 0) {
                    if (position == 0) {
                        params.setMargins(Utils.dpToPx(18), Utils.dpToPx(18), Utils.dpToPx(6), Utils.dpToPx(6));
                    } else if (position == getItemCount() - 2) {
                        params.setMargins(Utils.dpToPx(18), Utils.dpToPx(6), Utils.dpToPx(6), Utils.dpToPx(18));
                    } else {
                        params.setMargins(Utils.dpToPx(18), Utils.dpToPx(6), Utils.dpToPx(6), Utils.dpToPx(6));
                    }
                } else {
                    if (position == 1) {
                        params.setMargins(Utils.dpToPx(6), Utils.dpToPx(18), Utils.dpToPx(18), Utils.dpToPx(6));
                    } else if (position == getItemCount() - 1) {
                        params.setMargins(Utils.dpToPx(6), Utils.dpToPx(6), Utils.dpToPx(18), Utils.dpToPx(18));
                    } else {
                        params.setMargins(Utils.dpToPx(6), Utils.dpToPx(6), Utils.dpToPx(18), Utils.dpToPx(6));
                    }
                }
            }


            ((ResortMenuViewHolder) holder).cell.setLayoutParams(params);

        } else {
            // The banner fills the screen width and is 40 percent of it tall; for example, 1080 px
            // wide gives 432 px.
            double H = screenWidth * 0.4;
            int screen = (int) H;

            RelativeLayout.LayoutParams paramsb = new RelativeLayout.LayoutParams(screenWidth,
                    screen);
            ((BannerViewHolder) holder).bannerLayout.setLayoutParams(paramsb);
        }
    }

    @Override
    public int getItemCount() {
        return resortMenuList.size();
    }

    /**
     * Empties the same list object the fragment passed in, because the constructor stores that
     * reference rather than a copy.
     */
    public void clear() {
        resortMenuList.clear();
    }


    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public ResortMenuItem getItemAtPosition(int pos) {
        return resortMenuList.get(pos);
    }

    /**
     * Holds the card, label and icon views of resort_menu_item, so binding does not look them up
     * again.
     */
    public class ResortMenuViewHolder extends RecyclerView.ViewHolder {

        CardView cell;
        TextView title;
        ImageView image;

        public ResortMenuViewHolder(View itemView) {
            super(itemView);

            cell = (CardView) itemView.findViewById(R.id.cardView);
            title = (TextView) itemView.findViewById(R.id.title);
            image = (ImageView) itemView.findViewById(R.id.image);

        }
    }

    /**
     * Holds the banner container, which onBindViewHolder resizes to the screen width.
     */
    public class BannerViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout bannerLayout;

        public BannerViewHolder(View itemView) {
            super(itemView);

            bannerLayout = (RelativeLayout) itemView.findViewById(R.id.bannerWidget);

        }
    }


    public void handleAutoScrolling(final ViewPager viewPager, final int imageCount) {
        //create a call back that will tell the viewpager to set it's current item to the next page
        if (runnableCode == null) {
            // This guard keeps a single timer chain: creating another banner holder later does not
            // start a second loop.
            runnableCode = new Runnable() {

                @Override
                public void run() {
                    // The page wraps after the last one; with three banners the order is 0 to 1, 1
                    // to 2, then 2 back to 0.
                    int pageCounter = viewPager.getCurrentItem() + 1;
                    //Check to see if we are on the last image, if so go back to the beginning
                    if (pageCounter == imageCount) {
                        pageCounter = 0;
                    }
                    //set the current item to the current counter and tell the viewpager to do a smooth scroll
                    viewPager.setCurrentItem(pageCounter, true);
                    //call the Handler again to update the UI with next automatic page change
                    bannerScrollHandler.postDelayed(runnableCode, MILLISECONDS_PER_PAGE);
                }
            };
            //call the Handler to update the UI with next automatic page change
            bannerScrollHandler.postDelayed(runnableCode, MILLISECONDS_PER_PAGE);
        }
    }


    /** Stops the banners' auto-scroll. */
    public void stopAutoScrolling() {
        // Removing the pending post ends the loop, because each run schedules only the next one
        // itself.
        bannerScrollHandler.removeCallbacks(runnableCode);
    }

    @Override
    public int getItemViewType(int position) {

        // Only the first position can be the banner, and only when banner items exist; everything
        // else is a button.
        return (bannerItems != null && bannerItems.size() > 0 && position == 0) ? BANNER_ID : BUTTON_ID;
    }
}
