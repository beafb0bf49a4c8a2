/*
 * Shows the timers stored on the device held in GreeApplaction.mControlDevice and lets the user
 * add, open, delete or switch each one on and off. Each onResume starts QueryTimerListTask unless
 * a query is already running. That task pages through the device's timers on a background thread
 * and copies them into mAllTimerList on the UI thread. Delete and enable requests take one path: a
 * JSON parameter object is encrypted with the device's public key, wrapped in a PackInfoParam with
 * device and user ids, and sent through GreeApplaction.mGreeNetWorkUint; the reply is decrypted,
 * and its r code must be 200 before the list and adapter change. mAllTimerList is one list shared
 * by the adapter, all three tasks and the intents sent to GreeAirTimerSetActivity.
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

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GreeAirTimerListActivity extends TitleActivity {

    private boolean mFinished;
    private ListView mTimerListView;
    private TimerAdapter mTimerAdapter;
    private TextView mNoTaskView;
    private ManageDevice mSubDevice;

    /**
     * Backing list of TimerAdapter, passed by reference rather than copied. Every clear, add or
     * remove on it must be followed by notifyDataSetChanged on the UI thread so the ListView stays
     * in step.
     */
    private volatile ArrayList<GreeDomestiTimerInfo> mAllTimerList = new ArrayList<>();

    /**
     * True from QueryTimerListTask.onPreExecute until its onPostExecute. Both run on the UI
     * thread, so onResume can read it without locking to avoid starting a second query.
     */
    private boolean mInQuerTimerList = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_ac_timer_list_layout);
        setTitle(R.string.room_reservation);
        setBackVisible();

        // The global control device must already be a ManageDevice when this screen opens. Its
        // public key, cid, mac and type feed every request below.
        mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;

        findView();
        // Replaces the title set above with the device's own name.
        setTitle(mSubDevice.getDeviceName());
        mFinished = false;
        setListener();
        // Built after findView so the ListView exists; the adapter wraps mAllTimerList itself, so
        // later changes to that list show after a notify.
        mTimerAdapter = new TimerAdapter(this,mAllTimerList);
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
        setRightImageButtonOnClick(R.drawable.btn_add_white, new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Caps the list at ten timers; with ten or more entries the add screen is not
                // opened and a toast is shown instead.
                if (mAllTimerList.size() < 10) {
                    Intent intent = new Intent();
                    intent.setClass(GreeAirTimerListActivity.this, GreeAirTimerSetActivity.class);
                    // ArrayList is Serializable, so the whole current list can travel as one
                    // extra.
                    intent.putExtra("INTENT_LIST", mAllTimerList);
                    startActivity(intent);
                } else {
                    CommonUnit.toastShow(GreeAirTimerListActivity.this, R.string.max_ten_timer);
                }
            }
        });

        mTimerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(GreeAirTimerListActivity.this, GreeAirTimerSetActivity.class);
                // The cast picks the Serializable overload of putExtra; the tapped timer and the
                // full list are both sent, so the set screen opens in edit mode for that entry.
                intent.putExtra("INTENT_ACTION", (Serializable) mAllTimerList.get(position));
                intent.putExtra("INTENT_LIST", mAllTimerList);
                startActivity(intent);
            }
        });

        mTimerListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Deletion needs confirmation; only button index 0 starts DeleteTimerTask.
                BLAlert.showAlert(GreeAirTimerListActivity.this, R.string.delete_hint, new BLAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        if (whichButton == 0) {
                            // The entry is looked up by position when the dialog button is
                            // pressed, not when the long press happens.
                            new DeleteTimerTask().execute(mAllTimerList.get(position));
                        }
                    }
                });
                // Returning true consumes the long press, so the item click listener does not also
                // open the edit screen.
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips a new query while an earlier one is still running, for example after a quick pause
        // and resume.
        if (!mInQuerTimerList) {
            // From API 11, execute() runs tasks one at a time on a shared serial executor; the
            // thread pool lets the query run alongside the delete and enable tasks.
            if (Build.VERSION.SDK_INT >= 11) {
                new QueryTimerListTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new QueryTimerListTask(true).execute();
            }

        }
    }

    /**
     * 删除定时事件的任务
     */
    class DeleteTimerTask extends AsyncTask<GreeDomestiTimerInfo, Void, PackInfoResult> {

        private MyProgressDialog myProgressDialog;
        /**
         * Kept so onPostExecute can remove the same timer that was sent.
         */
        private GreeDomestiTimerInfo greeDomestiTimerInfo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(GreeAirTimerListActivity.this);
            myProgressDialog.setMessage(R.string.deleting);
            myProgressDialog.show();
        }

        @Override
        protected PackInfoResult doInBackground(GreeDomestiTimerInfo... params) {

            greeDomestiTimerInfo = params[0];
            GreeDeleteTimerParam deleteTimerParam = new GreeDeleteTimerParam();
            // The delete request carries only the timer id.
            deleteTimerParam.setId(greeDomestiTimerInfo.getId());

            String pack = DecryptUnit.Encrypt(JSON.toJSONString(deleteTimerParam), mSubDevice.getPublicKey());
            PackInfoParam packInfoParam = new PackInfoParam();
            packInfoParam.setPack(pack);
            packInfoParam.setI(0);
            packInfoParam.setTcid(mSubDevice.getCid());
            packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
            packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
            return GreeApplaction.mGreeNetWorkUint.sendData(mSubDevice.getMac(), mSubDevice.getDeviceType(), packInfoParam, PackInfoResult.class);
        }

        @Override
        protected void onPostExecute(PackInfoResult result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            // A missing reply or pack counts as a network error. An empty decrypted text counts as
            // a system error, and a non-200 r code is mapped by GreeErrCode.
            if (result != null && result.getPack() != null) {
                String resultJson;
                if (result.getI() == 0) {
                    resultJson = DecryptUnit.Decrypt(result.getPack(), mSubDevice.getPublicKey());
                } else {
                    resultJson = DecryptUnit.Decrypt(result.getPack(), "YOUR_DEFAULT_DEVICE_KEY");
                }
                Log.i("Json", resultJson + "");

                if (!TextUtils.isEmpty(resultJson)) {
                    GreeTimerResult greeTimerResult = JSON.parseObject(resultJson, GreeTimerResult.class);
                    if (greeTimerResult == null) {
                        CommonUnit.toastShow(GreeAirTimerListActivity.this, R.string.err_system);
                    } else if (greeTimerResult.getR() == 200) {
                        // List.remove(Object) drops the first entry equal to the deleted timer.
                        // The empty view is shown only when this removes the last one.
                        mAllTimerList.remove(greeDomestiTimerInfo);
                        if (mAllTimerList.isEmpty()) {
                            mNoTaskView.setVisibility(View.VISIBLE);
                        }
                        mTimerAdapter.notifyDataSetChanged();

                    } else {
                        GreeErrCode.showErrMessage(GreeAirTimerListActivity.this, greeTimerResult.getR());
                    }
                } else {
                    CommonUnit.toastShow(GreeAirTimerListActivity.this, R.string.err_system);
                }
            } else {
                CommonUnit.toastShow(GreeAirTimerListActivity.this, R.string.err_network);
            }
        }
    }

    private class EditTimerEnableTask extends AsyncTask<GreeDomestiTimerInfo, Void, PackInfoResult> {

        private MyProgressDialog myProgressDialog;
        /**
         * Kept so its local enable flag can be flipped after the device confirms.
         */
        private GreeDomestiTimerInfo greeTimerInfo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(GreeAirTimerListActivity.this);
            myProgressDialog.setMessage(R.string.saving);
            myProgressDialog.show();
        }

        @Override
        protected PackInfoResult doInBackground(GreeDomestiTimerInfo... params) {
            greeTimerInfo = params[0];
            GreeSetTimerInfoParam mGreeTimerInfo = new GreeSetTimerInfoParam();
            mGreeTimerInfo.setId(greeTimerInfo.getId());
            mGreeTimerInfo.setHr(greeTimerInfo.getHr());
            mGreeTimerInfo.setMin(greeTimerInfo.getMin());
            mGreeTimerInfo.setSec(greeTimerInfo.getSec());
            // The request carries the inverted flag: 0 becomes 1 and any other value becomes 0.
            // The local object keeps its old value until onPostExecute sees r == 200.
            mGreeTimerInfo.setEnable(greeTimerInfo.getEnable() == 0 ? 1 : 0);
            mGreeTimerInfo.setCmd(greeTimerInfo.getCmd());
            mGreeTimerInfo.setWeek(greeTimerInfo.getWeek());
            mGreeTimerInfo.setName(greeTimerInfo.getName());
            // Offset in whole hours, taken now and truncated toward zero. UTC+8 gives
            // 28,800,000 / 3,600,000 = 8, and +5:30 gives 5.
            mGreeTimerInfo.setTz(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (60 * 60 * 1000));
            mGreeTimerInfo.setT("updateT");

            String pack = DecryptUnit.Encrypt(JSON.toJSONString(mGreeTimerInfo), mSubDevice.getPublicKey());
            Log.i("set time json", JSON.toJSONString(mGreeTimerInfo) + "");
            PackInfoParam packInfoParam = new PackInfoParam();
            packInfoParam.setPack(pack);
            packInfoParam.setI(0);
            packInfoParam.setTcid(mSubDevice.getCid());
            packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
            packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
            return GreeApplaction.mGreeNetWorkUint.sendData(mSubDevice.getMac(), mSubDevice.getDeviceType(), packInfoParam, PackInfoResult.class);
        }

        @Override
        protected void onPostExecute(PackInfoResult result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            // Unlike the delete task, an empty pack here is also treated as a network error.
            if (result != null && !TextUtils.isEmpty(result.getPack())) {
                if (result.getPack() != null) {
                    String resultJson;
                    if (result.getI() == 0) {
                        resultJson = DecryptUnit.Decrypt(result.getPack(), mSubDevice.getPublicKey());
                    } else {
                        resultJson = DecryptUnit.Decrypt(result.getPack(), "YOUR_DEFAULT_DEVICE_KEY");
                    }
                    Log.i("Json", resultJson + "");
                    if (!TextUtils.isEmpty(resultJson)) {
                        GreeTimerResult greeTimerResult = JSON.parseObject(resultJson, GreeTimerResult.class);
                        if (greeTimerResult == null) {
                            CommonUnit.toastShow(GreeAirTimerListActivity.this, R.string.err_system);
                        } else if (greeTimerResult.getR() == 200) {
                            // Applies the same inversion as the request to the local timer, so the
                            // row's switch and background change only after the device accepts the
                            // update.
                            greeTimerInfo.setEnable(greeTimerInfo.getEnable() == 0 ? 1 : 0);
                            mTimerAdapter.notifyDataSetChanged();
                        } else {
                            GreeErrCode.showErrMessage(GreeAirTimerListActivity.this, greeTimerResult.getR());
                        }
                    } else {
                        CommonUnit.toastShow(GreeAirTimerListActivity.this, R.string.err_system);
                    }
                }
            } else {
                CommonUnit.toastShow(GreeAirTimerListActivity.this, R.string.err_network);
            }
        }
    }

    /**
     * 查询定时事件的任务
     */
    class QueryTimerListTask extends AsyncTask<Void, Void, GreeQueryTimerResult> {

        /**
         * Page size of one: each request asks for a single timer, so a device with N timers costs
         * N requests.
         */
        private final int QUERY_UNIT = 1;
        private MyProgressDialog myProgressDialog;
        /**
         * Filled only on the background thread and copied into mAllTimerList in onPostExecute, so
         * the adapter's list is never changed off the UI thread.
         */
        private ArrayList<GreeDomestiTimerInfo> greeTimerList = new ArrayList<>();
        /**
         * onResume always passes true, so the dialog is shown on every query started there.
         */
        private boolean showProgress;

        public QueryTimerListTask(boolean showProgress) {
            this.showProgress = showProgress;

        }

        @Override
        protected void onPreExecute() {
            mInQuerTimerList = true;
            if (showProgress) {
                myProgressDialog = MyProgressDialog.createDialog(GreeAirTimerListActivity.this);
                myProgressDialog.setMessage(R.string.querying);
                myProgressDialog.show();
            }
            // The shared list is emptied before the query starts. If the query fails, it stays
            // empty and only a network toast is shown.
            mAllTimerList.clear();
            mTimerAdapter.notifyDataSetChanged();
        }

        @Override
        protected GreeQueryTimerResult doInBackground(Void... params) {
            GreeQueryTimerParm greeQueryTimerParm = new GreeQueryTimerParm();
            greeQueryTimerParm.setCount(QUERY_UNIT);
            greeQueryTimerParm.setIndex(0);
            PackInfoParam packInfoParam = new PackInfoParam();
            packInfoParam.setPack(DecryptUnit.Encrypt(JSON.toJSONString(greeQueryTimerParm), mSubDevice.getPublicKey()));
            packInfoParam.setI(0);
            packInfoParam.setTcid(mSubDevice.getCid());
            packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
            packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
            GreeQueryTimerResult timeResult = null;
            timeResult = queryTimer(packInfoParam);
            if (timeResult != null) {
                List<GreeDomestiTimerInfo> listInfo = timeResult.getList();
                // A total of 0 adds nothing and skips the loop below, leaving the list empty.
                if (timeResult.getTotal() != 0) {
                    greeTimerList.addAll(listInfo);
                }
                // Each page starts at the count already collected. With a total of 3: the first
                // reply adds one, then requests at index 1 and 2 add one each, and the loop stops
                // at 3. A null reply aborts the whole query, and an empty page ends it early with
                // the timers gathered so far.
                while (greeTimerList.size() < timeResult.getTotal()) {
                    greeQueryTimerParm.setCount(QUERY_UNIT);
                    greeQueryTimerParm.setIndex(greeTimerList.size());
                    packInfoParam.setPack(DecryptUnit.Encrypt(JSON.toJSONString(greeQueryTimerParm), mSubDevice.getPublicKey()));
                    GreeQueryTimerResult otherTimerResult = queryTimer(packInfoParam);
                    if (otherTimerResult == null) {
                        return null;
                    } else if (otherTimerResult.getList().isEmpty()) {
                        break;
                    } else {
                        greeTimerList.addAll(otherTimerResult.getList());
                    }
                }
                // Its return value is unused, so any filtering it does must act on greeTimerList
                // itself before the timers are shown.
                TimerListTool.deleteErrTimer(greeTimerList);
                publishProgress();
                // The first page's result is returned only as a non-null success marker; the
                // timers themselves reach onPostExecute through greeTimerList.
                return timeResult;
            } else {
                return timeResult;
            }
        }

        /**
         * One request and reply: it returns null when there is no reply or the pack is empty,
         * otherwise the parse of the decrypted JSON. The key is chosen by I, as in the other
         * tasks.
         */
        private GreeQueryTimerResult queryTimer(PackInfoParam packInfoParam) {
            GreeQueryTimerResult result= null;
            PackInfoResult packInfoResult = GreeApplaction.mGreeNetWorkUint.sendData(mSubDevice.getMac(), mSubDevice.getDeviceType(), packInfoParam, PackInfoResult.class);
            if (packInfoResult != null && !TextUtils.isEmpty(packInfoResult.getPack())) {
                String timerJson;
                if (packInfoResult.getI() == 0) {
                    timerJson = DecryptUnit.Decrypt(packInfoResult.getPack(), mSubDevice.getPublicKey());
                } else {
                    timerJson = DecryptUnit.Decrypt(packInfoResult.getPack(), "YOUR_DEFAULT_DEVICE_KEY");
                }
                result = JSON.parseObject(timerJson, GreeQueryTimerResult.class);
            }
            return result;
        }

        @Override
        protected void onPostExecute(GreeQueryTimerResult result) {
            // Cleared first so the next onResume can query again, whether or not this one
            // succeeded.
            mInQuerTimerList = false;
            if (myProgressDialog != null)
                myProgressDialog.dismiss();
            if (result != null) {
                mAllTimerList.clear();
                // The shared list is replaced as a whole by the fetched timers.
                mAllTimerList.addAll(greeTimerList);

                // The empty view is toggled to match the new size; this is the only place that
                // hides it again.
                if (mAllTimerList.size() == 0)
                    mNoTaskView.setVisibility(View.VISIBLE);
                else {
                    mNoTaskView.setVisibility(View.GONE);
                }
                mTimerAdapter.notifyDataSetChanged();
            } else {
                CommonUnit.toastShow(GreeAirTimerListActivity.this, R.string.err_network);
            }
        }
    }

    /**
     * An ArrayAdapter over the shared timer list. Both resource ids are 0 because getView inflates
     * its own row layout and never uses the default one.
     */
    private class TimerAdapter extends ArrayAdapter<GreeDomestiTimerInfo> {

        private String[] mWeeksDay;

        public TimerAdapter(Context context, List<GreeDomestiTimerInfo> objects) {
            super(context, 0, 0, objects);
            // The day names are indexed by position in a timer's week array, so getweeks needs at
            // least as many names as the week array has entries.
            mWeeksDay = getResources().getStringArray(R.array.week_array);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // Views are found once per new row and cached in its tag; recycled rows reuse the
            // holder.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.gree_ac_timer_list_item_layout, null);
                viewHolder.base = (LinearLayout) convertView.findViewById(R.id.layout_base);
                viewHolder.taskTimer = (TextView) convertView.findViewById(R.id.task_time);
                viewHolder.taskWeek = (TextView) convertView.findViewById(R.id.task_week);
                viewHolder.taskName = (TextView) convertView.findViewById(R.id.task_name);
                viewHolder.taskEnable = (ImageView) convertView.findViewById(R.id.task_enable);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.taskWeek.setText(getweeks(getItem(position).getWeek()));

            // An enable value of 0 is drawn as on, with a white background and switch_on. Any
            // other value is drawn gray with switch_off.
            if (getItem(position).getEnable() == 0) {
                viewHolder.base.setBackgroundResource(R.drawable.list_item_white_selector);
                viewHolder.taskEnable.setBackgroundResource(R.drawable.switch_on);
            } else {
                viewHolder.base.setBackgroundResource(R.drawable.list_item_gray_selector);
                viewHolder.taskEnable.setBackgroundResource(R.drawable.switch_off);
            }
            // Reads the first parameter of the first command, so each timer needs at least one
            // command with one parameter. String.valueOf followed by parseInt accepts the value
            // whether it was parsed as a number or a string; 1 selects the time_on text, anything
            // else time_off.
            if (Integer.parseInt(String.valueOf(((GreeTimerCommadInfo) getItem(position).getCmd().get(0)).getP().get(0))) == 1) {
                viewHolder.taskTimer.setText(getString(R.string.time_on, getItem(position).getHr(), getItem(position).getMin()));
            } else {
                viewHolder.taskTimer.setText(getString(R.string.time_off, getItem(position).getHr(), getItem(position).getMin()));
            }
            try {
                // The stored name is turned into bytes by CommonUnit.parseStringToByte and decoded
                // as UTF-8, then joined with ":" and the device name.
                viewHolder.taskName.setText(new String(CommonUnit.parseStringToByte(getItem(position).getName()), "utf-8") + ":" + mSubDevice.getDeviceName());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // A new listener is set on every bind so it captures this row's position. Tapping the
            // switch starts the enable toggle without firing the row's item click.
            viewHolder.taskEnable.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    new EditTimerEnableTask().execute(getItem(position));
                }
            });


            return convertView;
        }

        /**
         * Builds the repeat text from 0/1 flags. For example, {1,0,1,0,0,0,0} gives name 0, ".",
         * name 2. No day set, including an empty array, gives run_one_time, and all days set gives
         * every_day. The empty check comes first, so an empty array never reaches every_day.
         */
        private String getweeks(int[] weeks) {
            StringBuffer weekDay = new StringBuffer();
            boolean all = true;
            for (int i = 0; i < weeks.length; i++) {
                if (weeks[i] == 1) {
                    weekDay.append(mWeeksDay[i]).append(".");
                } else {
                    all = false;
                }
            }
            String string;
            if (TextUtils.isEmpty(weekDay)) {
                string = getString(R.string.run_one_time);
            } else if (all) {
                string = getString(R.string.every_day);
            } else {
                // Drops the "." appended after the last selected day.
                weekDay.deleteCharAt(weekDay.length() - 1);
                string = weekDay.toString();
            }

            return string;

        }

        /**
         * Caches one row's views so getView does not repeat findViewById on recycled rows.
         */
        class ViewHolder {
            LinearLayout base;
            TextView taskTimer, taskWeek, taskName;
            ImageView taskEnable;
        }
    }
}
