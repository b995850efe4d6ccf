/*
 * Shows a list of picture urls full screen, one per page, starting at a given index. The
 * ViewPager's state adapter builds a PhotoFragment for each page on demand and passes its url
 * under "picture". A page listener and showIndex keep a "current/total" label in step with the
 * selected page.
 */
package com.dalvera.user.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalvera.user.R;

import app.order.PhotoFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen viewer for order pictures. The "pictureList" extra holds the urls and "position"
 * the one shown first; each page is a PhotoFragment, and a tap on the picture closes the viewer.
 */
public class PhotoViewActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private TextView indexText;
    /**
     * Starting with an empty list means a missing extra gives zero pages, not a null list.
     */
    private List<String> pictureList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);

        viewPager = findViewById(R.id.vp_photo);
        indexText = findViewById(R.id.tv_photo_index);

        List<String> list = (List<String>) getIntent().getSerializableExtra("pictureList");
        if (list != null) {
            pictureList = list;
        }
        int position = getIntent().getIntExtra("position", 0);

        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int i) {
                PhotoFragment fragment = new PhotoFragment();
                Bundle args = new Bundle();
                args.putString("picture", pictureList.get(i));
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return pictureList.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                showIndex(i);
            }
        });
        // For position 0 the pager's page does not change, so the label is set directly here. For
        // example, position 2 with five urls shows "3/5".
        viewPager.setCurrentItem(position);
        showIndex(position);
    }

    private void showIndex(int i) {
        // Turns the zero-based page into a one-based label: page 0 of 4 shows "1/4".
        indexText.setText((i + 1) + "/" + pictureList.size());
    }
}
