/*
 * Animates a scene that the base class loads. The constructor saves each camera's starting
 * position and transform, clones the sharks, and fetches the eyes and shaders; onResize then picks
 * the landscape or portrait camera. Each updateFrame rebuilds that camera from its saved pose plus
 * scroll and a time-based sway, sets eye visibility, turns the active sharks and updates the
 * shaders. setSettings must run before the first updateFrame, because settings is read there
 * without a null check.
 */
package com.zalbevex.skullisland;

import android.opengl.Matrix;

import com.zalbevex.androidlib.opengl.GLAtlasShader;
import com.zalbevex.androidlib.opengl.GLCamera;
import com.zalbevex.androidlib.opengl.GLObject;
import com.zalbevex.androidlib.opengl.Scene;
import com.zalbevex.androidlib.opengl.TextureAtlas;

import java.io.IOException;
import java.util.Random;

public class IslandScene extends Scene {
	
	// /////////////////////////////////////////////////////////////////////////////
	// VARIABLES
	// /////////////////////////////////////////////////////////////////////////////
	private RenderSettings settings;

	// Scroll
	private float scroll;

	// Timer
	private double accumulatedTime;

	// Shaders
	private GLFogShader fogShader;
	private float viewOffset[] = new float[3];
	private float cameraPos[] = new float[3];
	
	/**
	 * The starting pose of each camera, captured before the constructor zeroes the live positions.
	 * updateEyeTransform rebuilds the live transform from these every frame, so per-frame motion
	 * never accumulates.
	 */
	private float landscapeMatrix[] = new float[16];
	private float portraitMatrix[] = new float[16];
	private float landscapeEye[] = new float[3];
	private float portraitEye[] = new float[3];

	private float tiltMatrix[] = new float[16];
	private float modelMatrix[] = new float[16];
	private float combinedMatrix[] = new float[16];

	// Flags
	private boolean active = true;

	// Water colours for day and night
	private float dayColor[] = { 0.184f, 0.796f, 0.643f };
	private float nightColor[] = { 0.1472f, 0.6368f,
			0.5144f };
	
	// Shark variables
	private int sharkCount = 10;
	private Random random = new Random(0);
	/**
	 * Parallel arrays indexed by shark. Index 0 is the scene's own shark, left unscaled and
	 * unrotated with speed 0; indices 1 to 9 are clones.
	 */
	GLObject sharks[];
	GLObject mirroredSharks[];
	float sharkSpeeds[];
	
	// Cameras, objects and shaders of the scene
	private GLCamera landscapeView, portraitView;
	private GLObject leftEye, rightEye;
	private GLWaterShader waterShader;
	private GLWaterFlatShader flatWaterShader;
	private GLAtlasShader flagShader;
	private GLAtlasShader eyesShader;

	
	protected IslandScene() {
	}
	
	// Construct the scene
	public IslandScene(String name) throws IOException {
		// The base constructor has to load the scene first, because every getCamera, getObject and
		// getShader call below depends on it.
		super(name);

		landscapeView = getCamera("landscape");
		portraitView = getCamera("portrait");
		
		// Positions are saved before being zeroed; swapping these steps would store zeros.
		landscapeView.copyPosition(landscapeEye);
		portraitView.copyPosition(portraitEye);
		landscapeView.setPosition(new float[3]);
		portraitView.setPosition(new float[3]);
		
		landscapeView.copyTransform(landscapeMatrix);
		portraitView.copyTransform(portraitMatrix);
		Matrix.setIdentityM(modelMatrix, 0);

		// Pool the shark objects
		sharks = new GLObject[sharkCount];
		mirroredSharks = new GLObject[sharkCount];
		sharkSpeeds = new float[sharkCount];

		sharks[0] = getObject("shark");
		mirroredSharks[0] = getObject("shark_mirrored");

		// seed random predictably
		random.setSeed(0);

		// All clones are made before any randomizing, so each one copies index 0's untouched
		// transform; randomizing inside this loop would compound scale and rotation down the
		// chain.
		for (int i = 1; i < sharkCount; ++i) {
			sharks[i] = sharks[i - 1].copy();
			mirroredSharks[i] = mirroredSharks[i - 1].copy();

			addObject(sharks[i]);
			addObject(mirroredSharks[i]);
		}

		// position the other sharks
		for (int i = 1; i < sharkCount; ++i) {
			// Get random properties
			float theta = random.nextFloat() * 360.0f;
			// Draws use the fixed seed, so the layout repeats on every run. Heading lies in [0,
			// 360) degrees and scale in [0.9, 1.3); draws of 0.5 give heading 180, scale 1.1 and
			// speed 1.0.
			float scale = 0.9f + 0.4f * random.nextFloat();

			// apply it
			Matrix.scaleM(sharks[i].getTransform(), 0, scale, 1.0f, scale);
			Matrix.scaleM(mirroredSharks[i].getTransform(), 0, scale, 1.0f,
					scale);

			Matrix.rotateM(sharks[i].getTransform(), 0, theta, 0.0f, 1.0f, 0.0f);
			Matrix.rotateM(mirroredSharks[i].getTransform(), 0, theta, 0.0f,
					1.0f, 0.0f);

			// apply speeds
			sharkSpeeds[i] = 0.8f + 0.4f * random.nextFloat();
		}

		// Eyes
		leftEye = getObject("eye_left");
		rightEye = getObject("eye_right");

		// Get shaders
		waterShader = (GLWaterShader) getShader("water");
		// These casts throw ClassCastException if the scene holds a shader of another type under
		// the name; updateShaders skips any that are null.
		flatWaterShader = (GLWaterFlatShader) getShader("water_flat");
		flagShader = (GLAtlasShader) getShader("flag");
		eyesShader = (GLAtlasShader) getShader("eyes");
		fogShader = (GLFogShader) getShader("fog");
	}
	

	@Override
	public void onResize(int width, int height) {
		// select view
		if(width > height) {
			// Only views wider than tall use the landscape camera; a square 1080x1080 view falls
			// to portrait.
			this.setActiveCamera(this.landscapeView);
		} else {
			this.setActiveCamera(this.portraitView);			
		}
		GLCamera camera = this.getActiveCamera();
		
		
		// Set pixel size
		camera.setViewSize(width, height);
		camera.copyPosition(this.viewOffset);
	}

	/**
	 * Advances the water animation and the flag and eye atlas frames by one step per call, so
	 * their speed follows the frame rate, not elapsed time. For example, an atlas of 8 frames at
	 * index 7 wraps to 0.
	 */
	private void updateShaders() {
		// Get the camera position
		getActiveCamera().copyPosition(cameraPos);

		// Both water shaders must exist; if either is missing, neither gets camera, size or
		// colour.
		if (waterShader != null && flatWaterShader != null) {
			// tell the new camera position
			waterShader.advanceAnim();
			waterShader.setCameraPos(cameraPos);
			waterShader.setScreenSize(getActiveCamera().getViewWidth(),
					getActiveCamera().getViewHeight());

			flatWaterShader.setCameraPos(cameraPos);
			flatWaterShader.setScreenSize(getActiveCamera().getViewWidth(),
					getActiveCamera().getViewHeight());

			// Set colour
			if (settings.night) {
				// This reads settings.night, while eye visibility in updateFrame reads currentMode.
				// The two are separate fields.
				waterShader.setDiffuseColor(this.nightColor);
				flatWaterShader.setDiffuseColor(new float[] { 0.0f, 0.0f, 0.0f });
			} else {
				waterShader.setDiffuseColor(this.dayColor);
				flatWaterShader.setDiffuseColor(new float[] { 0.03137255f,
						0.15882353f, 0.24509804f });
			}
		}

		if (fogShader != null) {
			fogShader.setCameraPos(cameraPos);
		}

		if (flagShader != null) {
			// setup the flags
			TextureAtlas atlas = (TextureAtlas) flagShader.getTexture(0);
			flagShader.setAtlasIndex(((flagShader.getAtlasIndex() + 1) % atlas
					.getFrameCount()));
		}
		if (eyesShader != null) {
			// setup the eyes
			TextureAtlas eyesAtlas = (TextureAtlas) eyesShader.getTexture(0);
			eyesShader
					.setAtlasIndex(((eyesShader.getAtlasIndex() + 1) % eyesAtlas
							.getFrameCount()));
		}
	}

	/**
	 * Angles advance 90 degrees per unit of getTime, giving one cycle every 4 units. At time 1,
	 * eyeSin and eyeCos are -1 and eyeRise is 0.
	 */
	private void updateEyeTransform(float[] camPos, float[] cameraMatrix) {
		GLCamera c = getActiveCamera();
		float eyeSin = -(float) (Math.sin(Math.toRadians(90.0f * this
				.getTime())));
		float eyeCos = (float) (Math.cos(Math.toRadians(90.0f
				* this.getTime() + 90.0)));
		float eyeRise = (float) (Math.cos(Math.toRadians(90.0f
				* this.getTime())));

		// Tilts about x and z by up to 2 × cameraMotion degrees; a cameraMotion of 0 leaves the
		// camera level.
		Matrix.setRotateEulerM(tiltMatrix, 0, (settings.cameraMotion * 2.0f)
				* eyeCos, 0, (settings.cameraMotion * 2.0f) * eyeSin);

		// A scroll of 0.5 centres the view; with a scroll range of 4, scroll 0 puts x at -2 and
		// scroll 1 puts it at +2. The y value bobs by up to 0.02 × cameraMotion around the saved
		// height.
		modelMatrix[12] = (c.getScrollRange()) * (scroll - 0.5f);
		modelMatrix[13] = camPos[1] + (settings.cameraMotion * 0.02f) * eyeRise;
		modelMatrix[14] = camPos[2];

		// The result is model × tilt × saved camera matrix, and it overwrites the getTransform
		// array every frame.
		Matrix.multiplyMM(combinedMatrix, 0, modelMatrix, 0, tiltMatrix, 0);

		Matrix.multiplyMM(c.getTransform(), 0, combinedMatrix, 0, cameraMatrix, 0);		
	}

	public void updateFrame() {
		// The time keeps adding up until consumeTime reads and clears it.
		accumulatedTime += getDeltaTime();

		if(this.getActiveCamera() == this.landscapeView) {
			updateEyeTransform(landscapeEye, landscapeMatrix);
		} else {
			updateEyeTransform(portraitEye, portraitMatrix);
		}

		// Update eye visibility
		boolean visible;
		if(this.settings.currentMode == RenderSettings.DAY) {
			visible = settings.flamingEyesDay;
		} else {
			visible = settings.flamingEyesNight;
		}
		leftEye.setVisible(visible);
		rightEye.setVisible(visible);

		// Move if animated
		if (settings.sharksEnabled) {
			// activeSharks must not exceed sharkCount (10). Sharks past it keep the visibility
			// from setSettings but stop turning.
			for (int x = 0; x < settings.activeSharks; ++x) {
				// Every active shark turns 10 degrees about Y per time unit; a delta of 0.016
				// gives 0.16 degrees.
				float angle = 10.0f* (float) this.getDeltaTime();

				Matrix.rotateM(sharks[x].getTransform(), 0, angle, 0.0f, 1.0f,
						0.0f);
				Matrix.rotateM(mirroredSharks[x].getTransform(), 0, angle,
						0.0f, 1.0f, 0.0f);

				// Set layers
				sharks[x].setLayer(sharks[x].getTransform()[10] > 0.0f ? 14
						: 12);
				mirroredSharks[x].setLayer(mirroredSharks[x].getTransform()[10] > 0.0f ? 2
						: 1);
			}
		}

		updateShaders();
	}

	// Returns the accumulated time and resets it
	public double consumeTime() {
		double time = accumulatedTime;
		accumulatedTime = 0;
		return time;
	}

	public void setScroll(float scroll) {
		this.scroll = scroll;
	}

	public void setSettings(RenderSettings settings) {
		// Must run before updateFrame. It also needs the named constructor, since the cameras and
		// shark arrays are null after the protected one.
		this.settings = settings;

		this.landscapeView.setScrollRange(this.settings.scrollRange);
		this.portraitView.setScrollRange(this.settings.scrollRange);

		// Covers all sharkCount sharks, not just the activeSharks that updateFrame turns.
		for(int x = 0; x < this.sharks.length; ++x) {
			this.sharks[x].setVisible(settings.sharksEnabled);
			this.mirroredSharks[x].setVisible(settings.sharksEnabled);
		}
	}
}
