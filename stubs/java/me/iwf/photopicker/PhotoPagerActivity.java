/*
 * Stand-in for the full-screen photo pager of the photo picker library me.iwf.photopicker: shows
 * the given photos (files or URLs) one a page, opening at the given position.
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class PhotoPagerActivity extends FragmentActivity {
    private static final String EXTRA_POSITION = "position";
    private static final String EXTRA_PHOTOS = "photos";
    /**
     * The show-delete flag is stored but never read, so this pager has no delete action, unlike
     * the library's pager, which offers one when the flag is set.
     */
    private static final String EXTRA_SHOW_DELETE = "show_delete";

    public static void startMySelf(Context context, int position, ArrayList<String> urls, boolean showDelete) {
        Intent intent = new Intent(context, PhotoPagerActivity.class)
                .putExtra(EXTRA_POSITION, position)
                .putStringArrayListExtra(EXTRA_PHOTOS, urls)
                .putExtra(EXTRA_SHOW_DELETE, showDelete);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<String> photos = getIntent().getStringArrayListExtra(EXTRA_PHOTOS);
        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(0xFF000000);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(PhotoPagerActivity.this);
                Glide.with(PhotoPagerActivity.this).load(photos.get(position)).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(getIntent().getIntExtra(EXTRA_POSITION, 0));
        setContentView(pager);
    }
}
