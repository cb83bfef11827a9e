package com.melsatra.insta360.sdk.render.player;

import android.content.Context;

import org.rajawali3d.materials.textures.ISurfacePlayer;

/**
 * What a player tells its renderer: that it was made, is prepared, failed or was destroyed. The
 * renderer also gives it the context it plays in.
 */
public interface PlayerCallback {

    Context getContext();

    void onPlayerInit(ISurfacePlayer player);

    void onPlayerPrepareOK();

    void onPlayerError(int what, int extra);

    void onPlayerDestroy(ISurfacePlayer player);
}
