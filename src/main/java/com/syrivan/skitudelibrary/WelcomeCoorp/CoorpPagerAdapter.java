/*
 * Supplies the pages of the welcome pager from the slide list held in Globalvariables, read once
 * when the adapter is built. instantiateItem inflates each slide's layout, adds it to the pager
 * and returns that same view as the page key, which isViewFromObject compares by identity and
 * destroyItem removes. The first page's title gets the legal name appended, and the last page has
 * its texts blanked.
 */
package com.syrivan.skitudelibrary.WelcomeCoorp;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

class CoorpPagerAdapter extends PagerAdapter {

    private Context mContext;

    private ArrayList<CoorpWelcomeItem> welcomeSlides;

    CoorpPagerAdapter(Context context) {
        mContext= context;
        // getCount and every position lookup use this list, so a slide list changed later in
        // Globalvariables is not seen by this adapter.
        welcomeSlides = Globalvariables.getWelcomeSlides();
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {

        CoorpWelcomeItem slideItem = welcomeSlides.get(position);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        ViewGroup layout = (ViewGroup) inflater.inflate(slideItem.getLayoutResId(), collection, false);
        // The pager expects instantiateItem to add the page view itself; destroyItem removes this
        // same view.
        collection.addView(layout);

        TextView textTitle = (TextView) layout.findViewById(R.id.slide_title);
        TextView textSubtitle = (TextView) layout.findViewById(R.id.slide_subtitle);
        ImageView slide = (ImageView) layout.findViewById(R.id.background);

        // dontAnimate stops Glide's fade, so the background appears at once when a page is built.
        Glide.with(mContext)
                .load(slideItem.getmImageResId())
                .dontAnimate()
                .into(slide);

        textTitle.setText(slideItem.getTitleResId());
        textSubtitle.setText(slideItem.getmSubtitleResId());

        // When there is only one slide, position 0 is also the last page, so this branch wins and
        // both texts are blank.
        if(position == getCount() - 1){
            textSubtitle.setText("");
            textTitle.setText("");
        } else if (position == 0){

            // For example, a title of "Welcome to" becomes "Welcome to " followed by the legal
            // name.
            textTitle.setText(mContext.getString(slideItem.getTitleResId()) + " " + Globalvariables.getLegalName());
            textSubtitle.setText("");

        } else{
            textTitle.setText(slideItem.getTitleResId());
            textSubtitle.setText(slideItem.getmSubtitleResId());
        }

        return layout;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        return welcomeSlides.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the layout itself as the key, so a plain reference comparison is
        // enough.
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The page title is the plain title string, without the legal name added on the first
        // page.
        CoorpWelcomeItem customPagerEnum = welcomeSlides.get(position);
        return mContext.getString(customPagerEnum.getTitleResId());
    }

}
