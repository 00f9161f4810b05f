/*
 * Lists the districts of one city, read from the bundled china.json asset, and reports the one
 * picked to the rest of the app. Province, City and Name come from the intent. A background thread
 * parses the asset and keeps the level "3" entries whose sheng and di match Province and City. The
 * matches are added to mListData on the main thread, then message 0 refreshes the adapter and
 * closes the loading dialog. A tap posts a CityInfo event on EventBus and closes this screen
 * together with the province and city screens.
 */
package com.rendaria.lovelearn.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.AppActionEvent;
import com.rendaria.lovelearn.bean.PrivinceBean;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import net.ixvetor.app.AppManager;
import net.ixvetor.app.base.BaseFragmentActivity;
import net.ixvetor.app.widget.LoadingDialog;

/**
 * 具体的区县信息
 */
public class ProvinceAreaActivity extends BaseFragmentActivity implements
        View.OnClickListener {
    String Province = "";
    String City = "";
    String Name = "";
    ListView base_list;
    TextView txt_title;
    MyAdapter adapter;
    List<PrivinceBean> mListData = new ArrayList<PrivinceBean>();
    private LoadingDialog mDialog;
    /**
     * Created on the main thread, so the Runnable posted by initData and message 0 both run there,
     * in the order they were queued.
     */
    Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                adapter.notifyDataSetChanged();
                mDialog.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_province_list);
        initView();
    }

    private void initView() {
        Province = getIntent().getStringExtra("Province");
        City = getIntent().getStringExtra("City");
        Name = getIntent().getStringExtra("Name");

        TextView areatitle = (TextView) this.findViewById(R.id.head_title);
        areatitle.setText(R.string.str_area);
        findViewById(R.id.action_bar_back).setOnClickListener(this);
        base_list = (ListView) this.findViewById(R.id.base_list);
        txt_title = (TextView) this.findViewById(R.id.txt_title);
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText("" + Name);
        adapter = new MyAdapter(this);
        base_list.setAdapter(adapter);
        try {
            mDialog = new LoadingDialog(this);
            mDialog.setLoadText("");
            mDialog.show();
        } catch (Exception e) {

        }
        // initData queues the list fill with mHandle.post before this message is sent, so the fill
        // runs first and notifyDataSetChanged sees the new rows.
        new Thread(new Runnable() {

            @Override
            public void run() {
                initData();
                mHandle.sendEmptyMessage(0);
            }
        }).start();
        base_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, // The AdapterView where
                    // the click happened
                                    View arg1, // The view within the AdapterView that
                    // was clicked
                                    int arg2, // The position of the view in the
                    // adapter
                                    long arg3 // The row id of the item that was clicked
            ) {
                // arg3 is the row id, and MyAdapter.getItemId returns the position as that id, so
                // it indexes mListData. The event text is the city name, two spaces, then the
                // district name, and the event also carries the district's code. The province and
                // city screens are then closed along with this one.
                EventBus.getDefault().post(new AppActionEvent(AppActionEvent.EventType.CityInfo,Name+"  "+mListData.get((int)arg3).getName(),mListData.get((int)arg3).getCode()));
                ProvinceCityActivity.finishUs();
                ProvinceActivity.finishUs();
                AppManager.getAppManager().finishActivity(ProvinceAreaActivity.class);
                ProvinceAreaActivity.this.finish();
            }
        });
    }

    /**
     * Reads the asset line by line into one string, dropping line breaks, and parses it as an
     * array of PrivinceBean. A read or parse error is printed and leaves found empty, so no rows
     * appear. This runs off the main thread, so results reach mListData only through mHandle.
     */
    private void initData() {
        String Result = "";
        final List<PrivinceBean> found = new ArrayList<PrivinceBean>();
        try {
            InputStreamReader inputReader = new InputStreamReader(getAssets()
                    .open("china.json"), "UTF-8");
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null) {
                Result += line;
            }

            // fastjson中的数组

            List<PrivinceBean> list = JSON.parseArray(Result,
                    PrivinceBean.class);
            for (PrivinceBean bean : list) {
                if (bean.getLevel().equals("3")) {
                    if (bean.getSheng().equals(Province)&& bean.getDi().equals(City))
                        found.add(bean);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        mHandle.post(new Runnable() {
            @Override
            public void run() {
                mListData.addAll(found);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_back:
                finish();
                break;
        }
    }

    /**
     * Reads mListData directly. getItem returns null, so the click handler works from the row id
     * instead.
     */
    private class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mListData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Rows are inflated once and then reused through the ViewHolder tag, so each later
            // call only sets the text.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_privince, null);

                holder = new ViewHolder();
                holder.title = (TextView) convertView
                        .findViewById(R.id.ItemTitle);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.title.setText("" + mListData.get(position).getName());
            return convertView;
        }

        public final class ViewHolder {
            public TextView title;

        }
    }
}
