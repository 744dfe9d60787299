/*
 * Loads user head portraits into HeadPortraitImageView instances by trying a soft-reference memory
 * cache first, then local storage through PictureService, then a server download. Middle-size
 * images use listViewCacheMap, with at most one DownloadImageAsyncTask per user name held in
 * listViewTaskMap. Large images use differentViewCacheMap, and differentViewTaskMap records which
 * view should receive a pending large download. A task fills the caches and local storage when its
 * download succeeds, then drops its map entry when it finishes, so a later call can start a new
 * download for that user. One shared instance is created eagerly and reached through getInstance.
 */
package cn.zenrerio.padbotphone.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import cn.zenrerio.padbotlib.common.CommonAsyncTask;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.FileVo;
import cn.zenrerio.padbotlib.domain.FileVoResult;
import cn.zenrerio.padbotlib.service.PictureService;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotphone.common.HeadPortraitImageView;

import com.zenrerio.module.padbot.R;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 头像图片下载服务
 *
 */
public class ImageDownloadService {

	/**
	 * Keyed by user name. An entry means a middle-size download for that user is running, so
	 * repeated calls do not start a second one.
	 */
	private HashMap<String, DownloadImageAsyncTask> listViewTaskMap = new HashMap<String, DownloadImageAsyncTask>();
	//软引用map
	private Map<String, SoftReference<Bitmap>> listViewCacheMap = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	/**
	 * Maps a user name to the view that should show the large image when its pending download
	 * ends. The presence of an entry also marks that large download as running.
	 */
	private HashMap<String, HeadPortraitImageView> differentViewTaskMap = new HashMap<String, HeadPortraitImageView>();
	//软引用map
	private Map<String, SoftReference<Bitmap>> differentViewCacheMap = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	private static ImageDownloadService instance = new ImageDownloadService();
	private static final String TAG = "image";

	private ImageDownloadService(){

	}
	public static ImageDownloadService getInstance(){
		return instance;
	}

	/**
	 * Does nothing when the name is empty or the bitmap is null, so this method never stores an
	 * empty key or a null bitmap.
	 */
	public void cacheImageToMemory(String userName,Bitmap bitmap){
		if(StringUtils.isNotEmpty(userName)&&bitmap!=null){
			listViewCacheMap.put(userName, new SoftReference<Bitmap>(bitmap));
		}
	}

	/**
	 * Returns the cached middle image, or reads it from local storage when the soft reference is
	 * missing or cleared, and puts a local hit back into the cache. With a null context only
	 * memory is checked, and null is returned on any miss.
	 */
	public Bitmap getImageFromMemory(Context context,String userName){
		if(StringUtils.isEmpty(userName)){
			return null;
		}
		SoftReference<Bitmap> softRefBitmap = listViewCacheMap.get(userName);
		Bitmap bitmap =null;
		if(softRefBitmap!=null){
			// get() returns null once the garbage collector has reclaimed the bitmap, which sends
			// the lookup on to local storage.
			bitmap = softRefBitmap.get();
		}
		if(bitmap!=null){
			return bitmap;
		}
		if(bitmap==null && context!=null){
			bitmap = PictureService.getInstance().getMiddle2xHeadPhotoFromLocal(context, userName);
			if(bitmap!=null){
				Log.d("ImageDownload","softRefBitmap != null");
				listViewCacheMap.put(userName, new SoftReference<Bitmap>(bitmap));
				return bitmap;
			}
		}
		Log.d("ImageDownload","return null");
		return null;
	}
	/**
	 * @param isCache 本地没有图片时是否下载
	 * @param checkUpdate 本地存在图片时是否检查更新
	 */
	public void downloadImage(String currentUsername,String userName,HeadPortraitImageView imageView,Context context,boolean isCache,boolean checkUpdate, String photoMd5code){
		// If any required argument is empty or null, the call does nothing.
		if(StringUtils.isEmpty(currentUsername)||StringUtils.isEmpty(userName)||imageView ==null ||context == null){
			return ;
		}
		SoftReference<Bitmap> softRefBitmap = listViewCacheMap.get(userName);
		Bitmap bitmap =null;
		if(softRefBitmap!=null){
			bitmap = softRefBitmap.get();
		}
		// Nothing is shown unless the view's tag equals userName, so a view tagged for another
		// user is left alone. Example: a tag of "bob" with a userName of "amy" skips both
		// branches.
		if(bitmap!=null && userName.equals(imageView.getTag())){
			imageView.setLogoImage(bitmap);
			// With checkUpdate, the cached image is shown at once and a download still runs,
			// unless a task for this tag already exists. The task later replaces the picture.
			if(checkUpdate && needCreateNewTask(imageView)){
				Log.i(TAG, "软引用中已经有图片，但是图片有更新");
				DownloadImageAsyncTask imageTask = new DownloadImageAsyncTask(currentUsername,userName,imageView,context,photoMd5code);
				if(imageView!=null){
					imageTask.executeTask();
					// Registering the task makes needCreateNewTask return false for this user
					// until onPostExecute removes the entry.
					listViewTaskMap.put(userName, imageTask);
				}
			}else{
				Log.i(TAG, "从软引用中获取数据");
			}
		}else if(userName.equals(imageView.getTag())){
			// On a memory miss, the middle image is read from local storage, shown, and cached.
			bitmap = PictureService.getInstance().getMiddle2xHeadPhotoFromLocal(context, userName);
			if(bitmap!=null){
				imageView.setLogoImage(bitmap);
				listViewCacheMap.put(userName, new SoftReference<Bitmap>(bitmap));
				if(checkUpdate && needCreateNewTask(imageView)){
					Log.i(TAG, "本地已经有图片，但是图片有更新");
					DownloadImageAsyncTask imageTask = new DownloadImageAsyncTask(currentUsername,userName,imageView,context,photoMd5code);
					if(imageView!=null){
						imageTask.executeTask();
						listViewTaskMap.put(userName, imageTask);
					}
				}else{
					Log.i(TAG, "本地已经有图片");
				}
			}else{
				// When nothing is stored locally, a download starts only if isCache is true. With
				// isCache false the view keeps whatever it already showed.
				if(isCache && needCreateNewTask(imageView)){
					Log.i(TAG, "本地没有图片，从服务器获取");
					DownloadImageAsyncTask imageTask = new DownloadImageAsyncTask(currentUsername,userName,imageView,context,photoMd5code);
					if(imageView!=null){
						imageTask.executeTask();
						listViewTaskMap.put(userName, imageTask);
					}
				}
			}
		}
	}

	/**
	 * Shows a user's large portrait, and starts a download when the given md5 differs from the md5
	 * stored for the local large image.
	 */
	public void downloadLargeImage(String currentUsername,String userName,HeadPortraitImageView imageView,Context context, String photoMd5code){
		if(StringUtils.isEmpty(currentUsername)||StringUtils.isEmpty(userName)||imageView ==null ||context == null){
			return ;
		}
		String largeOldMd5code = PictureService.getInstance().getLargePhotoMd5CodeFromLocal(context, userName);
		boolean update=false;
		// An empty photoMd5code never triggers an update. Example: stored "a1" with given "b2"
		// triggers one, while given "a1" does not.
		if(!StringUtils.isEmpty(photoMd5code)){
			if(!photoMd5code.equals(largeOldMd5code)){
				update=true;
				Log.d("image","大图片需要更新");
			}
		}
		if(update){

			SoftReference<Bitmap> softRefBitmap = listViewCacheMap.get(userName);
			Bitmap defaultBitmap = null;

			if(softRefBitmap!=null){
				defaultBitmap = softRefBitmap.get();
			}

			// While the large image downloads, a placeholder is shown: the middle image from
			// memory, then from local storage, and otherwise the bundled default logo.
			if(defaultBitmap != null){
				imageView.setLogoImage(defaultBitmap);
			}else{
				defaultBitmap = PictureService.getInstance().getMiddle2xHeadPhotoFromLocal(context, userName);
				if(defaultBitmap != null){
					imageView.setLogoImage(defaultBitmap);
				}else{
					imageView.setLogoImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_default));
				}
			}
			// Only one large download runs per user at a time.
			if(needCreateLargeNewTask(userName)){
				DownloadLargeImageAsyncTask imageTask = new DownloadLargeImageAsyncTask(currentUsername,userName,context,photoMd5code);
				if(imageView!=null){
					imageTask.executeTask();
					differentViewTaskMap.put(userName, imageView);
				}
			}else{
				//已经有一个相同的下载任务对应的是不同的视图
				
				differentViewTaskMap.remove(userName);
				// A download for this user is already running. Replacing the view means the result
				// goes to the most recently requested view instead of the earlier one.
				differentViewTaskMap.put(userName, imageView);
			}
		}else{
			// When no update is needed, the large image comes from its own cache or local storage,
			// falling back to the default logo. No download starts here, even when nothing is
			// stored locally.
			SoftReference<Bitmap> softRefBitmap = differentViewCacheMap.get(userName);
			Bitmap defaultBitmap = null;

			if(softRefBitmap!=null){
				defaultBitmap = softRefBitmap.get();
			}

			if(defaultBitmap != null){
				imageView.setLogoImage(defaultBitmap);
			}else{
				defaultBitmap = PictureService.getInstance().getLarge2xHeadPhotoFromLocal(context, userName);
				if(defaultBitmap!= null){
					imageView.setLogoImage(defaultBitmap);
				}else{
					imageView.setLogoImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_default));
				}
			}
		}
	}
	/**
	 * 判断是否需要创建一个新任务
	 * 视图为空，或者不包含当前的key
	 */
	private boolean needCreateNewTask(ImageView imageView){
		// The view's tag is used as the task key; in downloadImage it already equals userName.
		return imageView == null || !isTasksContains((String)imageView.getTag());
	}

	/**
	 * 判断是否需要大图片的下载任务
	 */
	private boolean needCreateLargeNewTask(String userName){
		// True for an empty name, or when no view is registered for a pending large download.
		return !StringUtils.isNotEmpty(userName) || !isLargeTasksContains(userName);
	}


	private boolean isTasksContains(String key){
		return listViewTaskMap!=null && listViewTaskMap.get(key)!=null;
	}

	/**
	 * 判断是否已经有一个大图片的task了
	 */
	private boolean isLargeTasksContains(String userName){
		return differentViewTaskMap!=null && differentViewTaskMap.get(userName) != null;
	}

	/**
	 * Called when a task finishes, so that later requests can start a new download.
	 */
	private void removeTaskFormMap(String key){
		if(StringUtils.isNotEmpty(key) && listViewTaskMap!=null && listViewTaskMap.get(key)!=null){
			listViewTaskMap.remove(key);
			Log.i(TAG, "taskMap size : "+listViewTaskMap.size());
		}
	}

	private void removeLargeTaskFormMap(String userName){
		if(StringUtils.isNotEmpty(userName) && differentViewTaskMap!=null && differentViewTaskMap.get(userName)!=null){
			differentViewTaskMap.remove(userName);
			Log.i(TAG, "taskMap size : "+differentViewTaskMap.size());
		}
	}


	/**
	 * 下载图片的异步任务
	 */
	private class DownloadImageAsyncTask extends CommonAsyncTask<String, Integer, Bitmap> {
		private HeadPortraitImageView imageView;
		private String username;
		private String currentUsername;
		private Context context;
		private String photoMd5Code;

		public DownloadImageAsyncTask(String currentUsername,String username,HeadPortraitImageView imageView,Context context,String photoMd5Code){
			this.imageView=imageView;
			this.currentUsername = currentUsername;
			this.username = username;
			this.context = context;
			this.photoMd5Code = photoMd5Code;
		}
		@Override
		protected Bitmap doInBackground(String... params) {
			Log.i(TAG, "下载图片 : "+username);
			if(StringUtils.isNotEmpty(currentUsername) && StringUtils.isNotEmpty(username)){
				// Only a result with message code 10000 that carries non-empty file data is
				// decoded and stored; any other result yields null.
				FileVoResult fileVoResult = PictureService.getInstance().loadMiddle2xHeadPhotoFromServer(currentUsername, username);
				if(fileVoResult != null && 10000 == fileVoResult.getMessageCode()){
					FileVo fileVo = fileVoResult.getFileVo();
					if(fileVo != null){
						byte[] fileData = fileVo.getFileData();
						if(fileData != null && fileData.length > 0){
							Bitmap bitmap = PictureService.getInstance().getBitmapByBytes(fileVo.getFileData());
							// The file is saved with the md5 the server reported for it. The
							// caller's md5 is stored separately below, both locally and in the
							// shared DataContainer map.
							PictureService.getInstance().saveMiddle2xHeadPhotoToLocal(context, username, bitmap,fileVo.getMd5Code());
							//图片下载成功，保存md5code
							PictureService.getInstance().savePhotoMd5CodeToLocal(context, username, photoMd5Code);
							DataContainer.getDataContainer().getLocalPhotoMd5CodeMap().put(username, photoMd5Code);
							// Filling the cache here lets later downloadImage calls reuse the
							// bitmap without reading local storage.
							listViewCacheMap.put(username, new SoftReference<Bitmap>(bitmap));
							return bitmap;
						}
					}
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			// The view may have been rebound to another user during the download, so the result is
			// applied only if its tag still matches.
			if(result != null && imageView.getTag() != null){
				if(imageView.getTag().equals(username)){
					imageView.setLogoImage(result);
				}
			}
			// The entry is removed on success and failure alike, so a failed download can be
			// retried on the next call.
			removeTaskFormMap(username);
			super.onPostExecute(result);
		}
	}

	/**
	 * 下载大图片的异步任务
	 */
	private class DownloadLargeImageAsyncTask extends CommonAsyncTask<String, Integer, Bitmap>{

		private String username;
		private String currentUsername;
		private Context context;
		//新图片的md5code
		private String photoMd5Code;

		public DownloadLargeImageAsyncTask(String currentUsername,String username,Context context,String photoMd5Code){
			this.currentUsername = currentUsername;
			this.username = username;
			this.context = context;
			this.photoMd5Code = photoMd5Code;
		}
		@Override
		protected Bitmap doInBackground(String... params) {
			Log.i(TAG, "下载大图片 : "+username);
			if(StringUtils.isNotEmpty(currentUsername) && StringUtils.isNotEmpty(username)){
				FileVoResult fileVoResult = PictureService.getInstance().loadLarge2xHeadPhotoFromServer(currentUsername, username);
				if(fileVoResult != null && 10000 == fileVoResult.getMessageCode()){
					FileVo fileVo = fileVoResult.getFileVo();
					if(fileVo != null){
						byte[] fileData = fileVo.getFileData();
						if(fileData != null && fileData.length > 0){
							Bitmap bitmap = PictureService.getInstance().getBitmapByBytes(fileVo.getFileData());
							PictureService.getInstance().saveLarge2xHeadPhotoToLocal(context, username, bitmap,fileVo.getMd5Code());
							//大图片下载成功，保存md5code
							PictureService.getInstance().saveLargePhotoMd5CodeToLocal(context, username, photoMd5Code);
							// Large images go into their own cache, which the no-update branch of
							// downloadLargeImage reads first.
							differentViewCacheMap.put(username, new SoftReference<Bitmap>(bitmap));
							return bitmap;
						}
					}
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			if(result != null){
				// The view is looked up at completion rather than held by the task, so a view
				// registered by a later downloadLargeImage call receives the image.
				HeadPortraitImageView imageView = differentViewTaskMap.get(username);
				Log.i(TAG, "大图片下载完成进行设置");
				if(imageView != null){
					imageView.setLogoImage(result);
				}
			}
			// The entry is removed even when the download failed, so needCreateLargeNewTask allows
			// a new attempt afterwards.
			removeLargeTaskFormMap(username);
			super.onPostExecute(result);
		}
	}
}
