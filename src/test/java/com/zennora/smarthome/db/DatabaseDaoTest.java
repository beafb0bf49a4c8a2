/*
 * Runs ManageDeviceDao, SubDeviceDao, SubIRTableDataDao and the three scene DAOs against the
 * DatabaseHelper from ORMLite's OpenHelperManager. setUp points the Settings paths at a cache
 * folder before the helper exists, and tearDown releases the helper. The delete tests create real
 * files under those paths and check that the DAO removed them. Queries with an order of their own
 * are compared as returned; the others are compared after sorting.
 */
package com.zennora.smarthome.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zennora.smarthome.common.Settings;
import com.zennora.smarthome.db.dao.ManageDeviceDao;
import com.zennora.smarthome.db.dao.SceneContentCmdDataDao;
import com.zennora.smarthome.db.dao.SceneContentDataDao;
import com.zennora.smarthome.db.dao.SceneDataDao;
import com.zennora.smarthome.db.dao.SubDeviceDao;
import com.zennora.smarthome.db.dao.SubIRTableDataDao;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.db.data.SceneContentCmdData;
import com.zennora.smarthome.db.data.SceneContentData;
import com.zennora.smarthome.db.data.SceneData;
import com.zennora.smarthome.db.data.SubDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

/** The DAO queries behind the app's device and scene screens, on the helper the screens use. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseDaoTest {

	private Application context;
	/**
	 * Shared through OpenHelperManager, so it is released after each test.
	 */
	private DatabaseHelper helper;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Every path below is built from BASE_PATH, so the delete tests' files land inside the
		// test's cache folder.
		Settings.BASE_PATH = new File(context.getCacheDir(), "base").getPath();
		Settings.DEVICE_ICON_PATH = Settings.BASE_PATH + "/SharedData/DeviceIcon";
		Settings.IR_DATA_PATH = Settings.BASE_PATH + "/SharedData/IrData";
		Settings.SCENE_ICON_PATH = Settings.BASE_PATH + "/SharedData/SceneIcon";
		// an earlier test's app may still hold the manager's helper: make this test its own
		OpenHelperManager.setHelper(null);
		helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		// tables made now, while BASE_PATH is missing, so onCreate's clean-up thread never runs
		helper.getWritableDatabase();
	}

	@After
	public void tearDown() {
		// Pairs with getHelper in setUp.
		OpenHelperManager.releaseHelper();
	}

	@Test
	public void sceneDevicesArePickedByType() throws Exception {
		ManageDeviceDao dao = new ManageDeviceDao(helper);
		// The query gives types 20001 and 10001 and leaves out 20049; it has no order of its own,
		// so the macs are sorted.
		dao.createOrUpdate(device("ac", 20001, "AC"));
		dao.createOrUpdate(device("gw", 20049, "Gateway"));
		dao.createOrUpdate(device("plug", 10001, "Plug"));
		assertEquals(Arrays.asList("ac", "plug"), sorted(dao.querySceneDeviceList(), ManageDevice::getMac));
	}

	@Test
	public void deletingADeviceRemovesItsIconIrDataAndRemotes() throws Exception {
		ManageDeviceDao dao = new ManageDeviceDao(helper);
		// Two devices of type 10002 share the remotes table; only rm1's data may go.
		dao.createOrUpdate(device("rm1", 10002, "RM"));
		dao.createOrUpdate(device("rm2", 10002, "Other RM"));
		SubIRTableDataDao remotes = new SubIRTableDataDao(helper);
		for (String mac : new String[] {"rm1", "rm1", "rm2"}) {
			// A raw insert, so each row gets only mac, type and icon; rm1 has two remotes and rm2
			// has one.
			remotes.executeRaw("INSERT INTO subIRTable (mac, type, icon) VALUES (?, 1, 'tv.png')", mac);
		}
		// Named as device() names the icon, mac plus .png, under DEVICE_ICON_PATH.
		File icon = touch(Settings.DEVICE_ICON_PATH + "/rm1.png");
		// rm1's IR data folder is IR_DATA_PATH/rm1, and it must go along with its content.
		File irFolder = touch(Settings.IR_DATA_PATH + "/rm1/1.png").getParentFile();
		dao.deleteDevice(context, dao.queryForId("rm1"));
		assertEquals(Arrays.asList("rm2"), sorted(dao.queryForAll(), ManageDevice::getMac));
		assertFalse(icon.exists());
		assertFalse(irFolder.exists());
		assertTrue(remotes.queryRmSubDeviceByDeviceMac("rm1").isEmpty());
		assertEquals(1, remotes.queryRmSubDeviceByDeviceMac("rm2").size());
	}

	@Test
	public void deletingASubDeviceRemovesItsRowAndIconOnly() throws Exception {
		SubDeviceDao dao = new SubDeviceDao(helper);
		for (String[] macs : new String[][] {{"gw", "s1"}, {"gw", "s2"}, {"gw2", "s3"}}) {
			SubDevice sub = new SubDevice();
			// The id is the gateway mac plus the sub mac, so s1 under gw has id gws1.
			sub.setId(macs[0] + macs[1]);
			sub.setMac(macs[0]);
			sub.setIcon(macs[1] + ".png");
			dao.createOrUpdate(sub);
		}
		File icon = touch(Settings.DEVICE_ICON_PATH + "/s1.png");
		// The file removed is the one named by the row's icon field, s1.png, not by its id gws1.
		dao.deleteDevice(context, dao.queryForId("gws1"));
		assertFalse(icon.exists());
		// HomeFragment deletes the gateway too when this list comes back empty
		assertEquals(Arrays.asList("gws2"), sorted(dao.querySubDeviceByMainMac("gw"), SubDevice::getId));
	}

	@Test
	public void scenesComeByIdAndTheirStepsAndCommandsInStoredOrder() throws Exception {
		storeScenes();
		// Stored as ids 3, 1, 2 with order 1, 3, 2; sorting by order would give 3, 2, 1, so the
		// result 1, 2, 3 shows the query sorts by id.
		assertEquals(Arrays.asList(1L, 2L, 3L),
				map(new SceneDataDao(helper).querySceneOrderById(), SceneData::getId));
		// Scene 1's steps 10, 11 and 12 have order 2, 0 and 1, so ascending order gives 11, 12,
		// 10.
		assertEquals(Arrays.asList(11L, 12L, 10L),
				map(new SceneContentDataDao(helper).querySceneContentBySceneId(1), SceneContentData::getId));
		// Step 10's commands were stored 10b then 10a, with order 1 and 0; they come back as 10a,
		// 10b.
		assertEquals(Arrays.asList("10a", "10b"),
				map(new SceneContentCmdDataDao(helper).queryCmdContentByCmdId(10), SceneContentCmdData::getCmd));
	}

	@Test
	public void deletingASceneRemovesItsIconStepsAndCommandsOnly() throws Exception {
		storeScenes();
		File icon = touch(Settings.SCENE_ICON_PATH + "/scene1.png");
		SceneDataDao scenes = new SceneDataDao(helper);
		SceneContentDataDao steps = new SceneContentDataDao(helper);
		SceneContentCmdDataDao cmds = new SceneContentCmdDataDao(helper);
		// Scene 1 owns steps 10, 11 and 12 and their six commands.
		scenes.deleteSceneBySceneId(context, scenes.queryForId(1L));
		assertEquals(Arrays.asList(2L, 3L), sorted(scenes.queryForAll(), SceneData::getId));
		assertFalse(icon.exists());
		assertTrue(steps.querySceneContentBySceneId(1).isEmpty());
		assertTrue(cmds.queryCmdContentByCmdId(10).isEmpty());
		// Scene 2's step 20 and its two commands remain.
		assertEquals(1, steps.querySceneContentBySceneId(2).size());
		assertEquals(2, cmds.queryCmdContentByCmdId(20).size());
	}

	/** Scenes 3, 1, 2 (order column unlike id); steps and commands stored out of their order. */
	private void storeScenes() throws Exception {
		// Each row is {id, order}.
		for (long[] row : new long[][] {{3, 1}, {1, 3}, {2, 2}}) {
			SceneData scene = new SceneData();
			scene.setId(row[0]);
			scene.setOrder(row[1]);
			scene.setIcon("scene" + row[0] + ".png");
			new SceneDataDao(helper).createOrUpdate(scene);
		}
		SceneContentDataDao steps = new SceneContentDataDao(helper);
		SceneContentCmdDataDao cmds = new SceneContentCmdDataDao(helper);
		// {id, sceneId, order}; each step gets commands "<id>b" (order 1) then "<id>a" (order 0)
		for (long[] row : new long[][] {{10, 1, 2}, {11, 1, 0}, {12, 1, 1}, {20, 2, 0}}) {
			SceneContentData step = new SceneContentData();
			step.setId(row[0]);
			step.setSceneId(row[1]);
			step.setOrder((int) row[2]);
			steps.createOrUpdate(step);
			// Order 1 is created first, so the order of insertion differs from the order column.
			for (int order = 1; order >= 0; order--) {
				SceneContentCmdData cmd = new SceneContentCmdData();
				cmd.setSceneContentId(row[0]);
				cmd.setCmd(row[0] + (order == 0 ? "a" : "b"));
				cmd.setOrder(order);
				cmds.create(cmd);
			}
		}
	}

	private static ManageDevice device(String mac, int type, String name) {
		ManageDevice device = new ManageDevice();
		device.setMac(mac);
		device.setDeviceType((short) type);
		device.setDeviceName(name);
		// The icon file name that the delete tests create under DEVICE_ICON_PATH.
		device.setIcon(mac + ".png");
		return device;
	}

	private static <T, R> List<R> map(List<T> rows, Function<T, R> column) {
		// Keeps the query's own order, for queries whose order is under test.
		return rows.stream().map(column).collect(Collectors.toList());
	}

	/** For the queries that have no order of their own. */
	private static <T, R extends Comparable<R>> List<R> sorted(List<T> rows, Function<T, R> column) {
		return rows.stream().map(column).sorted().collect(Collectors.toList());
	}

	private static File touch(String path) throws Exception {
		File file = new File(path);
		file.getParentFile().mkdirs();
		// createNewFile returns false when the file already exists, so a leftover file fails here
		// instead of hiding a missed delete.
		assertTrue(file.createNewFile());
		return file;
	}
}
