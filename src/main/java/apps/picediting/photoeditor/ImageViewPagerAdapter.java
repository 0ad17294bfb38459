package apps.picediting.photoeditor;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The three font pages. The fragments hand a tapped font to invokeListenerCall, which passes it
 * on to the listener given to the newest adapter.
 */
public class ImageViewPagerAdapter extends FragmentPagerAdapter {
    private static OnFontSelection fontListener;

    public ImageViewPagerAdapter(FragmentManager fm, OnFontSelection listener) {
        super(fm);
        fontListener = listener;
    }

    public static void invokeListenerCall(String fontName) {
        fontListener.onFontSelected(fontName);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new ImageOneFragment();
            case 1:
                return new ImageTwoFragment();
            default:
                return new ImageThreeFragment();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
