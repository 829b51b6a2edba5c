/*
 * Supplies the pages of a banner carousel to a ViewPager: each page is a layout whose image view
 * is filled from the item's image address with Glide. Each page also gets a click handler. If the
 * item has a non-empty URL, the handler either pushes an in-app web view fragment into
 * main_container or hands the URL to an ACTION_VIEW intent. The page count is read from the list
 * once in the constructor. Each page view is added to and removed from the container directly and
 * also serves as the key object the pager tracks.
 */
package com.syrivan.skitudelibrary.BannerWidget;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.WebviewGeneral;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ScreenSlidePagerAdapter extends PagerAdapter {

    public interface OnItemClick {
        void onClick(BannerItem item, View view);
    }

    private ArrayList<BannerItem> bannerItemArray = new ArrayList<>();
    private int numPages = 0;
    private Context context;
    private FragmentManager fragmentManager;

    public ScreenSlidePagerAdapter(Context context, ArrayList<BannerItem> bannerItemArray, FragmentManager fragmentManager) {
        super();
        this.bannerItemArray = bannerItemArray;
        // The count is captured here only, so getCount keeps returning this size even if the list
        // is later changed.
        this.numPages = bannerItemArray.size();
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public boolean isViewFromObject(View view, Object object){
        // instantiateItem returns the page view itself as the key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position){
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because the page is added to the container explicitly with addView
        // below.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.screen_slide_page, container, false);

        ImageView imageView = (ImageView) rootView.findViewById(R.id.imageView);

        // position indexes the list directly, so it must stay below the size captured in the
        // constructor.
        final BannerItem bannerItem = bannerItemArray.get(position);
        String image = bannerItem.getImage();

        Glide.with(context).load(image)
                .into(imageView);

        // The listener captures this page's item, so each page opens its own URL.
        rootView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                String url = bannerItem.getUrl();
                boolean showInApp = bannerItem.isShowInApp();
                // A null or empty URL makes the click do nothing.
                if (url != null && !url.isEmpty()) {
                    if (showInApp) {
                        Bundle args = new Bundle();
                        args.putString("url", url);
                        args.putString("title", " ");
                        args.putString("screenName", "External - Banner");
                        args.putString("thirdDimension", url);
                        args.putBoolean("openInApp", true);

                        WebviewGeneral bannerWebview = new WebviewGeneral();
                        bannerWebview.setArguments(args);

                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        // Replaces whatever is in main_container and records the step on the back
                        // stack, so Back returns to the screen holding the banner.
                        ft.replace(R.id.main_container, bannerWebview, "bannerWebview");
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                    else {
                        Intent readMore = new Intent(Intent.ACTION_VIEW);
                        readMore.setData(Uri.parse(url));
                        // The activity is started from the clicked view's context, with the URL
                        // parsed into the intent data.
                        view.getContext().startActivity(readMore);
                    }
                }
            }
        });

        container.addView(rootView);
        return rootView;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every page reports the same fixed title, whatever its position.
        return "pageTitle";
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view){
        // Removes exactly the view that instantiateItem added for this page.
        container.removeView((View) view);
    }

    @Override
    public int getCount(){
        return numPages;
    }
}
