/*
 * Drives the game's social screen under Robolectric through sign-up, log-in, password reset,
 * settings, followers, profiles, bio editing, failed third-party log-ins and the legal pages, then
 * checks the panel, the preferences and what the test server records. Each test begins from
 * openTheSocialScreen, which waits for the host to load application data and a user, signs out any
 * account left by an earlier test, and opens the social screen. Screens are walked in pairs: open
 * builds the activity a screen last started for a result and records who started it, and close
 * waits for it to finish and hands its result back to that starter. Server-side facts are checked
 * with direct ValvobexHost.call commands made as other users such as amara.
 */
package com.valvobex.features.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.widget.WebDialog;
import com.pellario.africanheroesspace.GameHost;
import com.pellario.africanheroesspace.ValvobexHost;
import com.pellario.africanheroesspace.ValvobexSocialActivity;
import com.valvobex.controller.ValvobexHelper;
import com.valvobex.features.ValvobexWebViewActivity;
import com.valvobex.features.feed.ValvobexFeedActivity;
import com.valvobex.features.inbox.ValvobexChatActivity;
import com.valvobex.features.scores.ValvobexScoresActivity;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;
import com.valvobex.general.ValvobexUserIdentifier;
import com.valvobex.twitter.ValvobexTwitterActivity;
import com.valvobex.twitter.ValvobexTwitterAgent;
import com.valvobex.utils.ValvobexSignUpUtils;
import com.valvobex.utils.ValvobexUtils;

/** Signing up, logging in, settings, followers and profiles, from the game's social screen. */
@RunWith(RobolectricTestRunner.class)
public class ValvobexProfileTest {

    /**
     * Appended to every generated address so that two addresses made in the same nanosecond still
     * differ; static, so it keeps counting across the tests of one process.
     */
    static int accounts;
    GameHost host = new GameHost();
    ValvobexSocialActivity social;
    /**
     * The IntentForResult behind each screen built by open, so close can answer with that request
     * code.
     */
    Map<Activity, ShadowActivity.IntentForResult> startedBy = new HashMap<>();
    /**
     * The activity each screen was opened from; close reads its parent here, so it only works on
     * screens built through open.
     */
    Map<Activity, Activity> parents = new HashMap<>();

    @Before
    public void openTheSocialScreen() throws Exception {
        host.start();
        // A positive change number plus a set user id and user means the host has loaded
        // application data and registered the device, which the panel needs before anything is
        // tapped.
        ValvobexHost.await(() -> ValvobexPreferences.instance.applicationData.changeNumber > 0
                && ValvobexPreferences.instance.userInfo.userId != null && ValvobexPreferences.instance.user != null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET); // granted on install
        // Preferences live for the whole process, so a sign-in from an earlier test would carry
        // over; signing out and waiting restores the anonymous device user that every test starts
        // from.
        if (!anonymous()) { // an earlier test of this process signed in
            ValvobexSignUpUtils.signOut(host.africa);
            ValvobexHost.await(this::anonymous);
        }
        // Tapping the game at this point is what starts the social screen; its intent is taken
        // from the game activity and built through setup.
        host.tap(100, 150);
        social = Robolectric.buildActivity(ValvobexSocialActivity.class, shadowOf(host.africa).getNextStartedActivity()).setup().get();
    }

    @Test
    public void signUpByEmailShowsTheSignedInUserOnThePanel() {
        click(social, "valvobexSignUp");
        ValvobexSignUpRootActivity root = open(social, ValvobexSignUpRootActivity.class);
        click(root, "valvobexSignUp");
        ValvobexSignUpActivity signUp = open(root, ValvobexSignUpActivity.class);
        type(signUp, "valvobexUserName", "Abena Owusu");
        String email = "abena+" + email(); // the plus stays in the address
        type(signUp, "valvobexEmail", email);
        type(signUp, "valvobexPassword", "nkatie");
        click(signUp, "valvobexTitleDone");
        // close(signUp) hands the sign-up result to the root screen and returns it; the outer
        // close then waits for the root to finish and hands its result to the social screen.
        close(close(signUp));
        // Sign-up answers asynchronously, so this waits for both the shortened panel name and the
        // stored address.
        ValvobexHost.await(() -> text(social, "valvobexPanelUserName").equals("Abena O.") && email.equals(ValvobexPreferences.instance.user.email));
        assertEquals(View.VISIBLE, view(social, "valvobexPanelSignedUser").getVisibility());
        assertEquals(View.GONE, view(social, "valvobexPanelUnsignedUser").getVisibility());
    }

    @Test
    public void logInByEmailShowsTheUserOnThePanel() throws Exception {
        // Made straight on the server under a fresh device id, so this device stays anonymous and
        // must log in with that address.
        String email = accountOnAnotherDevice("Kofi", "ahoofe");
        ValvobexLoginActivity login = openLogin();
        type(login, "valvobexEmail", email);
        type(login, "valvobexPassword", "ahoofe");
        click(login, "valvobexTitleDone");
        close(close(login));
        ValvobexHost.await(() -> text(social, "valvobexPanelUserName").equals("Kofi"));
    }

    @Test
    public void forgotPasswordSendsTheRequest() throws Exception {
        String email = accountOnAnotherDevice("Ama", "nkatie");
        ValvobexLoginActivity login = openLogin();
        click(login, "valvobexForgotPassword");
        ValvobexForgotPasswordActivity forgot = open(login, ValvobexForgotPasswordActivity.class);
        type(forgot, "valvobexEmail", email);
        click(forgot, "valvobexTitleDone");
        // dialog matches only the start of the message; answering No closes it and leaves the
        // screen to finish.
        click(dialog("We sent an email to " + email), "valvobexYesNoNo");
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void settingsChangeTheNameAndSetAPhoto() throws Exception {
        signIn("Yaw");
        ValvobexSignUpSettingsActivity settings = openSettings();
        assertEquals("Yaw", text(settings, "valvobexUserName"));
        type(settings, "valvobexUserName", "Yaw Boateng");
        click(settings, "valvobexImage");
        // Tapping the image starts a chooser for a result; the test plays the picker's part with a
        // content URI and a file from the assets.
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/42");
        byte[] png = Files.readAllBytes(Paths.get("src/main/assets/ship.png"));
        // The settings screen reads the picked image through its content resolver, so the PNG
        // bytes are served behind that URI.
        shadowOf(settings.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png));
        shadowOf(settings).callOnActivityResult(picker.requestCode, Activity.RESULT_OK, new Intent().setData(picked));
        // The upload shows this progress view; waiting for it to go means the photo URL exists
        // before Done saves.
        ValvobexHost.await(() -> view(settings, "scringoProgress2").getVisibility() == View.GONE);
        click(settings, "valvobexTitleDone");
        close(settings);
        ValvobexHost.await(() -> text(social, "valvobexPanelUserName").equals("Yaw B."));
        // As another user sees it, the server holds the new first name and the same photo URL as
        // the preferences, and the URL yields at least one byte.
        JSONObject me = seenByAmara(userId());
        assertEquals("Yaw Boateng", me.getString("firstName"));
        assertEquals(me.getString("photoUrl"), ValvobexPreferences.instance.user.photoUrl);
        assertTrue(new URL(me.getString("photoUrl")).openStream().read() >= 0);
    }

    @Test
    public void settingsChangeThePassword() throws Exception {
        String email = signIn("Esi");
        ValvobexSignUpSettingsActivity settings = openSettings();
        click(settings, "valvobexChangePassword");
        ValvobexChangePasswordActivity change = open(settings, ValvobexChangePasswordActivity.class);
        // Done with nothing typed must send nothing: the screen stays open for a full second, time
        // enough for a server answer to close it.
        click(change, "valvobexTitleDone"); // nothing typed: nothing is sent
        long sent = System.currentTimeMillis();
        ValvobexHost.await(() -> change.isFinishing() || System.currentTimeMillis() > sent + 1000); // an answer would be back
        assertFalse(change.isFinishing());
        // On this screen the new password goes into the field whose id is valvobexEmail.
        type(change, "valvobexEmail", "ahoofe");
        click(change, "valvobexTitleDone");
        ValvobexHost.await(change::isFinishing);
        // Checked from fresh devices: the new password logs in and the one signIn set no longer
        // does.
        assertTrue(logsIn(email, "ahoofe"));
        assertFalse(logsIn(email, "nkatie"));
    }

    @Test
    public void signOutInTheSettingsMakesTheUserAnonymous() throws Exception {
        signIn("Kwesi");
        ValvobexSignUpSettingsActivity settings = openSettings();
        // no server: the user is told, and stays signed in
        try (ServerSocket closed = new ServerSocket(0)) {
            ValvobexHelper.setServerAddress("http://localhost:" + closed.getLocalPort() + "/?command=");
        }
        click(settings, "valvobexPanelProfileEmailSignOut");
        click(dialog("Are you sure you want to sign out"), "valvobexYesNoYes");
        // The failed sign-out shows this toast and hides the progress view; the user stays signed
        // in and the screen stays open.
        ValvobexHost.await(() -> "Something went wrong, please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, view(settings, "valvobexProgress").getVisibility());
        // The test server's address is put back so the second sign-out reaches it.
        ValvobexHelper.setServerAddress(ValvobexHost.server.serverAddress());
        assertFalse(anonymous() || settings.isFinishing());
        click(settings, "valvobexPanelProfileEmailSignOut");
        click(dialog("Are you sure you want to sign out"), "valvobexYesNoYes");
        ValvobexHost.await(() -> anonymous() && settings.isFinishing());
        ValvobexHost.await(() -> view(social, "valvobexPanelUnsignedUser").getVisibility() == View.VISIBLE);
    }

    @Test
    public void followersAndFollowingWithSearch() {
        signIn("Adwoa");
        // Made as other users: amara and kwame follow this user and this user follows thabo,
        // giving two followers and one followed.
        ValvobexHost.call("favoriteAdd&userId=amara&otherUserId=" + userId());
        ValvobexHost.call("favoriteAdd&userId=kwame&otherUserId=" + userId());
        ValvobexHost.call("favoriteAdd&userId=" + userId() + "&otherUserId=thabo");
        click(social, "valvobexPanelFollowersLayout");
        ValvobexFollowersActivity followers = open(social, ValvobexFollowersActivity.class);
        ValvobexHost.await(() -> names(followers).equals(Arrays.asList("Amara O.", "Kwame M.")));
        // The search filters the list at once, so the check needs no wait; "Kw" leaves one row.
        type(followers, "valvobexSearch", "Kw");
        assertEquals(Arrays.asList("Kwame M."), names(followers));
        click(social, "valvobexPanelFollowingLayout");
        // The followers screen's intent was already taken by open, so the next one started from
        // the social screen is the following list.
        ValvobexFollowersActivity following = open(social, ValvobexFollowersActivity.class);
        ValvobexHost.await(() -> names(following).equals(Arrays.asList("Thabo N.")));
    }

    @Test
    public void aProfileFollowsUnfollowsOpensAChatPostsAndFollowers() throws Exception {
        signIn("Yaa");
        ValvobexHost.call("favoriteAdd&userId=kwame&otherUserId=" + userId());
        click(social, "valvobexPanelFollowersLayout");
        ValvobexFollowersActivity followers = open(social, ValvobexFollowersActivity.class);
        ValvobexHost.await(() -> names(followers).size() == 1);
        ListView list = (ListView) view(followers, "valvobexList");
        // Builds the first row and clicks it; the row's click starts the profile screen for a
        // result.
        list.getAdapter().getView(0, null, list).performClick();
        ValvobexProfileActivity kwame = open(followers, ValvobexProfileActivity.class);
        // The bio and location come from the server's data for kwame, so the wait ends only once
        // the profile has loaded.
        ValvobexHost.await(() -> text(kwame, "valvobexBio").equals("Collects every hero card."));
        assertEquals("Kwame M.", text(kwame, "valvobexUserName"));
        assertEquals("Accra", text(kwame, "valvobexUserLocation"));
        click(kwame, "valvobexFollow");
        ValvobexHost.await(() -> text(kwame, "valvobexFollow").equals("Following"));
        // Checked on the server: the followed list of this user gains kwame and loses him again
        // after the second tap.
        assertTrue(following(userId()).contains("kwame"));
        click(kwame, "valvobexFollow");
        ValvobexHost.await(() -> text(kwame, "valvobexFollow").equals("Follow"));
        assertFalse(following(userId()).contains("kwame"));
        click(kwame, "valvobexChat");
        // openedFor takes the intent the profile started and returns the id carried in its user
        // extra.
        assertEquals("kwame", openedFor(kwame, ValvobexChatActivity.class));
        click(kwame, "valvobexPostsLayout");
        assertEquals("kwame", openedFor(kwame, ValvobexFeedActivity.class));
        click(kwame, "valvobexFollowersLayout");
        ValvobexFollowersActivity hisFollowers = open(kwame, ValvobexFollowersActivity.class);
        // kwame's followers hold only amara, since this user stopped following him above.
        ValvobexHost.await(() -> names(hisFollowers).equals(Arrays.asList("Amara O.")));
    }

    @Test
    public void editMyBio() throws Exception {
        signIn("Afia");
        // Tapping the panel name shows the profile section that holds the bio edit button.
        click(social, "valvobexPanelUserName");
        click(social, "valvobexPanelProfileBioEdit");
        ValvobexProfileEditBio edit = open(social, ValvobexProfileEditBio.class);
        type(edit, "valvobexBioEditText", "Flies the Sankofa cruiser");
        // The counter shows characters left: 25 typed and 115 left, out of 140.
        assertEquals("115", text(edit, "valvobexBioChars"));
        click(edit, "valvobexDone");
        close(edit);
        ValvobexHost.await(() -> text(social, "valvobexPanelProfileBio").equals("Flies the Sankofa cruiser"));
        // The server stores the bio in customString1.
        assertEquals("Flies the Sankofa cruiser", seenByAmara(userId()).getString("customString1"));
    }

    @Test
    public void myProfileFromTheLeaderboardClosesWhenISignOut() {
        signIn("Nana");
        ListView features = (ListView) view(social, "valvobexPanelLayout");
        int row = 0;
        // Finds the panel row by scanning the enabled features in order; with no leaderboard entry
        // the get call throws once the index runs past the end.
        while (!ValvobexPreferences.instance.applicationData.enabledFeatures.get(row).id.equals("leaderboard")) {
            row++;
        }
        // Position and id are both the row index.
        features.performItemClick(features.getAdapter().getView(row, null, features), row, row);
        ValvobexScoresActivity scores = open(social, ValvobexScoresActivity.class);
        click(scores, "valvobexTitleRightButton");
        // The title's right button on the scores screen opens the user's own profile.
        ValvobexMyProfileActivity myProfile = open(scores, ValvobexMyProfileActivity.class);
        assertEquals("Nana", text(myProfile, "valvobexPanelUserName"));
        assertEquals(View.VISIBLE, view(myProfile, "valvobexPanelProfileLayout").getVisibility());
        click(myProfile, "valvobexPanelProfileSettings");
        ValvobexSignUpSettingsActivity settings = open(myProfile, ValvobexSignUpSettingsActivity.class);
        click(settings, "valvobexPanelProfileEmailSignOut");
        click(dialog("Are you sure you want to sign out"), "valvobexYesNoYes");
        // Signing out in settings opened from this profile makes the profile finish as well.
        ValvobexHost.await(myProfile::isFinishing);
    }

    @Test
    public void facebookLogInReachesTheUserAsAnErrorAndNobodyIsSignedIn() {
        click(social, "valvobexLogin");
        ValvobexLoginRootActivity root = open(social, ValvobexLoginRootActivity.class);
        click(root, "valvobexConnectFacebook");
        ValvobexProfileBridge bridge = open(root, ValvobexProfileBridge.class);
        facebookCannotReachItsServer(bridge);
        assertEquals("Something went wrong, please try again", ShadowToast.getTextOfLatestToast());
        // close returns the root screen, so this reads the root's own result code, still canceled;
        // the root stays open and nobody is signed in.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(close(bridge)).getResultCode());
        assertFalse(root.isFinishing());
        assertTrue(anonymous());
    }

    @Test
    public void twitterSignUpReachesTheUserAsAnErrorAndNobodyIsSignedIn() {
        // Credentials set so the Twitter path starts; cleared at the end so other tests see none.
        ValvobexTwitterAgent.instance.setCredentials("africanheroes-key", "africanheroes-secret");
        click(social, "valvobexSignUp");
        ValvobexSignUpRootActivity root = open(social, ValvobexSignUpRootActivity.class);
        click(root, "valvobexConnectTwitter");
        ValvobexProfileBridge bridge = open(root, ValvobexProfileBridge.class);
        twitterCannotReachItsServer(bridge);
        close(bridge);
        assertFalse(root.isFinishing());
        assertTrue(anonymous());
        ValvobexTwitterAgent.instance.setCredentials("", "");
    }

    @Test
    public void connectingFacebookOrTwitterInTheSettingsReachesTheUserAsAnError() {
        ValvobexTwitterAgent.instance.setCredentials("africanheroes-key", "africanheroes-secret");
        signIn("Ekow");
        ValvobexSignUpSettingsActivity settings = openSettings();
        click(settings, "valvobexPanelProfileFacebookConnect");
        // Here the bridge is started from settings itself, with no root screen between.
        facebookCannotReachItsServer(open(settings, ValvobexProfileBridge.class));
        assertEquals("Something went wrong, please try again", ShadowToast.getTextOfLatestToast());
        click(settings, "valvobexPanelProfileTwitterConnect");
        twitterCannotReachItsServer(open(settings, ValvobexProfileBridge.class));
        // Neither connection is recorded, the connect button stays shown and the user keeps the
        // name signIn gave.
        assertFalse(ValvobexPreferences.isUserConnectedToFacebook() || ValvobexPreferences.isUserConnectedToTwitter());
        assertEquals(View.VISIBLE, view(settings, "valvobexPanelProfileFacebookConnect").getVisibility());
        assertEquals("Ekow", ValvobexPreferences.instance.user.firstName);
        ValvobexTwitterAgent.instance.setCredentials("", "");
    }

    @Test
    public void privacyPolicyAndTermsOfUseOpenFromTheLogInAndSignUpScreens() {
        click(social, "valvobexLogin");
        ValvobexLoginRootActivity login = open(social, ValvobexLoginRootActivity.class);
        page(login, "Privacy Policy", "https://africanheroesspace.example/privacy");
        page(login, "Terms of Use", "https://africanheroesspace.example/terms");
        click(login, "valvobexSignUp");
        ValvobexSignUpRootActivity signUp = open(login, ValvobexSignUpRootActivity.class);
        page(signUp, "Privacy Policy", "https://africanheroesspace.example/privacy");
        page(signUp, "Terms of Use", "https://africanheroesspace.example/terms");
    }

    // -- the rules the jobs rest on

    @Test
    public void signUpRefusesEmptyAndMalformedFieldsBeforeAnyRequestAndGetsTheServersMessageForATakenAddress() throws Exception {
        String taken = accountOnAnotherDevice("Akua", "nkatie");
        click(social, "valvobexSignUp");
        ValvobexSignUpRootActivity root = open(social, ValvobexSignUpRootActivity.class);
        click(root, "valvobexSignUp");
        ValvobexSignUpActivity signUp = open(root, ValvobexSignUpActivity.class);
        String fresh = email();
        type(signUp, "valvobexEmail", fresh);
        type(signUp, "valvobexPassword", "nkatie");
        // The name is missing, so the form is refused with this dialog.
        click(signUp, "valvobexTitleDone");
        click(dialog("Please fill in all the fields"), "valvobexYesNoNo");
        type(signUp, "valvobexUserName", "Akua");
        // A value with no at sign is refused as an address.
        type(signUp, "valvobexEmail", "akua.at.home");
        click(signUp, "valvobexTitleDone");
        click(dialog("Please enter a valid email address"), "valvobexYesNoNo");
        // signedUp asks the server through a password reset: neither value got an account, so both
        // refusals happened before any request.
        assertFalse(signedUp(fresh) || signedUp("akua.at.home"));
        type(signUp, "valvobexEmail", taken);
        click(signUp, "valvobexTitleDone");
        // The taken address reaches the server, whose message is shown; the dialog is left open.
        dialog("This email address is already signed up");
        assertFalse(signUp.isFinishing());
        assertTrue(anonymous());
    }

    @Test
    public void logInRefusesAWrongPasswordAndEmptyFields() throws Exception {
        String email = accountOnAnotherDevice("Kobby", "nkatie");
        ValvobexLoginActivity login = openLogin();
        type(login, "valvobexEmail", email);
        // With the password empty the form is refused before sending.
        click(login, "valvobexTitleDone");
        click(dialog("Please fill in all the fields"), "valvobexYesNoNo");
        type(login, "valvobexPassword", "wrong");
        click(login, "valvobexTitleDone");
        dialog("Wrong email address or password");
        assertFalse(login.isFinishing());
        assertTrue(anonymous());
    }

    @Test
    public void settingsRefuseAnEmptyNameAndAskBeforeDroppingChanges() throws Exception {
        signIn("Efua");
        ValvobexSignUpSettingsActivity settings = openSettings();
        type(settings, "valvobexUserName", "");
        click(settings, "valvobexTitleDone");
        click(dialog("Please fill in all the fields"), "valvobexYesNoNo");
        type(settings, "valvobexUserName", "Efua Sey");
        // Back with an unsaved name asks first; No keeps the screen open and the server keeps the
        // old name.
        settings.onBackPressed();
        click(dialog("Your changes are not saved"), "valvobexYesNoNo");
        assertFalse(settings.isFinishing());
        assertEquals("Efua", seenByAmara(userId()).getString("firstName"));
    }

    // -- helpers

    boolean anonymous() {
        // Anonymous means the user object says so and the user id equals the device id, the state
        // a device holds before signing in.
        return ValvobexPreferences.instance.user.isAnonymous()
                && ValvobexPreferences.instance.userInfo.userId.equals(ValvobexPreferences.instance.userInfo.deviceId);
    }

    static String email() {
        // Pre-increment, so the first address of a process ends in ".1" before the domain, the
        // next ".2".
        return "player" + System.nanoTime() + "." + ++accounts + "@africanheroes.example";
    }

    /** An account signed up by another device; returns its address. */
    static String accountOnAnotherDevice(String firstName, String password) throws Exception {
        String email = email();
        // createUser returns a new user id, used here as the device id of another device.
        String device = ValvobexHost.call("createUser").getString("userId");
        // The password goes as an MD5 hash, the same form logsIn sends and signIn passes to the
        // sign-up utility.
        ValvobexHost.call("signUp&deviceId=" + device + "&method=1&value=" + email + "&password="
                + ValvobexUtils.getMd5(password) + "&firstName=" + firstName);
        return email;
    }

    /** Signs this device in with a new email account, as the sign-up screen does; returns the address. */
    String signIn(String firstName) {
        String email = email();
        // The same utility the sign-up screen calls; the password is "nkatie", which
        // settingsChangeThePassword expects.
        ValvobexSignUpUtils.signUp(email, ValvobexUtils.getMd5("nkatie"), firstName, null, null);
        // Waits for the panel as well as the preferences so the panel shows the signed-in user
        // before the test taps it.
        ValvobexHost.await(() -> email.equals(ValvobexPreferences.instance.user.email)
                && text(social, "valvobexPanelUserName").equals(firstName));
        return email;
    }

    static String userId() {
        return ValvobexPreferences.instance.userInfo.userId;
    }

    ValvobexLoginActivity openLogin() {
        click(social, "valvobexLogin");
        ValvobexLoginRootActivity root = open(social, ValvobexLoginRootActivity.class);
        click(root, "valvobexLogin");
        return open(root, ValvobexLoginActivity.class);
    }

    ValvobexSignUpSettingsActivity openSettings() {
        // The settings button sits in the profile section that tapping the panel name opens.
        click(social, "valvobexPanelUserName");
        click(social, "valvobexPanelProfileSettings");
        return open(social, ValvobexSignUpSettingsActivity.class);
    }

    /** The yes/no dialog showing the text; waits for it. */
    static Dialog dialog(String text) {
        // Only the latest dialog is tested: it must be showing and its message must begin with the
        // text.
        ValvobexHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(ValvobexResources.getResourceId("id/valvobexYesNoString")))
                        .getText().toString().startsWith(text));
        return ShadowDialog.getLatestDialog();
    }

    static void click(Dialog dialog, String id) {
        // performClick returns true only when a click listener ran, so the assert also checks the
        // button is wired.
        assertTrue(dialog.findViewById(ValvobexResources.getResourceId("id/" + id)).performClick());
    }

    static JSONObject seenByAmara(String userId) throws Exception {
        // The user object the server returns when amara looks at this user.
        return ValvobexHost.call("getOtherUserData&userId=amara&otherUserId=" + userId).getJSONObject("user");
    }

    static boolean logsIn(String email, String password) throws Exception {
        // A fresh device for each try, so testing a password never signs this device in or out.
        String device = ValvobexHost.call("createUser").getString("userId");
        return ValvobexHost.call("login&deviceId=" + device + "&method=1&value=" + email + "&password="
                + ValvobexUtils.getMd5(password)).has("userId");
    }

    static boolean signedUp(String email) {
        // The server answers a password reset for an unknown address with an error field, so its
        // absence means the address has an account.
        return !ValvobexHost.call("forgotPassword&deviceId=kwame&email=" + email).has("error");
    }

    static String following(String userId) {
        // The whole answer as a string; callers check it with contains.
        return ValvobexHost.call("getOtherFavorites&userId=amara&otherUserId=" + userId + "&direction=1").toString();
    }

    /** The user screen that `from` started last: the user's id. */
    static String openedFor(Activity from, Class<?> type) {
        // Takes the next started intent, so a later check on the same screen sees the one after
        // it.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return ((ValvobexUserIdentifier) intent.getSerializableExtra("user")).userId;
    }

    static List<String> names(Activity activity) {
        ListView list = (ListView) view(activity, "valvobexList");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh with no recycled view, so the names follow the adapter's
            // current, filtered data.
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(ValvobexResources.getResourceId("id/valvobexUserItemUserName"))).getText().toString());
        }
        return names;
    }

    /** Taps the link in the "by logging in / signing up" line: the page opens with its title. */
    void page(Activity root, String link, String url) {
        TextView line = (TextView) view(root, "scringoText1");
        Spanned text = (Spanned) line.getText();
        int at = text.toString().indexOf(link);
        // The span is looked up one to two characters into the link text, which lies inside the
        // link's span.
        ClickableSpan[] spans = text.getSpans(at + 1, at + 2, ClickableSpan.class);
        assertEquals(1, spans.length);
        spans[0].onClick(line);
        ValvobexWebViewActivity page = open(root, ValvobexWebViewActivity.class);
        assertEquals(link, text(page, "valvobexTitleText"));
        assertEquals(url, shadowOf((WebView) view(page, "valvobexSystemWebView")).getLastLoadedUrl());
    }

    /**
     * The Facebook SDK's log-in screen shows its web log-in page, which cannot reach Facebook: the
     * device's WebView reports the failed host look-up. The SDK's screen then finishes.
     */
    void facebookCannotReachItsServer(ValvobexProfileBridge bridge) {
        Activity facebook = open(bridge, com.facebook.LoginActivity.class);
        WebView page = null;
        // Keeps the WebView of the last shown WebDialog; the SDK shows its log-in page in one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof WebDialog) {
                page = webView(dialog.getWindow().getDecorView());
            }
        }
        // Calls the page's client as the WebView would on a failed host look-up for the URL it
        // last loaded.
        shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP,
                "net::ERR_NAME_NOT_RESOLVED", shadowOf(page).getLastLoadedUrl());
        // The SDK screen's result goes back to the bridge, which then finishes.
        close(facebook);
        ValvobexHost.await(bridge::isFinishing);
    }

    static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // Depth-first over the children; the first WebView found wins, and a hit child is searched
        // twice, once to test and once to return.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (webView(((ViewGroup) view).getChildAt(i)) != null) {
                return webView(((ViewGroup) view).getChildAt(i));
            }
        }
        return null;
    }

    /** twitter4j cannot reach Twitter: the error is shown, and the user leaves the log-in page. */
    void twitterCannotReachItsServer(ValvobexProfileBridge bridge) {
        ValvobexTwitterActivity twitter = open(bridge, ValvobexTwitterActivity.class);
        ValvobexHost.await(() -> "Twitter Login error, try again later".equals(ShadowToast.getTextOfLatestToast()));
        // Back leaves the Twitter screen, whose result close then passes to the bridge.
        twitter.onBackPressed();
        close(twitter);
        ValvobexHost.await(bridge::isFinishing);
    }

    /** The screen that `from` started last, built as Android would. */
    <T extends Activity> T open(Activity from, Class<T> type) {
        // Only activities started for a result are recorded here; null means nothing was, and the
        // assert says so.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("nothing started", started);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, started.intent);
        // Set before setup, so getCallingPackage gives the starter's package, as on a device for a
        // screen started for a result.
        shadowOf(controller.get()).setCallingPackage(from.getPackageName()); // started for a result
        T screen = controller.setup().get();
        // Both maps feed close, which looks the screen up by identity.
        startedBy.put(screen, started);
        parents.put(screen, from);
        return screen;
    }

    /** Once the screen has finished, its result goes to the screen that started it (returned). */
    Activity close(Activity screen) {
        // Waits for the finish, then delivers the screen's result code and intent to the parent
        // under the original request code.
        ValvobexHost.await(screen::isFinishing);
        Activity parent = parents.get(screen);
        shadowOf(parent).callOnActivityResult(startedBy.get(screen).requestCode, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        return parent;
    }

    static View view(Activity activity, String id) {
        // Ids are resolved by name at run time through ValvobexResources.
        return activity.findViewById(ValvobexResources.getResourceId("id/" + id));
    }

    static void click(Activity activity, String id) {
        assertTrue(view(activity, id).performClick());
    }

    static void type(Activity activity, String id, String text) {
        ((TextView) view(activity, id)).setText(text);
    }

    static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }
}
