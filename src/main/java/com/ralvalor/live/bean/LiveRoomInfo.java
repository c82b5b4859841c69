/*
 * Describes a live room as read from JSON by Gson, with each field's JSON key given by its
 * @SerializedName, and lets the object travel between Android components as a Parcelable. The
 * outer object holds three nested Parcelable types, AnchorAttr (which itself holds Hots),
 * Permission and FlashVars. Each nested type writes and reads its own fields, and the outer
 * writeToParcel and Parcel constructor hand them off through writeParcelable and readParcelable.
 * Every type depends on its write order and read order matching field for field, because a Parcel
 * carries no field names.
 */
package com.ralvalor.live.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Gson fills fields by reflection, so the getters return whatever the JSON held and any field
 * whose key was absent keeps its initializer below.
 */
public class LiveRoomInfo implements Parcelable {

    // 主播
    @SerializedName("nickname")
    private String nickname = "";
    /**
     * getAvatar calls endsWith on this field, so the "" default keeps that call working when the
     * JSON has no avatar key.
     */
    @SerializedName("avatar")
    private String avatar = "";

    /**
     * The JSON key "fid" fills parentGameId, so anything that reads or writes JSON must use "fid"
     * rather than the field name.
     */
    @SerializedName("fid")
    private int parentGameId;
    @SerializedName("gameId")
    private int gameId;
    @SerializedName("gameName")
    private String gameName;

    public int getParentGameId() {
        return parentGameId;
    }

    public int getGameId() {
        return gameId;
    }
    public String getGameName() {
        return gameName;
    }

    public int getUid() {
        return uid;
    }

    public AnchorAttr getAnchorAttr() {
        return anchorAttr;
    }

    public Permission getPermission() {
        return permission;
    }

    public FlashVars getFlashVars() {
        return flashVars;
    }

    /**
     * Android calls createFromParcel to rebuild an instance from the bytes written by
     * writeToParcel, and calls newArray when it needs a typed array of them.
     */
    public static final Creator<LiveRoomInfo> CREATOR = new Creator<LiveRoomInfo>() {
        @Override
        public LiveRoomInfo createFromParcel(Parcel in) {
            return new LiveRoomInfo(in);
        }

        @Override
        public LiveRoomInfo[] newArray(int size) {
            return new LiveRoomInfo[size];
        }
    };

    /**
     * Gson needs this no-arg constructor to create the object; using it is what makes the field
     * initializers take effect.
     */
    public LiveRoomInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: two ints, four strings, a nested object,
     * two strings, two nested objects, three ints, one string. A new field must go at the same
     * position in both methods.
     */
    protected LiveRoomInfo(Parcel in) {
        roomID = in.readInt();
        uid = in.readInt();
        nickname = in.readString();
        avatar = in.readString();
        title = in.readString();
        fansTitle = in.readString();
        // The nested class's own loader is passed so that readParcelable can find AnchorAttr's
        // CREATOR; a null written by writeParcelable reads back as null.
        anchorAttr = in.readParcelable(AnchorAttr.class.getClassLoader());
        roomPic = in.readString();
        roomUrl = in.readString();
        permission = in.readParcelable(Permission.class.getClassLoader());
        flashVars = in.readParcelable(FlashVars.class.getClassLoader());
        follows = in.readInt();
        parentGameId = in.readInt();
        gameId = in.readInt();
        gameName = in.readString();
    }

    /**
     * The JSON key "id" maps to roomID, and uid comes from the separate key "uid".
     */
    @SerializedName("id")
    private int roomID;

    @SerializedName("uid")
    private int uid;

    public int getFollows() {
        return follows;
    }

    @SerializedName("follows")
    private int follows;

    public String getNickname() {
        return nickname;
    }

    /**
     * The "-big" suffix is added at most once. For example, "abc" returns "abc-big", "abc-big"
     * returns unchanged, and an empty avatar returns "-big".
     */
    public String getAvatar() {
        if (avatar.endsWith("-big")) {
            return avatar;
        }
        return avatar + "-big";
    }

    public String getTitle() {
        return title;
    }

    public String getFansTitle() {
        return fansTitle;
    }

    public String getRoomPic() {
        return roomPic;
    }

    public String getRoomUrl() {
        return roomUrl;
    }

    @SerializedName("title")
    private String title = "";

    @SerializedName("fansTitle")
    private String fansTitle = "";

    public int getRoomID() {
        return roomID;
    }

    @SerializedName("anchorAttr")
    private AnchorAttr anchorAttr;

    /**
     * Holds the anchor's level data (Hots) together with the card string, and is parcelled as one
     * nested object inside LiveRoomInfo.
     */
    public static class AnchorAttr implements Parcelable {

        public static final Creator<AnchorAttr> CREATOR = new Creator<AnchorAttr>() {
            @Override
            public AnchorAttr createFromParcel(Parcel in) {
                return new AnchorAttr(in);
            }

            @Override
            public AnchorAttr[] newArray(int size) {
                return new AnchorAttr[size];
            }
        };

        public Hots getHots() {
            return hots;
        }

        public void setHots(Hots hots) {
            this.hots = hots;
        }

        public String getAnchorCard() {
            return anchorCard;
        }

        public void setAnchorCard(String anchorCard) {
            this.anchorCard = anchorCard;
        }

        /**
         * hots starts as null and stays null if the key is missing; writeParcelable and
         * readParcelable carry a null through without failing.
         */
        @SerializedName("hots")
        private Hots hots = null;

        @SerializedName("anchorCard")
        private String anchorCard = "";

        public AnchorAttr() {

        }

        /**
         * Reads hots first and then anchorCard, the same order that writeToParcel uses below.
         */
        protected AnchorAttr(Parcel in) {
            hots = in.readParcelable(Hots.class.getClassLoader());
            anchorCard = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeParcelable(hots, flags);
            parcel.writeString(anchorCard);
        }
    }

    // 等级
    public static class Hots implements Parcelable {
        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public long getFight() {
            return fight;
        }

        public void setFight(long fight) {
            this.fight = fight;
        }

        public long getNowLevelStart() {
            return nowLevelStart;
        }

        public void setNowLevelStart(long nowLevelStart) {
            this.nowLevelStart = nowLevelStart;
        }

        public long getNextLevelFight() {
            return nextLevelFight;
        }

        public void setNextLevelFight(long nextLevelFight) {
            this.nextLevelFight = nextLevelFight;
        }

        /**
         * Level values default to 0, so a missing hots key in the JSON yields zeros rather than
         * leaving them unset.
         */
        @SerializedName("level")
        private int level = 0;

        @SerializedName("fight")
        private long fight = 0;

        @SerializedName("nowLevelStart")
        private long nowLevelStart = 0;

        @SerializedName("nextLevelFight")
        private long nextLevelFight = 0;

        public Hots() {

        }

        /**
         * Reads one int and then three longs. Each read must match the type and position of the
         * write in writeToParcel, or every later value is misread.
         */
        protected Hots(Parcel in) {
            level = in.readInt();
            fight = in.readLong();
            nowLevelStart = in.readLong();
            nextLevelFight = in.readLong();
        }

        public static final Creator<Hots> CREATOR = new Creator<Hots>() {
            @Override
            public Hots createFromParcel(Parcel in) {
                return new Hots(in);
            }

            @Override
            public Hots[] newArray(int size) {
                return new Hots[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(level);
            dest.writeLong(fight);
            dest.writeLong(nowLevelStart);
            dest.writeLong(nextLevelFight);
        }
    }

    @SerializedName("roomPic")
    private String roomPic = "";

    public static class FlashVars implements Parcelable {
        public static final Creator<FlashVars> CREATOR = new Creator<FlashVars>() {
            @Override
            public FlashVars createFromParcel(Parcel in) {
                return new FlashVars(in);
            }

            @Override
            public FlashVars[] newArray(int size) {
                return new FlashVars[size];
            }
        };

        /**
         * The JSON keys for this type are capitalised ("Servers", "LogoPos"), unlike the keys in
         * the other types.
         */
        @SerializedName("Servers")
        private String servers = "";

        @SerializedName("LogoPos")
        private int logoPos = 0;

        public FlashVars() {
        }

        protected FlashVars(Parcel in) {
            servers = in.readString();
            logoPos = in.readInt();
        }

        public String getServers() {
            return servers;
        }

        public int getLogoPos() {
            return logoPos;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(servers);
            parcel.writeInt(logoPos);
        }
    }

    public static class Permission implements Parcelable {
        public static final Creator<Permission> CREATOR = new Creator<Permission>() {
            @Override
            public Permission createFromParcel(Parcel in) {
                return new Permission(in);
            }

            @Override
            public Permission[] newArray(int size) {
                return new Permission[size];
            }
        };

        public boolean isYf() {
            return yf;
        }

        public boolean isFlycan() {
            return flycan;
        }

        @SerializedName("yf")
        private boolean yf = false;

        @SerializedName("flycan")
        private boolean flycan = false;

        public Permission() {
        }

        protected Permission(Parcel in) {
            // Parcel has no boolean read here, so each flag travels as one byte: any non-zero byte
            // becomes true and 0 becomes false.
            yf = in.readByte() != 0;
            flycan = in.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // Writes 1 for true and 0 for false, one byte per flag, in the order that the Parcel
            // constructor reads them.
            parcel.writeByte((byte) (yf ? 1 : 0));
            parcel.writeByte((byte) (flycan ? 1 : 0));
        }
    }

    /**
     * The JSON key "url" fills roomUrl.
     */
    @SerializedName("url")
    private String roomUrl = "";

    @SerializedName("permission")
    private Permission permission;

    @SerializedName("flashvars")
    private FlashVars flashVars;

    /**
     * Returns 0 because none of these fields holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the fixed order that the Parcel constructor reads. The nested objects
     * go through writeParcelable, which also records their class so that readParcelable can find
     * the matching CREATOR.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(roomID);
        parcel.writeInt(uid);
        parcel.writeString(nickname);
        parcel.writeString(avatar);
        parcel.writeString(title);
        parcel.writeString(fansTitle);
        parcel.writeParcelable(anchorAttr, flags);
        parcel.writeString(roomPic);
        parcel.writeString(roomUrl);
        parcel.writeParcelable(permission, flags);
        parcel.writeParcelable(flashVars, flags);
        parcel.writeInt(follows);
        parcel.writeInt(parentGameId);
        parcel.writeInt(gameId);
        parcel.writeString(gameName);
    }
}
