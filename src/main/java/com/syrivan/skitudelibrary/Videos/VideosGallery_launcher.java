/*
 * Fragment that lists videos and photos read from the real-time data database and opens the chosen
 * one in an external viewer. onCreateView inflates the layout once, sets the screen title and
 * starts the loader only when a "videos" table exists. onCreateLoader builds the query from the
 * stored season mode and the app language. When the cursor arrives, onLoadFinished copies its rows
 * into arrayVideos as WebcamItem objects and then attaches a VideosAdapter and a click handler to
 * the list. A tap builds an ACTION_VIEW intent from the tapped item's URL.
 */
package com.syrivan.skitudelibrary.Videos;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexRTDATA;
import com.syrivan.skitudelibrary.Helpers.QueryHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.syrivan.skitudelibrary.Webcams.WebcamItem;
import com.commonsware.cwac.loaderex.SQLiteCursorLoader;

import java.util.ArrayList;

/**
 * Llista de vídeos i fotos
 */
public class VideosGallery_launcher extends BratadexFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Only set when the layout is first inflated; configureListView depends on it being non-null.
     */
    protected ListView llistaVideos;
    private View view;
    /**
     * Created once per fragment; getDataFromCursor only appends to it and never clears it, and
     * click positions index it directly.
     */
    protected ArrayList<WebcamItem> arrayVideos;

    /**
     * Loader id; onCreateLoader and onLoadFinished act only on this value and ignore any other id.
     */
    private final static int VIDEOS_ID = 1;

    private final static String TYPE_PHOTO = "photo";
    private final static String TYPE_VIDEO = "video";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag is already in place while the base class's
        // onCreate runs.
        checkConnectionQuality = true;
        super.onCreate(savedInstanceState);
        arrayVideos = new ArrayList<>();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field, so if the fragment's view is created again, the
        // same view comes back and the title, analytics call and loader setup are not repeated.
        if (view == null) {
            view = inflater.inflate(R.layout.video_gallery, container, false);
            llistaVideos = (ListView) view.findViewById(R.id.list_webcams);
            sendScreenNameToAnalytics("Content - Videos");
            //Obtenim el títol de la pantalla
            String title;
            Bundle bundle = this.getArguments();
            if(bundle != null) {
                // When arguments exist but have no "title" key, this yields null, and the activity
                // title is set to null.
                title = bundle.getString("title");
            }
            else{
                title = getResources().getString(R.string.SN_VIDEOS);
            }

            //Seteem el títol
            getActivity().setTitle(title);
            //comprovem si la taula existeix
            DataBaseHelperBratadexRTDATA mDbHelper = DataBaseHelperBratadexRTDATA.getInstance(getActivity().getApplicationContext());
            // Without this table no loader starts, so the list never gets an adapter and stays
            // empty.
            if(mDbHelper.existTableInRTDATA("videos")) {
                getLoaderManager().initLoader(VIDEOS_ID, null, this);
            }
        }
        return view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Stays null for any id other than VIDEOS_ID.
        SQLiteCursorLoader loader = null;
        DataBaseHelperBratadexRTDATA mDbHelper = DataBaseHelperBratadexRTDATA.getInstance(getActivity().getApplicationContext());

        switch (id) {
            case VIDEOS_ID:

                // The season preference defaults to "winter" when nothing is stored; it and the
                // language from Utils.getLang select the rows in the query.
                String appSeason = SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter");
                String seasonSubQuery = QueryHelper.getVideosAndPhotosQuery(appSeason, Utils.getLang(getActivity()));
                loader = new SQLiteCursorLoader(getActivity(), mDbHelper, seasonSubQuery, null);
                break;

            default:

                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case VIDEOS_ID:
                getDataFromCursor(cursor);
                configureListView(arrayVideos);
                break;

            default:
                break;
        }

    }

    protected void configureListView(final ArrayList<WebcamItem> arrayVideos) {
        // The adapter receives an array copied from the list at this moment; its order matches
        // arrayVideos, which the click handler relies on.
        llistaVideos.setAdapter(new VideosAdapter(getActivity(), R.layout.list_item_webcams, arrayVideos.toArray(new WebcamItem[0])));
        //Posem la acció de click en l'adaptador
        llistaVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                Intent i = new Intent(Intent.ACTION_VIEW);
                // The list position indexes arrayVideos directly; a null URL from the row is
                // passed on to Uri.parse as is.
                i.setData(Uri.parse(arrayVideos.get(position).getUrl()));
                startActivity(i);
            }

        });


    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    private void getDataFromCursor(Cursor cursor){
        // Starting from the cursor's initial position, moveToNext visits each row from the first.
        if(cursor.getCount() >0) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String type = cursor.getString(cursor.getColumnIndex("resource_type"));
                String url = cursor.getString(cursor.getColumnIndex("url"));
                String imageurl = "";
                // The image_url_clear column is preferred; image_url is used only when that is
                // null or empty. For example, clear = null and image_url = "a.jpg" gives "a.jpg",
                // and both null leaves "", which the adapter shows as the default image.
                if(cursor.getString(cursor.getColumnIndex("image_url_clear"))!=null){
                    imageurl = cursor.getString(cursor.getColumnIndex("image_url_clear"));
                }
                if (imageurl.isEmpty() && cursor.getString(cursor.getColumnIndex("image_url")) != null) {
                    imageurl = cursor.getString(cursor.getColumnIndex("image_url"));
                }


                WebcamItem webcam = new WebcamItem();
                //comprovem si és un video o una photo
                if (type.equals("photo")) {
                    webcam.setType(TYPE_PHOTO);
                }else{
                    webcam.setType(TYPE_VIDEO);
                }
                //comprovem si el nom és "Photo" i llavors no el mostrem
                if (name.equalsIgnoreCase("Photo")){
                    name = "";
                }
                //alimentem el objecte video
                webcam.setName(name);
                // No update time is set here, so the value the adapter reads for that field comes
                // from WebcamItem itself.
                webcam.setUrl(url);
                webcam.setImage_url(imageurl);
                //añadim l'objecte video a l'array
                arrayVideos.add(webcam);
            }
        }
    }


}
