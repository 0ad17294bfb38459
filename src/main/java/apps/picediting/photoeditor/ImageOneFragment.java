/*
 * Shows the first page of font choices: a grid of 14 font asset names, font1 to font14, drawn by
 * AssetsGrid. A tap hands the chosen name to the static ImageViewPagerAdapter.invokeListenerCall.
 * Names are passed on exactly as written, including font9's upper-case ending.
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

public class ImageOneFragment extends Fragment {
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
        View itemView = inflater.inflate(R.layout.fragment_image_one, container, false);
        // Cleared first because the fragment can build its view again while keeping this list, and
        // without the clear each name would be added a second time.
        list.clear();
        list.add("font1.ttf");
        list.add("font2.ttf");
        list.add("font3.ttf");
        list.add("font4.ttf");
        list.add("font5.ttf");
        list.add("font6.ttf");
        list.add("font7.ttf");
        list.add("font8.ttf");
        list.add("font9.TTF");
        list.add("font10.ttf");
        list.add("font11.ttf");
        list.add("font12.ttf");
        list.add("font13.ttf");
        list.add("font14.ttf");
        AssetsGrid adapter = new AssetsGrid(getActivity(), list);
        grid = itemView.findViewById(R.id.grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new FontOneItemClickListener());
        return itemView;
    }

    class FontOneItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The grid position indexes the same list the adapter was built from, so position 0
            // sends font1.ttf.
            ImageViewPagerAdapter.invokeListenerCall(list.get(position));
        }
    }
}
