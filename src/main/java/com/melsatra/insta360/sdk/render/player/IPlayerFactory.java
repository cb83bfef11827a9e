/*
 * Builds an ISurfacePlayer for a given PlayerCallback; the nested default factory maps a type code
 * fixed at construction to one of five player classes.
 */
package com.melsatra.insta360.sdk.render.player;

import org.rajawali3d.materials.textures.ISurfacePlayer;

public interface IPlayerFactory {
    ISurfacePlayer makePlayer(PlayerCallback playerCallback);

    class DefaultPlayerFactory implements IPlayerFactory {
        public static int TYPE_IJKPLAYER = 101;
        public static int TYPE_ARPLAYER = 102;
        public static int TYPE_MEDIAPLAYER = 103;
        public static int TYPE_AVFRAMEPLAYER = 104;
        public static int TYPE_ARVMEDIAPLAYER = 105;

        /**
         * Defaults to the AR player when the no-argument constructor is used.
         */
        private int mType = TYPE_ARPLAYER;

        public DefaultPlayerFactory() {
        }

        /**
         * Any int is accepted here; a code matching no TYPE constant makes makePlayer return null.
         */
        public DefaultPlayerFactory(int type) {
            mType = type;
        }

        @Override
        public ISurfacePlayer makePlayer(PlayerCallback playerCallback) {
            if (mType == TYPE_IJKPLAYER) {
                return new InstaIJKPlayer(playerCallback);
            } else if (mType == TYPE_ARPLAYER) {
                return new InstaARPlayer(playerCallback);
            } else if (mType == TYPE_MEDIAPLAYER) {
                return new InstaMediaPlayer(playerCallback);
            } else if (mType == TYPE_AVFRAMEPLAYER) {
                return new InstaAVFramePlayer(playerCallback);
            } else if (mType == TYPE_ARVMEDIAPLAYER) {
                return new InstaARVMediaPlayer(playerCallback);
            }
            return null;
        }
    }
}
