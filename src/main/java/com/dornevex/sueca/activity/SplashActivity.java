/*
 * Runs a short AndEngine splash scene while the app engine and then the ad layer initialise: a
 * background stretched to the camera and a logo that grows over two seconds. MainActivity opens
 * once both the animation and that initialisation have finished, whichever ends last. The two
 * sides meet through shared flags: the one that finishes first records it in
 * hasSplashAnimationFinished or hasAppInitialized, and the one that finishes second calls
 * goToMainMenuActivity. Initialisation takes two event steps: the engine's completion event
 * triggers ad initialisation, and the ads-initialised event ends the wait.
 */
package com.dornevex.sueca.activity;

import android.content.Intent;
import android.os.Bundle;

import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.eventdispatcher.IEventObserver;
import com.lormeren.appengine.eventdispatcher.events.Event;
import com.galrelio.util.ImmersiveUtil;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.opengl.util.GLHelper;
import org.anddev.andengine.ui.activity.BaseGameActivity;
import org.anddev.andengine.util.modifier.IModifier;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

public class SplashActivity extends BaseGameActivity implements IEventObserver {

    /**
     * Length in seconds of the logo scale animation passed to ScaleModifier.
     */
    private static final int SPLASH_DURATION = 2;
    /**
     * The logo starts at 90% of its fitted scale and grows to 100%.
     */
    private static final float SPLASH_SCALE_FROM = 0.9f;
    private static final float SPLASH_SCALE_TO = 1.0f;

    private Sprite sptBkg;
    private Sprite sptLogo;

    private TextureRegion mLoadingScreenBkgTextureRegion;
    private TextureRegion mLoadingScreenTextureRegion;

    private Camera mCamera;

    /**
     * Set when ads report initialised before the animation ends; the animation's finish listener
     * reads it.
     */
    private boolean hasAppInitialized;
    private boolean hasOpenMainMenu;
    /**
     * Set when the animation ends before initialisation completes; notifyEvent reads it.
     */
    private boolean hasSplashAnimationFinished;

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);

        AppEngine.instance().initialize();
        // Subscribes for the first initialisation step; notifyEvent replaces this with the ad
        // event once it arrives.
        EventDispatcher.getInstance().addObserver("AppEngineEvent_InitializationComplete", this);

        ImmersiveUtil.hideSystemUI(getWindow());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus) {
            ImmersiveUtil.hideSystemUI(this.getWindow());
        }
    }

    private void goToMainMenuActivity() {
        // Both completion paths can reach this method, and the flag makes any call after the first
        // do nothing.
        if (!this.hasOpenMainMenu) {
            this.hasOpenMainMenu = true;

            Intent intent = new Intent(this, MainActivity.class);

            overridePendingTransition(0, 0);
            startActivity(intent);
            this.finish();
        }
    }

    @Override
    public Engine onLoadEngine() {

        // Fixed 768 x 1280 virtual portrait canvas; FillResolutionPolicy stretches it to fill the
        // screen, and the scene code reuses these numbers for scaling and centring.
        this.mCamera = new Camera(0, 0, 768.0f, 1280.0f);

        EngineOptions vEngineOptions = new EngineOptions(true, EngineOptions.ScreenOrientation.PORTRAIT, new FillResolutionPolicy(), mCamera);
        return new Engine(vEngineOptions);
    }

    @Override
    public void onLoadResources() {
        // The logo atlas is 512 x 256 and the background atlas 512 x 1024. Each image is placed at
        // offset 1,1, and its region is cut from 2,2: 383 x 210 for the logo and 482 x 802 for the
        // background.
        BitmapTextureAtlas mLoadingScreenTextureAtlas = new BitmapTextureAtlas(512, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        BitmapTextureAtlasTextureRegionFactory.createFromAsset(mLoadingScreenTextureAtlas, this, "gfx/splash_logo.png", 1, 1);
        this.mLoadingScreenTextureRegion = TextureRegionFactory.extractFromTexture(mLoadingScreenTextureAtlas, 2, 2, 383, 210, false);

        BitmapTextureAtlas mLoadingScreenBkgTextureAtlas = new BitmapTextureAtlas(512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        BitmapTextureAtlasTextureRegionFactory.createFromAsset(mLoadingScreenBkgTextureAtlas, this, "gfx/splash_BG.png", 1, 1);
        this.mLoadingScreenBkgTextureRegion = TextureRegionFactory.extractFromTexture(mLoadingScreenBkgTextureAtlas, 2, 2, 482, 802, false);

        // Both atlases must be loaded here, because onLoadScene builds sprites from their regions
        // afterwards.
        getEngine().getTextureManager().loadTexture(mLoadingScreenTextureAtlas);
        getEngine().getTextureManager().loadTexture(mLoadingScreenBkgTextureAtlas);
    }

    @Override
    public Scene onLoadScene() {
        final Scene vScene = new Scene();

        this.sptBkg = new Sprite(0, 0, this.mLoadingScreenBkgTextureRegion) {
            @Override
            protected void onInitDraw(GL10 pGL) {
                super.onInitDraw(pGL);
                // Turns on GL dithering whenever this background sprite starts drawing.
                GLHelper.enableDither(pGL);
            }
        };
        // Scaling from the top-left corner with separate axis factors stretches the 482 x 802
        // region to exactly 768 x 1280: about 1.59 horizontally (768 / 482) and 1.60 vertically
        // (1280 / 802).
        this.sptBkg.setScaleCenter(0, 0);
        this.sptBkg.setScaleX(768.0f / sptBkg.getWidth());
        this.sptBkg.setScaleY(1280.0f / sptBkg.getHeight());
        vScene.attachChild(this.sptBkg);

        this.sptLogo = new Sprite(0, 0, this.mLoadingScreenTextureRegion);
        // Centre pivots make the logo grow in place rather than toward a corner.
        this.sptLogo.setScaleCenter(sptLogo.getWidth() * 0.5f, sptLogo.getHeight() * 0.5f);
        this.sptLogo.setRotationCenter(sptLogo.getWidth() * 0.5f, sptLogo.getHeight() * 0.5f);

        // Shrink the logo when it is wider than 80% of the camera width
        float finalScale = 1.0f;
        // The logo region is 383 pixels wide, which is under 614.4, so finalScale stays 1.0 and
        // the logo animates from 0.9 to 1.0.
        if(this.sptLogo.getWidth() >= 614.4f) {
            finalScale = 614.4f / this.sptLogo.getWidth();
        }

        // Placed before any scale is set, so the unscaled size is used. The 0.45 factor puts the
        // logo slightly above the centre of the 1280 camera height.
        this.sptLogo.setPosition((768.0f - this.sptLogo.getWidthScaled()) * 0.5f, (1280.0f - this.sptLogo.getHeightScaled()) * 0.45f);
        // The start scale equals the modifier's from value, so the first animated frame does not
        // jump.
        this.sptLogo.setScale(finalScale * SPLASH_SCALE_FROM);

        final ScaleModifier vScaleModifier =
                new ScaleModifier(SPLASH_DURATION, finalScale * SPLASH_SCALE_FROM, finalScale * SPLASH_SCALE_TO, new IEntityModifier.IEntityModifierListener() {
                    @Override
                    public void onModifierStarted(IModifier<IEntity> iModifier, IEntity iEntity) { }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> iModifier, IEntity iEntity) {
                        // If initialisation has already completed, leave now; otherwise record the
                        // finish so that notifyEvent can navigate later.
                        if (hasAppInitialized) {
                            goToMainMenuActivity();
                        } else {
                            hasSplashAnimationFinished = true;
                        }

                    }
                }, IEaseFunction.DEFAULT);

        this.sptLogo.registerEntityModifier(vScaleModifier);

        vScene.attachChild(this.sptLogo);
        return vScene;
    }

    @Override
    public void onLoadComplete() { }

    @Override
    public void notifyEvent(Event pEvent) {
        // Events are matched by their type string, and each case uses the same string passed to
        // addObserver.
        switch (pEvent.getType()) {
            case "AppEngineEvent_InitializationComplete":
                // First step done: start ad initialisation, then switch the subscription from the
                // engine event to the ad event.
                AppEngine.instance().executeTrigger("SmartAds_Initialize");
                EventDispatcher.getInstance().removeObserver("AppEngineEvent_InitializationComplete", this);
                EventDispatcher.getInstance().addObserver("SmartAdsEvent_SmartAdsInitialized", this);
                break;
            case "SmartAdsEvent_SmartAdsInitialized":
                // Unsubscribes before navigating, so a repeat of this event is not handled again.
                EventDispatcher.getInstance().removeObserver("SmartAdsEvent_SmartAdsInitialized", this);
                if (this.hasSplashAnimationFinished) {
                    this.goToMainMenuActivity();
                } else {
                    this.hasAppInitialized = true;
                }
                break;
        }
    }
}
