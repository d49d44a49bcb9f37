/*
 * Runs the level-select screen: four calabash tiles and four shields slide into place in one of
 * two randomly chosen intro animations, then the player can open an unlocked calabash, go to the
 * store, training or main menu, or launch the GMS activity. The constructor reads progress, score
 * and music settings through the game, which it casts to PreferenceListener and Activity. Each
 * frame, update advances the chosen animation and then handles touch events, acting only on
 * touch-up, and present draws the current state. Public static flags record whether this screen is
 * active and which exit was taken.
 */
package com.pellario.screens;

import android.app.Activity;
import android.content.Intent;

import com.badlogic.androidgames.framework.Game;
import com.badlogic.androidgames.framework.Input;
import com.badlogic.androidgames.framework.Music;
import com.badlogic.androidgames.framework.gl.Camera2D;
import com.badlogic.androidgames.framework.gl.SpriteBatcher;
import com.badlogic.androidgames.framework.impl.GLScreen;
import com.badlogic.androidgames.framework.math.OverlapTester;
import com.badlogic.androidgames.framework.math.Rectangle;
import com.badlogic.androidgames.framework.math.Vector2;
import com.pellario.africanheroesspace.GMSActivity;
import com.pellario.africanheroesspace.JAssets;
import com.pellario.africanheroesspace.PreferenceListener;
import com.pellario.africanheroesspace.R;

import java.util.List;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class BooksScreen  extends GLScreen {
    /**
     * Set true by the constructor, and cleared when the player taps book one, two or three, the
     * hut, training, back or the GMS button.
     */
    public static boolean BooksScreenOn;
    /**
     * Reset to false in the constructor and set true just before switching to StoreScreen.
     */
    public static boolean HutTriggered;
    public static boolean TrainingTriggered;
    /**
     * Holds the last touch event read in update; present reuses its x and y to draw the pointer
     * while a finger is down.
     */
    Input.TouchEvent event;
    /**
     * System.nanoTime stamp taken once all four shields reach their resting x; zero means the wait
     * has not started. It is never reset, so the delay runs once per screen instance.
     */
    private long waitTime;

    boolean musicEnabled = true;
    /**
     * Speeds in world units per second; the animations multiply them by deltaTime, so movement
     * does not depend on frame rate.
     */
    float calabVel = 365;
    float shieldVel = 255;
    PreferenceListener preferenceListener;
    Activity activity;
    String score;

    /**
     * Rectangles are given as lower-left corner, width and height in the 800 by 480 camera space,
     * e.g. the first book's 132.5 + 215/2 = 240 and 193 + 142/2 = 264 match the centre where
     * booksAnim1 parks book one.
     */
    Rectangle firstBookBounds ,secondBookBounds, thirdBookBounds, fourthBookBounds,
    hutBounds, localAchvBounds, trainingBounds, backBounds, gmsBounds, dialogBackBounds;

    Camera2D guiCam;
    SpriteBatcher batcher;
    Vector2 touchPoint;
    private int bookCompleted;
    /**
     * showShield stays true until the intro ends and blocks book taps until then; the
     * mustCompleteBook flags choose the message renderDialog shows.
     */
    boolean showShield, showDialog, mustCompleteBook1, mustCompleteBook2, mustCompleteBook3;
    Random rand;
    //variable for case picking
    int randValue;
    private Music music;
    private boolean touched;
    //variables for position the books
    float book1x, book2x, book3x, book4x, book1y, book2y, book3y, book4y;
    //variables for position the shields
    float shield1x, shield2x, shield3x, shield4x, shield1y, shield2y, shield3y, shield4y;

    public BooksScreen(Game game) {
        super(game);

        BooksScreenOn = true;

        // Both casts throw ClassCastException unless the game object implements PreferenceListener
        // and is an Activity.
        preferenceListener = (PreferenceListener) game;
        activity = (Activity) game;

        //remove the previous activation button
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                preferenceListener.removeActivationButton();
            }
        });
        preferenceListener.pauseSwipe();


        musicEnabled = preferenceListener.loadMusicEnabled();
        // The score is read once here, so it does not change while this screen is shown.
        score = String.valueOf(preferenceListener.loadScores());

        firstBookBounds = new Rectangle(132.5f, 193f, 215, 142);
        secondBookBounds = new Rectangle(452.5f, 193f, 215, 142);
        thirdBookBounds = new Rectangle(132.5f, 23f, 215, 142);
        fourthBookBounds = new Rectangle(452.5f, 23f, 215, 142);
        hutBounds = new Rectangle(711, 335, 215, 80);
        localAchvBounds = new Rectangle(255.5f, 193, 215, 142);
        trainingBounds = new Rectangle(635, 340, 70, 70);
        backBounds = new Rectangle(0, 0, 102, 75);
        gmsBounds = new Rectangle(695, 0, 102, 75);
        // Centre is 248 + 103/2 = 299.5, 87 + 75/2 = 124.5, matching the back sprite renderDialog
        // draws at 300, 125.
        dialogBackBounds = new Rectangle(248 ,87, 103, 75);

        guiCam = new Camera2D(glGraphics, 800, 480);
        // The batcher holds up to 200 sprites per batch.
        batcher = new SpriteBatcher(glGraphics, 200);

        touchPoint = new Vector2();

        // Number of calabashes finished; book n + 1 unlocks once this is at least n.
        bookCompleted = preferenceListener.loadBookCompleted();
        if (bookCompleted > 0)
            preferenceListener.completedLevel(String.valueOf(bookCompleted));
        showShield = true;
        showDialog = false;
        mustCompleteBook1 = false ;
        mustCompleteBook2 = false ;
        mustCompleteBook3 = false ;
        TrainingTriggered = false ;
        rand = new Random();
        // nextInt(2) gives 0 or 1, choosing which intro update and the switch below use.
        randValue = rand.nextInt(2);
        switch (randValue){
            // Books start above the top edge at y 622 and drop into place; shields start off
            // screen at x -230 or 1030, already on their final rows.
            case  0 :
                //variables for position the books
                book1x = 400; 
                book2x = 400; 
                book3x = 400; 
                book4x = 400; 
                book1y = 622; 
                book2y = 622; 
                book3y = 622; 
                book4y = 622; 
                //variables for position the shields
                shield1x = -230; 
                shield2x = 1030; 
                shield3x = -230; 
                shield4x = 1030; 
                shield1y = 321; 
                shield2y = 321; 
                shield3y = 143; 
                shield4y = 143; 
                break;
            // The mirror of case 0: books come in from the sides on their final rows while the
            // shields drop from above.
            case 1 :
                //variables for position the books
                book1x = -230; 
                book2x = 1030; 
                book3x = -230; 
                book4x = 1030; 
                book1y = 264; 
                book2y = 264; 
                book3y = 94; 
                book4y = 94; 
                //variables for position the shields
                shield1x = 400; 
                shield2x = 400; 
                shield3x = 400; 
                shield4x = 400; 
                shield1y = 622; 
                shield2y = 622; 
                shield3y = 622; 
                shield4y = 622; 
                break;
        }


        music = game.getAudio().newMusic("preclude_action.ogg");
        music.setLooping(true);
        music.setVolume(1);
        // Music is loaded either way but starts only when enabled; pause and resume apply the same
        // check.
        if (preferenceListener.loadMusicEnabled())
            music.play();
        HutTriggered = false;
        touched = false;
    }


    @Override
    public void update(float deltaTime) {

        switch (randValue){
            case  0 :
                booksAnim1(deltaTime);
                break;
            case 1 :
                booksAnim2(deltaTime);
                break;
        }

        List<Input.TouchEvent> events = game.getInput().getTouchEvents();
        int len = events.size();
        for (int i = 0; i < len; i++) {
            // If the read throws, event keeps the previous event and the loop goes on with it.
            try {
                event = events.get(i);
            } catch (Exception e) {
            }
            // Down and drag events only set touched for the pointer sprite; hit tests run solely
            // on TOUCH_UP, so every action fires on release.
            if (event.type == Input.TouchEvent.TOUCH_UP)
                touched = false;

            if (event.type != Input.TouchEvent.TOUCH_UP)
                touched = true;
            else{
                guiCam.touchToWorld(touchPoint.set(event.x, event.y));
                // Book taps are ignored during the intro and while the dialog is open; the dialog
                // close, hut, training, back and GMS areas are checked regardless.
                if (!showShield && !showDialog) {
                    if (OverlapTester.pointInRectangle(firstBookBounds, touchPoint)) {
                        JAssets.playSound(JAssets.clickSound);
                        game.setScreen(new Book1LevelScreen(game));
                        BooksScreenOn = false;
                        preferenceListener.openedBook("1");
                    }
                    if (OverlapTester.pointInRectangle(secondBookBounds, touchPoint)) {
                        JAssets.playSound(JAssets.clickSound);
                        // Example: with bookCompleted = 1, book two opens, but book three sets
                        // mustCompleteBook2 and shows the dialog instead.
                        if (bookCompleted > 0) {
                            BooksScreenOn = false;
                            preferenceListener.openedBook("2");
                        } else {
                            mustCompleteBook1 = true;
                            showDialog = true;
                        }
                    }
                    if (OverlapTester.pointInRectangle(thirdBookBounds, touchPoint)) {
                        JAssets.playSound(JAssets.clickSound);
                        if (bookCompleted > 1) {
                            BooksScreenOn = false;
                            preferenceListener.openedBook("3");
                        } else {
                            mustCompleteBook2 = true;
                            showDialog = true;
                        }

                    }
                    if (OverlapTester.pointInRectangle(fourthBookBounds, touchPoint)) {
                        JAssets.playSound(JAssets.clickSound);
                        if (bookCompleted > 2) {
                            preferenceListener.openedBook("4");
                        } else {
                            mustCompleteBook3 = true;
                            showDialog = true;
                        }

                    }
                }
                // Clearing all three flags makes sure the next dialog shows only the message set
                // by the next locked tap.
                if (OverlapTester.pointInRectangle(dialogBackBounds, touchPoint) && showDialog){
                    showDialog = false;
                    mustCompleteBook1 = false;
                    mustCompleteBook2 = false;
                    mustCompleteBook3 = false;
                }
                if (OverlapTester.pointInRectangle(hutBounds, touchPoint)) {
                    JAssets.playSound(JAssets.clickSound);
                    HutTriggered = true;
                    BooksScreenOn = false;
                    game.setScreen(new StoreScreen(game));
                }
                if (OverlapTester.pointInRectangle(trainingBounds, touchPoint)) {
                    JAssets.playSound(JAssets.clickSound);
                    TrainingTriggered = true;
                    BooksScreenOn = false;
                    game.setScreen(new TrainingScreen(game));
                }
                if (OverlapTester.pointInRectangle(backBounds, touchPoint)) {
                    // The interstitial is requested before switching to the main menu.
                    preferenceListener.showInterstitial();
                    game.setScreen(new MainMenuScreen(game));
                    JAssets.playSound(JAssets.clickSound);
                    BooksScreenOn = false;
                }

                if (OverlapTester.pointInRectangle(gmsBounds, touchPoint)) {
                    JAssets.playSound(JAssets.clickSound);
                    BooksScreenOn = false;
                    //start the gms activity
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(activity, GMSActivity.class);
                            intent.putExtra("fromBooks", "");
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            activity.finish();
                        }
                    });
                }
            }
        }
    }

    /**
     * Each book drops at calabVel to its row, then slides sideways to its column, e.g. at 60 fps
     * book one falls 365 * 0.0167 ≈ 6 units a frame and covers 622 - 264 = 358 units in about 1 s.
     * Shields slide in from the sides at shieldVel, about 1.8 s for -230 to 238. When the last
     * shield parks, a 0.5 s wait starts, after which showShield turns false.
     */
    private void booksAnim1(float deltaTime) {
        if (book1y > 264){
            book1y -= calabVel * deltaTime;
        }else{
            book1y = 264;
            if (book1x > 240)
                book1x -= calabVel * deltaTime;
            else
                book1x = 240;
        }
        if (book2y > 264){
            book2y -= calabVel * deltaTime;
        }else{
            book2y = 264;
            if (book2x < 560)
                book2x += calabVel * deltaTime;
            else
                book2x = 560;
        }
        if (book3y > 94){
            book3y -= calabVel * deltaTime;
        }else{
            book3y = 94;
            if (book3x > 240)
                book3x -= calabVel * deltaTime;
            else
                book3x = 240;
        }
        if (book4y > 94){
            book4y -= calabVel * deltaTime;
        }else{
            book4y = 94;
            if (book4x < 560)
                book4x += calabVel * deltaTime;
            else
                book4x = 560;
        }
        // Each else branch snaps the value to its exact target, which is what lets the equality
        // test further down ever succeed.
        if (shield1x < 238){
            shield1x += shieldVel * deltaTime;
        }else{
            shield1x = 238;
        }
        if (shield2x > 557)
            shield2x -= shieldVel * deltaTime;
        else{
            shield2x = 557;
        }

        if (shield3x < 238)
            shield3x += shieldVel * deltaTime;
        else{
            shield3x = 238;
        }

        if (shield4x > 557)
            shield4x -= shieldVel * deltaTime;
        else{
            shield4x = 557;
        }
        // Exact float equality only holds because the clamps above assign these constants.
        if (shield1x == 238 && shield2x == 557 && shield3x == 238 && shield4x == 557 ){
            if (waitTime == 0)
                waitTime = System.nanoTime();
            if (((System.nanoTime() - waitTime) / 1000000000f) > 0.5f)
                showShield = false;
        }
    }

    /**
     * Shields drop from y 622 to their rows, then slide sideways from x 400 to 238 or 557; books
     * slide in from x -230 or 1030, e.g. 470 units at 365 per second take about 1.3 s. The wait
     * here is 1.2 s instead of 0.5 s before showShield turns false.
     */
    private void booksAnim2(float deltaTime) {
        if (shield1y > 321){
            shield1y -= shieldVel * deltaTime;
        }else{
            shield1y = 321;
            if (shield1x > 238)
                shield1x -= shieldVel * deltaTime;
            else
                shield1x = 238;
        }
        if (shield2y > 321){
            shield2y -= shieldVel * deltaTime;
        }else{
            shield2y = 321;
            if (shield2x < 557)
                shield2x += shieldVel * deltaTime;
            else
                shield2x = 557;
        }
        if (shield3y > 143){
            shield3y -= shieldVel * deltaTime;
        }else{
            shield3y = 143;
            if (shield3x > 238)
                shield3x -= shieldVel * deltaTime;
            else
                shield3x = 238;
        }
        if (shield4y > 143){
            shield4y -= shieldVel * deltaTime;
        }else{
            shield4y = 143;
            if (shield4x < 557)
                shield4x += shieldVel * deltaTime;
            else
                shield4x = 557;
        }
        if (shield1x == 238 && shield2x == 557 && shield3x == 238 && shield4x == 557 ){
            if (waitTime == 0)
                waitTime = System.nanoTime();
            if (((System.nanoTime() - waitTime) / 1000000000f) > 1.2f)
                showShield = false;
        }
        // Books move on every frame here, not after a drop, since case 1 already placed them on
        // their rows.
        if (book1x < 240)
            book1x += calabVel * deltaTime;
        else
            book1x = 240;
        if (book2x > 560)
            book2x -= calabVel * deltaTime;
        else
            book2x = 560;
        if (book3x < 240)
            book3x += calabVel * deltaTime;
        else
            book3x = 240;
        if (book4x > 560)
            book4x -= calabVel * deltaTime;
        else
            book4x = 560;
    }

    @Override
    public void present(float deltaTime) {
        GL10 gl = glGraphics.getGL();
        // The background is drawn without blending, and blending is switched on only for the
        // layers drawn over it.
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        guiCam.setViewportAndMatrices();
        gl.glEnable(GL10.GL_TEXTURE_2D);

        batcher.beginBatch(JAssets.items1);
        batcher.drawSprite(400, 240, 800, 480, JAssets.backgroundRegion);
        batcher.endBatch();

        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        batcher.beginBatch(JAssets.items1);
        batcher.drawSprite(70 , 35, 103, 75, JAssets.navRegion);
        batcher.drawSprite(720, 35, 135, 79, JAssets.gmsRegion);
        batcher.endBatch();

        batcher.beginBatch(JAssets.items);
        batcher.drawSprite(book1x, book1y, 215, 142, JAssets.calabashBigRegion);
        batcher.drawSprite(book2x, book2y, 215, 142, JAssets.calabashBigRegion);
        batcher.drawSprite(book3x, book3y, 215, 142, JAssets.calabashBigRegion);
        batcher.drawSprite(book4x, book4y, 215, 142, JAssets.calabashBigRegion);
        // Shield one is shown only during the intro; shields two to four stay over locked books
        // afterwards. Example: bookCompleted = 1 hides shield two after the intro but keeps
        // shields three and four.
        if (showShield){
            batcher.drawSprite(shield1x, shield1y, 224, 101, JAssets.shield1Region);
        }
        if (bookCompleted > 0){
            if (showShield)
                batcher.drawSprite(shield2x, shield2y, 224, 101, JAssets.shield1Region);
        }else{
            batcher.drawSprite(shield2x, shield2y, 224, 101, JAssets.shield1Region);
        }
        if (bookCompleted > 1){
            if (showShield)
                batcher.drawSprite(shield3x, shield3y, 224, 101, JAssets.shield1Region);
        }else{
            batcher.drawSprite(shield3x, shield3y, 224, 101, JAssets.shield1Region);
        }
        if (bookCompleted > 2){
            if (showShield)
                batcher.drawSprite(shield4x, shield4y, 224, 101, JAssets.shield1Region);
        }else{
            batcher.drawSprite(shield4x, shield4y, 224, 101, JAssets.shield1Region);
        }
        batcher.endBatch();
        // The score, hut, training target and numerals appear only once the intro has ended.
        if (!showShield){
            batcher.beginBatch(JAssets.items8);
            batcher.drawSprite(93, 375, 180, 81, JAssets.textBgRegion);
            batcher.endBatch();
            batcher.beginBatch(JAssets.items);
            batcher.drawSprite(750, 368, 78, 80, JAssets.hutRegion);
            batcher.endBatch();
            batcher.beginBatch(JAssets.items7);
            batcher.drawSprite(670, 368, 70, 70, JAssets.acheryTargetRegion);
            batcher.endBatch();
            batcher.beginBatch(JAssets.items3);
            JAssets.font.drawText(batcher, "i", 240, 250);
            JAssets.font.drawText(batcher, "ii", 550, 250);
            JAssets.font.drawText(batcher, "iii", 220, 70);
            JAssets.font.drawText(batcher, "iv", 550, 70);
            batcher.drawSprite(50, 370, 29, 29, JAssets.medalRegion);
            JAssets.font.drawText(batcher, score, 75, 370);
            batcher.endBatch();
        }

        if (showDialog){
            renderDialog(gl,deltaTime);
        }
        // The pointer is drawn at the last event's position, converted again to world coordinates,
        // for as long as a finger is down.
        if (touched){
            batcher.beginBatch(JAssets.items3);
            guiCam.touchToWorld(touchPoint.set(event.x, event.y));
            batcher.drawSprite(touchPoint.x, touchPoint.y, 300, 300, JAssets.touchPointerRegion);
            batcher.endBatch();
        }
        gl.glDisable(GL10.GL_BLEND);
        gl.glDisable(GL10.GL_TEXTURE_2D);



    }

    /**
     * Draws a panel, the message for whichever mustCompleteBook flag is set, and a back button
     * placed inside dialogBackBounds.
     */
    private void renderDialog(GL10 gl, float deltaTime) {
        batcher.beginBatch(JAssets.items8);
        batcher.drawSprite(400, 180, 500, 340, JAssets.textBgRegion);
        batcher.endBatch();
        batcher.beginBatch(JAssets.items3);
        if (mustCompleteBook1){
            JAssets.font.drawText(batcher, "Complete Calabash I", 250, 240);
            JAssets.font.drawText(batcher,"to play Calabash II", 250, 190);
        }
        if (mustCompleteBook2){
            JAssets.font.drawText(batcher, "Complete Calabash II", 250, 240);
            JAssets.font.drawText(batcher,"to play Calabash III", 250, 190);
        }
        if (mustCompleteBook3){
            JAssets.font.drawText(batcher, "Complete Calabash III", 240, 240);
            JAssets.font.drawText(batcher,"to play Calabash IV", 250, 190);
        }
        batcher.endBatch();
        batcher.beginBatch(JAssets.items1);
        batcher.drawSprite(300, 125, 103, 75, JAssets.navRegion);
        batcher.endBatch();
    }

    /**
     * Music enablement is read again from preferences, so a setting changed elsewhere takes effect
     * on pause.
     */
    @Override
    public void pause() {
        if (preferenceListener.loadMusicEnabled())
            music.pause();

    }

    @Override
    public void resume() {
        if (preferenceListener.loadMusicEnabled())
            music.play();
    }

    /**
     * Releases the music loaded in the constructor; the screen must not play it after this.
     */
    @Override
    public void dispose() {
        music.dispose();
    }

}
