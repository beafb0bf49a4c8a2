/*
 * Shows a device's timers in a list and lets the user add, open, delete or switch each one,
 * sending every change to the device as an encrypted JSON pack over the application's shared
 * network unit. On each resume a QueryTimerListTask clears the shared list, fetches the first
 * timer and then the rest one index at a time, and hands the results to the UI thread. There they
 * are copied into mAllTimerList and shown through TimerAdapter. A long press runs DeleteTimerTask
 * and tapping a row's switch runs EditTimerEnableTask; each changes the list or the tapped item
 * only after the device replies with code 200.
 */
package com.zennora.smarthome.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.data.PackInfoParam;
import com.talveren.net.lib.data.PackInfoResult;
import com.talveren.net.lib.unit.DecryptUnit;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.data.GreeErrCode;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.net.data.GreeDeleteTimerParam;
import com.zennora.smarthome.net.data.GreeDomestiTimerInfo;
import com.zennora.smarthome.net.data.GreeQueryTimerParm;
import com.zennora.smarthome.net.data.GreeQueryTimerResult;
import com.zennora.smarthome.net.data.GreeSetTimerInfoParam;
import com.zennora.smarthome.net.data.GreeTimerCommadInfo;
import com.zennora.smarthome.net.data.GreeTimerResult;
import com.zennora.smarthome.util.TimerListTool;
import com.zennora.smarthome.view.BLAlert;
import com.zennora.smarthome.view.MyProgressDialog;
import com.zennora.smarthome.view.OnSingleClickListener;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * 家用空调定时列表
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GreeDomesticCJTimerListActivity extends TitleActivity {
    // Default key the device uses when the pack is not encrypted with its own key
    private static final String DEFAULT_KEY = "YOUR_DEFAULT_KEY";

    private ListView mTimerListView;
    private TextView mNoTaskView;
    private TimerAdapter mTimerAdapter;
    /**
     * Device whose timers are listed, taken in onCreate from the application's current control
     * device; its public key, cid, mac and type go into every request.
     */
    private ManageDevice mSubDevice;
    private boolean mFinished;
    /**
     * Filled on the UI thread from the query task's own list and read by the adapter. The
     * adapter holds this instance, so it must not be reassigned.
     */
    private volatile ArrayList<GreeDomestiTimerInfo> mAllTimerList = new ArrayList<>();
    /**
     * Keeps onResume from starting a second query while one is running: set in onPreExecute and
     * cleared at the end of onPostExecute, both on the UI thread.
     */
    private boolean mInQuerTimerList = false;
    private AsyncTask<Void, Void, GreeQueryTimerResult> queryTimerListTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_ac_timer_list_layout);
        setTitle(R.string.room_reservation);
        setBackVisible();
        // The device is read from a static field on the application, so that field must be set
        // before this screen starts, and the cast expects a ManageDevice.
        mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;
        findView();
        // Replaces the title set a few lines above with the device name.
        setTitle(mSubDevice.getDeviceName());
        mFinished = false;
        setListener();
        // The adapter is bound to the same list object that the tasks clear and fill, so
        // notifyDataSetChanged alone refreshes the view.
        mTimerAdapter = new TimerAdapter(this, mAllTimerList);
        mTimerListView.setAdapter(mTimerAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mFinished = true;
    }

    private void findView() {
        mNoTaskView = (TextView) findViewById(R.id.timer_notask);
        mTimerListView = (ListView) findViewById(R.id.timer_listview);
    }

    private void setListener() {
        setRightImageButtonOnClick(R.drawable.btn_add_white,
                new OnSingleClickListener() {

                    @Override
                    public void doOnClick(View v) {
                        // The add button opens the set screen only while fewer than ten timers are
                        // listed, which matches the query loop's stop at index 10; the full list
                        // goes along as INTENT_LIST.
                        if (mAllTimerList.size() < 10) {
                            Intent intent = new Intent();
                            intent.setClass(
                                    GreeDomesticCJTimerListActivity.this,
                                    GreeDomesticAcTimerSetActivity.class);
                            intent.putExtra("INTENT_LIST", mAllTimerList);
                            startActivity(intent);

                        } else {
                            CommonUnit.toastShow(
                                    GreeDomesticCJTimerListActivity.this,
                                    R.string.max_ten_timer);
                        }
                    }
                });
        mTimerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                Intent intent = new Intent();
                intent.setClass(GreeDomesticCJTimerListActivity.this,
                        GreeDomesticAcTimerSetActivity.class);
                // Position arg2 indexes mAllTimerList directly, since the adapter shows that list
                // in order; the tapped timer goes as INTENT_ACTION beside the whole list.
                intent.putExtra("INTENT_ACTION", (Serializable) mAllTimerList.get(arg2));
                intent.putExtra("INTENT_LIST", mAllTimerList);
                startActivity(intent);
            }
        });

        mTimerListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           final int arg2, long arg3) {
                // Deletion asks first; only button index 0 of the alert starts DeleteTimerTask for
                // the pressed item.
                BLAlert.showAlert(GreeDomesticCJTimerListActivity.this,
                        R.string.delete_hint, new BLAlert.OnAlertSelectId() {

                            @Override
                            public void onClick(int whichButton) {
                                if (whichButton == 0) {
                                    new DeleteTimerTask()
                                            .execute(mAllTimerList.get(arg2));
                                }

                            }
                        });
                // Returning true consumes the long press so the item click does not fire as well.
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The query runs each time the screen comes back, so changes made on the set screen
        // appear; mInQuerTimerList skips it while a query is still in flight.
        if (!mInQuerTimerList) {
            // The thread pool executor lets this query run alongside other AsyncTasks instead of
            // waiting behind them on the serial executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new QueryTimerListTask(true)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);// 支持多线程
            } else {
                new QueryTimerListTask(true).execute();
            }
        }
    }

    /**
     * Renders each timer in mAllTimerList as a row with its days, on or off action with hour and
     * minute, name with device name, and a switch that toggles it.
     */
    private class TimerAdapter extends ArrayAdapter<GreeDomestiTimerInfo> {
        /**
         * Labels indexed by position in a timer's week array, so week_array needs at least as many
         * entries as any week array the device sends.
         */
        private String[] mWeeksDay = getResources().getStringArray(
                R.array.week_array);

        public TimerAdapter(Context context,
                            List<GreeDomestiTimerInfo> objects) {
            // Passing 0 as the layout and text view ids works here because getView inflates its
            // own row and never calls the base implementation.
            super(context, 0, 0, objects);
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Rows are recycled: a new row inflates the layout and stores its views in a
            // ViewHolder tag, and a reused row reads them back from that tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(
                        R.layout.gree_ac_timer_list_item_layout, null);
                viewHolder.base = (LinearLayout) convertView
                        .findViewById(R.id.layout_base);
                viewHolder.taskTimer = (TextView) convertView
                        .findViewById(R.id.task_time);
                viewHolder.taskWeek = (TextView) convertView
                        .findViewById(R.id.task_week);
                viewHolder.taskName = (TextView) convertView
                        .findViewById(R.id.task_name);
                viewHolder.taskEnable = (ImageView) convertView
                        .findViewById(R.id.task_enable);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.taskWeek
                    .setText(getweeks(getItem(position).getWeek()));
            // An enable value of 0 draws the row white with the switch on; any other value draws
            // it gray with the switch off.
            if (getItem(position).getEnable() == 0) {
                viewHolder.base
                        .setBackgroundResource(R.drawable.list_item_white_selector);
                viewHolder.taskEnable.setBackgroundResource(R.drawable.switch_on);
            } else {
                viewHolder.base
                        .setBackgroundResource(R.drawable.list_item_gray_selector);
                viewHolder.taskEnable
                        .setBackgroundResource(R.drawable.switch_off);
            }
            // The first parameter of the first command picks the label: 1 gives the time_on
            // string, any other value time_off, both formatted with the timer's hour and minute.
            if (Integer.parseInt(String.valueOf(((GreeTimerCommadInfo) getItem(position).getCmd()
                    .get(0)).getP().get(0))) == 1) {
                viewHolder.taskTimer.setText(getString(R.string.time_on,
                        getItem(position).getHr(), getItem(position).getMin()));
            } else {
                viewHolder.taskTimer.setText(getString(R.string.time_off,
                        getItem(position).getHr(), getItem(position).getMin()));

            }

            try {
                // The stored name is turned into bytes by CommonUnit.parseStringToByte, read as
                // UTF-8 and joined to the device name with a colon.
                viewHolder.taskName.setText(new String(
                        CommonUnit.parseStringToByte(getItem(position)
                                .getName()), "utf-8")
                        + ":"
                        + mSubDevice.getDeviceName());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // A fresh listener is set on every bind so a recycled row's switch acts on the timer
            // at its current position.
            viewHolder.taskEnable.setOnClickListener(new OnSingleClickListener() {

                @Override
                public void doOnClick(View v) {
                    new EditTimerEnableTask().execute(getItem(position));
                }
            });
            return convertView;

        }

        class ViewHolder {
            LinearLayout base;
            TextView taskTimer;
            TextView taskWeek;
            TextView taskName;
            ImageView taskEnable;
        }

        /**
         * Builds the day text from a flag array where 1 at index i selects mWeeksDay[i]. No flags
         * set, or an empty array, gives run_one_time; every flag set gives every_day; otherwise
         * the chosen labels are joined by dots. For example flags {1,0,1,0,0,0,0} give the first
         * and third labels with one dot between them.
         */
        private String getweeks(int[] weekDay) {
            StringBuffer weeks = new StringBuffer();
            boolean isEveryDay = true;
            for (int i = 0; i < weekDay.length; i++) {
                if (weekDay[i] == 1) {
                    weeks.append(mWeeksDay[i]).append(".");
                } else {
                    isEveryDay = false;
                }
            }
            String result;
            if (TextUtils.isEmpty(weeks)) {
                result = getString(R.string.run_one_time);
            } else {
                if (isEveryDay) {
                    result = getString(R.string.every_day);
                } else {
                    // Drops the dot appended after the last label.
                    weeks.deleteCharAt(weeks.length() - 1);
                    result = weeks.toString();
                }
            }
            return result;
        }

    }

    /**
     * Fetches the device's timers in the background and publishes them in one step, after the
     * activity's list has been emptied so the view is blank while the query runs.
     */
    class QueryTimerListTask extends
            AsyncTask<Void, Void, GreeQueryTimerResult> {
        /**
         * Each request asks for one timer, so the index steps by one per request.
         */
        private final int QUERY_UNIT = 1;
        private MyProgressDialog myProgressDialog;
        private boolean showProgress;
        /**
         * Timers gathered on the worker thread; they reach mAllTimerList only in onProgressUpdate,
         * so the adapter's list is changed only on the UI thread.
         */
        private final ArrayList<GreeDomestiTimerInfo> mFetchedList = new ArrayList<>();

        public QueryTimerListTask(boolean showProgress) {
            this.showProgress = showProgress;
        }

        @Override
        protected void onPreExecute() {
            mInQuerTimerList = true;
            if (showProgress) {
                myProgressDialog = MyProgressDialog
                        .createDialog(GreeDomesticCJTimerListActivity.this);
                myProgressDialog.setMessage(R.string.querying);
                myProgressDialog.show();
            }
            // Clearing here drops the rows of the previous query before the new results are
            // appended.
            mAllTimerList.clear();
            mTimerAdapter.notifyDataSetChanged();
        }

        @Override
        protected GreeQueryTimerResult doInBackground(Void... params) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            // First request: count 1 at index 0. Its reply carries the total, which bounds the
            // loop below.
            GreeQueryTimerParm greeQueryTimerParm = new GreeQueryTimerParm();
            greeQueryTimerParm.setCount(QUERY_UNIT);
            greeQueryTimerParm.setIndex(0);
            // The query body is encrypted with the device's public key with i set to 0; tcid is
            // the device cid, and uid and cid identify the user.
            PackInfoParam query = new PackInfoParam();
            query.setPack(DecryptUnit.Encrypt(
                    JSON.toJSONString(greeQueryTimerParm),
                    mSubDevice.getPublicKey()));
            query.setI(0);
            query.setTcid(mSubDevice.getCid());
            query.setUid(GreeApplaction.mUserInfoUnit.getUserId());
            query.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
            GreeQueryTimerResult timeResult = queryTimer(query);
            if (timeResult != null) {
                List<GreeDomestiTimerInfo> listInfo = timeResult.getList();
                // With a total of 0 the first reply's list is not added, so an empty device gives
                // an empty list but a non-null result.
                if (timeResult.getTotal() != 0)
                    mFetchedList.addAll(listInfo);
                // fetch the remaining timers one at a time, up to index 10
                for (int index = mFetchedList.size(); mFetchedList.size() < timeResult.getTotal()
                        && index < 10; index++) {
                    // The loop starts at the count already held and stops once the total is
                    // reached or the index hits 10. For example a total of 3 with one timer from
                    // the first reply requests indexes 1 and 2, and a total of 15 stops after
                    // index 9. A failed or empty reply adds nothing but still advances the index,
                    // and only timers that pass TimerListTool.validateTimer are kept.
                    greeQueryTimerParm.setIndex(index);
                    query.setPack(DecryptUnit.Encrypt(
                            JSON.toJSONString(greeQueryTimerParm),
                            mSubDevice.getPublicKey()));
                    GreeQueryTimerResult otherTimerResult = queryTimer(query);
                    if (otherTimerResult != null
                            && otherTimerResult.getList().size() != 0) {
                        for (GreeDomestiTimerInfo timerInfo : otherTimerResult
                                .getList()) {
                            if (TimerListTool.validateTimer(timerInfo)) {
                                mFetchedList.add(timerInfo);
                            }
                        }
                    }
                }
                // Hands mFetchedList to onProgressUpdate; this is reached only when the first
                // reply parsed, so a failed query leaves the list empty.
                publishProgress();
            }
            // A null return makes onPostExecute show the network error.
            return timeResult;
        }

        /**
         * Sends one pack, trying again once if sendData returns null, then decrypts the reply: i
         * of 0 means the device's public key, any other value means DEFAULT_KEY. Returns null when
         * both sends fail or the reply pack is empty; otherwise returns what fastjson parses from
         * the decrypted text.
         */
        private GreeQueryTimerResult queryTimer(PackInfoParam query) {
            GreeQueryTimerResult timeResult = null;
            PackInfoResult result = null;
            // try the request at most twice
            for (int i = 0; i < 2; i++) {
                result = GreeApplaction.mGreeNetWorkUint.sendData(
                        mSubDevice.getMac(), mSubDevice.getDeviceType(),
                        query, PackInfoResult.class);
                if (result != null) {
                    break;
                }
            }
            if ((result != null)
                    && !TextUtils.isEmpty(result.getPack())) {
                String timerJson;
                if (result.getI() == 0) {
                    timerJson = DecryptUnit.Decrypt(result.getPack(),
                            mSubDevice.getPublicKey());
                } else {
                    timerJson = DecryptUnit.Decrypt(result.getPack(),
                            DEFAULT_KEY);
                }
                timeResult = JSON.parseObject(timerJson,
                        GreeQueryTimerResult.class);
            }
            return timeResult;
        }

        @Override
        protected void onPostExecute(GreeQueryTimerResult result) {
            if (myProgressDialog != null) {
                myProgressDialog.dismiss();
            }
            // The empty-list notice is updated only after a query whose first reply parsed; on
            // failure it keeps its state and a toast is shown.
            if (result != null) {
                if (mAllTimerList.size() == 0) {
                    mNoTaskView.setVisibility(View.VISIBLE);
                } else {
                    mNoTaskView.setVisibility(View.GONE);
                }
            } else {
                CommonUnit.toastShow(GreeDomesticCJTimerListActivity.this,
                        R.string.err_network);
            }

            mTimerAdapter.notifyDataSetChanged();
            // Cleared last so that onResume can start the next query.
            mInQuerTimerList = false;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // Runs on the UI thread, where the adapter's list may be changed; the fetched timers
            // are appended after the clear done in onPreExecute.
            mAllTimerList.addAll(mFetchedList);
            mTimerAdapter.notifyDataSetChanged();
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes one timer on the device by id and, when the reply carries code 200, removes that
     * same object from mAllTimerList.
     */
    class DeleteTimerTask extends AsyncTask<GreeDomestiTimerInfo, Void, PackInfoResult> {

        private MyProgressDialog myProgressDialog;
        /**
         * Kept from doInBackground so onPostExecute can remove the exact object that was sent.
         */
        private GreeDomestiTimerInfo greeDomestiTimerInfo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog
                    .createDialog(GreeDomesticCJTimerListActivity.this);
            myProgressDialog.setMessage(R.string.deleting);
            myProgressDialog.show();
        }

        @Override
        protected PackInfoResult doInBackground(GreeDomestiTimerInfo... params) {
            greeDomestiTimerInfo = params[0];
            GreeDeleteTimerParam deleteTimerParam = new GreeDeleteTimerParam();
            // Only the id is sent; the pack is encrypted with the device's public key and i is 0,
            // as in the query.
            deleteTimerParam.setId(greeDomestiTimerInfo.getId());
            String pack = DecryptUnit.Encrypt(
                    JSON.toJSONString(deleteTimerParam), mSubDevice.getPublicKey());
            PackInfoParam packInfoParam = new PackInfoParam();
            packInfoParam.setPack(pack);
            packInfoParam.setI(0);
            packInfoParam.setTcid(mSubDevice.getCid());
            packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
            packInfoParam.setCid(GreeApplaction.mUserInfoUnit
                    .getUserCid());
            // A single send, unlike the two tries in queryTimer.
            PackInfoResult result = GreeApplaction.mGreeNetWorkUint
                    .sendData(mSubDevice.getMac(),mSubDevice.getDeviceType(),
                            packInfoParam, PackInfoResult.class);

            return result;
        }

        @Override
        protected void onPostExecute(PackInfoResult result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            // A null result or a null pack counts as a network error and leaves the list and the
            // notice as they were.
            if ((result == null || (result.getPack() == null))) {
                CommonUnit.toastShow(GreeDomesticCJTimerListActivity.this,
                        R.string.err_network);
            } else {
                String json;
                // Decrypts with the device key when i is 0 and with DEFAULT_KEY otherwise, the
                // same rule queryTimer uses.
                if (result.getI() == 0) {
                    json = DecryptUnit.Decrypt(result.getPack(),
                            mSubDevice.getPublicKey());
                } else {
                    // i != 0: the pack was encrypted with the default key
                    json = DecryptUnit.Decrypt(result.getPack(),
                            DEFAULT_KEY);
                }

                Log.i("Json", json + "");
                if (!TextUtils.isEmpty(json)) {
                    GreeTimerResult greeTimerResult = JSON.parseObject(json, GreeTimerResult.class);
                    if (greeTimerResult != null) {
                        // Reply code 200 means success; any other code is turned into a message by
                        // the error code helper.
                        if (greeTimerResult.getR() == 200) {
                            // ArrayList.remove matches by equals; if the item is no longer in the
                            // list, for example after a new query cleared it, nothing is removed.
                            mAllTimerList.remove(greeDomestiTimerInfo);
                            mTimerAdapter.notifyDataSetChanged();
                        } else {
                            GreeErrCode.showErrMessage(
                                    GreeDomesticCJTimerListActivity.this,
                                    greeTimerResult.getR());
                        }
                    } else {
                        CommonUnit.toastShow(
                                GreeDomesticCJTimerListActivity.this,
                                R.string.err_system);
                    }
                } else {
                    CommonUnit.toastShow(GreeDomesticCJTimerListActivity.this,
                            R.string.err_system);
                }
                // The notice is refreshed after any reply that has a pack, whether or not the
                // delete succeeded.
                if (mAllTimerList.size() == 0) {
                    mNoTaskView.setVisibility(View.VISIBLE);
                } else {
                    mNoTaskView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Flips one timer's enable flag on the device and, after a 200 reply, flips the same flag on
     * the local object so its row redraws.
     */
    private class EditTimerEnableTask extends AsyncTask<GreeDomestiTimerInfo, Void, PackInfoResult> {
        private MyProgressDialog myProgressDialog;
        private GreeDomestiTimerInfo greeTimerInfo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog
                    .createDialog(GreeDomesticCJTimerListActivity.this);
            myProgressDialog.setMessage(R.string.saving);
            myProgressDialog.show();
        }

        @Override
        protected PackInfoResult doInBackground(GreeDomestiTimerInfo... params) {
            greeTimerInfo = params[0];
            // Every field of the timer is copied into the update request, so the only value that
            // differs from the stored timer is enable.
            GreeSetTimerInfoParam mGreeTimerInfo = new GreeSetTimerInfoParam();
            mGreeTimerInfo.setId(greeTimerInfo.getId());
            mGreeTimerInfo.setHr(greeTimerInfo.getHr());
            mGreeTimerInfo.setMin(greeTimerInfo.getMin());
            mGreeTimerInfo.setSec(greeTimerInfo.getSec());
            // Enable is sent inverted: 0 becomes 1 and any other value becomes 0.
            mGreeTimerInfo
                    .setEnable(greeTimerInfo.getEnable() == 0 ? 1 : 0);
            mGreeTimerInfo.setCmd(greeTimerInfo.getCmd());
            mGreeTimerInfo.setWeek(greeTimerInfo.getWeek());
            mGreeTimerInfo.setName(greeTimerInfo.getName());
            // The zone's offset now, so a daylight-saving shift in force is counted. Integer
            // division drops any part hour: +5:30 gives 19800000 / 3600000 = 5, and -3:30 gives -3.
            mGreeTimerInfo.setTz(TimeZone.getDefault().getOffset(System.currentTimeMillis())
                    / (1000 * 3600));
            mGreeTimerInfo.setT("updateT");
            String json = JSON.toJSONString(mGreeTimerInfo);
            String pack = DecryptUnit.Encrypt(json,
                    mSubDevice.getPublicKey());
            Log.i("set time json", json + "");
            PackInfoParam packInfoParam = new PackInfoParam();
            packInfoParam.setPack(pack);
            packInfoParam.setI(0);
            packInfoParam.setTcid(mSubDevice.getCid());
            packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
            packInfoParam.setCid(GreeApplaction.mUserInfoUnit
                    .getUserCid());
            // A single send, as in the delete task.
            PackInfoResult result = GreeApplaction.mGreeNetWorkUint.sendData(
                    mSubDevice.getMac(), mSubDevice.getDeviceType(),
                    packInfoParam, PackInfoResult.class);
            return result;

        }

        @Override
        protected void onPostExecute(PackInfoResult result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            // A null result or an empty pack is a network error and leaves the timer unchanged.
            if ((result == null) || TextUtils.isEmpty(result.getPack())) {
                CommonUnit.toastShow(GreeDomesticCJTimerListActivity.this,
                        R.string.err_network);
            } else {
                if (result.getPack() != null) {
                    String json;
                    // Same key choice as the other replies: device key when i is 0, DEFAULT_KEY
                    // otherwise.
                    if (result.getI() == 0) {
                        json = DecryptUnit.Decrypt(result.getPack(),
                                mSubDevice.getPublicKey());
                    } else {
                        // i != 0: the pack was encrypted with the default key
                        json = DecryptUnit.Decrypt(result.getPack(),
                                DEFAULT_KEY);
                    }

                    Log.i("Json", json + "");
                    if (!TextUtils.isEmpty(json)) {
                        GreeTimerResult greeTimerResult = JSON.parseObject(json, GreeTimerResult.class);
                        if (greeTimerResult != null) {
                            if (greeTimerResult.getR() == 200) {
                                // The local flag flips by the same rule as the request, so a row
                                // turns from on to off only after the device confirms, and the
                                // adapter refresh redraws it.
                                greeTimerInfo
                                        .setEnable(greeTimerInfo.getEnable() == 0 ? 1
                                                : 0);
                                mTimerAdapter.notifyDataSetChanged();
                            } else {
                                GreeErrCode.showErrMessage(
                                        GreeDomesticCJTimerListActivity.this,
                                        greeTimerResult.getR());
                            }
                        } else {
                            CommonUnit.toastShow(
                                    GreeDomesticCJTimerListActivity.this,
                                    R.string.err_system);
                        }
                    } else {
                        CommonUnit
                                .toastShow(GreeDomesticCJTimerListActivity.this,
                                        R.string.err_system);
                    }
                }
            }
        }

    }
}
