/*
 * Holds one family entry for a user as a serializable bean that Gson also maps to JSON: family id,
 * creator, name, picture, the user's nickname in the family, contact data, admin and user type
 * flags, and location fields. @SerializedName binds several fields to JSON keys that differ from
 * their Java names, so renaming such a field keeps its JSON key, while editing an annotation
 * changes which key is read. getAddressWithoutCity decodes the position field as JSON into
 * HMAddress and cuts the city part out of its address. showIndex is public, so callers may change
 * it directly as well as through its accessors.
 */
package com.zenlavex.homemate.bo;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * 家庭数据信息Bo
 */
public class Family extends BaseBo {
    /**
     * Being static already keeps it out of Java serialization data and out of Gson output; it
     * still serves as the stream version id.
     */
    private static final transient long serialVersionUID = -3445452339480598682L;
    private String familyId;
    private String pic;
    private String creator;
    private String familyName;
    /**
     * Gson reads and writes this field under the key nicknameInFamily, not nickname_in_family.
     */
    @SerializedName("nicknameInFamily")
    private String nickname_in_family;
    private String email;
    private String phone;
    private int isAdmin;

    /**
     * The user the family row belongs to (column and JSON key userId).
     */
    @SerializedName("userId")
    private String userid;
    private int sequence;

    private int userType;
    private String originalCreator; // 原始创建者

    private String geofence;
    private String position;
    private String longitude;
    /**
     * Gson matches only the annotated key latotide, so JSON that uses latitide or latitude is not
     * read into this field; latitideN below works the same way with latotideN.
     */
    @SerializedName("latotide")
    private String latitide;
    private String longitudeN;
    @SerializedName("latotideN")
    private String latitideN;
    private int familyType;

    /**
     * Public, unlike the other fields, and printed first by toString.
     */
    public int showIndex;

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public int getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(int isAdmin) {
        this.isAdmin = isAdmin;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNickname_in_family() {
        return nickname_in_family;
    }

    public void setNickname_in_family(String nickname_in_family) {
        this.nickname_in_family = nickname_in_family;
    }

    public int getShowIndex() {
        return showIndex;
    }

    public void setShowIndex(int showIndex) {
        this.showIndex = showIndex;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getOriginalCreator() {
        return originalCreator;
    }

    public void setOriginalCreator(String originalCreator) {
        this.originalCreator = originalCreator;
    }

    public String getGeofence() {
        return geofence;
    }

    public void setGeofence(String geofence) {
        this.geofence = geofence;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitide() {
        return latitide;
    }

    public void setLatitide(String latitide) {
        this.latitide = latitide;
    }

    public String getLongitudeN() {
        return longitudeN;
    }

    public void setLongitudeN(String longitudeN) {
        this.longitudeN = longitudeN;
    }

    public String getLatitideN() {
        return latitideN;
    }

    public void setLatitideN(String latitideN) {
        this.latitideN = latitideN;
    }

    public int getFamilyType() {
        return familyType;
    }

    public void setFamilyType(int familyType) {
        this.familyType = familyType;
    }

    public static String getHomeMateName(Family homeMateInfo) {
        return "TODO";
    }


    /**
     * Worked case: position JSON with city "C" and address "AC12" returns "12". A null or empty
     * position returns "" without parsing.
     */
    public static String getAddressWithoutCity(Family family) {
        String currentAddress = family.getPosition();
        String addressWithoutCity = "";
        if (!TextUtils.isEmpty(currentAddress)) {
            // Gson.fromJson returns null for JSON text such as null, hence the check below.
            // Malformed JSON throws JsonSyntaxException, which this method does not catch.
            HMAddress hmAddress = new Gson().fromJson(currentAddress, HMAddress.class);
            if (hmAddress != null) {
                String city = hmAddress.getCity();
                String address = hmAddress.getAddress();
                if (address.indexOf(city) >= 0) {
                    try {
                        // Only the first occurrence of city counts, and any text before it is
                        // dropped as well, so "AC12" with city "C" loses both "A" and "C".
                        addressWithoutCity = address.substring(address.indexOf(city) + city.length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Falls back to the full address when the city was not found or ends the address,
                // leaving nothing after it.
                if (TextUtils.isEmpty(addressWithoutCity)) {
                    addressWithoutCity = address;
                }
            }
        } else {
            return "";
        }
        return addressWithoutCity;
    }

    @Override
    public String toString() {
        // Lists showIndex first and then the fields in declaration order, each quoted, so a null
        // prints as 'null'. It then appends BaseBo's text, which formats both times and throws for
        // a time string that is neither digits nor date-time text.
        return "Family{" +
                "showIndex=" + showIndex +
                ", familyId='" + familyId + '\'' +
                ", pic='" + pic + '\'' +
                ", creator='" + creator + '\'' +
                ", familyName='" + familyName + '\'' +
                ", nickname_in_family='" + nickname_in_family + '\'' +
                ", email='" + email + '\'' +
                ", phone='" + phone + '\'' +
                ", isAdmin=" + isAdmin +
                ", userid='" + userid + '\'' +
                ", sequence=" + sequence +
                ", userType=" + userType +
                ", originalCreator='" + originalCreator + '\'' +
                ", geofence='" + geofence + '\'' +
                ", position='" + position + '\'' +
                ", longitude='" + longitude + '\'' +
                ", latitide='" + latitide + '\'' +
                ", longitudeN='" + longitudeN + '\'' +
                ", latitideN='" + latitideN + '\'' +
                ", familyType='" + familyType + '\'' +
                "} " + super.toString();
    }
}
