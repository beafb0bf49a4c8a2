/*
 * Lets the user create or edit a scene: a name, an icon image and an ordered list of device steps,
 * each with a command list and a delay. onCreate reads an optional SceneData extra, and
 * querySceneContent loads that scene's stored steps or builds a new scene whose id is one past the
 * last stored scene. Adding or editing a step opens SelectDeviceActivity, and its result, arriving
 * through onActivityResult or onNewIntent, goes to addScenItem, which appends a step or overwrites
 * the one at mEditPosition. The icon comes from the camera or the gallery, passes through
 * CropActivity and is shown as the icon button's background. Saving runs SaveSceneTask, which
 * rewrites the scene, its steps and their commands in the database, writes the resized icon file
 * and then leaves the screen.
 */
package com.zennora.smarthome.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zennora.smarthome.R;
import com.zennora.smarthome.common.BitMapHelpUnit;
import com.zennora.smarthome.common.BitmapUtil;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.common.FileUtils;
import com.zennora.smarthome.common.Settings;
import com.zennora.smarthome.db.dao.SceneContentCmdDataDao;
import com.zennora.smarthome.db.dao.SceneContentDataDao;
import com.zennora.smarthome.db.dao.SceneDataDao;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.db.data.SceneContentCmdData;
import com.zennora.smarthome.db.data.SceneContentData;
import com.zennora.smarthome.db.data.SceneData;
import com.zennora.smarthome.db.data.SubDevice;
import com.zennora.smarthome.util.SceneTool;
import com.zennora.smarthome.view.BLAlert;
import com.zennora.smarthome.view.BLListAlert;
import com.zennora.smarthome.view.BLTimerAlert;
import com.zennora.smarthome.view.MyProgressDialog;
import com.zennora.smarthome.view.OnSingleClickListener;

import java.io.File;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * @Description: 情景编辑
 */
public class SceneEditActivity extends TitleActivity {

	/**
	 * NONE is 0, the same value as RESULT_CANCELED, so the resultCode != NONE test in
	 * onActivityResult skips cancelled pick, camera and crop results.
	 */
	private static final int NONE = 0;
	/**
	 * Request codes passed to startActivityForResult; each one has a distinct value so
	 * onActivityResult can tell which screen returned.
	 */
	private static final int PHOTOHRAPH = 1;// 拍照
	private static final int PHOTOZOOM = 2; // 从相册选图
	private static final int PHOTO_CODE = 3;
	private static final int ADD_SCENE = 4;
	/**
	 * File name under Settings.CACHE_PATH where the camera writes its photo and from which the
	 * crop step reads it back.
	 */
	private final String mTempImage = "temp_image.png";
	/**
	 * Sentinel for mEditPosition that means "append a new step"; addScene passes the same
	 * Integer.MAX_VALUE.
	 */
	private static final int ADD_TAG = Integer.MAX_VALUE;

	private Button mSceneIconView;
	private EditText mSceneNameView;
	private Button mAddSceneView;
	private ListView mSceneListView;

	/**
	 * The adapter wraps this same list instance, so querySceneContent clears and refills it
	 * instead of replacing it, and every change is followed by notifyDataSetChanged.
	 */
	private List<SceneContentData> mContentList = new ArrayList<>();
	private SceneContentAdapter mSceneContentAdapter;

	private FinalBitmap mBitmapUtils;
	private TextView mAddSceneHintView;
	private ScrollView mSceneContentLayout;
	/**
	 * Set before SelectDeviceActivity is launched and read when its result returns: either the
	 * index of the step being edited or ADD_TAG.
	 */
	private int mEditPosition = 0;
	/**
	 * Number of stored scenes, plus one when this screen creates a new scene; save is refused
	 * above 16, e.g. 16 stored plus a new one gives 17.
	 */
	private int mSceneCount;

	private SceneData mSceneData;
	/**
	 * When true, addScenItem inserts a new step at mEditPosition instead of overwriting the step
	 * there.
	 */
	private boolean mInsertScene = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scene_edit_layout);
		setBackVisible();
		mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);
		// A null extra means a new scene; querySceneContent then builds mSceneData.
		mSceneData = (SceneData) getIntent().getSerializableExtra("INTENT_SCENE");
		if (mSceneData == null) {
			setTitle(R.string.new_create_scene);
		} else {
			setTitle(R.string.edit_scene);
		}
		findView();
		setListener();
		// Must run before the adapter is built and before initSceneView, because it may create
		// mSceneData, whose name and icon initSceneView reads.
		querySceneContent();
		mSceneContentAdapter = new SceneContentAdapter(this, mContentList);
		mSceneListView.setAdapter(mSceneContentAdapter);
		initSceneView();
	}

	/**
	 * @Title: findView
	 * @Description: 初始化控件
	 * @return void
	 * @throws
	 */
	private void findView() {
		mSceneIconView = (Button) findViewById(R.id.scene_icon);
		mSceneNameView = (EditText) findViewById(R.id.scene_name);
		mAddSceneView = (Button) findViewById(R.id.add_scene_btn);
		mSceneListView = (ListView) findViewById(R.id.scene_listview);
		mAddSceneHintView = (TextView) findViewById(R.id.scene_edit_hint);
		mSceneContentLayout = (ScrollView) findViewById(R.id.scene_content_layout);
	}

	/**
	 * @Title: setListener
	 * @Description: 设置监听事件
	 * @return void
	 * @throws
	 */
	private void setListener() {
		// 选择场景图标
		mSceneIconView.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				popShow();
			}
		});
		setRightButtonOnClick(R.string.save, new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// 验证名称
				if (TextUtils.isEmpty(mSceneNameView.getText().toString())) {
					CommonUnit.toastShow(SceneEditActivity.this, R.string.err_null_name);
					// 验证数量
				} else if (mSceneCount > 16) {
					CommonUnit.toastShow(SceneEditActivity.this, R.string.error_max_16);
				} else {
					new SaveSceneTask().execute();
				}
			}
		});
	}

	/**
	 * @Title: addScene
	 * @Description: 添加场景
	 * @param view
	 * @return void
	 * @throws
	 */
	public void addScene(View view) {
		// Integer.MAX_VALUE equals ADD_TAG, so the returned step is appended to the end of the
		// list.
		editSceneCmd(Integer.MAX_VALUE);
	}

	private void editSceneCmd(int position) {
		mEditPosition = position;
		Intent intent = new Intent();
		// The current scene is passed along so the device picker knows which scene the step
		// belongs to.
		intent.putExtra("INTENT_SCENE", mSceneData);
		intent.setClass(this, SelectDeviceActivity.class);
		startActivityForResult(intent, ADD_SCENE);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i(">>>>>>>>>>>>>>>", "onNewIntent");
		// Handles the same selection extras as onActivityResult for when the picker delivers them
		// through a new intent; a SubDevice supplies its id as subDeviceTableID, while any other
		// device is cast to ManageDevice and gets a null id.
		ArrayList<SceneContentCmdData> list = (ArrayList<SceneContentCmdData>) intent
				.getSerializableExtra("INTENT_ACTION");
		String name = intent.getStringExtra("INTENT_NAME");
		Serializable device = intent.getSerializableExtra("INTENT_DEVICE");
		if (device instanceof SubDevice) {
			addScenItem(list, ((SubDevice) device).getMac(), ((SubDevice) device).getId(), name);
		} else {
			addScenItem(list, ((ManageDevice) device).getMac(), null, name);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == ADD_SCENE) {
				ArrayList<SceneContentCmdData> list = (ArrayList<SceneContentCmdData>) data
						.getSerializableExtra("INTENT_ACTION");
				String name = data.getStringExtra("INTENT_NAME");
				Serializable device = data.getSerializableExtra("INTENT_DEVICE");
				if (device instanceof SubDevice) {
					addScenItem(list, ((SubDevice) device).getMac(), ((SubDevice) device).getId(), name);
				} else {
					addScenItem(list, ((ManageDevice) device).getMac(), null, name);
				}
			}
		}
		if (resultCode != NONE) {
			// 通过相机获取照片
			if (requestCode == PHOTOHRAPH) {
				// The camera wrote the photo to the temp file given as EXTRA_OUTPUT, so this
				// branch passes a path instead of a Uri and sits outside the data != null check.
				startPhotoZoom(null, Settings.CACHE_PATH + File.separator + mTempImage);
			}
			if (data != null) {
				// 通过相册获取照片
				if (requestCode == PHOTOZOOM) {
					// A gallery pick returns the image Uri in the result intent, which is passed
					// to the crop screen.
					startPhotoZoom(data.getData(), null);
				}
				// 截取后的图片显示
				if (requestCode == PHOTO_CODE) {
					// CropActivity returns the cropped file's path in the "data" extra, and the
					// bitmap decoded from that path becomes the icon button's background.
					if (resultCode == RESULT_OK) {
						mSceneIconView.setBackgroundDrawable(new BitmapDrawable(BitmapUtil
								.getBitmapFromFile(new File(data.getStringExtra("data")))));
					}
				}
			}
		}
	}

	private void addScenItem(ArrayList<SceneContentCmdData> list, String mac, String subDeviceTableID, String name) {
		// A new step is built when appending or inserting; otherwise the existing step at
		// mEditPosition is overwritten in place.
		if (mEditPosition == ADD_TAG || mInsertScene) {
			SceneContentData data = new SceneContentData();
			data.setCmdList(list);
			// New steps default to a 500 ms delay, which shows as 0.5 in the list.
			data.setDelay(500);
			data.setName(name);
			data.setMac(mac);
			data.setSceneId(mSceneData.getId());
			data.setSubDeviceTableID(subDeviceTableID);
			if (mEditPosition == ADD_TAG) {
				mContentList.add(data);
			} else {
				mContentList.add(mEditPosition, data);
			}
		} else {
			// Overwriting keeps the step's id, delay and scene link and replaces only its device
			// and commands.
			SceneContentData data = mContentList.get(mEditPosition);
			data.setCmdList(list);
			data.setName(name);
			data.setMac(mac);
			data.setSubDeviceTableID(subDeviceTableID);
		}
		mSceneContentAdapter.notifyDataSetChanged();
		// Toggles between the empty-state hint and the list, because the list may have gone from
		// empty to one item.
		initView();
	}

	/**
	 * @Title: querySceneContent
	 * @Description: 查询数据库情景内容
	 * @return void
	 * @throws
	 */
	private void querySceneContent() {
		try {
			SceneDataDao sceneDataDao = new SceneDataDao(getHelper());
			List<SceneData> sceneList = sceneDataDao.querySceneOrderById();
			// Counts every stored scene; the new-scene increment below is applied on top of this
			// number.
			mSceneCount = sceneList.size();
			if (mSceneData == null) {
				mSceneData = new SceneData();
				if (sceneList.isEmpty()) {
					mSceneData.setId(1L);
				} else {
					// The new id is the last element's id plus one, e.g. a last stored id of 7
					// gives 8.
					mSceneData.setId(sceneList.get(sceneList.size() - 1).getId() + 1L);
				}
				// The icon file is named after the scene id, e.g. "8.png", under
				// Settings.SCENE_ICON_PATH.
				mSceneData.setIcon(mSceneData.getId() + ".png");
				// 计入新建的场景
				mSceneCount++;
			}
			mContentList.clear();
			SceneContentDataDao sceneContentDataDao = new SceneContentDataDao(getHelper());
			mContentList.addAll(sceneContentDataDao.querySceneContentBySceneId(mSceneData.getId()));
			SceneContentCmdDataDao sceneContentCmdDataDao = new SceneContentCmdDataDao(
					getHelper());
			// Each step's command list is loaded separately, keyed by the step's id.
			for (int i = 0; i < mContentList.size(); i++) {
				mContentList.get(i).setCmdList(
						sceneContentCmdDataDao
								.queryCmdContentByCmdId(mContentList.get(i).getId()));
			}
		} catch (Exception e) {

		}
	}

	/**
	 * @Title: popShow
	 * @Description: 选择照相与从相册选图
	 * @return void
	 * @throws
	 */
	private void popShow() {
		BLListAlert.showAlert(this, "", getResources().getStringArray(R.array.chose_picture_array), null,
				new BLListAlert.OnAlertSelectId() {

					@Override
					public void onClick(int whichButton) {
						// The indexes follow the order of R.array.chose_picture_array: 0 opens the
						// camera and 1 opens the gallery picker.
						switch (whichButton) {
						case 0:
							initCamera();
							break;
						case 1:
							starrtToImage();
							break;
						}
					}
				}, null).show();
	}

	private void initCamera() {
		// EXTRA_OUTPUT makes the camera write the full image to the temp file instead of returning
		// it in the result intent.
		Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE", null);
		getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(Settings.CACHE_PATH, mTempImage)));
		startActivityForResult(getImageByCamera, PHOTOHRAPH);
	}

	private void starrtToImage() {
		Intent getImage = new Intent(Intent.ACTION_PICK);
		getImage.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(getImage, PHOTOZOOM);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-run on every return to the screen so the empty and list views match the current list.
		initView();
	}

	private void initView() {
		// An empty list shows the add button and hint; any step hides them and shows the list.
		if (mContentList.isEmpty()) {
			mAddSceneView.setVisibility(View.VISIBLE);
			mAddSceneHintView.setVisibility(View.VISIBLE);
			mSceneContentLayout.setVisibility(View.GONE);
		} else {
			mSceneContentLayout.setVisibility(View.VISIBLE);
			mAddSceneView.setVisibility(View.GONE);
			mAddSceneHintView.setVisibility(View.GONE);
		}
	}

	/**
	 * @Title: startPhotoZoom
	 * @Description: 裁剪图片
	 * @param path
	 * @param imageUri
	 * @return void
	 * @throws
	 */
	public void startPhotoZoom(Uri imageUri, String path) {
		Intent intent = new Intent();
		// The crop size of 320 by 84 matches the size SaveSceneTask resizes the icon to before
		// saving.
		intent.putExtra("INTENT_CROP_X", 320);
		intent.putExtra("INTENT_CROP_Y", 84);
		intent.putExtra("INTENT_IMAGE_URI", imageUri);
		intent.putExtra("INTENT_IMAGE_PATH", path);
		intent.setClass(this, CropActivity.class);
		startActivityForResult(intent, PHOTO_CODE);
	}

	/**
	 * @Title: initSceneView
	 * @Description: 初始化场景信息
	 * @return void
	 * @throws
	 */
	private void initSceneView() {
		mSceneNameView
				.setText(TextUtils.isEmpty(mSceneData.getName()) ? getString(R.string.scene_name)
						: mSceneData.getName());
		// If no icon file exists yet, the button keeps its layout background.
		File icon = new File(Settings.SCENE_ICON_PATH + File.separator + mSceneData.getIcon());
		if (icon.exists()) {
			Bitmap bt = BitmapFactory.decodeFile(Settings.SCENE_ICON_PATH + File.separator
					+ mSceneData.getIcon());
			mSceneIconView.setBackgroundDrawable(new BitmapDrawable(getResources(), bt));
		}
	}

	@Override
	public void back() {
		super.back();
		// Hides the keyboard, which may still be open over the name field.
		closeInputMethod();
	}

	/**
	 * @Title: closeInputMethod
	 * @Description:关闭软键盘
	 * @return void
	 * @throws
	 */
	private void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void onDeviceLongClickAlert(final int position) {
		if (mContentList != null) {
			BLListAlert.showAlert(this, null,
					getResources().getStringArray(R.array.edit_device_array),
					new BLListAlert.OnAlertSelectId() {

						@SuppressLint("NewApi")
						@Override
						public void onClick(int whichButton) {
							// Index 0 edits the step through the device picker and index 1 asks
							// before removing it.
							switch (whichButton) {
							case 0:
								// editSceneCmd stores this index in mEditPosition, so the returned
								// selection overwrites this step.
								editSceneCmd(position);
								break;
							case 1:
								deleteDevice(position);
								break;
							}
						}
					});
		}
	}

	/**
	 * @Title: deleteDevice
	 * @Description: 移除编辑设备
	 * @param position
	 * @return void
	 * @throws
	 */
	private void deleteDevice(final int position) {
		BLAlert.showAlert(this, R.string.delete_device_hint, new BLAlert.OnAlertSelectId() {

			@Override
			public void onClick(int whichButton) {
				switch (whichButton) {
				case 0:
					if (mContentList != null && mContentList.size() > 0) {
						// The removal is only in memory; it reaches the database when
						// SaveSceneTask rewrites all steps.
						mContentList.remove(position);
					}
					mSceneContentAdapter.notifyDataSetChanged();
					initView();
					break;
				}
			}
		});
	}

	/**
	 * @ClassName: SaveSceneTask
	 * @Description: 保存应景信息
	 */
	class SaveSceneTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Shown in onPreExecute and dismissed in onPostExecute, so it covers the whole background
		 * save.
		 */
		MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(SceneEditActivity.this);
			myProgressDialog.setCanceledOnTouchOutside(false);
			myProgressDialog.setMessage(getString(R.string.saving));
			myProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// 修改数据库
				mSceneData.setName(mSceneNameView.getText().toString());
				// The display order of the scene is set to its id.
				mSceneData.setOrder(mSceneData.getId());
				SceneDataDao sceneDataDao;
				sceneDataDao = new SceneDataDao(getHelper());
				sceneDataDao.createOrUpdate(mSceneData);
				SceneContentCmdDataDao sceneContentCmdDataDao = new SceneContentCmdDataDao(
						getHelper());
				SceneContentDataDao sceneContentDataDao = new SceneContentDataDao(getHelper());
				// Deletes all stored steps of this scene first, so steps removed on this screen do
				// not remain in the database after the rewrite.
				sceneContentDataDao.deleteSceneContentBySceneId(mSceneData.getId());
				for (int i = 0; i < mContentList.size(); i++) {
					mContentList.get(i).setOrder(i);
					// Re-queried on each pass because the previous step has just been stored, e.g.
					// a last stored id of 10 gives the first step 11 and the next one 12.
					List<SceneContentData> contentList = sceneContentDataDao.queryForAll();
					if (contentList.isEmpty()) {
						mContentList.get(i).setId(1L);
					} else {
						mContentList.get(i).setId(
								contentList.get(contentList.size() - 1).getId() + 1L);
					}
					sceneContentDataDao.createOrUpdate(mContentList.get(i));
					// Each command is linked to the newly assigned step id before it is written.
					for (int j = 0; j < mContentList.get(i).getCmdList().size(); j++) {
						mContentList.get(i).getCmdList().get(j)
								.setSceneContentId(mContentList.get(i).getId());
						sceneContentCmdDataDao.createOrUpdate(mContentList.get(i).getCmdList().get(j));
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// 保存图标
			Drawable drawable = mSceneIconView.getBackground();
			Bitmap saveIcon = ((BitmapDrawable) drawable).getBitmap();
			// Resized to 320 by 84, the same size the crop screen is asked for.
			Bitmap icon = BitmapUtil.changBitmapSize(saveIcon, 320, 84);
			FileUtils.saveBitmapToFile(icon, Settings.SCENE_ICON_PATH + File.separator
					+ mSceneData.getIcon());
			// Clears the FinalBitmap disk and memory caches for this path so later loads read the
			// new file instead of a cached copy.
			mBitmapUtils.clearCache(Settings.SCENE_ICON_PATH + File.separator + mSceneData.getIcon());
			mBitmapUtils.clearMemoryCache(Settings.SCENE_ICON_PATH + File.separator
					+ mSceneData.getIcon());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			// back() also hides the keyboard through the override in this activity.
			back();
		}
	}

	private class SceneContentAdapter extends ArrayAdapter<SceneContentData> {

		public SceneContentAdapter(Context context, List<SceneContentData> objects) {
			super(context, 0, objects);
		}

		@Override
		public long getItemId(int position) {
			// The list position serves as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.scene_list_item_layout, parent,
						false);
				holder.sceneItemName = (TextView) convertView.findViewById(R.id.scene_item_name);
				holder.sceneItemTime = (TextView) convertView.findViewById(R.id.scene_item_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The first step's delay is forced to 0 and its time view hidden, so a delay applies
			// only between consecutive steps.
			if (position == 0) {
				getItem(position).setDelay(0);
				holder.sceneItemTime.setVisibility(View.GONE);
			} else {
				holder.sceneItemTime.setVisibility(View.VISIBLE);
			}
			// Stored milliseconds are shown as seconds, e.g. 1500 becomes 1.5.
			holder.sceneItemTime.setText(getString(R.string.format_scene_time, getItem(position)
					.getDelay() / 1000f));
			holder.sceneItemName.setText(SceneTool.getSceneOrderName(getItem(position)));

			holder.sceneItemTime.setOnClickListener(new OnSingleClickListener() {

				@Override
				public void doOnClick(View v) {
					showEidtTimeAlert(position);
				}
			});
			holder.sceneItemName.setOnClickListener(new OnSingleClickListener() {

				@Override
				public void doOnClick(View v) {
					// Tapping the device name opens the edit or delete menu for this step.
					onDeviceLongClickAlert(position);
				}
			});
			return convertView;
		}

		/**
		 * @Title: showEidtTimeAlert
		 * @Description: 编辑设备时间间隔
		 * @return void
		 * @throws
		 */
		private void showEidtTimeAlert(final int position) {
			// The picker starts at the current delay in seconds and ranges from 0 to 60.5 in steps
			// of 0.5.
			BLTimerAlert.showAlert(SceneEditActivity.this,
					getItem(position).getDelay() / 1000f, 0f, 60.5f, 0.5f,
					new BLTimerAlert.OnAlertClick() {

						@Override
						public void onClick(String text) {
							// The chosen text in seconds is converted back to milliseconds, e.g.
							// "2.5" becomes 2500.
							getItem(position).setDelay((int) (Float.parseFloat(text) * 1000));
							SceneContentAdapter.this.notifyDataSetChanged();
						}
					});
		}

		/**
		 * Caches the two row views in the row's tag so recycled rows skip findViewById.
		 */
		public class ViewHolder {

			TextView sceneItemTime;
			TextView sceneItemName;
		}
	}
}
