/*
 * Lists the promotions read once from the real-time database when the view is created. The same
 * list backs both the adapter and the click handler, so positions match. Each row is fully rebound
 * on every getView, and a tap opens the promotion's link if it has one.
 */
package com.syrivan.skitudelibrary.Promos;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexRTDATA;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.R;

import java.util.ArrayList;

/**
 * The resort shops' promotions: picture, title, slogan and price, with the shop's name when the
 * app shows shops on promotions (showShopsOnPromosDetail); a promotion opens its link.
 */
public class PromosList extends BratadexFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.promos_list, container, false);
        activity.setTitle(R.string.LAB_PROMOTIONS);
        // Read once per view creation; the final list is captured by both the adapter and the
        // click listener below.
        final ArrayList<PromosItem> promos = DataBaseHelperBratadexRTDATA.getInstance(activity).getpromos(activity);
        // The placeholder appears only when there are no promotions at all.
        view.findViewById(R.id.placeholder_text).setVisibility(promos.isEmpty() ? View.VISIBLE : View.GONE);
        ListView list = (ListView) view.findViewById(R.id.list_promos);
        list.setAdapter(new ArrayAdapter<PromosItem>(activity, R.layout.list_item_promo, promos) {
            @Override
            public View getView(int position, View row, ViewGroup parent) {
                // Recycled rows are reused. Every field, including the shop line's visibility, is
                // set on each bind so a reused row keeps nothing from its previous promotion.
                if (row == null) row = LayoutInflater.from(getContext()).inflate(R.layout.list_item_promo, parent, false);
                PromosItem promo = getItem(position);
                // The placeholder drawable shows while the picture loads.
                Glide.with(getContext()).load(promo.getFoto()).placeholder(R.drawable.resource_eventerror)
                        .into((ImageView) row.findViewById(R.id.promo_image));
                ((TextView) row.findViewById(R.id.promo_title)).setText(promo.getTitulo());
                ((TextView) row.findViewById(R.id.promo_slogan)).setText(promo.getSlogan());
                ((TextView) row.findViewById(R.id.promo_price)).setText(getContext().getString(R.string.LAB_PROMO_PRICE,
                        promo.getPrecio(), promo.getDescuento()));
                TextView shop = (TextView) row.findViewById(R.id.promo_shop);
                shop.setText(promo.getNomEstabliment());
                // Visibility is set in both directions on each bind, because a recycled row may
                // carry the other state.
                shop.setVisibility(Globalvariables.isShowShopsOnPromosDetail() ? View.VISIBLE : View.GONE);
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                String url = promos.get(position).getUrl();
                // An empty url makes the tap a no-op; any other value is parsed and handed to
                // whatever app handles ACTION_VIEW.
                if (!url.isEmpty()) startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        return view;
    }
}
