/*
 * Copies every file named in the assets.lst asset into a sync folder under the app's external
 * files directory, so the decoder can open the files by path. The constructor resolves that folder
 * and fails when external storage is unavailable. syncAssets then reads the list, skips blank
 * lines, copies each listed asset unless a file of the same size already exists, and returns the
 * folder.
 */
package cn.zenrerio.padbotphone.androidservice.cmusphinx;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 识别资源：把 assets.lst 列出的 assets 文件复制到外部存储，供解码器按文件路径读取
 */
public class Assets {

	private static final String TAG = "Assets";

	/** 列出需复制文件的清单 */
	public static final String ASSET_LIST_NAME = "assets.lst";
	public static final String SYNC_DIR = "sync";

	private final AssetManager assetManager;
	private final File externalDir;

	public Assets(Context context) throws IOException {
		File appDir = context.getExternalFilesDir(null);
		if (appDir == null) {
			throw new IOException("cannot get external files dir, external storage state is " + android.os.Environment.getExternalStorageState());
		}
		externalDir = new File(appDir, SYNC_DIR);
		assetManager = context.getAssets();
	}

	public InputStream openAsset(String asset) throws IOException {
		return assetManager.open(asset);
	}

	public List<String> readLines(InputStream source) throws IOException {
		List<String> lines = new ArrayList<String>();
		// Lines are decoded as UTF-8, and closing the reader also closes the source stream.
		BufferedReader reader = new BufferedReader(new InputStreamReader(source, "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		} finally {
			reader.close();
		}
		return lines;
	}

	/**
	 * 同步资源到外部存储
	 *
	 * @param force 为true时全部重新复制，否则只复制缺少或大小不同的文件
	 * @return 资源所在目录
	 */
	public File syncAssets(boolean force) throws IOException {
		for (String path : readLines(openAsset(ASSET_LIST_NAME))) {
			path = path.trim();
			if (path.isEmpty()) {
				continue;
			}
			File file = new File(externalDir, path);
			InputStream source = openAsset(path);
			try {
				// Unless forced, a file is kept when its length equals source.available(), which
				// the code takes as the asset's byte size. A changed asset of the same length is
				// therefore not copied again.
				if (!force && file.isFile() && file.length() == source.available()) {
					continue;
				}
				Log.i(TAG, "Copy asset " + path + " to " + file);
				copy(source, file);
			} finally {
				source.close();
			}
		}
		return externalDir;
	}

	private void copy(InputStream source, File target) throws IOException {
		File parent = target.getParentFile();
		// Listed paths may contain subfolders, so missing parent directories are created before
		// writing.
		if (!parent.isDirectory() && !parent.mkdirs()) {
			throw new IOException("cannot create " + parent);
		}
		// FileOutputStream replaces any existing content of the target file.
		OutputStream out = new FileOutputStream(target);
		try {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = source.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
		}
	}
}
