/*
 * Binds a list of ItemRoute objects to route cards in a RecyclerView and opens a RouteDetail
 * fragment when a card is tapped. onCreateViewHolder inflates a card, and RoutesViewHolder looks
 * up its views once and listens for taps. onBindViewHolder fills the name, length, time, type icon
 * and difficulty label and icon from the item at that position. A tap packs the tapped item's
 * fields into a Bundle and replaces the main container with the detail fragment. The context
 * passed in must be an Activity, because the tap handler casts it to one to reach the fragment
 * manager.
 */
package com.syrivan.skitudelibrary.Routes;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrivan.skitudelibrary.R;

import java.util.List;

/**
 * Reads items straight from the caller's list, so the caller must keep the list and the adapter's
 * notifications in step.
 */
public class RoutessAdapter extends RecyclerView.Adapter<RoutessAdapter.RoutesViewHolder>
{
    /**
     * Holds the caller's list by reference, so later changes to that list show up in getItemCount
     * and binding.
     */
    List<ItemRoute> routeList;
    Context context;
    /**
     * Resources are fetched once in the constructor and reused for every difficulty label.
     */
    Resources res;
    /**
     * Caches one card's views and handles taps on the whole card.
     */
    public class RoutesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView roteDesc,dificulty,distance,time;
        ImageView routeImage,iconDifficulty;

        /**
         * The views are looked up once per inflated card, so rebinding a recycled card does no
         * further searching.
         */
        public RoutesViewHolder(View itemView)
        {
            super(itemView);
            roteDesc = (TextView) itemView.findViewById(R.id.challengeTextView);
            dificulty = (TextView) itemView.findViewById(R.id.textViewDificulty);
            distance = (TextView) itemView.findViewById(R.id.textViewDistance);
            time = (TextView) itemView.findViewById(R.id.textViewTime);
            routeImage = (ImageView) itemView.findViewById(R.id.challengeImageView);
            iconDifficulty = (ImageView) itemView.findViewById(R.id.imageViewDifficulty);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            int position = getAdapterPosition();
            // A card being updated or removed has no position to open.
            if (position == RecyclerView.NO_POSITION) return;
            Bundle bundle = new Bundle();
            // Long.parseLong throws NumberFormatException if the item's id is not a plain decimal
            // number, and the tap then fails before any fragment is shown.
            bundle.putLong("IDROUTE",Long.parseLong(routeList.get(position).getId()));
            // TYPEWAY is always "way" here, whereas WayAdapter forwards its own typeway string.
            bundle.putString("TYPEWAY", "way");
            bundle.putString("NAMEWAY", routeList.get(position).getName());

            // The name goes into the bundle under both "NAMEWAY" and "name", so the detail
            // fragment can read either key.
            bundle.putString("ref", routeList.get(position).getRef());
            bundle.putString("name", routeList.get(position).getName());
            bundle.putString("difficulty", routeList.get(position).getDifficulty());
            bundle.putString("length", routeList.get(position).getLength());
            bundle.putString("time", routeList.get(position).getTempsEnHores());
            bundle.putString("type", routeList.get(position).getType());

            // These flags and the position value are passed exactly as WayAdapter passes them.
            bundle.putBoolean("vistaWays",true);
            bundle.putBoolean("vistaTrack",false);
            bundle.putInt("position",2);
            RouteDetail fragmentRouteDetail = new RouteDetail();
            FragmentManager fm = ((Activity)context).getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            fragmentRouteDetail.setArguments(bundle);
            // The fragment is added to the back stack, so pressing Back removes the detail view
            // and shows the list again.
            ft.replace(R.id.main_container, fragmentRouteDetail,"fragmentRouteDetail");
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    public RoutessAdapter(Context context, List<ItemRoute> dataSet)
    {
        this.routeList = dataSet;
        this.context = context;
        res = context.getResources();
    }

    @Override
    public RoutesViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because the RecyclerView attaches the card to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_routes,parent,false);
        return new RoutesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RoutesViewHolder holder, int position)
    {
        holder.roteDesc.setText(routeList.get(position).getName());
        holder.distance.setText(routeList.get(position).getLength());
        holder.time.setText(routeList.get(position).getTempsEnHores());
        // Builds a drawable name from the item type, so a type string T looks up icon_bar_T;
        // getIdentifier returns 0 when there is no drawable with that name.
        int icon_id=context.getResources().getIdentifier("icon_bar_"+ routeList.get(position).getType(), "drawable", context.getPackageName());

        holder.routeImage.setImageResource(icon_id);

        String difficulty = routeList.get(position).getDifficulty();

        // A null difficulty skips both lookups below and gets the undefined label and icon.
        if (difficulty != null)
        {
            // Maps "undefinedDifficulty", "low", "medium" and "hard" to their own labels; any
            // other string, including "medium-hard" and "very hard", gets the
            // LAB_DIFFICULTY_MOLT_ALTA label.
            if(difficulty.equals("undefinedDifficulty")){
                holder.dificulty.setText(res.getString(R.string.LAB_UNDEFINED));
            } else if (difficulty.equals("low")) {
                holder.dificulty.setText(res.getString(R.string.LAB_DIFFICULTY_BAIXA));
            } else if (difficulty.equals("medium")) {
                holder.dificulty.setText(res.getString(R.string.LAB_DIFFICULTY_MITJANA));
            } else if (difficulty.equals("hard")) {
                holder.dificulty.setText(res.getString(R.string.LAB_DIFFICULTY_ALTA));
            } else {
                holder.dificulty.setText(res.getString(R.string.LAB_DIFFICULTY_MOLT_ALTA));
            }

            // This icon mapping differs from the label mapping above: "medium-hard" shares the
            // blue icon with "medium", "very hard" gets black, and "low" or any unlisted string
            // gets green.
            if(difficulty.equals("undefinedDifficulty")){
                holder.iconDifficulty.setImageResource(R.drawable.icon_difficulty_undefined);
            } else if (difficulty.equals("medium") || difficulty.equals("medium-hard")){
                holder.iconDifficulty.setImageResource(R.drawable.icon_difficulty_blue);
            } else if (difficulty.equals("hard")){
                holder.iconDifficulty.setImageResource(R.drawable.icon_difficulty_red);
            } else if (difficulty.equals("very hard")){
                holder.iconDifficulty.setImageResource(R.drawable.icon_difficulty_black);
            } else {
                holder.iconDifficulty.setImageResource(R.drawable.icon_difficulty_green);
            }

        }
        else
        {
            holder.iconDifficulty.setImageResource(R.drawable.icon_difficulty_undefined);
            holder.dificulty.setText(res.getString(R.string.LAB_UNDEFINED));
        }
    }

    @Override
    public int getItemCount()
    {
        // Sizes the list from the shared list, so an empty list shows no cards.
        return routeList.size();
    }
}
