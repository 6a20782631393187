/*
 * Supplies a list of fragments to a ViewPager as tabs, holding the caller's list by reference.
 * Because getItemPosition returns POSITION_NONE for every page, the pager drops and rebuilds all
 * pages whenever notifyDataSetChanged is called. Removals made through removeItem therefore show
 * up after that call.
 */
package ak.im.ui.view;

import ak.im.utils.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class TabsAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Fragment> fragments;
    String tag = "TabsAdapter";

    public TabsAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    public ArrayList<Fragment> getFragmentList(){
        return fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    /**
     * A null list or an out-of-range index only logs a warning. After a removal, the caller must
     * still notify the adapter for the pager to update.
     */
    public void removeItem(int index){
        if(this.fragments == null){
            Log.w(tag, "tab is null");
            return;
        }
        if(index < 0 || index >= fragments.size()){
            Log.w(tag, "index is illegal");
            return;
        }
        this.fragments.remove(index);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
