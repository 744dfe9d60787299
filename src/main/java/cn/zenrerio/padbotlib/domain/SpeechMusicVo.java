/*
 * Holds song details from a speech answer (name, picture, artist, album and URL), mapped from JSON
 * and passed between Android components as a Parcelable.
 */
package cn.zenrerio.padbotlib.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SpeechMusicVo implements Parcelable {

    @SerializedName("song")
    private String song;
    @SerializedName("songpic")
    private String songpic;
    @SerializedName("artist")
    private String artist;
    @SerializedName("album")
    private String album;
    @SerializedName("songurl")
    private String songurl;

    public String getSong() {
        return song;
    }

    public void setSong(String song) {
        this.song = song;
    }

    public String getSongpic() {
        return songpic;
    }

    public void setSongpic(String songpic) {
        this.songpic = songpic;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getSongurl() {
        return songurl;
    }

    public void setSongurl(String songurl) {
        this.songurl = songurl;
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances from a Parcel, and
     * newArray supplies typed arrays of the given size.
     */
    public static final Creator<SpeechMusicVo> CREATOR = new Creator<SpeechMusicVo>() {

        @Override
        public SpeechMusicVo createFromParcel(Parcel source) {
            return new SpeechMusicVo(source);
        }

        @Override
        public SpeechMusicVo[] newArray(int size) {
            return new SpeechMusicVo[size];
        }
    };

    /**
     * Reads the five strings in the same order writeToParcel writes them: song, songpic, artist,
     * album, songurl. Adding or reordering a field on one side without the other shifts every
     * later value into the wrong field.
     */
    public SpeechMusicVo(Parcel in) {
        setSong(in.readString());
        setSongpic(in.readString());
        setArtist(in.readString());
        setAlbum(in.readString());
        setSongurl(in.readString());
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(song);
        dest.writeString(songpic);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(songurl);
    }
}
