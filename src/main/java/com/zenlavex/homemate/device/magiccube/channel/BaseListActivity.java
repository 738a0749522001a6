/*
 * Builds a list screen from one shared layout: onCreate finds the navigation bar, the list and the
 * empty-view container, lets the subclass read its intent, attaches the subclass's adapter, and
 * finally hands the bar to initNavigationBar. Order matters to subclasses: createEmptyView and
 * getOnItemClickListener are called inside initViews, before readIntentData, so intent data is not
 * yet available while they build their objects, whereas createAdapter runs after it.
 */
package com.zenlavex.homemate.device.magiccube.channel;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.view.custom.NavigationBar;

/*
 * 基类列表Activity，主要是布局文件的加载, 添加一个适配器，子类实现readIntentData()、createAdapter()和createEmptyView()方法即可
 * 如果想自定义列表的item_click事件，请重写 getOnItemClickListener()
 * 如果有标题栏, 请重写 initNavigationBar 方法
 *
 */
public abstract class BaseListActivity extends BaseActivity {

    private ListView listView;
    private NavigationBar navigationBar;
    private LinearLayout emptyView;
    private BaseAdapter adapter;

    protected abstract void readIntentData();

    protected void initNavigationBar(NavigationBar navigationBar) {

    }

    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return null;
    }

    /**
     * 返回空布局，返回null时不添加
     */
    protected abstract View createEmptyView();

    /**
     * 返回适配器，不能为空
     */
    protected abstract BaseAdapter createAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_list);

        initViews();

        readIntentData();

        initAdapter();

        initNavigationBar(navigationBar);
    }

    private void initViews() {
        navigationBar = findViewById(R.id.navigationBar);
        listView = findViewById(R.id.listView);
        emptyView = findViewById(R.id.ll_empty_view);

        // createEmptyView is called once for this test and again for the view that is actually
        // added, so an implementation must answer null or non-null the same way both times; a null
        // answer leaves the container empty.
        if (null != createEmptyView()) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            emptyView.addView(createEmptyView(), params);
        }

        // ListView shows this container in place of the rows whenever the adapter reports no
        // items.
        listView.setEmptyView(emptyView);

        if (getOnItemClickListener() != null)
            listView.setOnItemClickListener(getOnItemClickListener());
    }

    private void initAdapter() {

        // The guard creates and attaches the adapter once; a null from createAdapter ends onCreate
        // with an IllegalArgumentException.
        if (adapter == null) {
            adapter = createAdapter();

            if (adapter == null) {
                throw new IllegalArgumentException("the method getAdapter can not return null");
            }

            listView.setAdapter(adapter);
        }
    }

    /**
     * 刷新适配器
     */
    protected void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public NavigationBar getNavigationBar() {
        return navigationBar;
    }

    public ListView getListView() {
        return listView;
    }
}
