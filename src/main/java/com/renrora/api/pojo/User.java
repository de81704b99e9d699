/*
 * Holds one account's profile as mostly string fields, with counts and yes/no flags kept as text,
 * and derives age, gender labels, roles, session freshness and credentials from them. Follow and
 * block relations arrive as comma-separated id strings; the follow list is also parsed lazily into
 * a cached list that the follow queries and edits work on. The class can be sent between Android
 * components through a Parcel, and the write and read methods must visit the same fields in the
 * same order.
 */
package com.renrora.api.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.renrora.api.ApiHelpers;
import com.renrora.api.Auth;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class User extends Resource  implements Parcelable{

    private static final long serialVersionUID = 6L;

    /**
     * Counts and flags default to the text "0" or "false", so callers can compare or parse them
     * before any data is set.
     */
    protected String id ="";
    protected String login = "";
    protected String password = "";
    protected String itemsCount = "0";
    protected String jadores = "0";
    protected String followingsCount = "0";
    protected String followersCount = "0";
    protected String commentsCount = "0";
    protected String birthday = "";
    protected String firstName = "";
    protected String lastName = "";
    protected String website = "";
    protected String gender = "";
    protected String updatedAt = "";
    protected String createdAt = "";
    protected String connectedAt = "";
    protected String score = "0";
    protected String avatarSmallUrl = "";
    protected String avatarMediumUrl = "";
    protected String avatarOriginalUrl = "";
    protected String location = "";
    /**
     * The flags has_android, has_iphone and premium hold the text "true" or "false"; the boolean
     * setters write exactly these values and the checks compare against "true".
     */
    protected String has_android="false";
    protected String has_iphone="false";
    /**
     * Comma-separated ids, for example "3,7"; getFollowings splits this into the followings list
     * and hasBlocked splits blockedIds the same way.
     */
    protected String strFollowings ="";
    protected String blockedIds ="";
    protected String bio = "";
    protected String mobileId = "";
    protected String premium = "false";
    protected String credits = "";
    protected int iCredits = 0;
    public boolean toFollow = false;

    // extra params
    protected ArrayList<String> followings; 


    public User() {
        super();
        followings = new ArrayList<String>();
    }

    public void init()
    {
        // Resetting to an empty list makes the next getFollowings call rebuild the cache from
        // strFollowings.
        followings = new ArrayList<String>();
    }


    public User(Parcel in){
        super();
        // super() runs first and the parceled fields are then read over the field defaults;
        // followings is not set on this path.
        readFromParcel(in);
    }
    
    public String toString()
    {
        // Lists the profile fields one per line; password, avatar URLs, location, credits and the
        // premium flag are left out.
        String ret = "\n----------------------"
            +"\nid="+id
            +"\nlogin="+login
            +"\nitemsCount="+itemsCount
            +"\njadores="+jadores
            +"\nfollowingsCount="+followingsCount
            +"\nfollowersCount="+followersCount
            +"\ncommentsCount="+commentsCount
            +"\nbirthday="+birthday
            +"\nfirstName="+firstName
            +"\nlastName="+lastName
            +"\nwebsite="+website
            +"\ngender="+gender
            +"\nupdatedAt="+updatedAt
            +"\ncreatedAt="+createdAt
            +"\nscore="+score
            +"\nstrFollowings="+strFollowings
            +"\nblockedIds="+blockedIds
            +"\nbio="+bio
            +"\nhas_android="+has_android
            +"\nhas_iphone="+has_iphone
        ;
        
        return ret;
    }

    public boolean isConnected()
    {
        // Counts as connected only when both login and password are non-null and non-empty;
        // getAuth and getAuthCommon depend on this.
        return ( (getLogin() != null && !getLogin().equals(""))
              && (getPassword() != null && !getPassword().equals(""))
           )
           ;
    }

    public int getAge()
    {
        // -1 means unknown. It is returned for a missing or unparsable birthday and for any age
        // outside 13 to 79.
        int age = -1;
        if(getBirthday() != null && !getBirthday().equals(""))
        {
            // The birthday must be in "yyyy-MM-dd" form, for example "2000-05-01"; any other form
            // throws, and the catch leaves age at -1.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            Calendar now = Calendar.getInstance();
            long nowMili = now.getTimeInMillis();
            Calendar birthday = Calendar.getInstance();
            try{
                Date parsed = df.parse(getBirthday());
                birthday.setTime(parsed);
                long birthdayMili = birthday.getTimeInMillis();
                long diffMili = nowMili - birthdayMili;

                // age in years 
                // approximate of year in milliseconds is 3.15576e+10 
				age = (int)(diffMili / 3.15576e+10);
            }catch(Exception e){ System.out.println(getClass().getName()+" getAge() error "+e.getMessage());}
        }
        // The range check also runs after a parse failure, but -1 is already below 13, so the
        // result is still -1.
        if(age < 13 || age > 79){
            age = -1;
        }
        return age;
    }

    ////////////////////////////////////////////////////////////////////
    ////////// Getters & Setters
    ////////////////////////////////////////////////////////////////////

    public String getId()
    {
    	return this.id;
    }

    public void setId(String id)
    {
    	this.id = id;
    }

    public String getLogin()
    {
    	return this.login;
    }

    public String getPassword()
    {
    	return this.password;
    }

    public void setLogin(String login)
    {
        this.login = login;
    }

    public void setPassword(String password )
    {
        this.password = password;
    }

    public String getItemsCount()
    {
        return this.itemsCount;
    }

    public String getJadores()
    {
        return this.jadores;
    }

    public String getCredits()
    {
        return this.credits;
    }

    public void setItemsCount(String count)
    {
    	this.itemsCount = count;
    }

    public void setJadores(String count)
    {
    	this.jadores = count;
    }

    public void setCredits(String credits)
    {
    	this.credits = credits;
    }

    public void addCredits(int credits)
    {
    	// A null or empty credits string counts as 0. For example, "10" plus 5 stores "15";
    	// non-numeric text makes parseInt throw NumberFormatException.
    	int currentCredits = 0; 
    	if(this.credits != null && !this.credits.equals(""))
    	{
    		currentCredits = Integer.parseInt(this.credits);
    	}
    	setCredits( String.valueOf(currentCredits+credits) );
    }

    public String getFollowingsCount()
    {
        return this.followingsCount;
    }

    public void setFollowingsCount(String count)
    {
        this.followingsCount = count;
    }
    
    public String getFollowersCount()
    {
        return this.followersCount;
    }

    public void setFollowersCount(String count)
    {
        this.followersCount = count;
    }

    public String getCommentsCount()
    {
        return this.commentsCount;
    }

    public void setCommentsCount(String count)
    {
        this.commentsCount = count;
    }

    public String getBirthday()
    {
        return this.birthday;
    }
    
    public void setConnectedAt(String connectedAt)
    {
        this.connectedAt = connectedAt;
    }

    public void setBirthday(String birthday)
    {
        this.birthday = birthday;
    }

    public String getFirstName()
    {
        return this.firstName;
    }
    
    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }
    

    public String getLastName()
    {
        return this.lastName;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    public String getWebsite()
    {
        return this.website;
    }
    
    public void setWebsite(String website)
    {
        this.website = website;
    }

    public String getGender()
    {
        return this.gender;
    }

    public String getGenderInWord()
    {
        // "m" maps to "Homme" and "f" to "Femme"; every other value, null included, maps to "Non
        // défini".
        return (isMale()?"Homme":(isFemale()?"Femme":"Non défini"));
    }

    public boolean isMale()
    {
        return (getGender() != null && getGender().equals("m"));
    }

    public boolean isFemale()
    {
        return (getGender() != null && getGender().equals("f"));
    }

    public boolean isAdmin()
    {
        // The check ignores case, so "Admin" and "ADMIN" both match.
        if (getLogin() != null)
            return getLogin().toLowerCase().equals("admin");
        return false;
    }
    
    public boolean isAdministrator()
    {
        // Each comparison lowercases the login, so the four fixed logins match in any case.
        return (getLogin() != null 
            && ( 
                getLogin().toLowerCase().equals("staff_one")
             || getLogin().toLowerCase().equals("staff_two")
             || getLogin().toLowerCase().equals("staff_three")
             || getLogin().toLowerCase().equals("staff_four")
            ) 
        );
    }

    public void setGender(String gender)
    {
        this.gender = gender;
    }

    public String getUpdatedAt()
    {
        return this.updatedAt;
    }
    
    public String getConnectedAt()
    {
        return this.connectedAt;
    }
    
    public boolean isConnected2RenroraAPI()
    {
        // The result counts as connected only when the helper's minute count is from 0 to 15
        // inclusive; a negative count returns false.
        long min = ApiHelpers.getMinutesSince(this.connectedAt);
        return (min >= 0 && min <= 15);
    }
    
    public void setUpdatedAt(String updatedAt)
    {
        this.updatedAt = updatedAt;
    }

    public String getCreatedAt()
    {
        return this.createdAt;
    }

    public void setCreatedAt(String createdAt)
    {
        this.createdAt = createdAt;
    }


    public String getScore()
    {
        return this.score;
    }

    public String getAvatarSmallUrl()
    {
        return this.avatarSmallUrl;
    }

    public String getAvatarMediumUrl()
    {
        return this.avatarMediumUrl;
    }

    public String getAvatarOriginalUrl()
    {
        return this.avatarOriginalUrl;
    }
    
    public String getStrFollowings()
    {
        return this.strFollowings;
    }
    
    public String getBlockedIds()
    {
        return this.blockedIds;
    }
    
    public String getBio()
    {
        return this.bio;
    }

    public String getMobileId()
    {
        return this.mobileId;
    }
    
    public String getLocation()
    {
        return location;
    }


    public boolean hasAndroid()
    {
        // The comparison is against the exact lowercase text "true", which is what setHasAndroid
        // stores.
        return (this.has_android.equals("true"));
    }

    public boolean hasIphone()
    {
        return (this.has_iphone.equals("true"));
    }
    
    public boolean isPremium()
    {
        boolean ret = false;
        // When the login is non-empty, the result depends only on whether it matches one of four
        // fixed logins, ignoring case; the stored premium flag is read only when the login is null
        // or empty.
        if(login != null && login.length() > 0)
        {
            // validation de l'utilisateur pour un compte premium
            String l = login.toLowerCase(); 
            if(l.equals("staff_two") || l.equals("staff_one") || l.equals("admin") || l.equals("staff_three")){
                ret = true;
            }
        }
        else
        {
            ret = premium.equals("true");
        }

        return ret;
    }


    public ArrayList<String> getFollowings(boolean force)
    {
        // The list is rebuilt when it is missing or empty or when force is set, and only if
        // strFollowings is non-null. For example, "3,7" gives ["3","7"], and an empty string gives
        // one empty entry.
        if( (followings == null || followings.size() == 0 || force == true) && strFollowings != null)
        {
            followings = new ArrayList<String>();
            String[] f = strFollowings.split(",");
            for(int i=0; i<f.length; i++)
            {
                followings.add(f[i]);
            }
        }
        return  followings;
    }

    public boolean isFollowing(String user_id)
    {
        boolean ret = false;
        // Fills the cache from strFollowings before the lookup when no ids are cached yet.
        if(followings == null || followings.size() == 0){
            getFollowings(false);
        }
        
        // Uses exact string equality through indexOf, so the id must match an entry character for
        // character.
        if(user_id != null && followings.indexOf(user_id) >= 0)
        {
            ret = true; 
        }
        return ret;
    }
    
    public boolean hasBlocked(String user_id)
    {
        boolean ret = false;
        if(user_id != null 
            && user_id.length() > 0
            && blockedIds != null 
            && blockedIds.length() > 0
        )
        {
            // Splits on every call rather than caching. For example, with blockedIds "4,9", the id
            // "9" matches; " 9" with a leading space does not.
            String[] blockedIdsTab = blockedIds.split(",");
            if(blockedIdsTab != null){
                ret =Arrays.asList(blockedIdsTab).contains(user_id);
            }
        }
        return ret;
    }

    public boolean addFollowing(String following_id)
    {
        boolean ret = false;
        if( followings != null){
        	// Appends without checking for duplicates and leaves strFollowings unchanged, so a
        	// forced getFollowings discards ids added here.
        	followings.add(following_id);
        	ret = true;
        }
        else{
            System.out.println("user.addFollowings():  Error : Followings empty !");
        }
        return ret;
    }

    public boolean removeFollowing(String following_id)
    {
        boolean ret = false;
        if( followings != null){
        	// Removes only the first equal entry. Returns false when the list is null or holds no
        	// such id.
        	ret = followings.remove(following_id);
        }
        return ret;
    }

    public Auth getAuth()
    {
        // Returns null rather than throwing when isConnected fails, so callers must check the
        // result.
        return (isConnected()) ? new Auth(getLogin(), getPassword()) : null;
    }
    
    /**
     * Same rule as getAuth, but builds the credentials type from the other package.
     */
    public com.dalbefen.common.ws.Auth getAuthCommon()
    {
        return (isConnected()) ? new com.dalbefen.common.ws.Auth(getLogin(), getPassword()) : null;
    }

    public void setScore(String score)
    {
        this.score = score;
    }

    public void setAvatarSmallUrl(String url)
    {
        this.avatarSmallUrl = url;
    }

    public void setAvatarMediumUrl(String url)
    {
        this.avatarMediumUrl = url;
    }

    public void setAvatarOriginalUrl(String url)
    {
        this.avatarOriginalUrl = url;
    }

    public void setStrFollowings(String followings)
    {
        this.strFollowings = followings;
    }
    
    public void setBlockedIds(String ids)
    {
        this.blockedIds = ids;
    }
    
    public void setBio(String bio)
    {
        this.bio = bio;
    }

    public void setMobileId(String id)
    {
        this.mobileId = id;
    }

    public void setFollowings(ArrayList<String> fs){
    	this.followings = fs;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setHasAndroid(boolean has) {
        this.has_android = has ? "true" : "false";
    }

    public void setHasIphone(boolean has) {
        this.has_iphone = has ? "true" : "false";
    }

    public void setPremium(boolean isPremium) {
        this.premium = isPremium ? "true" : "false";
    }


    ////////////////////////////////////////////////////////////////////
	// Parcelable
	////////////////////////////////////////////////////////////////////

	@Override
	public int describeContents() {
		// 0 tells Android the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
    {
        // The order written here is the order readFromParcel reads back; adding, removing or
        // moving a field on one side only shifts every later value into the wrong field.
        dest.writeString(id);
		dest.writeString(login);
		dest.writeString(password);
		dest.writeString(itemsCount);
		dest.writeString(followingsCount);
		dest.writeString(followersCount);
		dest.writeString(commentsCount);
		dest.writeString(birthday);
		dest.writeString(firstName);
		dest.writeString(lastName);
		dest.writeString(website);
		dest.writeString(gender);
		dest.writeString(updatedAt);
		dest.writeString(createdAt);
        dest.writeString(score);
		dest.writeString(avatarSmallUrl);
        dest.writeString(avatarMediumUrl);
        dest.writeString(avatarOriginalUrl);
        dest.writeString(location);
        dest.writeString(has_android);
        dest.writeString(has_iphone);
        dest.writeString(strFollowings);
        dest.writeString(blockedIds);
        // connectedAt sits after blockedIds in the stream, not beside updatedAt; the reader keeps
        // the same place.
        dest.writeString(connectedAt);
        dest.writeString(bio);
        dest.writeString(premium);
        dest.writeString(credits);
        dest.writeString(jadores);
        dest.writeString(mobileId);
    }
    
    private void readFromParcel(Parcel in){
        
        // Every field is replaced with what the parcel holds, which may be null, and the field
        // defaults are lost.
        id = in.readString();
        login = in.readString();
        password = in.readString();
        itemsCount = in.readString();
        followingsCount = in.readString();
        followersCount = in.readString();
        commentsCount = in.readString();
        birthday = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        website = in.readString();
        gender = in.readString();
        updatedAt = in.readString();
        createdAt = in.readString();
        score = in.readString();
        avatarSmallUrl = in.readString();
        avatarMediumUrl= in.readString();
        avatarOriginalUrl = in.readString();
        location = in.readString();
        has_android = in.readString();
        has_iphone = in.readString();
        strFollowings = in.readString();
        blockedIds = in.readString();
        connectedAt = in.readString();
        bio = in.readString();
        premium = in.readString();
        credits = in.readString();
        jadores = in.readString();
        mobileId = in.readString();
    }

    /**
     * Android finds this static field by the name CREATOR to rebuild a User from a parcel; each
     * call goes through the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public User createFromParcel(Parcel in) { 
            return new User(in); 
        }

        public User[] newArray(int size) { 
            // Only allocates the array; its entries start as null.
            return new User[size]; 
        }
    };

}
