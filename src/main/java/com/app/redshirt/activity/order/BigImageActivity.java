/*
 * Shows the image URLs from the "paths" extra as a full-screen swipeable pager, opening at the
 * "position" extra. Each page inflates vp_style_big, loads its URL into a PhotoView with Glide and
 * shows an "n/total" counter, and tapping the content text closes the screen.
 */
package com.app.redshirt.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.redshirt.R;
import com.app.redshirt.activity.BaseActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_big_image)
public class BigImageActivity extends BaseActivity {

    @ViewInject(R.id.vp_image)
    ViewPager viewPager;
    /**
     * Reassigned every time a page is built, so afterwards it refers to the most recently created
     * page's PhotoView rather than a fixed one.
     */
    @ViewInject(R.id.pv_image)
    PhotoView photoView;
    private int position;
    private ArrayList<String> imagePaths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent intent = getIntent();
        position = intent.getIntExtra("position", 0);
        imagePaths = intent.getStringArrayListExtra("paths");

        viewPager.setAdapter(new PagerAdapter() {
            /**
             * 获取要展示的图片数量
             */
            @Override
            public int getCount() {
                // A missing "paths" extra gives an empty pager instead of a crash in getCount.
                return imagePaths == null ? 0 : imagePaths.size();
            }

            /**
             * 来判断显示的是否是同一张图片，这里我们将两个参数相比较返回即可
             */
            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so an identity
                // comparison is enough.
                return view == object;
            }

            /**
             * 将当前视图添加到ViewGroup容器中并返回当前视图
             */
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Inflated without a parent because container.addView below attaches it.
                View view = LayoutInflater.from(BigImageActivity.this).inflate(R.layout.vp_style_big, null);
                photoView = view.findViewById(R.id.pv_image);
                TextView tv_index = (TextView) view.findViewById(R.id.tv_index);
                TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
                tvContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.tv_content:
                                finish();
                                break;
                        }
                    }
                });
                photoView.setBackgroundColor(getResources().getColor(R.color.black));
                // Positions start at 0, so the first of three images reads "1/3".
                tv_index.setText(position + 1 + "/" + imagePaths.size());
                String url = imagePaths.get(position);

                    // The loading placeholder stays until the image arrives, and
                    // DiskCacheStrategy.ALL keeps both the source and the resized result on disk
                    // for later swipes.
                    Glide.with(BigImageActivity.this).load(url).placeholder(R.drawable.ic_loading_white_03).diskCacheStrategy(DiskCacheStrategy.ALL).into(photoView);
                container.addView(view);
                return view;
            }

            /**
             * 移除position位置的界面
             */
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes exactly the view that instantiateItem added for this page.
                container.removeView((View) object);
            }
        });
        // Moves straight to the tapped image; an out-of-range position is clamped by the
        // ViewPager.
        viewPager.setCurrentItem(position, true);
    }
}
