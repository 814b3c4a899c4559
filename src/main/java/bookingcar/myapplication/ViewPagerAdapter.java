/*
 * Builds one inflated page per image when the pager asks for it. It fills the image, title and
 * text from the same index of three parallel arrays, and removes the page when the pager releases
 * it. The arrays are kept by reference, so later changes to them show on pages built afterwards.
 */
package bookingcar.myapplication;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * ValueProp's intro pages: the same index of img, title and isi makes one page.
 */
public class ViewPagerAdapter extends PagerAdapter {

    Context context;
    int[] img;
    String[] title, isi;

    public ViewPagerAdapter(Context context, int[] img, String[] title, String[] isi) {
        this.context = context;
        this.img = img;
        this.title = title;
        this.isi = isi;
    }

    @Override
    public int getCount() {
        // The page count follows img alone, so title and isi must be at least as long, or
        // instantiateItem throws for the extra positions.
        return img.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key object, so identity is the whole
        // test.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.pager_item, container, false);
        ((ImageView) page.findViewById(R.id.image)).setImageResource(img[position]);
        ((TextView) page.findViewById(R.id.title)).setText(title[position]);
        ((TextView) page.findViewById(R.id.text)).setText(isi[position]);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
