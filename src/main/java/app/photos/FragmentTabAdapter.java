package app.photos;

import androidx.fragment.app.Fragment;

import d.m.d.q;
import d.m.d.x;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab adapter whose pages and titles are parallel lists; callers must add to both so indexes
 * match.
 */
public class FragmentTabAdapter extends x {

    public final List<Fragment> fragments = new ArrayList<>();
    public final List<String> titles = new ArrayList<>();

    public FragmentTabAdapter(q fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int c() {
        return fragments.size();
    }

    @Override
    public CharSequence d(int position) {
        // Throws if titles is shorter than fragments for this position.
        return titles.get(position);
    }
}
