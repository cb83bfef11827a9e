package tv.danmaku.ijk.media.player;

// SKELETON
public class IjkMediaPlayer {
}
