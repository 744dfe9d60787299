/*
 * A recipe from the semantic service. Gson fills it from the keys name, img, ingredient and steps,
 * and it is passed between screens as a Parcelable; PHSpeechCookBookActivity receives it this way
 * under the "cookbook" extra. The parcel constructor and writeToParcel must handle the four
 * strings in the same order: name, image URL, ingredient, steps. If the two orders differ, values
 * silently end up in the wrong fields.
 */
package cn.zenrerio.padbotlib.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 语义服务返回的菜谱，在界面间以Parcelable传递
 */
public class SpeechCookbookVo implements Parcelable {

    @SerializedName("name")
    private String name;//菜名
    @SerializedName("img")
    private String imageUrl;//图片地址
    @SerializedName("ingredient")
    private String ingredient;//用料
    @SerializedName("steps")
    private String steps;//做法

    /**
     * A no-argument constructor for Gson and for callers that build an empty recipe.
     */
    public SpeechCookbookVo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them.
     */
    protected SpeechCookbookVo(Parcel in) {
        name = in.readString();
        imageUrl = in.readString();
        ingredient = in.readString();
        steps = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild instances from a parcel; newArray only
     * allocates the array.
     */
    public static final Creator<SpeechCookbookVo> CREATOR = new Creator<SpeechCookbookVo>() {
        @Override
        public SpeechCookbookVo createFromParcel(Parcel in) {
            return new SpeechCookbookVo(in);
        }

        @Override
        public SpeechCookbookVo[] newArray(int size) {
            return new SpeechCookbookVo[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIngredient() {
        return ingredient;
    }

    public String getSteps() {
        return steps;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(imageUrl);
        dest.writeString(ingredient);
        dest.writeString(steps);
    }
}
