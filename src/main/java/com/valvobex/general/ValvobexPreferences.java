/*
 * Loads and saves the SDK's persisted state between one private SharedPreferences file and the
 * fields of a single shared instance. The state covers lifetime flags, the current user's profile
 * and ids, social-network account details, server-supplied application settings and product lists.
 * read(context) opens the file and builds fresh user, userInfo and applicationData objects. It
 * also applies one-time migrations and decodes the lists stored as JSON strings. write() saves the
 * same keys back in one editor commit, so read must run first to set the shared file handle.
 * Static helpers decide whether a network counts as connected by checking an agent's login
 * together with the stored user ids.
 */
package com.valvobex.general;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvobex.Valvobex;
import com.valvobex.api.ValvobexApplicationData;
import com.valvobex.api.ValvobexUser;
import com.valvobex.facebook.ValvobexFacebookAgent;
import com.valvobex.twitter.ValvobexTwitterAgent;
import com.valvobex.utils.ValvobexLogger;
import com.valvobex.utils.iabhelper.ValvobexSkuDetails;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//Class used to keep all the simple variable members
//Used for saving/reading from SharedPreferences
public class ValvobexPreferences {
    /**
     * Replaced by a new object on every read(); it holds the per-device identity, social account
     * details and message counters that write() saves back.
     */
    public ValvobexUserInfo userInfo;
    /**
     * Also rebuilt on every read(); its userId and appId are copied in after the identity checks,
     * so they match userInfo and the static appId.
     */
    public ValvobexUser user;
    /**
     * Rebuilt on every read() from the stored keys, with hard-coded defaults for any key never
     * written.
     */
    public ValvobexApplicationData applicationData;
    /**
     * Filled in read() from the "products" JSON array and saved back by write(). It is cleared
     * only when that key exists, so with no stored key it keeps whatever it already held.
     */
    public List<ValvobexSkuDetails> productDetails = new ArrayList<ValvobexSkuDetails>();
    /**
     * Starts at zero and is neither read nor written by this class's persistence methods.
     */
    public long timeDiff = 0;
    public boolean hasLocationPermissions = false;
    public boolean shareActivities = false;
    /**
     * Has no initializer, so it stays false until read() loads it.
     */
    public boolean welcomeDisplayed;
    public boolean everGotValvobexData = false;
    public boolean everLoggedIn = false;
    public boolean everDisplayedValvobex = false;
    public boolean dontShowRadarOverlay = false;
    public boolean performed2_2Migration = false;
    /**
     * Not one of the stored keys; it keeps this default unless other code assigns it.
     */
    public Valvobex.ValvobexBuiltForStore builtForStore = Valvobex.ValvobexBuiltForStore.GOOGLE;
    /**
     * Created eagerly when the class loads, and the private constructor allows no other instance,
     * so all static helpers below go through this object. Its user field stays null until read()
     * runs, so the helpers need read() first.
     */
    public static ValvobexPreferences instance = new ValvobexPreferences();
    /**
     * Set only by read(). write() edits through this handle, so calling write() before read() has
     * nothing to edit.
     */
    public SharedPreferences sharedPreferences;

    //Package name of the current application
    public static String packageName;
    //User-defined app ID
    public static String appId = null;

    /**
     * Private, which makes the static instance the only object of this class.
     */
    private ValvobexPreferences() {
    }

    /**
     * Must be called with a Context before write() or any static helper that reads instance.user.
     * Each call reloads every field from storage and may commit a few migration edits on the way.
     * Missing keys fall back to the defaults written inline, for example shareActivities true and
     * panelColorType 2.
     */
    public void read (Context context){
        // Mode 0 is Context.MODE_PRIVATE, so the file "PrefFile" is private to this application.
        this.sharedPreferences = context.getSharedPreferences("PrefFile", 0);

        //Open the cached Facebook session manually
        ValvobexFacebookAgent.instance.openActiveSessionFromCache(context);

        //general
        this.welcomeDisplayed = sharedPreferences.getBoolean("welcomeDisplayed", false);
        // The default is true, unlike the other flags in this block, so a fresh install shares
        // activities until the user turns it off.
        this.shareActivities = sharedPreferences.getBoolean("shareActivities", true);
        this.everGotValvobexData = sharedPreferences.getBoolean("everGotValvobexData", false);
        this.everLoggedIn = sharedPreferences.getBoolean("everLoggedIn", false);
        this.everDisplayedValvobex = sharedPreferences.getBoolean("everDisplayedValvobex", false);
        this.dontShowRadarOverlay = sharedPreferences.getBoolean("dontShowRadarOverlay", false);
        this.performed2_2Migration = sharedPreferences.getBoolean("performed2_2Migration", false);

        //userInfo
        this.user = new ValvobexUser();
        // The ids read next overwrite what the constructor sets.
        this.userInfo = new ValvobexUserInfo(context);
        this.userInfo.userId = sharedPreferences.getString("userId", null);
        this.userInfo.deviceId = sharedPreferences.getString("deviceId", null);

        //old user without a stored deviceId: use the userId instead
        if (this.userInfo.deviceId == null && this.userInfo.userId != null)
        {
            this.userInfo.deviceId = this.userInfo.userId;

            SharedPreferences.Editor prefEditor = sharedPreferences.edit();
            prefEditor.putString("deviceId", this.userInfo.deviceId);
            prefEditor.commit();
        }

        this.userInfo.appId = sharedPreferences.getString("appId", null);
        // Compares the stored app id with the static appId set by the host app. Example: stored
        // "A", current "B" means userId and deviceId are nulled. A null static appId with any
        // stored value also counts as a change. When nothing is stored yet, no reset happens.
        // write() later stores the current static appId, so the reset does not repeat.
        if (this.userInfo.appId != null && !this.userInfo.appId.equals(appId)){
            ValvobexLogger.e("AppID was changed! Resetting user");
            this.userInfo.userId = null;
            this.userInfo.deviceId = null;
        }

        // Zero when missing; this is the starting point that message-count comparisons use.
        this.userInfo.messagesChangeNumber = sharedPreferences.getInt("messagesChangeNumber", 0);

        //check first if facebookId is saved as long. if not, read it as int (backwards compatibility)
        try {
            // SharedPreferences throws a ClassCastException when a key holds a value of another
            // type. A facebookId saved as an int therefore lands in the catch block. There it is
            // read as an int and widened, so 12345 stored as an int becomes 12345L. The next
            // write() saves it as a long.
            this.user.facebookId = sharedPreferences.getLong("facebookId", 0);
        } catch (Throwable e){
            int oldFacebookId = sharedPreferences.getInt("facebookId", 0);
            this.user.facebookId = (long)oldFacebookId;
        }

        // Zero here means no Twitter id, which the connection checks below rely on.
        this.user.twitterId = sharedPreferences.getLong("twitterId", 0);

        // First and last names default to an empty string, but the other profile strings default
        // to null.
        this.user.firstName = sharedPreferences.getString("firstName", "");
        this.user.lastName = sharedPreferences.getString("lastName", "");
        this.user.photoUrl = sharedPreferences.getString("photoUrl", null);
        this.user.city = sharedPreferences.getString("city", null);
        this.user.state = sharedPreferences.getString("state", null);
        this.user.country = sharedPreferences.getString("country", null);
        this.user.gender = sharedPreferences.getString("gender", null);
        this.user.numFollowers = sharedPreferences.getInt("numFollowers", 0);
        this.user.numFollowing = sharedPreferences.getInt("numFollowing", 0);
        this.user.numFeeds = sharedPreferences.getInt("numFeeds", 0);
        this.user.coins = sharedPreferences.getInt("coins", 0);
        // Score is stored as a float; write() uses putFloat, which keeps the type the same across
        // saves.
        this.user.score = sharedPreferences.getFloat("score", 0);
        // Copied after the app-id reset, so a reset leaves user.userId null as well.
        this.user.userId = this.userInfo.userId;
        // Takes the static current app id rather than the stored one.
        this.user.appId = appId;

        this.userInfo.facebookFirstName = sharedPreferences.getString("facebookFirstName", null);
        this.userInfo.facebookLastName = sharedPreferences.getString("facebookLastName", null);
        this.userInfo.facebookPhotoUrl = sharedPreferences.getString("facebookPhotoUrl", null);
        this.userInfo.facebookGender = sharedPreferences.getString("facebookGender", null);
        this.userInfo.facebookLocation = sharedPreferences.getString("facebookLocation", null);

        this.userInfo.twitterDisplayName = sharedPreferences.getString("twitterDisplayName", null);
        this.userInfo.twitterPhotoUrl = sharedPreferences.getString("twitterPhotoUrl", null);
        this.userInfo.twitterLocation = sharedPreferences.getString("twitterLocation", null);
        this.userInfo.facebookAuthToken = sharedPreferences.getString("facebookAuthToken", null);
        this.userInfo.facebookAuthExpires = sharedPreferences.getLong("facebookAuthExpires", 0);

        // A non-empty stored Facebook token is passed to the agent's migration, then removed from
        // storage and memory in one commit. Later reads skip this block because the token is null.
        // The order matters: the token must be handed over before it is wiped.
        if (this.userInfo.facebookAuthToken != null && !this.userInfo.facebookAuthToken.equals("")){
            ValvobexFacebookAgent.instance.perform2to3Migration(context, this.userInfo.facebookAuthToken);

            //wipe the facebookAuthToken after migration!
            SharedPreferences.Editor prefEditor = sharedPreferences.edit();
            prefEditor.putString("facebookAuthToken", null);
            prefEditor.putLong("facebookAuthExpires", 0);
            prefEditor.commit();
            this.userInfo.facebookAuthToken = null;
            this.userInfo.facebookAuthExpires = 0;
        }

        // The Twitter token and secret are kept as they are, with no migration.
        this.userInfo.twitterAuthToken = sharedPreferences.getString("twitterAuthToken", null);
        this.userInfo.twitterAuthSecret = sharedPreferences.getString("twitterAuthSecret", null);

        this.userInfo.emailDisplayName = sharedPreferences.getString("emailDisplayName", null);
        this.userInfo.emailPhotoUrl = sharedPreferences.getString("emailPhotoUrl", null);

        this.userInfo.displayNewMessage = sharedPreferences.getBoolean("displayNewMessage", false);
        this.userInfo.playQuizOnMute = sharedPreferences.getBoolean("playQuizOnMute", false);
        this.userInfo.lastSeenFeedChangeNumber = sharedPreferences.getInt("lastSeenFeedChangeNumber", 0);
        this.userInfo.lastSeenLikesChangeNumber = sharedPreferences.getInt("lastSeenLikesChangeNumber", 0);
        // An integer setting that defaults to zero.
        this.userInfo.useNetwork = sharedPreferences.getInt("useNetwork", 0);

        //appData
        this.applicationData = new ValvobexApplicationData();
        this.applicationData.facebookInviteCaption = sharedPreferences.getString("facebookInviteCaption", null);
        this.applicationData.theme = sharedPreferences.getString("theme", null);
        this.applicationData.twitterInviteDescription = sharedPreferences.getString("twitterInviteDescription", null);
        this.applicationData.facebookInviteDescription = sharedPreferences.getString("facebookInviteDescription", null);
        this.applicationData.mailInviteSubject = sharedPreferences.getString("mailInviteSubject", null);
        this.applicationData.mailInviteText = sharedPreferences.getString("mailInviteText", null);
        this.applicationData.facebookInviteTitleLink = sharedPreferences.getString("facebookInviteTitleLink", null);
        this.applicationData.facebookInviteTitle = sharedPreferences.getString("facebookInviteTitle", null);
        this.applicationData.facebookAppId = sharedPreferences.getString("facebookAppId", null);
        this.applicationData.appName = sharedPreferences.getString("appName", null);
        this.applicationData.facebookInvitePicture = sharedPreferences.getString("facebookInvitePicture", null);
        this.applicationData.twitterInviteLink = sharedPreferences.getString("twitterInviteLink", null);
        this.applicationData.smsText = sharedPreferences.getString("smsText", null);
        this.applicationData.rateUrl = sharedPreferences.getString("rateUrl", null);
        this.applicationData.twitterAppAccount = sharedPreferences.getString("twitterAppAccount", null);
        this.applicationData.pushSenderId = sharedPreferences.getString("pushSenderId", null);
        // Both message action and popup mode default to -1 when never stored, unlike the zero
        // defaults around them.
        this.applicationData.actionOnIncomingMessage = sharedPreferences.getInt("actionOnIncomingMessage", -1);
        this.applicationData.welcomePopupMode = sharedPreferences.getInt("welcomePopupMode", -1);
        this.applicationData.welcomePopupType = sharedPreferences.getInt("welcomePopupType", 0);
        // Defaults to 2 when the key has never been written.
        this.applicationData.panelColorType = sharedPreferences.getInt("panelColorType", 2);
        this.applicationData.showPanel = sharedPreferences.getBoolean("showPanel", true);
        this.applicationData.showPulley = sharedPreferences.getBoolean("showPulley", true);
        this.applicationData.autoHidePulley = sharedPreferences.getBoolean("autoHidePulley", true);
        // The popup and pulley durations are stored as floats, with defaults 7, 3 and 3.
        this.applicationData.autoHidePulleyDuration = sharedPreferences.getFloat("autoHidePulleyDuration", 7);
        this.applicationData.welcomePopupDuration = sharedPreferences.getFloat("welcomePopupDuration", 3);
        this.applicationData.welcomePopupDelay = sharedPreferences.getFloat("welcomePopupDelay", 3);
        // Zero when missing; the legacy-features step below also forces it to zero.
        this.applicationData.changeNumber = sharedPreferences.getInt("changeNumber", 0);
        this.applicationData.displayTestUsers = sharedPreferences.getBoolean("displayTestUsers", false);
        this.applicationData.displayAge = sharedPreferences.getBoolean("displayAge", false);
        this.applicationData.disableValvobex = sharedPreferences.getBoolean("disableValvobex", false);

        //Old stuff - backwards compatibility (old apps don't have "features")
        String enabledFeaturesStr = sharedPreferences.getString("enabledFeatures", null);
        // Only stores from before the "features" key have this string. It is turned into features
        // once and removed from storage. changeNumber is set back to 0 in memory, and that value
        // reaches storage on the next write().
        if (enabledFeaturesStr != null){
            applicationData.setBackCompEnabledFeaturesFromString(enabledFeaturesStr);
            applicationData.changeNumber = 0;

            SharedPreferences.Editor prefEditor = sharedPreferences.edit();
            prefEditor.putString("enabledFeatures", null);
            prefEditor.commit();
        }

        //Enabled features
        String featuresStr = sharedPreferences.getString("features", null);
        // Runs after the legacy step, and clears the list first. When both keys exist, the JSON
        // list replaces whatever the legacy string added.
        if (featuresStr != null){
            try {
                applicationData.enabledFeatures.clear();
                JSONArray featuresArr = new JSONArray(featuresStr);
                // Each element is expected to be a JSON object passed to parseOneFeature. A
                // JSONException stops the loop and is only logged, which leaves just the features
                // added before the bad element.
                for (int i = 0; i < featuresArr.length(); i++){
                    JSONObject featureObj = (JSONObject)featuresArr.get(i);
                    ValvobexApplicationData.ValvobexFeature feature = ValvobexApplicationData.ValvobexFeature.parseOneFeature(featureObj);
                    applicationData.enabledFeatures.add(feature);
                }
            } catch (JSONException e){
                ValvobexLogger.d("Error in JSON: " +featuresStr);
            }
        }

        //Product IDs
        String productIdsStr = sharedPreferences.getString("productIds", null);
        if (productIdsStr != null){
            try{
                // The map is cleared only when the key exists. Otherwise it keeps what the
                // applicationData constructor set up.
                applicationData.productIds.clear();
                JSONArray productsArr = new JSONArray(productIdsStr);
                for (int i = 0; i < productsArr.length(); i++){
                    JSONObject productObj = (JSONObject)productsArr.get(i);
                    // getString throws JSONException if either field is missing, which ends the
                    // loop. Pairs with an empty key or an empty product id are skipped, so
                    // {"key":"","productId":"p"} is ignored.
                    String key = productObj.getString("key");
                    String productId = productObj.getString("productId");
                    if (key != null && !key.equals("") && productId != null && !productId.equals("")){
                        applicationData.productIds.put(key, productId);
                    }
                }
            } catch (JSONException e){
                ValvobexLogger.d("Error in JSON: " + productIdsStr);
            }
        }

        //Product details (from last time)
        String productsStr = sharedPreferences.getString("products", null);
        if (productsStr != null){
            try{
                // Cleared only when the key exists, so with no stored key the list keeps its
                // current contents.
                productDetails.clear();
                JSONArray productsArr = new JSONArray(productsStr);
                for (int i = 0; i < productsArr.length(); i++){
                    JSONObject productObj = (JSONObject)productsArr.get(i);
                    // Each entry wraps the product's own JSON string under "productJson", the same
                    // shape write() produces from getJson().
                    ValvobexSkuDetails product = new ValvobexSkuDetails(productObj.getString("productJson"));
                    productDetails.add(product);
                }
            } catch (JSONException e){
                ValvobexLogger.d("Error in JSON: " + productsStr);
            }
        }

        // Network sign-in, invite channels, panel side and email sign-up all default to enabled
        // when never stored.
        this.applicationData.enableFacebook = sharedPreferences.getBoolean("enableFacebook", true);
        this.applicationData.enableTwitter = sharedPreferences.getBoolean("enableTwitter", true);

        this.applicationData.enableInviteFacebook = sharedPreferences.getBoolean("enableInviteFacebook", true);
        this.applicationData.enableInviteTwitter = sharedPreferences.getBoolean("enableInviteTwitter", true);
        this.applicationData.enableInviteEmail = sharedPreferences.getBoolean("enableInviteEmail", true);
        this.applicationData.enableInviteSms = sharedPreferences.getBoolean("enableInviteSms", true);

        this.applicationData.opensRight = sharedPreferences.getBoolean("opensRight", true);
        this.applicationData.emailSignUpEnabled = sharedPreferences.getBoolean("emailSignUpEnabled", true);

        this.applicationData.showPoweredBy = sharedPreferences.getBoolean("showPoweredBy", true);
        // Any stored value other than exactly "KM", including "MILES" or an unknown string, gives
        // MILES. write() stores the enum's string form, which is read back here.
        String distanceUnitsStr = sharedPreferences.getString("distanceUnits", "MILES");
        if (distanceUnitsStr.equals("KM")){
            this.applicationData.distanceUnits = ValvobexApplicationData.DistanceUnits.KM;
        } else {
            this.applicationData.distanceUnits = ValvobexApplicationData.DistanceUnits.MILES;
        }
        // 0xFFFFFFFF is an int literal equal to -1, so the long default passed here is -1.
        this.applicationData.leadingColor = sharedPreferences.getLong("leadingColor", 0xFFFFFFFF);
        // Defaults to 10 messages per update when never stored.
        this.applicationData.maxMessagesPerUpdate = sharedPreferences.getInt("maxMessagesPerUpdate", 10);
        this.applicationData.appImage = sharedPreferences.getString("appImage", null);

        // With no stored time the value is 0, which gives a Date at the Unix epoch rather than
        // null.
        long lastUpdateTime = sharedPreferences.getLong("lastAppDataUpdateTime", 0);
        this.applicationData.lastUpdateTime = new Date(lastUpdateTime);

        this.applicationData.autoPostJoined = sharedPreferences.getBoolean("autoPostJoined", true);
        this.applicationData.autoPostFollow = sharedPreferences.getBoolean("autoPostFollow", true);
        this.applicationData.enableRateUs = sharedPreferences.getBoolean("enableRateUs", true);
        this.applicationData.enableShareFacebook = sharedPreferences.getBoolean("enableShareFacebook", true);
        this.applicationData.enableShareTwitter = sharedPreferences.getBoolean("enableShareTwitter", true);
        // Both vendor values default to 0 when never stored.
        this.applicationData.appVendor = sharedPreferences.getInt("appVendor", 0);
        this.applicationData.bannerVendor = sharedPreferences.getInt("bannerVendor", 0);
        this.applicationData.kiipEnabled = sharedPreferences.getBoolean("kiipEnabled", false);
        // The sub-object is created and loaded only when the flag is stored true. When it is
        // false, kiipData keeps the constructor's default and the stored kiip keys are ignored.
        if (this.applicationData.kiipEnabled){
            this.applicationData.kiipData = new ValvobexApplicationData.ValvobexKiipData();
            this.applicationData.kiipData.connect = sharedPreferences.getBoolean("kiipConnect", false);
            this.applicationData.kiipData.follow = sharedPreferences.getBoolean("kiipFollow", false);
            this.applicationData.kiipData.feedback = sharedPreferences.getBoolean("kiipFeedback", false);
            this.applicationData.kiipData.like = sharedPreferences.getBoolean("kiipLike", false);
            this.applicationData.kiipData.rate = sharedPreferences.getBoolean("kiipRate", false);
        }

        //Banner
        this.applicationData.bannerEnabled = sharedPreferences.getBoolean("bannerEnabled", false);
        // Same pattern as kiip: banner settings are loaded only when the stored flag is true.
        // Defaults are show interval 1000, change interval 8, close interval 7, entry interval 3
        // and position 1.
        if (this.applicationData.bannerEnabled){
            this.applicationData.bannerData = new ValvobexApplicationData.ValvobexBannerData();
            this.applicationData.bannerData.showInterval = sharedPreferences.getFloat("bannerShowInterval", 1000);
            this.applicationData.bannerData.changeInterval = sharedPreferences.getFloat("bannerChangeInterval", 8);
            this.applicationData.bannerData.closeInterval = sharedPreferences.getFloat("bannerCloseInterval", 7);
            this.applicationData.bannerData.entry = sharedPreferences.getBoolean("bannerEntry", false);
            this.applicationData.bannerData.entryInterval = sharedPreferences.getFloat("bannerEntryInterval", 3);
            this.applicationData.bannerData.position = sharedPreferences.getInt("bannerPosition", 1);
        }

        this.applicationData.overrideStrings = sharedPreferences.getBoolean("overrideStrings", false);
        this.applicationData.chatroomTopNewest = sharedPreferences.getBoolean("chatroomTopNewest", true);
        this.applicationData.limitRadarZoom = sharedPreferences.getBoolean("limitRadarZoom", false);
        // Topics order and both reward flags default to true.
        this.applicationData.fixedTopicsOrder = sharedPreferences.getBoolean("fixedTopicsOrder", true);
        this.applicationData.physicalReward = sharedPreferences.getBoolean("physicalReward", true);
        // Defaults to a threshold of 40 when never stored.
        this.applicationData.physicalRewardThreshold = sharedPreferences.getInt("physicalRewardThreshold", 40);
        this.applicationData.appReward = sharedPreferences.getBoolean("appReward", true);
        // The quiz reward threshold defaults to 25.
        this.applicationData.appRewardQuizThreshold = sharedPreferences.getInt("appRewardQuizThreshold", 25);
        this.applicationData.privacyPolicy = sharedPreferences.getString("privacyPolicy", null);
        this.applicationData.termsOfUse = sharedPreferences.getString("termsOfUse", null);
        // Both native-ad counters default to 0.
        this.applicationData.nativeAdsDisplayedInTimeFrame = sharedPreferences.getInt("nativeAdsDisplayedInTimeFrame", 0);
        this.applicationData.nativeAdsTimeFrame = sharedPreferences.getInt("nativeAdsTimeFrame", 0);
    }

    /**
     * Saves every field read() loads, plus the current static appId, through one editor. The
     * single commit() at the end writes all of it at once and synchronously. If one of the JSON
     * blocks fails, only its key is left out and the rest are still saved.
     */
    public void write(){
        SharedPreferences.Editor prefEditor = sharedPreferences.edit();

        //general
        prefEditor.putBoolean("welcomeDisplayed", welcomeDisplayed);
        prefEditor.putBoolean("shareActivities", shareActivities);
        prefEditor.putBoolean("everGotValvobexData", everGotValvobexData);
        prefEditor.putBoolean("everLoggedIn", everLoggedIn);
        prefEditor.putBoolean("everDisplayedValvobex", everDisplayedValvobex);
        prefEditor.putBoolean("dontShowRadarOverlay", dontShowRadarOverlay);
        prefEditor.putBoolean("performed2_2Migration", performed2_2Migration);

        //userInfo
        prefEditor.putString("appId", appId);
        // Null ids are passed straight to putString, and read() treats them as absent.
        prefEditor.putString("userId", this.userInfo.userId);
        prefEditor.putString("deviceId", this.userInfo.deviceId);
        prefEditor.putInt("messagesChangeNumber", userInfo.messagesChangeNumber);

        // A null boxed id is stored as 0, which read() loads back as 0 and the connection checks
        // treat as not linked.
        prefEditor.putLong("facebookId", this.user.facebookId != null ? this.user.facebookId : 0);
        prefEditor.putLong("twitterId", this.user.twitterId != null ? this.user.twitterId : 0);

        prefEditor.putString("firstName", this.user.firstName);
        prefEditor.putString("lastName", this.user.lastName);
        prefEditor.putString("photoUrl", this.user.photoUrl);
        prefEditor.putString("city", this.user.city);
        prefEditor.putString("state", this.user.state);
        prefEditor.putString("country", this.user.country);
        prefEditor.putString("gender", this.user.gender);
        // Following, followers and feed counts use putInt, the same type read() uses for these
        // keys.
        prefEditor.putInt("numFollowing", this.user.numFollowing);
        prefEditor.putInt("numFollowers", this.user.numFollowers);
        prefEditor.putInt("numFeeds", this.user.numFeeds);
        prefEditor.putInt("coins", this.user.coins);
        prefEditor.putFloat("score", this.user.score);

        prefEditor.putString("facebookFirstName", userInfo.facebookFirstName);
        prefEditor.putString("facebookLastName", this.userInfo.facebookLastName);
        prefEditor.putString("facebookPhotoUrl", this.userInfo.facebookPhotoUrl);
        prefEditor.putString("facebookGender", this.userInfo.facebookGender);
        prefEditor.putString("facebookLocation", this.userInfo.facebookLocation);

        prefEditor.putString("twitterDisplayName", this.userInfo.twitterDisplayName);
        prefEditor.putString("twitterPhotoUrl", this.userInfo.twitterPhotoUrl);
        prefEditor.putString("twitterLocation", this.userInfo.twitterLocation);

        // After read() has migrated it, this value is null with expiry 0. Those values are written
        // back, so the migration in read() does not run again.
        prefEditor.putString("facebookAuthToken", this.userInfo.facebookAuthToken);
        prefEditor.putLong("facebookAuthExpires", this.userInfo.facebookAuthExpires);

        prefEditor.putString("twitterAuthToken", this.userInfo.twitterAuthToken);
        prefEditor.putString("twitterAuthSecret", this.userInfo.twitterAuthSecret);

        prefEditor.putString("emailDisplayName", this.userInfo.emailDisplayName);
        prefEditor.putString("emailPhotoUrl", this.userInfo.emailPhotoUrl);

        prefEditor.putBoolean("displayNewMessage", this.userInfo.displayNewMessage);
        prefEditor.putBoolean("playQuizOnMute", this.userInfo.playQuizOnMute);
        prefEditor.putInt("lastSeenFeedChangeNumber", this.userInfo.lastSeenFeedChangeNumber);
        prefEditor.putInt("lastSeenLikesChangeNumber", this.userInfo.lastSeenLikesChangeNumber);
        // Stored as an int, as read() expects.
        prefEditor.putInt("useNetwork", this.userInfo.useNetwork);

        //appData
        prefEditor.putString("facebookInviteCaption", this.applicationData.facebookInviteCaption);
        prefEditor.putString("theme", this.applicationData.theme);
        prefEditor.putString("twitterInviteDescription", this.applicationData.twitterInviteDescription);
        prefEditor.putString("facebookInviteDescription", this.applicationData.facebookInviteDescription);
        prefEditor.putString("mailInviteSubject", this.applicationData.mailInviteSubject);
        prefEditor.putString("mailInviteText", this.applicationData.mailInviteText);
        prefEditor.putString("facebookInviteTitleLink", this.applicationData.facebookInviteTitleLink);
        prefEditor.putString("facebookInviteTitle", this.applicationData.facebookInviteTitle);
        prefEditor.putString("facebookAppId", this.applicationData.facebookAppId);
        prefEditor.putString("appName", this.applicationData.appName);
        prefEditor.putString("facebookInvitePicture", this.applicationData.facebookInvitePicture);
        prefEditor.putString("twitterInviteLink", this.applicationData.twitterInviteLink);
        prefEditor.putString("smsText", this.applicationData.smsText);
        prefEditor.putString("rateUrl", this.applicationData.rateUrl);
        prefEditor.putString("twitterAppAccount", this.applicationData.twitterAppAccount);
        prefEditor.putString("pushSenderId", this.applicationData.pushSenderId);
        prefEditor.putInt("actionOnIncomingMessage", this.applicationData.actionOnIncomingMessage);
        prefEditor.putInt("welcomePopupMode", this.applicationData.welcomePopupMode);
        prefEditor.putInt("welcomePopupType", this.applicationData.welcomePopupType);
        prefEditor.putInt("panelColorType", this.applicationData.panelColorType);
        prefEditor.putBoolean("showPanel", this.applicationData.showPanel);
        prefEditor.putBoolean("showPulley", this.applicationData.showPulley);
        prefEditor.putBoolean("autoHidePulley", this.applicationData.autoHidePulley);
        // These durations are cast to float so they fit the putFloat/getFloat pair used in read().
        prefEditor.putFloat("autoHidePulleyDuration", (float)this.applicationData.autoHidePulleyDuration);
        prefEditor.putFloat("welcomePopupDuration", (float)this.applicationData.welcomePopupDuration);
        prefEditor.putFloat("welcomePopupDelay", (float)this.applicationData.welcomePopupDelay);
        prefEditor.putInt("changeNumber", this.applicationData.changeNumber);
        prefEditor.putBoolean("displayTestUsers", this.applicationData.displayTestUsers);
        prefEditor.putBoolean("displayAge", this.applicationData.displayAge);
        prefEditor.putBoolean("disableValvobex", this.applicationData.disableValvobex);

        //Enabled features
        try {
            // Indexes are given explicitly with i++, so the array order follows the list order.
            // read() passes each object to parseOneFeature, so it expects the keys written here.
            JSONArray featuresJson = new JSONArray();
            int i = 0;
            for (ValvobexApplicationData.ValvobexFeature feature : applicationData.enabledFeatures){
                JSONObject featureObj = new JSONObject();
                featureObj.put("id", feature.id);
                featureObj.put("name", feature.name);
                featureObj.put("icon", feature.icon);
                featureObj.put("badgeColor", feature.badgeColor);
                featureObj.put("custom", feature.custom);
                featureObj.put("eventId", feature.eventId);
                featuresJson.put(i++, featureObj);
            }
            prefEditor.putString("features", featuresJson.toString());
        } catch (JSONException e){
            e.printStackTrace();
        }

        //Store product IDs
        try{
            JSONArray productsJson = new JSONArray();
            int i = 0;
            // Each map entry becomes an object with "key" and "productId". The array order follows
            // the map's iteration order, and read() rebuilds the map from these pairs.
            for (Map.Entry<String, String> entry : applicationData.productIds.entrySet()){
                JSONObject productObj = new JSONObject();
                productObj.put("key", entry.getKey());
                productObj.put("productId", entry.getValue());
                productsJson.put(i++, productObj);
            }
            prefEditor.putString("productIds", productsJson.toString());
        } catch (JSONException e){
            e.printStackTrace();
        }

        //Store product details
        try{
            JSONArray productsJson = new JSONArray();
            int i = 0;
            for (ValvobexSkuDetails product : productDetails){
                JSONObject productObj = new JSONObject();
                // getJson() is stored under "productJson", and read() passes that string back to
                // the ValvobexSkuDetails constructor.
                productObj.put("productJson", product.getJson());
                productsJson.put(i++, productObj);
            }
            prefEditor.putString("products", productsJson.toString());
        } catch (JSONException e){
            e.printStackTrace();
        }

        prefEditor.putBoolean("enableFacebook", this.applicationData.enableFacebook);
        prefEditor.putBoolean("enableTwitter", this.applicationData.enableTwitter);
        prefEditor.putBoolean("enableInviteFacebook", this.applicationData.enableInviteFacebook);
        prefEditor.putBoolean("enableInviteTwitter", this.applicationData.enableInviteTwitter);
        prefEditor.putBoolean("enableInviteEmail", this.applicationData.enableInviteEmail);
        prefEditor.putBoolean("enableInviteSms", this.applicationData.enableInviteSms);
        prefEditor.putBoolean("opensRight", this.applicationData.opensRight);
        prefEditor.putBoolean("emailSignUpEnabled", this.applicationData.emailSignUpEnabled);
        prefEditor.putBoolean("showPoweredBy", this.applicationData.showPoweredBy);
        // Concatenating with "" turns the enum into its string form, and read() maps "KM" back to
        // KM. A null value would be stored as "null", which read() loads as MILES.
        prefEditor.putString("distanceUnits", "" + this.applicationData.distanceUnits);
        prefEditor.putLong("leadingColor", this.applicationData.leadingColor);
        // Defaults to 10 in read() when this key is absent.
        prefEditor.putInt("maxMessagesPerUpdate", this.applicationData.maxMessagesPerUpdate);
        prefEditor.putString("appImage", this.applicationData.appImage);
        // A null time leaves the stored key as it was instead of clearing it.
        if (this.applicationData.lastUpdateTime != null){
            prefEditor.putLong("lastAppDataUpdateTime", this.applicationData.lastUpdateTime.getTime());
        }
        prefEditor.putBoolean("autoPostJoined", this.applicationData.autoPostJoined);
        prefEditor.putBoolean("autoPostFollow", this.applicationData.autoPostFollow);
        prefEditor.putBoolean("enableRateUs", this.applicationData.enableRateUs);
        prefEditor.putBoolean("enableShareFacebook", this.applicationData.enableShareFacebook);
        prefEditor.putBoolean("enableShareTwitter", this.applicationData.enableShareTwitter);
        prefEditor.putInt("appVendor", this.applicationData.appVendor);
        prefEditor.putInt("bannerVendor", this.applicationData.bannerVendor);
        // The flag is always saved, but the kiip sub-keys are saved only when kiipData exists.
        // When kiipData is null, earlier stored values stay in the file.
        prefEditor.putBoolean("kiipEnabled", this.applicationData.kiipEnabled);
        if (this.applicationData.kiipData != null){
            prefEditor.putBoolean("kiipConnect", this.applicationData.kiipData.connect);
            prefEditor.putBoolean("kiipFollow", this.applicationData.kiipData.follow);
            prefEditor.putBoolean("kiipRate", this.applicationData.kiipData.rate);
            prefEditor.putBoolean("kiipLike", this.applicationData.kiipData.like);
            prefEditor.putBoolean("kiipFeedback", this.applicationData.kiipData.feedback);
        }
        // Same as kiip: the banner flag is always saved, but the banner sub-keys only when
        // bannerData is not null.
        prefEditor.putBoolean("bannerEnabled", this.applicationData.bannerEnabled);
        if (this.applicationData.bannerData != null){
            prefEditor.putFloat("bannerShowInterval", this.applicationData.bannerData.showInterval);
            prefEditor.putFloat("bannerChangeInterval", this.applicationData.bannerData.changeInterval);
            prefEditor.putFloat("bannerCloseInterval", this.applicationData.bannerData.closeInterval);
            prefEditor.putBoolean("bannerEntry", this.applicationData.bannerData.entry);
            prefEditor.putFloat("bannerEntryInterval", this.applicationData.bannerData.entryInterval);
            prefEditor.putInt("bannerPosition", this.applicationData.bannerData.position);
        }

        // Saves the remaining display and reward settings with the same types read() loads them
        // as.
        prefEditor.putBoolean("overrideStrings", this.applicationData.overrideStrings);
        prefEditor.putBoolean("chatroomTopNewest", this.applicationData.chatroomTopNewest);
        prefEditor.putBoolean("limitRadarZoom", this.applicationData.limitRadarZoom);
        prefEditor.putBoolean("fixedTopicsOrder", this.applicationData.fixedTopicsOrder);
        prefEditor.putBoolean("physicalReward", this.applicationData.physicalReward);
        prefEditor.putInt("physicalRewardThreshold", this.applicationData.physicalRewardThreshold);
        prefEditor.putBoolean("appReward", this.applicationData.appReward);
        prefEditor.putInt("appRewardQuizThreshold", this.applicationData.appRewardQuizThreshold);
        prefEditor.putString("privacyPolicy", this.applicationData.privacyPolicy);
        prefEditor.putString("termsOfUse", this.applicationData.termsOfUse);
        prefEditor.putInt("nativeAdsDisplayedInTimeFrame", this.applicationData.nativeAdsDisplayedInTimeFrame);
        prefEditor.putInt("nativeAdsTimeFrame", this.applicationData.nativeAdsTimeFrame);

        // The only commit of the whole save, so none of the puts above reach storage until it
        // runs.
        prefEditor.commit();
    }

    /**
     * Works from the exact lower-case names "facebook" and "twitter"; any other name returns
     * false. A null name throws, because equals is called on it.
     */
    public static boolean isConnectedTo(String network){
        if (network.equals("facebook")){
            return isConnectedToFacebook();
        } else if (network.equals("twitter")){
            return isConnectedToTwitter();
        }
        return false;
    }

    /**
     * Same name matching as isConnectedTo, but it uses the stricter checks that also compare the
     * stored user id.
     */
    public static boolean isUserConnectedTo(String network){
        if (network.equals("facebook")){
            return isUserConnectedToFacebook();
        } else if (network.equals("twitter")){
            return isUserConnectedToTwitter();
        }
        return false;
    }

    public static boolean isConnectedToFacebook(){
        // The result is whatever the Facebook agent's authenticate() returns; stored user data is
        // not consulted.
        return ValvobexFacebookAgent.instance.authenticate();
    }

    public static boolean isUserConnectedToFacebook(){
        // True only when the agent authenticates and the stored facebookId is non-null and
        // non-zero. Long.equals must also return true, which needs a Long of the same value from
        // the agent. Example: stored 42 with an agent id of 42L is true; a stored 0, meaning none,
        // is false. instance.user must already be set by read().
        return isConnectedToFacebook() && instance.user.facebookId != null && instance.user.facebookId != 0
                && instance.user.facebookId.equals(ValvobexFacebookAgent.instance.getId());
    }

    public static boolean isConnectedToTwitter(){
        // Like the Facebook check, it depends only on the Twitter agent.
        return ValvobexTwitterAgent.instance.authenticate();
    }

    public static boolean isUserConnectedToTwitter(){
       // Uses the same rule as the Facebook check, so a stored twitterId of 0 is treated as not
       // linked. The boxed id must equal the agent's id through Long.equals.
       return isConnectedToTwitter() && instance.user.twitterId != null && instance.user.twitterId != 0
                && instance.user.twitterId.equals(ValvobexTwitterAgent.instance.getId());
    }

    public static boolean isConnectedToEmail(){
        // Only checks that an email address is present and non-empty; no agent is consulted.
        // instance.user must already exist.
        return instance.user.email != null && !instance.user.email.equals("");
    }
}
