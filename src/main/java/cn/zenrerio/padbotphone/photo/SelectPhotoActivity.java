/*
 * Lets the user pick one image from the device's MediaStore and returns its file path and id as
 * the activity result. All images are read once in onCreate and grouped by album. The body layout
 * then shows either the album list or one album's grid, and currentFolder decides which, so back
 * first returns from an album to the list. A single selectedPhoto is shared across albums and
 * drives both the grid's check marks and the result.
 */
package cn.zenrerio.padbotphone.photo;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenrerio.padbotlib.photo.util.CheckImageLoaderConfiguration;
import cn.zenrerio.padbotlib.util.ToastUtils;
import cn.zenrerio.padbotphone.common.NavigationBar;
import cn.zenrerio.padbotphone.common.PHActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenrerio.module.padbot.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从相册选一张图片: 先列出相册, 进入相册后点选图片, 完成时把图片的路径(filePath)和编号(imageId)交回
 */
public class SelectPhotoActivity extends PHActivity {

	private NavigationBar navigationBar;
	private FrameLayout bodyLayout;
	private View folderView;
	private View photoView;
	private GridView photoGridView;

	private List<PhotoFolder> folderList = new ArrayList<PhotoFolder>();
	/** 正在看的相册, 为 null 时显示相册列表 */
	private PhotoFolder currentFolder;
	/** 选中的图片 */
	private PhotoItem selectedPhoto;

	private DisplayImageOptions displayImageOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_selectphoto);

		CheckImageLoaderConfiguration.checkImageLoaderConfiguration(getApplicationContext());
		// Images are cached in memory, and the default logo stands in while an image loads or when
		// it fails to load.
		displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showStubImage(R.drawable.logo_default).showImageOnFail(R.drawable.logo_default).build();

		navigationBar = (NavigationBar) findViewById(R.id.select_photo_navigation_bar);
		navigationBar.setLeftBarImageButton(R.drawable.icon_navbar_back);
		navigationBar.setRightBarButton(getString(R.string.common_finish_button));
		navigationBar.setNavigationBarListener(new NavigationBar.NavigationBarListener() {
			@Override
			public void OnNavigationButtonClick(int which) {
				// The left button goes through onBackPressed so it shares the step from an album
				// back to the list; the right button finishes the selection.
				if (which == NavigationBar.NAVIGATION_BUTTON_LEFT) {
					onBackPressed();
				} else {
					finishSelect();
				}
			}
		});

		bodyLayout = (FrameLayout) findViewById(R.id.select_photo_body_layout);
		LayoutInflater inflater = LayoutInflater.from(this);

		folderView = inflater.inflate(R.layout.fragment_photofolder, bodyLayout, false);
		ListView folderListView = (ListView) folderView.findViewById(R.id.photo_list_view);
		final FolderAdapter folderAdapter = new FolderAdapter();
		folderListView.setAdapter(folderAdapter);
		folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showPhotos(folderList.get(position));
			}
		});

		photoView = inflater.inflate(R.layout.fragment_photoselect, bodyLayout, false);
		photoGridView = (GridView) photoView.findViewById(R.id.photo_select_grid_view);
		photoGridView.setAdapter(new PhotoAdapter());
		photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Selection is by object identity, which holds because each PhotoItem is created
				// once in loadFolders. Tapping the selected photo clears it; tapping another while
				// one is chosen only shows a toast. The choice is kept when switching albums, so
				// with a photo chosen in one album, every tap in another album is refused until
				// that photo is deselected.
				PhotoItem photoItem = currentFolder.photos.get(position);
				if (photoItem == selectedPhoto) {
					selectedPhoto = null;
				} else if (selectedPhoto != null) {
					ToastUtils.show(getApplicationContext(), R.string.select_photo_can_only_choose_one_picture);
					return;
				} else {
					selectedPhoto = photoItem;
				}
				((BaseAdapter) photoGridView.getAdapter()).notifyDataSetChanged();
			}
		});

		// Loading runs before the first notify, so the list opens filled; if the query returns no
		// cursor the list stays empty.
		loadFolders();
		folderAdapter.notifyDataSetChanged();
		showFolders();
	}

	@Override
	public void onBackPressed() {
		// Inside an album, back returns to the album list; only from the list does it cancel and
		// close.
		if (currentFolder != null) {
			showFolders();
			return;
		}
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	private void finishSelect() {
		if (selectedPhoto == null) {
			ToastUtils.show(getApplicationContext(), R.string.select_photo_select_at_least_one_picture);
			return;
		}
		Intent data = new Intent();
		data.putExtra("filePath", selectedPhoto.path);
		data.putExtra("imageId", selectedPhoto.imageId);
		setResult(RESULT_OK, data);
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	private void showFolders() {
		// Clearing currentFolder makes the photo adapter report zero items while the list is
		// shown.
		currentFolder = null;
		navigationBar.setBarTitle(getString(R.string.elcimagepicker_title_select_album));
		bodyLayout.removeAllViews();
		bodyLayout.addView(folderView);
	}

	private void showPhotos(PhotoFolder folder) {
		currentFolder = folder;
		navigationBar.setBarTitle(getString(R.string.elcimagepicker_title_pick_photo));
		((BaseAdapter) photoGridView.getAdapter()).notifyDataSetChanged();
		bodyLayout.removeAllViews();
		bodyLayout.addView(photoView);
	}

	/**
	 * 从媒体库读出所有图片, 按所在相册分组, 新的在前
	 */
	private void loadFolders() {
		String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor == null) {
			return;
		}
		// A LinkedHashMap keeps albums in the order they are first met, so albums are listed by
		// their newest image and each album's photos stay newest first. An album is created only
		// just before its first photo is added, so none is ever empty. Images without an album
		// name are grouped under a single null key.
		Map<String, PhotoFolder> folders = new LinkedHashMap<String, PhotoFolder>();
		try {
			while (cursor.moveToNext()) {
				PhotoItem photoItem = new PhotoItem();
				photoItem.imageId = cursor.getInt(0);
				photoItem.path = cursor.getString(1);
				String folderName = cursor.getString(2);
				// Rows without a file path are skipped, since the path is both displayed and
				// returned.
				if (photoItem.path == null) {
					continue;
				}
				PhotoFolder folder = folders.get(folderName);
				if (folder == null) {
					folder = new PhotoFolder();
					folder.name = folderName;
					folders.put(folderName, folder);
				}
				folder.photos.add(photoItem);
			}
		} finally {
			// The cursor is closed in finally, so a failure while reading still releases it.
			cursor.close();
		}
		folderList.clear();
		folderList.addAll(folders.values());
	}

	private void displayImage(String path, ImageView imageView) {
		// ImageLoader takes a URI, so the local path gets the file scheme.
		ImageLoader.getInstance().displayImage("file://" + path, imageView, displayImageOptions);
	}

	private static class PhotoItem {
		int imageId;
		String path;
	}

	private static class PhotoFolder {
		String name;
		List<PhotoItem> photos = new ArrayList<PhotoItem>();
	}

	private class FolderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return folderList.size();
		}

		@Override
		public Object getItem(int position) {
			return folderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(SelectPhotoActivity.this).inflate(R.layout.item_photofolder, parent, false);
			}
			PhotoFolder folder = folderList.get(position);
			((TextView) convertView.findViewById(R.id.photo_name_text_view)).setText(folder.name);
			((TextView) convertView.findViewById(R.id.photo_album_number_text_view)).setText(String.valueOf(folder.photos.size()));
			// Each album's cover is its first and newest photo; get(0) always has an element
			// because no album is empty.
			displayImage(folder.photos.get(0).path, (ImageView) convertView.findViewById(R.id.photo_icon_image_view));
			return convertView;
		}
	}

	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Zero while the album list is shown, so the grid holds no cells then.
			return currentFolder == null ? 0 : currentFolder.photos.size();
		}

		@Override
		public Object getItem(int position) {
			return currentFolder.photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(SelectPhotoActivity.this).inflate(R.layout.item_selectphoto, parent, false);
			}
			PhotoItem photoItem = currentFolder.photos.get(position);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.selectImage);
			displayImage(photoItem.path, imageView);
			// 选中的图片加上勾选标记
			if (photoItem == selectedPhoto) {
				convertView.setBackgroundResource(R.drawable.gou_selected);
				imageView.setAlpha(0.6f);
			} else {
				// Both branches set the background and alpha because cells are recycled; without
				// this reset a reused cell would keep an earlier check mark and dimming.
				convertView.setBackgroundResource(0);
				imageView.setAlpha(1f);
			}
			return convertView;
		}
	}
}
