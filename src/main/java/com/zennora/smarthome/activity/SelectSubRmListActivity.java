/*
 * Lists the IR table entries stored under one managed device, which is passed in the INTENT_DEVICE
 * extra, and titles the screen with that device's name. The entries are loaded by the device's MAC
 * before the adapter is attached.
 */
package com.zennora.smarthome.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zennora.smarthome.R;
import com.zennora.smarthome.adapter.RmTempAdapter;
import com.zennora.smarthome.db.dao.SubIRTableDataDao;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.db.data.SubIRTableData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SelectSubRmListActivity extends TitleActivity {
  
  private ManageDevice mControlDevice;
  private ListView mRmListView;
  private List<SubIRTableData> mSubIRTableList = new ArrayList<SubIRTableData>();
  private RmTempAdapter mRm2Adapter;
  private boolean mEditGroupButton;
  private boolean mAddRmTimer;
  private boolean mFromEair;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.select_rm_subdevice_layout);
    
    setBackVisible();
    
    mEditGroupButton = getIntent().getBooleanExtra("INTENT_EDIT_BUTTON", false);
    mAddRmTimer = getIntent().getBooleanExtra("INTENT_ADD_TIMER", false);
    mFromEair = getIntent().getBooleanExtra("INTENT_FROM_EAIR", false);
    // INTENT_DEVICE is required, because its name is read on the very next line.
    mControlDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");
    setTitle(mControlDevice.getDeviceName());
    
    findView();
    setListener();
    
    queryAllData();
    mRm2Adapter = new RmTempAdapter(this, mSubIRTableList, getHelper());
    mRmListView.setAdapter(mRm2Adapter);
  }
  
  private void findView() {
    mRmListView = (ListView) findViewById(R.id.rm_lsit);
  }
  
  private void setListener() {
    mRmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> arg0, View arg1, int position,
          long arg3) {
      }
    });
  }

  private void queryAllData() {
    try {
      // The list is cleared before the query, so a failed query leaves it empty and an empty list
      // is shown.
      mSubIRTableList.clear();
      SubIRTableDataDao irDao = new SubIRTableDataDao(getHelper());
      mSubIRTableList.addAll(irDao.queryRmSubDeviceByDeviceMac(mControlDevice.getMac()));
      
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }
}
