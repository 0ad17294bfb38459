/*
 * Shows the second page of font choices: a grid of 14 font asset names, font15 to font28, drawn by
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

public class ImageTwoFragment extends Fragment {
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
        View itemView = inflater.inflate(R.layout.fragment_image_two, container, false);
        // Cleared first because the fragment can build its view again while keeping this list, and
        // without the clear each name would be added a second time.
        list.clear();
        list.add("font15.ttf");
        list.add("font16.ttf");
        list.add("font17.ttf");
        list.add("font18.ttf");
        list.add("font19.ttf");
        list.add("font20.TTF");
        list.add("font21.ttf");
        list.add("font22.otf");
        list.add("font23.TTF");
        list.add("font24.ttf");
        list.add("font25.ttf");
        list.add("font26.ttf");
        list.add("font27.ttf");
        list.add("font28.ttf");
        AssetsGrid adapter = new AssetsGrid(getActivity(), list);
        grid = itemView.findViewById(R.id.grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new FontTwoItemClickListener());
        return itemView;
    }

    class FontTwoItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // The grid position indexes the same list the adapter was built from, so position 7
            // sends font22.otf.
            ImageViewPagerAdapter.invokeListenerCall(list.get(position));
        }
    }
}
