/*
 * Stores, reads and fetches user head photos and robot model images in Android external app
 * storage, and tracks MD5 digests of head photos in JSON maps kept through LocalDataService.
 * Photos are written as quality-100 JPEGs under a HeadPhoto folder, named by user name plus a size
 * suffix, while the large image for upload or download is staged in a TempHeadPhoto folder. The
 * move methods rename that staged file into HeadPhoto and record its MD5 in the stored map,
 * hashing the file themselves when no code is given. Server calls post form parameters with the
 * login UUID from DataContainer and turn the JSON reply into result objects, using fixed codes for
 * empty arguments and missing responses. One shared instance is created eagerly and reached
 * through getInstance.
 */
package cn.zenrerio.padbotlib.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import cn.zenrerio.padbotlib.constant.PadBotConstants;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.FileVoResult;
import cn.zenrerio.padbotlib.domain.HandleWithExtraResult;
import cn.zenrerio.padbotlib.domain.HttpResult;
import cn.zenrerio.padbotlib.util.FileUtils;
import cn.zenrerio.padbotlib.util.HttpUtil;
import cn.zenrerio.padbotlib.util.JsonUtils;
import cn.zenrerio.padbotlib.util.StringUtils;

import com.google.gson.reflect.TypeToken;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片业务类
 */
public class PictureService {
	
	/**
	 * Preference key under which the user-name to MD5 map is stored as JSON; it is written by
	 * savePhotoMd5CodeToLocal, which both move methods call, and read by the two getters below
	 * that use it.
	 */
	private static final String PHOTO_MD5_CODE_MAP_KEY="photoMd5CodeMap";//本地保存的头像MD5码的KEY
	/**
	 * Separate key for the large-photo MD5 map, used only by saveLargePhotoMd5CodeToLocal and
	 * getLargePhotoMd5CodeFromLocal.
	 */
	private static final String LARGE_PHOTO_MD5_CODE_MAP_KEY="LARGE_PHOTO_MD5_CODE_MAP";//本地保存的原头像MD5码的KEY
	
	/**
	 * Subfolder of the app's external files directory that holds both head photos and robot
	 * images.
	 */
	private static final String HEAD_PHOTO_FOLDER="HeadPhoto";//头像存储的文件夹名
	/**
	 * Staging subfolder; only the large 2x photo is kept here, under the same file name it would
	 * get in HeadPhoto.
	 */
	private static final String TEMP_HEAD_PHOTO_FOLDER="TempHeadPhoto";//头像存储的临时文件夹名
	
	/**
	 * File names are user name plus suffix, e.g. user tom gives tom_middle_logo_2x.jpg, so both
	 * sizes for one user sit side by side.
	 */
	private static final String MIDDLE_2X_IMAGE_SUFFIX="_middle_logo_2x.jpg";//中大小的2倍的头像后缀
	private static final String LARGE_2X_IMAGE_SUFFIX="_large_logo_2x.jpg";//大大小的2倍的头像后缀
	/**
	 * Robot images are named prefix + model + .jpg, e.g. model X1 gives robot_model_X1.jpg, and
	 * share the HeadPhoto folder.
	 */
	private static final String ROBOT_IMAGE_PREFIX = "robot_model_";//机器人图片前缀
	
	/**
	 * Lowercase lookup table indexed by a 4-bit value from 0 to 15 in appendHexPair.
	 */
	private static char hexDigits[] = {
		'0', '1', '2', '3', '4', '5', '6', '7',
		'8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };
	
	
	/**
	 * Built when the class loads; with the private constructor every caller shares this instance,
	 * and the synchronized MD5-map writers lock on it.
	 */
	private static PictureService instance = new PictureService();

	private PictureService() {
	}

	public static PictureService getInstance() {
		return instance;
	}
	
	/**
	 * Ends with a separator so callers can append a file name directly, e.g. <external files
	 * dir>/HeadPhoto/ + tom_large_logo_2x.jpg.
	 */
	private String getHeadPhotoFolderPath(Context context) {
		return context.getExternalFilesDir(null).getPath() + File.separator
				+ HEAD_PHOTO_FOLDER + File.separator;
	}
	
	/**
	 * Same layout as the HeadPhoto path; temp save, temp hash, upload and both move methods all
	 * reach the large staged file through it.
	 */
	private String getTempHeadPhotoFolderPath(Context context) {
		return context.getExternalFilesDir(null).getPath() + File.separator
				+ TEMP_HEAD_PHOTO_FOLDER + File.separator;
	}
	
	/**
	 * 根据字节数组获取图片
	 */
	public Bitmap getBitmapByBytes(byte[] bytes) {
		// Null or empty input returns null without calling the decoder; decodeByteArray itself
		// returns null for bytes it cannot decode.
		if(bytes!=null && bytes.length>=1){
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		}else{
			return null;
		}
    }
	
	/**
	 * 根据图片获取字节数组
	 */
	public byte[] getBytesByBitmap(Bitmap bitmap) {
		if(bitmap==null){
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		// Encodes at JPEG quality 100 into memory; saveTempLarge2xHeadPhotoToLocal passes the
		// result on to be decoded and written again.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
		return baos.toByteArray();
	}

	/**
	 * 获取临时下载的头像的MD5码
	 */
	public String getTempHeadPhotoMD5String(Context context,String userName) {  
		MessageDigest messageDigest;
	   	
		InputStream fis;
		byte[] buffer = new byte[1024];  
	    int numRead = 0;  
	    
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			// Hashes the large staged file, the same path saveTempLarge2xHeadPhotoToLocal writes
			// and uploadHeadPhotoToServer sends.
			File file = new File(getTempHeadPhotoFolderPath(context)+userName+LARGE_2X_IMAGE_SUFFIX);
			
	    	fis = new FileInputStream(file);
	    	// Reads in 1 KB chunks and feeds only the numRead bytes actually read, so the final
	    	// partial chunk doesn't hash leftover buffer contents.
	    	while ((numRead = fis.read(buffer)) > 0) {
	    		messageDigest.update(buffer, 0, numRead);  
	    	} 
	    	fis.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as a missing file, yields an empty string instead of a digest.
			return "";
		}
	    return bufferToHex(messageDigest.digest());  
    } 

	/**
	 * Same chunked MD5 as the temp-photo method but for any file; the move methods call it when no
	 * code is supplied, and its empty result on failure makes them store nothing.
	 */
	public String getFileMD5String(File file) {  
		MessageDigest messageDigest;
	   	
		InputStream fis;
		byte[] buffer = new byte[1024];  
	    int numRead = 0;  
	    
		try {
			messageDigest = MessageDigest.getInstance("MD5");
	    	fis = new FileInputStream(file);
	    	while ((numRead = fis.read(buffer)) > 0) {
	    		messageDigest.update(buffer, 0, numRead);  
	    	} 
	    	fis.close();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	    return bufferToHex(messageDigest.digest());  
    } 
	
	/**
	 * An MD5 digest is 16 bytes, so the result is a 32-character lowercase hex string.
	 */
	private String bufferToHex(byte bytes[]) {  
    	return bufferToHex(bytes, 0, bytes.length);  
    } 

	/**
	 * Converts n bytes starting at offset m; the buffer is sized for two characters per byte.
	 */
	private String bufferToHex(byte bytes[], int m, int n) {  
    	StringBuffer stringBuffer = new StringBuffer(2*n);  
    	int k = m+n;  
    	for (int l = m; l < k; l++) {  
    		appendHexPair(bytes[l], stringBuffer);  
    	}  
    	return stringBuffer.toString();  
    }  
  
    private void appendHexPair (byte bt, StringBuffer stringbuffer) {  
    	// Masking before shifting keeps the index in 0..15 for negative bytes too: byte -91 (0xA5)
    	// widens to 0xFFFFFFA5, & 0xf0 gives 0xA0, >> 4 gives 10 = 'a', and & 0xf gives 5, so the
    	// pair is a5.
    	char c0 = hexDigits[(bt & 0xf0) >> 4];
    	char c1 = hexDigits[bt & 0xf];  
    	stringbuffer.append(c0);  
    	stringbuffer.append(c1);  
    } 
	
	/**
	 * 获取外部的存储头像的图片
	 * @param path
	 */
	private Bitmap getLoacalPicture(String path){
		try {
			File file = new File(path);
			// A missing path or a directory returns null instead of throwing; decodeStream also
			// returns null for a file that isn't a decodable image, so callers see null in both
			// cases.
			if(file.exists()&&file.isFile()){
				FileInputStream fis = new FileInputStream(file);
				try {
					return BitmapFactory.decodeStream(fis);
				} finally {
					// Closed in finally so the stream is released whether decoding returns or
					// throws.
					FileUtils.closeQuietly(fis);
				}
			}else{
				Log.i("PictureService", "不存在:"+path);
				return null;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 保存图片
	 */
	public boolean savePicture(Bitmap bitmap,String folderPath,String fileName){
		try {
			File folder = new File(folderPath);
			// mkdir creates only the last path component, unlike the mkdirs in the move methods;
			// its result isn't checked, and a missing folder shows up as an exception from
			// FileOutputStream below, caught as false.
			if(!folder.exists()){//存放图片的文件夹不存在，则创建
				folder.mkdir();
			}
			File file = new File(folderPath+fileName);
			
			// An existing file of the same name is removed first, so a save replaces the previous
			// image.
			if(file.exists()&&file.isFile()){
				file.delete();
			}
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
			// Records whether compress and flush finished; if either throws, the finally block
			// deletes the partial file before closing, and the outer catch returns false.
			boolean saved = false;
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
				saved = true;
			} finally {
				if(!saved){
					file.delete();
				}
				bos.close();
			}
			if(file.exists()){
				Log.i("PictureService","存在2:"+folderPath+fileName);
			}
			return true;
		}catch (Exception e) {
			// A null bitmap, as from undecodable bytes via the byte-array overload, throws
			// NullPointerException at compress and ends here as false.
			e.printStackTrace();
			return false;
		}
	}
	

	/**
	 * 保存图片
	 */
	private boolean savePicture(byte[] bytes,String folderPath,String fileName){
		// Decodes first and writes the decoded image re-encoded as JPEG, so the stored file is not
		// byte-identical to the input.
		return savePicture(getBitmapByBytes(bytes), folderPath, fileName);
	}

	
	/**
	 * 保存头像
	 */
	private boolean saveHeadPhoto(Context con,byte[] bytes,String fileName){
		return savePicture(bytes,getHeadPhotoFolderPath(con),fileName);
	}
	
	/**
	 * 保存头像
	 */
	private boolean saveHeadPhoto(Context con,Bitmap bitmap,String fileName){
		return savePicture(bitmap,getHeadPhotoFolderPath(con),fileName);
	}
	
	/**
	 * 保存头像到临时文件夹
	 */
	private boolean saveTempHeadPhoto(Context con,byte[] bytes,String fileName){
		return savePicture(bytes,getTempHeadPhotoFolderPath(con),fileName);
	}
	
	/**
	 * 保存头像图片的MD5码到本地
	 * 
	 * 保存格式以map保存 key :用户名  value ：MD5码
	 * 
	 * @param con
	 * @param userName 用户名
	 * @param photoMd5Code 头像MD5码
	 */
	public synchronized void savePhotoMd5CodeToLocal(Context con,String userName
			,String photoMd5Code){
		
		// Read-modify-write of the whole JSON map: load it, add or replace this user's entry, save
		// it back. Synchronized so two writers on the shared instance can't both read the old map
		// and lose one entry. An empty user name or code leaves storage unchanged.
		if(StringUtils.isNotEmpty(userName)&&StringUtils.isNotEmpty(photoMd5Code)){
			
			String mapJson = LocalDataService.getInstance().getLocalStringData(
					con, PHOTO_MD5_CODE_MAP_KEY);
			
			Map<String,String> map = null;
			if(StringUtils.isNotEmpty(mapJson)){
				
				// When parsing yields null, a fresh map is used below, and saving it replaces
				// whatever was stored before.
				map = JsonUtils.jsonToMap(mapJson, new TypeToken<Map<String, String>>(){});
				
			}
			if(map==null){
				map = new HashMap<String, String>();
			}
			
			// A repeated user name overwrites the earlier code.
			map.put(userName, photoMd5Code);
			
			String outmapJson = JsonUtils.objectToJson(map);
			
			LocalDataService.getInstance().saveLocalData(con, PHOTO_MD5_CODE_MAP_KEY, outmapJson);
		}
		
	}
	
	/**
	 * 保存2倍大小的头像(大)的图片的MD5码到本地
	 * 
	 * 保存格式以map保存 key :用户名  value ：MD5码
	 * 
	 * @param con
	 * @param userName 用户名
	 * @param photoMd5Code 头像MD5码
	 */
	public synchronized void saveLargePhotoMd5CodeToLocal(Context con,String userName
			,String photoMd5Code){
		
		// Same steps as savePhotoMd5CodeToLocal but under the large-photo key; both methods lock
		// the same instance, so they also run one at a time against each other.
		if(StringUtils.isNotEmpty(userName)&&StringUtils.isNotEmpty(photoMd5Code)){
			
			String mapJson = LocalDataService.getInstance().getLocalStringData(
					con, LARGE_PHOTO_MD5_CODE_MAP_KEY);
			
			Map<String,String> map = null;
			if(StringUtils.isNotEmpty(mapJson)){
				
				map = JsonUtils.jsonToMap(mapJson, new TypeToken<Map<String, String>>(){});
				
			}
			if(map==null){
				map = new HashMap<String, String>();
			}
			
			map.put(userName, photoMd5Code);
			
			String outmapJson = JsonUtils.objectToJson(map);
			
			LocalDataService.getInstance().saveLocalData(con, LARGE_PHOTO_MD5_CODE_MAP_KEY, outmapJson);
		}
		
	}
	
	/**
	  * 从本地获取用户头像MD5
	  * 
	  * @param con
	  * @param userName 用户名
	  * @return 用户头像MD5
	  */
	 public String getPhotoMd5CodeFromLocal(Context con,String userName) {

		 // A null context, an empty user name, no stored map or a map without this user all give
		 // null.
		 if (con != null && !StringUtils.isEmpty(userName)) {

			 String mapJson = LocalDataService.getInstance().getLocalStringData(
					 con, PHOTO_MD5_CODE_MAP_KEY);

			 if (StringUtils.isNotEmpty(mapJson)) {

				 Map<String, String> map = JsonUtils.jsonToMap(mapJson,
						 new TypeToken<Map<String, String>>() {
				 });

				 if (map != null) {

					 return map.get(userName);
				 }
			 }
		 }
		 return null;
	 }
	 
	 /**
	  * 从本地获取用户2倍大小的头像的MD5
	  * 
	  * @param con
	  * @param userName 用户名
	  * @return 用户头像MD5
	  */
	 public String getLargePhotoMd5CodeFromLocal(Context con,String userName) {

		 // Reads only the large-photo map; codes stored under the other key are not consulted.
		 if (con != null && !StringUtils.isEmpty(userName)) {

			 String mapJson = LocalDataService.getInstance().getLocalStringData(
					 con, LARGE_PHOTO_MD5_CODE_MAP_KEY);

			 if (StringUtils.isNotEmpty(mapJson)) {

				 Map<String, String> map = JsonUtils.jsonToMap(mapJson,
						 new TypeToken<Map<String, String>>() {
				 });

				 if (map != null) {

					 return map.get(userName);
				 }
			 }
		 }
		 return null;
	 }
	 
	 /**
	  * 获取保存在本地的所有头像的MD5码
	  * 
	  * @param con
	  * @return key:用户名 value：头像的MD5码
	  */
	 public Map<String,String> getPhotoMd5CodeMapFromLocal(Context con) {
		 
		 // Every failure path falls through to a new empty map, so the result is never null and
		 // can be iterated directly.
		 if (con != null) {
			 String mapJson = LocalDataService.getInstance().getLocalStringData(con, PHOTO_MD5_CODE_MAP_KEY);
			 if (StringUtils.isNotEmpty(mapJson)) {
				 Map<String, String> map = JsonUtils.jsonToMap(mapJson,new TypeToken<Map<String, String>>() {});
				 if (map != null) {
					 return map;
				 }
			}
		 }
		 return new HashMap<String, String>();
	 }
	
	/**
	 * 保存中大小的2倍的头像到本地
	 * @param con
	 * @param userName 用户名
	 * @param bitmap 头像图片
	 * @param md5Code 头像文件的MD5码
	 */
	public boolean saveMiddle2xHeadPhotoToLocal(Context con,String userName,Bitmap bitmap,String md5Code){
		
		// An empty user name or null bitmap returns false before touching storage; otherwise the
		// file becomes HeadPhoto/<userName>_middle_logo_2x.jpg.
		if(StringUtils.isNotEmpty(userName)){
			
			if(bitmap==null){
				return false;
			}
			
			return saveHeadPhoto(con, bitmap, userName+MIDDLE_2X_IMAGE_SUFFIX);
		}
		return false;
	}
	
	/**
	 * 保存中大小的2倍的头像到本地
	 * @param con
	 * @param userName 用户名
	 * @param bytes 头像字节数组
	 * @param md5Code 头像文件的MD5码
	 */
	public boolean saveMiddle2xHeadPhotoToLocal(Context con,String userName,byte[] bytes,String md5Code){
		
		if(StringUtils.isNotEmpty(userName)){
			
			// Null or empty bytes are rejected here; non-empty bytes that fail to decode still
			// reach savePicture and come back false.
			if(bytes==null||bytes.length<1){
				return false;
			}
			
			return saveHeadPhoto(con, bytes, userName+MIDDLE_2X_IMAGE_SUFFIX);
		}
		return false;
	}
	
	/**
	 * 保存大大小的2倍的头像到本地
	 * @param con
	 * @param userName 用户名
	 * @param bitmap 头像图片
	 * @param md5Code 头像文件的MD5码
	 */
	public boolean saveLarge2xHeadPhotoToLocal(Context con,String userName,Bitmap bitmap,String md5Code){
		
		if(StringUtils.isNotEmpty(userName)){
			
			if(bitmap==null){
				return false;
			}
			
			return saveHeadPhoto(con, bitmap, userName+LARGE_2X_IMAGE_SUFFIX);
		}
		return false;
	}
	
	/**
	 * 保存机器人图片到本地
	 * @param con
	 * @param model 型号
	 * @param bitmap 机器人图片
	 */
	public boolean saveRobotImageToLocal(Context con,String model,Bitmap bitmap){
		
		// Needs a context, an image and a model; the file goes into HeadPhoto as
		// robot_model_<model>.jpg, the name getRobotImageFromLocal reads back.
		if(con!=null&&bitmap!=null&& StringUtils.isNotEmpty(model)){
			return saveHeadPhoto(con, bitmap, ROBOT_IMAGE_PREFIX+model+".jpg");
		}
		return false;
	}
	
	/**
	 * 获取机器人图片
	 * @param con
	 * @param model 型号
	 */
	public Bitmap getRobotImageFromLocal(Context con,String model){
		
		if(con!=null&&StringUtils.isNotEmpty(model)){
			
			return getLoacalPicture(getHeadPhotoFolderPath(con)+ROBOT_IMAGE_PREFIX+model+".jpg");

		}
		return null;
	}
	
	/**
	 * 保存大大小的2倍的头像到本地
	 * @param con
	 * @param userName 用户名
	 * @param bytes 头像字节数组
	 * @param md5Code 头像文件的MD5码
	 */
	public boolean saveLarge2xHeadPhotoToLocal(Context con,String userName,byte[] bytes,String md5Code){
		
		if(StringUtils.isNotEmpty(userName)){
			
			if(bytes==null||bytes.length<1){
				return false;
			}
			
			return saveHeadPhoto(con, bytes, userName+LARGE_2X_IMAGE_SUFFIX);
		}
		return false;
	}
	
	/**
	 * 获取本地中大小的2倍的头像
	 * @param con
	 * @param userName 用户名
	 */
	public Bitmap getMiddle2xHeadPhotoFromLocal(Context con,String userName){
		
		// An empty user name returns null; otherwise a missing file also yields null through
		// getLoacalPicture.
		if(StringUtils.isEmpty(userName)){
			return null;
		}
		return  getLoacalPicture(getHeadPhotoFolderPath(con)+userName+MIDDLE_2X_IMAGE_SUFFIX);
	}
	
	/**
	 * 获取本地大大小的2倍的头像
	 * @param con
	 * @param userName 用户名
	 */
	public Bitmap getLarge2xHeadPhotoFromLocal(Context con,String userName){
		
		if(StringUtils.isEmpty(userName)){
			return null;
		}
		return  getLoacalPicture(getHeadPhotoFolderPath(con)+userName+LARGE_2X_IMAGE_SUFFIX);
	}
	
	/**
	 * 保存临时大大小的2倍的头像到本地
	 * @param con
	 * @param userName 用户名
	 * @param bitmap 头像图片
	 */
	public boolean saveTempLarge2xHeadPhotoToLocal(Context con,String userName,Bitmap bitmap){
		
		if(StringUtils.isNotEmpty(userName)&&bitmap!=null){
			
			// Encodes the bitmap to JPEG bytes, which saveTempHeadPhoto decodes and re-encodes
			// into TempHeadPhoto as <userName>_large_logo_2x.jpg, the file used by the upload, the
			// temp hash and the move methods.
			return  saveTempHeadPhoto(con, getBytesByBitmap(bitmap), userName+LARGE_2X_IMAGE_SUFFIX);
		}
		return false;
	}
	
	/**
	 * 存储图片到外部存储路径
	 * @param bitmap 图片
	 * @param path 文件夹路径
	 * @param fileName 文件名
	 */
	public boolean savePictureToLocal(Bitmap bitmap,String path,String fileName){
		
		if(bitmap!=null&&!StringUtils.isEmpty(path)&&!StringUtils.isEmpty(fileName)){
			return  savePicture(bitmap, path, fileName);
		}
		return false;
	}
	
	/**
	 * 删除路径下的所有文件
	 * @param path 文件夹路径,不能是文件路径
	 */
	public boolean deleteFolderFile(String path){
		
		if(StringUtils.isNotEmpty(path)){
			File file = new File(path);
			// Deletes only plain files directly inside the folder; subfolders and their contents
			// stay. Returns true for any existing directory even if some deletes fail, and false
			// for an empty path, a missing path or a file path.
			if(file.exists()&&file.isDirectory()){
				File[] tempFiles =file.listFiles();
				if(tempFiles!=null && tempFiles.length>0){
					for(File tempFile:tempFiles){
						if(tempFile.isFile()){
							tempFile.delete();
						}
					}
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 把从服务器获取的临时大二倍的头像添加到本地中二倍的头像
	 * @param con
	 * @param userName 用户名
	 */
	public boolean moveTempLarge2xHeadPhotoToMiddle2xHeadPhoto(Context con,String userName,String md5Code){
		
		if(con!=null&&StringUtils.isNotEmpty(userName)){
			
			// The large staged image becomes the middle-size photo by renaming, so no rescaling
			// happens and the staged file is gone afterwards.
			String tempLocalPath = getTempHeadPhotoFolderPath(con)+userName+LARGE_2X_IMAGE_SUFFIX;
			String newLocalPath= getHeadPhotoFolderPath(con)+userName+MIDDLE_2X_IMAGE_SUFFIX; 
			
			// mkdirs creates any missing parent folders so the rename has a destination.
			File factoryfile = new File(getHeadPhotoFolderPath(con));
			if(!factoryfile.exists()||!factoryfile.isDirectory()){
				factoryfile.mkdirs();
			}
			
			File tempFile = new File(tempLocalPath);
			File moveFile = new File(newLocalPath);
			// The old target is removed first because renameTo may fail when the destination
			// exists.
			if(moveFile.exists()){
				moveFile.delete();
			}
			boolean boo = tempFile.renameTo(moveFile);
			if(boo){
				// With no code passed in, the moved file is hashed; a failed hash gives an empty
				// string, so nothing is stored. The return value reports only whether the rename
				// succeeded.
				if(StringUtils.isEmpty(md5Code)&&moveFile.exists()){
					md5Code=getFileMD5String(moveFile);
				}
				if(StringUtils.isNotEmpty(md5Code)){
					savePhotoMd5CodeToLocal(con, userName, md5Code);
				}
			}
			return boo;
		}
		return false;
	}
	
	/**
	 * 把从服务器获取的临时大二倍的头像添加到本地大二倍的头像
	 * @param con
	 * @param userName 用户名
	 */
	public boolean moveTempLarge2xHeadPhotoToLarge2xHeadPhoto(Context con,String userName,String md5Code){
		
		if(con!=null&& StringUtils.isNotEmpty(userName)){
			
			// Same steps as the middle-size move, with the large suffix at both ends, so only the
			// folder changes.
			String tempLocalPath = getTempHeadPhotoFolderPath(con)+userName+LARGE_2X_IMAGE_SUFFIX;
			String newLocalPath= getHeadPhotoFolderPath(con)+userName+LARGE_2X_IMAGE_SUFFIX; 
			
			File factoryfile = new File(getHeadPhotoFolderPath(con));
			if(!factoryfile.exists()||!factoryfile.isDirectory()){
				factoryfile.mkdirs();
			}
			
			File tempFile = new File(tempLocalPath);
			File moveFile = new File(newLocalPath);
			if(moveFile.exists()){
				moveFile.delete();
			}
			boolean boo = tempFile.renameTo(moveFile);
			if(boo){
				if(StringUtils.isEmpty(md5Code)&&moveFile.exists()){
					md5Code=getFileMD5String(moveFile);
				}
				if(StringUtils.isNotEmpty(md5Code)){
					savePhotoMd5CodeToLocal(con, userName,md5Code);
				}
			}
			return boo;
		}
		return false;
	}
	
	/**
	 * 从服务器获取中大小的2倍的头像
	 * @param loadType 获取的类型
	 * @param userName 用户名
	 * @return 文件请求结果对象
	 */
	public FileVoResult loadMiddle2xHeadPhotoFromServer(String loadType,String userName){
		
		// Both loaders go through loadHeadPhotoFromServer and differ only in the s parameter: 128
		// here, 256 for the large loader.
		return loadHeadPhotoFromServer(loadType, userName, 128);
	}
	
	/**
	 * 从服务器获取大大小的2倍的头像
	 * @param loadType 获取的类型
	 * @param userName 用户名
	 * @return 文件请求结果对象
	 */
	public FileVoResult loadLarge2xHeadPhotoFromServer(String loadType,String userName){
		
		return loadHeadPhotoFromServer(loadType, userName, 256);
	}
	
	/**
	 * 从服务器获取头像
	 * @param loadType
	 * @param userName
	 * @param size
	 */
	private FileVoResult loadHeadPhotoFromServer(String loadType,String userName,int size){
		
		// An empty type or user name returns code 80000 without a request; a null response or
		// empty body returns 90000, matching the code's own labels for empty parameters and
		// network errors.
		if(StringUtils.isEmpty(loadType) || StringUtils.isEmpty(userName)){//参数为空
			return new FileVoResult(80000);
		}
		Map<String, String> params = new HashMap<String,String>();
		params.put("c", loadType);
		params.put("u", userName);
		params.put("s", String.valueOf(size));
		// Each request carries the login UUID from DataContainer under key l, alongside c, u and
		// s.
		params.put("l", DataContainer.getDataContainer().getLoginUuid());
		
        HttpResult result = HttpUtil.sendPostRequest(PadBotConstants.SERVER_IP+"cloudserver/loadHeadPhotoByUsername.action",  params);
        
        if(result!=null&&!StringUtils.isEmpty(result.getEntity())){//响应成功
        	
        	// A non-empty body is parsed into FileVoResult, so any status the server reports comes
        	// back inside that object.
        	return JsonUtils.jsonToObject(result.getEntity(), FileVoResult.class);
	        
		}else{//网络错误
			return new FileVoResult(90000);//网络错误
		}
        
	}
	
	/**
	 * 加载机器人图片 根据型号
	 * @param currentUserName 当前用户名
	 * @param model 型号
	 */
	public FileVoResult loadRobotImageFromServer(String currentUserName,String model){
		
		// Only the user name is checked; model is sent as given.
		if(StringUtils.isEmpty(currentUserName)){//参数为空
			return new FileVoResult(80000);
		}
		Map<String, String> params = new HashMap<String,String>();
		params.put("u", currentUserName);
		params.put("m", model);
		params.put("l", DataContainer.getDataContainer().getLoginUuid());
		
        HttpResult result = HttpUtil.sendPostRequest(PadBotConstants.SERVER_IP+"cloudserver/loadRobotImageByModel.action",  params);
        
        if(result!=null&&!StringUtils.isEmpty(result.getEntity())){//响应成功
        	
        	return JsonUtils.jsonToObject(result.getEntity(), FileVoResult.class);
	        
		}else{//网络错误
			return new FileVoResult(90000);//网络错误
		}
        
	}
	
	/**
	 * 上传大二倍头像图片到服务器
	 * @param con
	 * @param userName 上传者的用户名
	 * @return 处理结果对象
	 */
	public HandleWithExtraResult uploadHeadPhotoToServer(Context con,String userName){
		
		if(StringUtils.isEmpty(userName)){//参数为空
			return new HandleWithExtraResult(80000);
		}
		
		Map<String, String> params = new HashMap<String,String>();
		params.put("u", userName);
		params.put("l", DataContainer.getDataContainer().getLoginUuid());
		
		// Uploads the file at the staged large-photo path, the one saveTempLarge2xHeadPhotoToLocal
		// writes, so that save has to come first; the move methods can then transfer the same file
		// into HeadPhoto.
		HttpResult result = HttpUtil.uploadImage(PadBotConstants.SERVER_IP+"cloudserver/uploadHeadPhotoReturnMd5Code.action", 
				getTempHeadPhotoFolderPath(con)+userName+LARGE_2X_IMAGE_SUFFIX, params);
		if(result!=null&&!StringUtils.isEmpty(result.getEntity())){//响应成功
			
			return JsonUtils.jsonToObject(result.getEntity(), HandleWithExtraResult.class);
	        
		}else{//网络错误
			
			return new HandleWithExtraResult(90000);//网络错误
		}
		
	}
	
}
