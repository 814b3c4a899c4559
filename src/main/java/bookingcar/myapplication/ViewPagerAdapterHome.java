/*
 * Passes one null title per image, so each page's title text is set to null and shows as empty.
 */
package bookingcar.myapplication;

import android.content.Context;

/**
 * FragmentHome's tips: pages like ValueProp's, with an image and a text but no title.
 */
public class ViewPagerAdapterHome extends ViewPagerAdapter {

    public ViewPagerAdapterHome(Context context, int[] img, String[] isi) {
        super(context, img, new String[img.length], isi);
    }
}
