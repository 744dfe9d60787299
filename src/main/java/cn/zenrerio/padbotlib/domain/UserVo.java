/*
 * Describes a user by names, contact and location fields, app version, calling tool and paired
 * flags such as auth and be-auth or share and be-shared location. It maps to one- to three-letter
 * JSON keys for Gson and implements Parcelable so Android can pass it between components, where
 * the Parcel write and read must list the fields in identical order. It sorts by username,
 * ignoring case.
 */
package cn.zenrerio.padbotlib.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserVo implements Parcelable, Comparable<UserVo> {
	
	/**
	 * JSON keys are one to three letters and the Java field name does not appear in the JSON, so a
	 * key changed here no longer matches existing data.
	 */
	@SerializedName("u")
	private String username;
	@SerializedName("e")
	private String email;
	@SerializedName("a")
	private boolean isAuth;
	@SerializedName("b")
	private boolean isBeAuth;
	@SerializedName("f")
	private boolean isFriend;
	@SerializedName("n")
	private String nickname;
	@SerializedName("c")
	private String countryCode;
	@SerializedName("m")
	private String photoMd5;
	@SerializedName("z")
	private String area;
	@SerializedName("p")
	private String province;
	@SerializedName("l")
	private String location;
	@SerializedName("s")
	private boolean isShareLocation;
	@SerializedName("t")
	private boolean isBeSharedLocation;
	@SerializedName("v")
	private int appVersion;
	@SerializedName("co")
	private String callingTool;
	@SerializedName("act")
	private boolean isAllowSingleCalling;
	@SerializedName("bct")
	private boolean isBeAllowSingleCalling;

	/**
	 * Compares usernames ignoring case: "alice" against "Bob" compares 'a' with 'b' and gives a
	 * negative result, so alice sorts first. A null username on either side throws
	 * NullPointerException.
	 */
	@Override
	public int compareTo(UserVo another) {
		return this.getUsername().compareToIgnoreCase(another.getUsername());
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
	
	public boolean getIsAuth() {
		return isAuth;
	}

	public void setIsAuth(boolean isAuth) {
		this.isAuth = isAuth;
	}
	
	public boolean getIsBeAuth() {
		return isBeAuth;
	}

	public void setIsBeAuth(boolean isBeAuth) {
		this.isBeAuth = isBeAuth;
	}

	public boolean getIsFriend() {
		return isFriend;
	}

	public void setIsFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}
	
	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}


	public String getPhotoMd5() {
		return photoMd5;
	}

	public void setPhotoMd5(String photoMd5) {
		this.photoMd5 = photoMd5;
	}

	public String getArea() {
		return area;
	}


	public void setArea(String area) {
		this.area = area;
	}


	public String getProvince() {
		return province;
	}


	public void setProvince(String province) {
		this.province = province;
	}


	public String getLocation() {
		return location;
	}


	public void setLocation(String location) {
		this.location = location;
	}


	public boolean getIsShareLocation() {
		return isShareLocation;
	}


	public void setIsShareLocation(boolean isShareLocation) {
		this.isShareLocation = isShareLocation;
	}


	public boolean getIsBeSharedLocation() {
		return isBeSharedLocation;
	}


	public void setIsBeSharedLocation(boolean isBeSharedLocation) {
		this.isBeSharedLocation = isBeSharedLocation;
	}


	public int getAppVersion() {
		return appVersion;
	}

	public String getCallingTool() {
		return callingTool;
	}

	public void setCallingTool(String callingTool) {
		this.callingTool = callingTool;
	}


	public void setAppVersion(int appVersion) {
		this.appVersion = appVersion;
	}

	public boolean getIsAllowSingleCalling() {
		return isAllowSingleCalling;
	}

	public void setIsAllowSingleCalling(boolean isAllowSingleCalling) {
		this.isAllowSingleCalling = isAllowSingleCalling;
	}

	public boolean getIsBeAllowSingleCalling() {
		return isBeAllowSingleCalling;
	}

	public void setIsBeAllowSingleCalling(boolean isBeAllowSingleCalling) {
		this.isBeAllowSingleCalling = isBeAllowSingleCalling;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the seven booleans as one array, then the strings and the int in a fixed order that
	 * the Parcel constructor reads back exactly; any field added here must be added at the same
	 * position there.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeBooleanArray(new boolean[] {isAuth, isBeAuth, isFriend, isShareLocation, isBeSharedLocation,
				isAllowSingleCalling, isBeAllowSingleCalling});
		dest.writeString(username);
		dest.writeString(email);
		dest.writeString(nickname);
		dest.writeString(countryCode);
		dest.writeString(province);
		dest.writeString(photoMd5);
		dest.writeInt(appVersion);
		dest.writeString(area);
		dest.writeString(location);
		dest.writeString(callingTool);
	}
	
	/**
	 * Android finds this static CREATOR field by name to rebuild UserVo objects from a Parcel.
	 */
	public static final Parcelable.Creator<UserVo> CREATOR = new Parcelable.Creator<UserVo>() {

		@Override
		public UserVo createFromParcel(Parcel source) {
			return new UserVo(source);
		}

		@Override
		public UserVo[] newArray(int size) {
			return new UserVo[size];
		}

	};
	
	/**
	 * The no-argument constructor serves deserialization and direct creation; every flag starts
	 * false and every string starts null.
	 */
	public UserVo() {}
	
	/**
	 * Reads the boolean array into a fixed array of seven, which must match the seven written,
	 * then assigns the flags by index in the written order: isAuth, isBeAuth, isFriend,
	 * isShareLocation, isBeSharedLocation, isAllowSingleCalling, isBeAllowSingleCalling.
	 */
	public UserVo(Parcel in) {
		boolean[] array = new boolean[7];
		in.readBooleanArray(array);
		isAuth = array[0];
		isBeAuth = array[1];
		isFriend = array[2];
		isShareLocation = array[3];
		isBeSharedLocation = array[4];
		isAllowSingleCalling = array[5];
		isBeAllowSingleCalling = array[6];
		username = in.readString();
		email = in.readString();
		nickname = in.readString();
		countryCode = in.readString();
		province = in.readString();
		photoMd5 = in.readString();
		// appVersion sits between photoMd5 and area in the stream, so it is read with readInt at
		// this exact point.
		appVersion = in.readInt();
		area = in.readString();
		location = in.readString();
		callingTool = in.readString();
	}
	
}
