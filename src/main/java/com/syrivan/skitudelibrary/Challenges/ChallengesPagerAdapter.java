/*
 * Supplies the challenge tabs of a pager, each a new Challenges fragment whose arguments carry the
 * stored username, a scope and a screen name; the local tab also carries the resort id unless it
 * is "0".
 */
package com.syrivan.skitudelibrary.Challenges;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;

public class ChallengesPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Count reported to the pager; getItem builds only positions 0 and 1 and returns null for any
     * other.
     */
    int mNumOfTabs;
    SharedPreferences prefs;
    Bundle bundle;

    public ChallengesPagerAdapter(FragmentManager fm, int NumOfTabs, SharedPreferences prefs, Bundle bundle) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
        this.prefs=prefs;
        this.bundle=bundle;

    }

    @Override
    public Fragment getItem(int position) {

        Challenges challengesFragmentLocal=null;

        switch (position) {

            case 0:
                //Global Challenges
                Bundle bchallesGlobal = new Bundle();
                bchallesGlobal.putString("username", prefs.getString("username", ""));
                bchallesGlobal.putString("scope", "global");
                bchallesGlobal.putString("screenName", "Gamification - Challenges List");
                challengesFragmentLocal = new Challenges();
                challengesFragmentLocal.setArguments(bchallesGlobal);
                break;
            case 1:
                //Local Challenges
                Bundle bchallesLocal = new Bundle();
                bchallesLocal.putString("scope", "local");
                // bundle must hold a non-null idResort, or equals throws; "0" leaves the id out of
                // the local tab's arguments.
                if(!bundle.getString("idResort").equals("0"))
                    bchallesLocal.putString("idResort", bundle.getString("idResort"));
                bchallesLocal.putString("username", prefs.getString("username", ""));
                bchallesLocal.putString("screenName", "Gamification - Challenges List");
                challengesFragmentLocal = new Challenges();
                challengesFragmentLocal.setArguments(bchallesLocal);
                break;
        }

        return challengesFragmentLocal;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }

}
