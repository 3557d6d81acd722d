/*
 * Runs a three-page swipeable guide with a row of three dots marking the current page. The three
 * page layouts are inflated once, put in a list in order, and handed to a pager adapter. A
 * page-change listener redraws the dots on every selection. Only the third page has a button,
 * which starts the main screen and closes the guide so back does not return to it.
 */
package com.example.smartouwei;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.example.smartouwei.adapter.MyPagerAdapter;
import com.example.smartouwei.base.BaseActivity;

import gicisy.aromehomes.R;

import java.util.ArrayList;
import java.util.List;

/*
引导帮助界面，有三界面
 */
public class ShowHelperActivity extends BaseActivity {
    /**
     * Each dot belongs to the page at the same index, 0 to 2.
     */
    private ImageView m_imgOne,m_imgTwo,m_imgThree;	// 用于切换页面的三个小点
    private View view1,view2,view3,view4;
    private ViewPager mPager;	// 当前的页面
    private List<View> pagerList = new ArrayList<>();// 数据源
    private boolean isChange = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_helper);

        m_imgOne = (ImageView) findViewById(R.id.imgHelperOne);
        m_imgTwo = (ImageView) findViewById(R.id.imgHelperTwo);
        m_imgThree = (ImageView) findViewById(R.id.imgHelperThree);
        mPager = (ViewPager) findViewById(R.id.vPager);

        LayoutInflater layoutInflater = getLayoutInflater();
        view1 = layoutInflater.inflate(R.layout.viewpager_one, null);
        view2 = layoutInflater.inflate(R.layout.viewpager_two, null);
        view3 = layoutInflater.inflate(R.layout.viewpager_three, null);

        view3.findViewById(R.id.vGotoLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ShowHelperActivity.this,MainActivity.class));
                finish();
            }
        });

        // The order of adding sets page order. Index 2 must be view3, since the dot listener
        // treats position 2 as the page with the login button.
        pagerList.add(view1);
        pagerList.add(view2);
        pagerList.add(view3);

        mPager.setAdapter(new MyPagerAdapter(pagerList));
        mPager.setOnPageChangeListener(pageChange);
        mPager.setCurrentItem(0);

    }

    // 注册切换页面监听事件
    private ViewPager.OnPageChangeListener pageChange = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            Log.e("界面切换", " 界面选择：" + position);
            // Every selection first resets all dots to unselected and visible, so leaving the last
            // page shows them again. Swiping from position 2 to 1 restores all three dots with
            // only the second lit.
            m_imgOne.setImageResource(R.drawable.img_helper_false);
            m_imgTwo.setImageResource(R.drawable.img_helper_false);
            m_imgThree.setImageResource(R.drawable.img_helper_false);
            m_imgOne.setVisibility(View.VISIBLE);
            m_imgTwo.setVisibility(View.VISIBLE);
            m_imgThree.setVisibility(View.VISIBLE);
            switch (position) {
                case 0:
                    m_imgOne.setImageResource(R.drawable.img_helper_true);

                    break;
                case 1:
                    m_imgTwo.setImageResource(R.drawable.img_helper_true);
                    break;
                case 2:
                    m_imgThree.setImageResource(R.drawable.img_helper_true);
                    // On the last page the dots are hidden, so the selected image set just above
                    // is not seen.
                    m_imgOne.setVisibility(View.GONE);
                    m_imgTwo.setVisibility(View.GONE);
                    m_imgThree.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            Log.e("界面切换", " 正在切换状态，position：" + position + "positionOffset：" + positionOffset + "positionOffsetPixels：" + positionOffsetPixels);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            Log.e("界面切换", " 切换页面状态，state：" + state);
        }
    };
}
