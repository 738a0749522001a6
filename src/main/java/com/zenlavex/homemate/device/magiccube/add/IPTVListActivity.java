/*
 * Lists the IPTV set-top boxes for one service provider and, on a tap, requests remote ids for the
 * chosen box. The provider comes from the spData extra and the area id from areaId, 0 when absent;
 * both are passed on with the box's id.
 */
package com.zenlavex.homemate.device.magiccube.add;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.hzy.tvmao.KookongSDK;
import com.hzy.tvmao.interf.IRequestResult;
import com.seldeno.app.data.SpList;
import com.seldeno.app.data.StbList;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.device.magiccube.BaseRemoteDataActivity;
import com.zenlavex.homemate.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class IPTVListActivity extends BaseRemoteDataActivity {
    private ListView stbListView;
    private SpList.Sp selectedSp;
    private int areaId2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_iptv_list);
        isShouldFinish = true;
        stbListView = findViewById(R.id.stbList);
        // spData must be present, because its spId is read right away.
        selectedSp = (SpList.Sp) getIntent().getSerializableExtra("spData");
        areaId2 = getIntent().getIntExtra("areaId", 0);
        loadStbList(selectedSp.spId);
    }

    private void loadStbList(int spId) {
        showDialog();
        // The dialog is dismissed whether the request succeeds or fails.
        KookongSDK.getIPTV(spId, new IRequestResult() {
            @Override
            public void onSuccess(String s, Object o) {
                handleStbList(s, (StbList) o);
            }

            @Override
            public void onFail(Integer integer, String s) {
                ToastUtil.showToastResId(R.string.allone_error_data_tip);
                dismissDialog();
            }

            public void handleStbList(String s, StbList data) {
                dismissDialog();
                List<StbList.Stb> stbs = data.stbList;
                // Names are added in the same order as stbs, so a tapped position indexes the same
                // box.
                List<String> items = new ArrayList<>();
                for (StbList.Stb stb : stbs) {
                    items.add(stb.bname);
                }
                stbListView.setAdapter(new StringListAdapter(items));
                stbListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        StbList.Stb stb = stbs.get(position);
                        // Passes false and 1 as the STB flag and SDK device type, with the
                        // provider, area id and no brand object.
                        requestRemoteIds(false, 1, stb.bid, selectedSp, areaId2, null);
                    }
                });
            }
        });
    }
}
