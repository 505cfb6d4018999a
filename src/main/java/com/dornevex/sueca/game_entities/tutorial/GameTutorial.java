/*
 * Builds the first tutorial screen on the game UI's tutorial layer. startTutorial hides the table
 * elements, then creates a full-screen gradient, a centered title, a looping sprite-sheet
 * animation, two description lines and a next button. Each element is placed below the one before
 * it, so the creation order must be kept. The texture atlases and fonts are public fields the
 * caller must set before starting. Releasing the button hides the tutorial layer, unregisters its
 * touch area and calls the given IGameTutorial's onTutorialEnd.
 */
package com.dornevex.sueca.game_entities.tutorial;

import android.content.Context;

import com.dornevex.sueca.R;
import com.dornevex.sueca.game_entities.game.GameDimensions;
import com.dornevex.sueca.game_entities.game.GameScreen;
import com.dornevex.sueca.game_entities.game.animation.CoreAnimation;
import com.dornevex.sueca.game_entities.ui.GameUI;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class GameTutorial
{
	private Sprite buttonNextStep;
	
	private ChangeableText buttonNextStepText;
	private ChangeableText title;
	private ChangeableText descriptionLine1;
	private ChangeableText descriptionLine2;
	
	/**
	 * These atlases are read without null checks, so they must be assigned before startTutorial
	 * runs.
	 */
	public BitmapTextureAtlas walkThroughGradient;
	public BitmapTextureAtlas walkThroughStep1Texture;
	public TiledTextureRegion tiledTextureRegionStep1;
	
	private AnimatedSprite animatedSprite;
	
	/**
	 * Used directly by the text creators; assign them before startTutorial.
	 */
	public Font buttonFont;
	public Font titleFont;
	public Font descriptionFont;
	
	
	/**
	 * starts tutorial
	 */
	public void startTutorial(Context context, IGameTutorial tutorial)
	{
		GameScreen.getInstance().gameUI.tableElementsLayer.setVisible(false);
		
		createGradientLayer(context);
		createTitle(context);
		createAnimatedSprite(context);
		createDescription(context);
		createButton(context, tutorial);
	}
	
	
	private void createGradientLayer(Context context)
	{
		int x = 0, y = 0;
		// A 720 by 340 region is taken from the atlas at 0,0 and stretched to 768 by 1280, the
		// screen size that every centering step below also uses.
		int w = 720;
		int h = 340;
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				walkThroughGradient,
				context,
				"gfx/walkthrough_gradient.png",
				x,
				y);
		TextureRegion textureRegion = TextureRegionFactory.extractFromTexture(
				walkThroughGradient, x, y, w, h, false);
		Sprite gradient = new Sprite(0, 0, textureRegion);
		gradient.setWidth(768.0f);
		gradient.setHeight(1280.0f);
		
		GameScreen.getInstance().gameUI.tutorialLayer.attachChild(gradient);
	}
	
	
	private void createTitle(Context context)
	{
		title = new ChangeableText(0, 0, titleFont, context.getString(R.string.tutorial_step1_title));
		// Horizontal centering uses x = (768 - width) / 2; for example, a title 400 wide starts at
		// 184.
		title.setPosition((768.0f - title.getWidth()) / 2, 12.799999f);
		
		GameScreen.getInstance().gameUI.tutorialLayer.attachChild(title);
	}
	
	
	private void createAnimatedSprite(Context context)
	{
		// The eight durations in milliseconds match the eight frames of the 4 by 2 tiled sheet,
		// and the animation loops.
		long[] frameDuration = {100, 100, 500, 100, 100, 100, 100, 1000};

		tiledTextureRegionStep1 = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
				walkThroughStep1Texture,
				context,
				"gfx/walkthrough_step1_animation.png",
				0,
				0,
				4,
				2);
		
		CoreAnimation coreAnimation = new CoreAnimation();
		animatedSprite = coreAnimation.animateSpriteSheet(tiledTextureRegionStep1, frameDuration, true);
		// The animation sits 64 units below the bottom of the title, so the title must be created
		// first.
		animatedSprite.setPosition(
				(768.0f - animatedSprite.getWidth()) / 2,
				title.getY() + title.getHeight() + 64.0f);
		
		GameScreen.getInstance().gameUI.tutorialLayer.attachChild(animatedSprite);
	}
	
	
	private void createDescription(Context context)
	{
		Entity layer = GameScreen.getInstance().gameUI.tutorialLayer;
		
		descriptionLine1 = new ChangeableText(0, 0, descriptionFont, context.getString(R.string.tutorial_step1_description_line_1));
		descriptionLine1.setPosition(
				(768.0f - descriptionLine1.getWidth()) / 2,
				animatedSprite.getY() + animatedSprite.getHeight() + 51.199997f);
		layer.attachChild(descriptionLine1);
		
		descriptionLine2 = new ChangeableText(0, 0, descriptionFont, context.getString(R.string.tutorial_step1_description_line_2));
		descriptionLine2.setPosition(
				(768.0f - descriptionLine2.getWidth()) / 2,
				descriptionLine1.getY() + descriptionLine1.getHeight() + 12.799999f);
		layer.attachChild(descriptionLine2);
	}
	
	
	private void createButton(Context context, final IGameTutorial tutorial)
	{
		GameUI gameUI = GameScreen.getInstance().gameUI;
		Entity layer = gameUI.tutorialLayer;
		
		/* create button */
		TextureRegion buttonNextStepRegion = TextureRegionFactory.extractFromTexture(
				gameUI.gameElementsTexture,
				0,
				390,
				308,
				88,
				false);
		buttonNextStep = new Sprite(0, 0, buttonNextStepRegion) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY)
			{
				// Only the release ends the tutorial, but returning true consumes every touch on
				// the button, including down and move.
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP)
				{
					GameTutorial.this.destroy();
					tutorial.onTutorialEnd();
				}
				
				return true;
			}
		};
		// The button is centered horizontally, and its bottom edge sits bannerMargin above the
		// 1280 screen bottom.
		buttonNextStep.setPosition(
				(768.0f - buttonNextStep.getWidth()) / 2,
				1280.0f - buttonNextStep.getHeight() - GameDimensions.bannerMargin);
		
		/* create button text */
		buttonNextStepText = new ChangeableText(0, 0, buttonFont, context.getString(R.string.tutorial_step1_button_next));
		// The label is centered inside the button and raised by 1.28 units.
		buttonNextStepText.setPosition(
				buttonNextStep.getX() + ((buttonNextStep.getWidth() - buttonNextStepText.getWidth()) / 2),
				buttonNextStep.getY() + ((buttonNextStep.getHeight() - buttonNextStepText.getHeight()) / 2) - 1.2800001f);
		
		/* register button */
		GameScreen.getInstance().registerTouchArea(buttonNextStep);
		
		/* add controls to tutorial layer */
		layer.attachChild(buttonNextStep);
		// The label is attached after the button, so it is drawn on top of it.
		layer.attachChild(buttonNextStepText);
	}
	
	
	/**
	 * Hides the layer and stops button touches, but the children stay attached to the layer.
	 */
	private void destroy()
	{
		GameScreen.getInstance().gameUI.tutorialLayer.setVisible(false);
		GameScreen.getInstance().unregisterTouchArea(buttonNextStep);
	}
	
}
