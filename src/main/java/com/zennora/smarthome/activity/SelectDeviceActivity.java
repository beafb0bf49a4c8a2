/*
 * Shows a list of sub-devices and scene-capable managed devices read from the local database,
 * alongside a second list of IR table entries, so the user can pick a device and an on/off option
 * for a scene. queryDeviceList fills both backing lists, and the two adapters are then attached to
 * those same list objects. Tapping a device opens a list alert built from a string array. The
 * chosen index and label go to createCmd, which turns the choice into a JSON DeviceControlParam
 * wrapped in a SceneContentCmdData. createCmd puts that command, the device and a display name
 * into the result intent and finishes the activity.
 */
package com.zennora.smarthome.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.data.DeviceControlParam;
import com.talveren.net.lib.data.DeviceType;
import com.zennora.smarthome.R;
import com.zennora.smarthome.adapter.RmTempAdapter;
import com.zennora.smarthome.common.BitMapHelpUnit;
import com.zennora.smarthome.common.Settings;
import com.zennora.smarthome.data.GreeAcFieldInfo;
import com.zennora.smarthome.data.GreeEairFieldInfo;
import com.zennora.smarthome.db.dao.ManageDeviceDao;
import com.zennora.smarthome.db.dao.SubDeviceDao;
import com.zennora.smarthome.db.dao.SubIRTableDataDao;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.db.data.SceneContentCmdData;
import com.zennora.smarthome.db.data.SubDevice;
import com.zennora.smarthome.db.data.SubIRTableData;
import com.zennora.smarthome.view.BLListAlert;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class SelectDeviceActivity extends TitleActivity {
  
  private ListView mDeviceListView;
  private ListView mRmListView;
  /**
   * Mixes SubDevice and ManageDevice objects, with sub-devices first; the click handler and the
   * adapter tell them apart with instanceof, and each treats anything that is not the one type as
   * the other, so no third type may be added here.
   */
  private List<Object> mDeviceList = new ArrayList<Object>();
  private List<SubIRTableData> mRmTempList = new ArrayList<SubIRTableData>();
  private ArrayList<String> mSelectDeviceList = new ArrayList<String>();
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.select_device_layout);
    
    setTitle(R.string.select_device);
    setBackVisible();
    findView();
    setListener();
    
    // Must run before the adapters are built, because each adapter is handed these very list
    // objects and shows whatever they hold.
    queryDeviceList();
    mDeviceListView.setAdapter(new DeviceListAdapter(this, mDeviceList));
    mRmListView.setAdapter(new RmTempAdapter(this, mRmTempList, getHelper()));
    
  }
  
  private void findView() {
    mDeviceListView = (ListView) findViewById(R.id.device_listview);
    mRmListView = (ListView) findViewById(R.id.rm_listview);
  }

  private void setListener() {
    mDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
        Object device = mDeviceList.get(position);
        
        // M1 devices ignore taps: no dialog opens and no result is returned.
        if((device instanceof ManageDevice) && ((ManageDevice) device).getDeviceType() == DeviceType.M1) {
          return;
        }
        
        // These four device types are also not selectable and return early, before the dialog is
        // shown.
        if((device instanceof ManageDevice) && (((ManageDevice) device).getDeviceType() == DeviceType.HONYAR_SL_SCENE_A ||
            ((ManageDevice) device).getDeviceType() == DeviceType.HONYAR_SL_SCENE_B ||
            ((ManageDevice) device).getDeviceType() == DeviceType.HONYAR_SL_MAIN_D800 ||
            ((ManageDevice) device).getDeviceType() == DeviceType.HONYAR_SL_MAIN_D480)) {
          return;
        }
        
        // In createCmd, index 0 of this array means off and any other index means on; the label at
        // that index becomes part of the returned name.
        final String[] items = SelectDeviceActivity.this.getResources().getStringArray(R.array.power_array_short);
        BLListAlert.showAlert(SelectDeviceActivity.this, getString(R.string.please_select), items, new BLListAlert.OnAlertSelectId() {

          @Override
          public void onClick(int whichButton) {
            // The device is looked up again by the captured row position when the dialog answers,
            // rather than reusing the outer variable.
            Object device = mDeviceList.get(position);
            createCmd(device, whichButton, items[whichButton]);
          }
        });
      }
    });
    
    mRmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> arg0, View arg1, int position,
          long arg3) {
        // Tapping an IR table entry only shows a toast; it builds no command and sets no result.
        Toast.makeText(SelectDeviceActivity.this, "qqqq", Toast.LENGTH_LONG).show();
        
      }
    });
  }
  
  //处理双选的命令显示
  private void createCmd(Object object, int selectPosition, String optName) {
    //0是关1是开
    boolean mPow = selectPosition == 0 ? false : true;
    
    // Every path puts INTENT_NAME (device name, a space, then the option label, e.g. "Hall light
    // On") and INTENT_DEVICE into the intent. INTENT_ACTION is added only when a command branch
    // below matches.
    Intent intent = new Intent();
    if(object instanceof SubDevice) {
      SubDevice device = (SubDevice) object;
      
      intent.putExtra("INTENT_NAME", device.getSubDeviceName() + " " + optName);
      
      // The opt list holds field names and the p list holds their values, appended in matching
      // order. With "on" chosen, this gives opt [Pow, SwhSlp, SlpMod] and p [1, 0, 0], addressed
      // to the sub-device's MAC.
      DeviceControlParam<Integer> params = new DeviceControlParam<Integer>();
      params.setSub(device.getSubMac());
      
      params.getOpt().add(GreeAcFieldInfo.Pow);
      params.getOpt().add(GreeAcFieldInfo.SwhSlp);
      params.getOpt().add(GreeAcFieldInfo.SlpMod);
      params.getP().add(mPow == false ? 0 : 1);
      params.getP().add(0);
      params.getP().add(0);
      
      // Each branch returns a list that holds exactly one command, whose text is the JSON form of
      // params.
      ArrayList<SceneContentCmdData> cmdList = new ArrayList<SceneContentCmdData>();
      SceneContentCmdData data = new SceneContentCmdData();
      data.setCmd(JSON.toJSONString(params));
      cmdList.add(data);
      
      intent.putExtra("INTENT_ACTION", cmdList);
      intent.putExtra("INTENT_DEVICE", device);
      
    } else {
      ManageDevice device = (ManageDevice) object;
      
      intent.putExtra("INTENT_NAME", device.getDeviceName() + " " + optName);
      intent.putExtra("INTENT_DEVICE", device);
      Log.e("CJ.getMid()", device.getMid());
      
      // getMid() is dereferenced here, so it must not be null. The mid test comes before the type
      // tests, so a device matching this mid always takes the four-field branch with Mod set to 5,
      // whatever its device type.
      if(device.getMid().equals(DeviceType.GREE_WINDOW_MID)) {
        DeviceControlParam<Integer> params = new DeviceControlParam<Integer>();
        params.setSub(device.getMac());
        
        params.getOpt().add(GreeAcFieldInfo.Pow);
        params.getOpt().add(GreeAcFieldInfo.Mod);
        params.getOpt().add(GreeAcFieldInfo.SwhSlp);
        params.getOpt().add(GreeAcFieldInfo.SlpMod);
        params.getP().add(mPow == false ? 0 : 1);
        params.getP().add(5);
        params.getP().add(0);
        params.getP().add(0);
        
        ArrayList<SceneContentCmdData> cmdList = new ArrayList<SceneContentCmdData>();
        SceneContentCmdData data = new SceneContentCmdData();
        data.setCmd(JSON.toJSONString(params));
        cmdList.add(data);
        
        intent.putExtra("INTENT_ACTION", cmdList);
      } else if(device.getDeviceType() == DeviceType.GREE_CUSTOM_AC) {
        // For this device type, four fields are sent: power follows the choice and SwhSlp, SlpMod
        // and Air are all 0.
        DeviceControlParam<Integer> params = new DeviceControlParam<Integer>();
        params.setSub(device.getMac());
        
        params.getOpt().add(GreeAcFieldInfo.Pow);
        params.getOpt().add(GreeAcFieldInfo.SwhSlp);
        params.getOpt().add(GreeAcFieldInfo.SlpMod);
        params.getOpt().add(GreeAcFieldInfo.Air);
        params.getP().add(mPow == false ? 0 : 1);
        params.getP().add(0);
        params.getP().add(0);
        params.getP().add(0);
        
        ArrayList<SceneContentCmdData> cmdList = new ArrayList<SceneContentCmdData>();
        SceneContentCmdData data = new SceneContentCmdData();
        data.setCmd(JSON.toJSONString(params));
        cmdList.add(data);
        
        intent.putExtra("INTENT_ACTION", cmdList);
      } else if(device.getDeviceType() == DeviceType.GREE_EAIR) {
        // For this device type, a single mode field is sent, carrying 0 for off and 1 for on.
        DeviceControlParam<Integer> params = new DeviceControlParam<Integer>();
        params.setSub(device.getMac());
        
        params.getOpt().add(GreeEairFieldInfo.mode);
        
        params.getP().add(mPow == false ? 0 : 1);
        
        ArrayList<SceneContentCmdData> cmdList = new ArrayList<SceneContentCmdData>();
        SceneContentCmdData data = new SceneContentCmdData();
        data.setCmd(JSON.toJSONString(params));
        cmdList.add(data);
        
        intent.putExtra("INTENT_ACTION", cmdList);
      }
    }
    // A ManageDevice that matches none of the branches still returns RESULT_OK with a name and a
    // device, but with no INTENT_ACTION extra.
    setResult(RESULT_OK, intent);
    finish();
  }

  private void queryDeviceList() {
    // Both lists are cleared first so that a repeated call does not duplicate rows. If a query
    // throws, the lists keep whatever was added before the failure.
    mDeviceList.clear();
    mRmTempList.clear();
    try {
      SubDeviceDao deviceDao = new SubDeviceDao(getHelper());
      mDeviceList.addAll(deviceDao.queryForAll());
      
      ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
      // Managed devices are appended after all sub-devices, and only those returned by the
      // scene-device query appear.
      mDeviceList.addAll(manageDeviceDao.querySceneDeviceList());
      
      SubIRTableDataDao subIRTableDataDao = new SubIRTableDataDao(getHelper());
      mRmTempList.addAll(subIRTableDataDao.queryForAll());
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Draws one row per element of the mixed device list, showing the icon and name for either
   * element type.
   */
  private class DeviceListAdapter extends ArrayAdapter<Object> {
    private LayoutInflater mInflater;
    private FinalBitmap mBitmapUtils;
    
    public DeviceListAdapter(Context context, List<Object> objects) {
      // Passing 0 as the layout and text ids is fine here because getView inflates its own row
      // layout and never uses the default ArrayAdapter binding.
      super(context, 0, 0, objects);
      mInflater = LayoutInflater.from(context);
      
      mBitmapUtils = BitMapHelpUnit.getBitmapUtils(context);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder viewHolder = null;
      // Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs only when a
      // row is first inflated.
      if (convertView == null) {
        viewHolder = new ViewHolder();
        convertView = mInflater.inflate(R.layout.unbind_device_layout, null);
        viewHolder.deviceIcon = (ImageView) convertView.findViewById(R.id.device_icon);
        viewHolder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
        viewHolder.sen_selectView = (ImageView) convertView.findViewById(R.id.btn_select);
        viewHolder.sen_itemLyaout=(RelativeLayout) convertView.findViewById(R.id.item_layout);
        convertView.setTag(viewHolder);
      } else {
        viewHolder = (ViewHolder) convertView.getTag();
      }
      
      String imgUrl = null;
      // A ManageDevice with an empty icon falls back to "<mac>.png". A SubDevice icon is used as
      // stored, with no fallback.
      if(getItem(position) instanceof ManageDevice) {
        ManageDevice item = (ManageDevice) getItem(position);
        imgUrl = item.getIcon();
        if(TextUtils.isEmpty(imgUrl)) {
          imgUrl = item.getMac() + ".png";
        }
        viewHolder.deviceName.setText(item.getDeviceName());
        
      } else {
        SubDevice device = (SubDevice) getItem(position);
        imgUrl = device.getIcon();
        viewHolder.deviceName.setText(device.getSubDeviceName());
      }
      
      // The icon is loaded from the local icon folder. For example, MAC "accf23001122" with no
      // icon loads DEVICE_ICON_PATH/accf23001122.png.
      mBitmapUtils.display(viewHolder.deviceIcon, Settings.DEVICE_ICON_PATH + File.separator + imgUrl);
      return convertView;
    }
    
    public class ViewHolder {
      ImageView deviceIcon;
      TextView deviceName;
      RelativeLayout sen_itemLyaout; 
      ImageView sen_selectView;
    }
    
  }
  
}
