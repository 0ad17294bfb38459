/*
 * Shows the third page of font choices: a grid of 16 font asset names, font29 to font44, drawn by
 * AssetsGrid. A tap hands the chosen name to the static ImageViewPagerAdapter.invokeListenerCall.
 * Names are passed on exactly as written, with their mixed .ttf, .TTF and .otf endings.
 */
package apps.picediting.photoeditor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class ImageThreeFragment extends Fragment {
    GridView grid;
    ArrayList<String> list = new ArrayList<>();
    OnFontSelection fontListener;

    public void setFontListener(OnFontSelection fontListener) {
        this.fontListener = fontListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View itemView = inflater.inflate(R.layout.fragment_image_three, container, false);
        // Cleared first because the fragment can build its view again while keeping this list, and
        // without the clear each name would be added a second time.
        list.clear();
        list.add("font29.ttf");
        list.add("font30.ttf");
        list.add("font31.ttf");
        list.add("font32.ttf");
        list.add("font33.otf");
        list.add("font34.TTF");
        list.add("font35.TTF");
        list.add("font36.ttf");
        list.add("font37.ttf");
        list.add("font38.TTF");
        list.add("font39.ttf");
        list.add("font40.ttf");
        list.add("font41.ttf");
        list.add("font42.ttf");
        list.add("font43.ttf");
        list.add("font44.ttf");
        AssetsGrid adapter = new AssetsGrid(getActivity(), list);
        grid = itemView.findViewById(R.id.grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new FontThreeItemClickListener());
        return itemView;
    }

    class FontThreeItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // The grid position indexes the same list the adapter was built from, so position 4
            // sends font33.otf.
            ImageViewPagerAdapter.invokeListenerCall(list.get(position));
        }
    }
}
