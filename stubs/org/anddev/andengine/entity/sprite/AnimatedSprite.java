// Stands in for AndEngine (GLES1 API) AnimatedSprite: a plain stand-in, not a renderer.
package org.anddev.andengine.entity.sprite;

import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

/** One tile in size; animate steps its region through the tiles as the engine updates it. */
public class AnimatedSprite extends Sprite {

    private long[] mFrameDurations;
    private int mFirstTileIndex;
    private boolean mLoop;
    private long mAnimationMilliseconds;

    public AnimatedSprite(final float pX, final float pY, final TiledTextureRegion pTiledTextureRegion) {
        super(pX, pY, pTiledTextureRegion.getTileWidth(), pTiledTextureRegion.getTileHeight(), pTiledTextureRegion);
    }

    @Override
    public TiledTextureRegion getTextureRegion() {
        return (TiledTextureRegion) super.getTextureRegion();
    }

    /** pFrameDurations in milliseconds, one per tile from pFirstTileIndex to pLastTileIndex. */
    public AnimatedSprite animate(final long[] pFrameDurations, final int pFirstTileIndex, final int pLastTileIndex, final boolean pLoop) {
        // pLastTileIndex is ignored and the number of durations is not checked, whereas AndEngine
        // throws unless there are last minus first plus one durations.
        this.mFrameDurations = pFrameDurations;
        this.mFirstTileIndex = pFirstTileIndex;
        this.mLoop = pLoop;
        this.mAnimationMilliseconds = 0;
        this.getTextureRegion().setCurrentTileIndex(pFirstTileIndex);
        return this;
    }

    @Override
    public void onUpdate(final float pSecondsElapsed) {
        super.onUpdate(pSecondsElapsed);
        if (this.mFrameDurations != null) {
            long total = 0;
            for (final long duration : this.mFrameDurations) {
                total += duration;
            }
            this.mAnimationMilliseconds += (long) (pSecondsElapsed * 1000);
            long time = this.mLoop && total > 0 ? this.mAnimationMilliseconds % total : Math.min(this.mAnimationMilliseconds, total);
            int frame = 0;
            while (frame < this.mFrameDurations.length - 1 && time >= this.mFrameDurations[frame]) {
                time -= this.mFrameDurations[frame];
                frame++;
            }
            this.getTextureRegion().setCurrentTileIndex(this.mFirstTileIndex + frame);
        }
    }
}
