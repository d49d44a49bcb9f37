package com.pellario.africanheroesspace;

import com.badlogic.androidgames.framework.gl.AmbientLight;
import com.badlogic.androidgames.framework.gl.DirectionalLight;
import com.badlogic.androidgames.framework.gl.LookAtCamera;
import com.badlogic.androidgames.framework.gl.SpriteBatcher;
import com.badlogic.androidgames.framework.gl.Texture;
import com.badlogic.androidgames.framework.gl.TextureRegion;
import com.badlogic.androidgames.framework.impl.GLGraphics;
import com.pellario.screens.StoreScreen;

import javax.microedition.khronos.opengles.GL10;

// The turning 3D preview of the item picked in the Hut, drawn where StoreScreen shows its item previews.
// StoreScreen itself animates the previews of the Prof's Tweaa book, Shaka's spear, Anokye's drums and the calabash.
public class ShipStoreRenderer
{
	static final float FIELD_OF_VIEW = 67;
	static final float PREVIEW_DISTANCE = 10;	// in front of the camera
	static final float PREVIEW_GUI_X = 150, PREVIEW_GUI_Y = 220;	// centre of the preview on StoreScreen's 800x480 camera
	static final float SHOT_RISE = 4;	// how high above the ship a shot flies before the next one

	GLGraphics glGraphics;
	LookAtCamera camera;
	AmbientLight ambientLight;
	DirectionalLight directionalLight;
	SpriteBatcher batcher;
	float previewX, previewY;
	float itemAngle;
	float shotY;

	public ShipStoreRenderer(GLGraphics glGraphics)
	{
		this.glGraphics = glGraphics;
		float aspectRatio = (float) glGraphics.getWidth() / glGraphics.getHeight();
		camera = new LookAtCamera(FIELD_OF_VIEW, aspectRatio, 0.1f, 100);
		camera.getPosition().set(0, 0, 2);
		camera.getLookAt().set(0, 0, 2 - PREVIEW_DISTANCE);
		float halfHeight = PREVIEW_DISTANCE * (float) Math.tan(Math.toRadians(FIELD_OF_VIEW / 2));
		previewX = (PREVIEW_GUI_X - 400) / 400 * halfHeight * aspectRatio;
		previewY = (PREVIEW_GUI_Y - 240) / 240 * halfHeight;
		ambientLight = new AmbientLight();
		ambientLight.setColor(0.2f, 0.2f, 0.2f, 1);
		directionalLight = new DirectionalLight();
		directionalLight.setDirection(-1, -0.5f, -1);
		batcher = new SpriteBatcher(glGraphics, 10);
	}

	public void render(float deltaTime)
	{
		GL10 gl = glGraphics.getGL();
		itemAngle += 45 * deltaTime;
		shotY += 3 * deltaTime;
		if (shotY > SHOT_RISE)
			shotY = 0;

		camera.setMatrices(gl);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);

		if (StoreScreen.storeState == StoreScreen.StoreState.ShipState)
			renderShip(gl, StoreScreen.shipTypeTouched);
		else if (StoreScreen.storeState == StoreScreen.StoreState.ProfState && StoreScreen.bookTypeTouched.equals("alloForm"))
			renderTurningItem(gl, JAssets.items5, JAssets.alloFormBookRegion, 4.5f, 2.9f);
		else if (StoreScreen.storeState == StoreScreen.StoreState.ShakaState && StoreScreen.shakaWeaponTouched.equals("axes"))
			renderTurningItem(gl, JAssets.items5, JAssets.shakaThrowingAxesRegion, 4.2f, 3.6f);

		gl.glDisable(GL10.GL_DEPTH_TEST);
	}

	// the ship turns and fires the shot of the chosen weapon: plain, the baptizer's big one or the knock knock's bigger one
	private void renderShip(GL10 gl, String shipType)
	{
		float shotScale = 1;
		if (shipType.equals("baptizer"))
			shotScale = 2;
		else if (shipType.equals("knock"))
			shotScale = 3;

		gl.glEnable(GL10.GL_LIGHTING);
		ambientLight.enable(gl);
		directionalLight.enable(gl, GL10.GL_LIGHT0);
		gl.glEnable(GL10.GL_COLOR_MATERIAL);
		gl.glEnable(GL10.GL_TEXTURE_2D);

		if (JAssets.shipTexture != null)
			JAssets.shipTexture.bind();
		JAssets.trainingShipModel.bind();
		gl.glPushMatrix();
		gl.glTranslatef(previewX, previewY - 1, 2 - PREVIEW_DISTANCE);
		gl.glRotatef(70, 1, 0, 0);	// nose up, the way the shots go
		gl.glRotatef(itemAngle, 0, 0, 1);
		JAssets.trainingShipModel.draw(GL10.GL_TRIANGLES, 0,
				JAssets.trainingShipModel.getNumVertices());
		gl.glPopMatrix();
		JAssets.trainingShipModel.unbind();

		JAssets.shotModel.bind();
		JAssets.shotTexture.bind();
		gl.glPushMatrix();
		gl.glTranslatef(previewX, previewY + shotY, 2 - PREVIEW_DISTANCE);
		gl.glScalef(shotScale, shotScale, shotScale);
		JAssets.shotModel.draw(GL10.GL_TRIANGLES, 0,
				JAssets.shotModel.getNumVertices());
		gl.glPopMatrix();
		JAssets.shotModel.unbind();

		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_COLOR_MATERIAL);
		gl.glDisable(GL10.GL_LIGHTING);
	}

	private void renderTurningItem(GL10 gl, Texture texture, TextureRegion region, float width, float height)
	{
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glPushMatrix();
		gl.glTranslatef(previewX, previewY, 2 - PREVIEW_DISTANCE);
		gl.glRotatef(itemAngle, 0, 1, 0);
		batcher.beginBatch(texture);
		batcher.drawSprite(0, 0, width, height, region);
		batcher.endBatch();
		gl.glPopMatrix();
		gl.glDisable(GL10.GL_BLEND);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}
}
