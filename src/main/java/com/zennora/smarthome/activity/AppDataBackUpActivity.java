/*
 * Two buttons copy data between the app's storage and one backup folder, the one getBackupFolder
 * returns and AppDataShareActivity also reads. Backup empties that folder, then copies each file
 * whose name starts with the database name into its databases subfolder, and the whole SHARED_PATH
 * tree into SharedData. Restore reverses both copies after deleting the present files, and needs
 * the databases subfolder to exist. copy does the byte work in both directions and recurses
 * through folders.
 */
package com.zennora.smarthome.activity;

import android.os.Bundle;
import android.view.View;

import com.zennora.smarthome.R;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.common.FileUtils;
import com.zennora.smarthome.common.Settings;
import com.zennora.smarthome.view.OnSingleClickListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Backs up the app's data (the database files and the SharedData folder) into BASE_PATH/Backup,
 * and restores them from there. The open database keeps its old data until the app restarts.
 */
public class AppDataBackUpActivity extends TitleActivity {

	/** The name DatabaseHelper opens; its -journal / -wal / -shm files start with it too. */
	private static final String DATABASE_NAME = "smarthome.db";
	/**
	 * Subfolder names inside the backup folder; backup writes and restore reads the same names, so
	 * they must change together.
	 */
	private static final String BACKUP_DATABASE_FOLDER = "databases";
	private static final String BACKUP_SHARED_FOLDER = "SharedData";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_data_backup_layout);
		setTitle(R.string.label_menu_backup);
		setBackVisible();
		setListener();
	}

	private void setListener() {
		findViewById(R.id.btn_backup).setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				backup();
			}
		});

		findViewById(R.id.btn_restore).setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				restore();
			}
		});
	}

	/**
	 * Package-visible so AppDataShareActivity attaches the same files this screen writes.
	 */
	static File getBackupFolder() {
		return new File(Settings.BASE_PATH, "Backup");
	}

	private void backup() {
		File backupFolder = getBackupFolder();
		try {
			// The old backup is removed first so files that no longer exist in the app do not
			// linger in the new one.
			FileUtils.deleteFile(backupFolder);
			copyDatabaseFiles(getDatabasePath(DATABASE_NAME).getParentFile(),
					new File(backupFolder, BACKUP_DATABASE_FOLDER));
			copy(new File(Settings.SHARED_PATH), new File(backupFolder, BACKUP_SHARED_FOLDER));
			CommonUnit.toastShow(this, R.string.backup_success);
		} catch (IOException e) {
			e.printStackTrace();
			CommonUnit.toastShow(this, R.string.backup_fail);
		}
	}

	private void restore() {
		File backupFolder = getBackupFolder();
		File backupDatabaseFolder = new File(backupFolder, BACKUP_DATABASE_FOLDER);
		// Without a databases subfolder there is nothing to restore, and no file is touched.
		if (!backupDatabaseFolder.isDirectory()) {
			CommonUnit.toastShow(this, R.string.backup_none);
			return;
		}
		try {
			File databaseFolder = getDatabasePath(DATABASE_NAME).getParentFile();
			// The present files are removed, not overwritten, so the open connection keeps its
			// own file and the restored one is read at the next start.
			for (File file : listDatabaseFiles(databaseFolder)) {
				file.delete();
			}
			copyDatabaseFiles(backupDatabaseFolder, databaseFolder);
			File sharedFolder = new File(Settings.SHARED_PATH);
			FileUtils.deleteFile(sharedFolder);
			copy(new File(backupFolder, BACKUP_SHARED_FOLDER), sharedFolder);
			CommonUnit.toastShow(this, R.string.backup_restore_success);
		} catch (IOException e) {
			e.printStackTrace();
			CommonUnit.toastShow(this, R.string.backup_restore_fail);
		}
	}

	private File[] listDatabaseFiles(File folder) {
		File[] files = folder.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				return name.startsWith(DATABASE_NAME);
			}
		});
		// listFiles returns null when the folder is missing or unreadable; an empty array lets
		// callers loop without a check.
		return files == null ? new File[0] : files;
	}

	private void copyDatabaseFiles(File fromFolder, File toFolder) throws IOException {
		for (File file : listDatabaseFiles(fromFolder)) {
			copy(file, new File(toFolder, file.getName()));
		}
	}

	/**
	 * Copies a file, or a folder with everything in it.
	 */
	private void copy(File from, File to) throws IOException {
		if (from.isDirectory()) {
			to.mkdirs();
			File[] children = from.listFiles();
			if (children != null) {
				for (File child : children) {
					copy(child, new File(to, child.getName()));
				}
			}
			return;
		}
		// Makes the parent for a top-level file copy, such as a database file going into a fresh
		// backup folder.
		to.getParentFile().mkdirs();
		InputStream in = new FileInputStream(from);
		try {
			OutputStream out = new FileOutputStream(to);
			try {
				byte[] buffer = new byte[8192];
				int length;
				// read returns -1 at end of stream; with this 8192-byte buffer a 20000-byte file
				// is written in three parts of 8192, 8192 and 3616 bytes.
				while ((length = in.read(buffer)) > 0) {
					out.write(buffer, 0, length);
				}
			} finally {
				// Nested finally blocks close the output before the input, and close the input
				// even when opening the output throws.
				out.close();
			}
		} finally {
			in.close();
		}
	}

}
